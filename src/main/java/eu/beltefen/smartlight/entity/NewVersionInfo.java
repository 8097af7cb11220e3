package eu.beltefen.smartlight.entity;

public class NewVersionInfo {
    private String downloadUrl;
    private String info;
    private int[] verNumArray;


    public NewVersionInfo(String versionString, String downloadUrl, String info) {
        this.downloadUrl = downloadUrl;
        this.info = info;

        // Expects a leading character such as "v" before dot-separated numbers, so "v1.2.3" gives
        // [1, 2, 3].
        String[] strArray = versionString.substring(1).split("\\.");
        verNumArray = new int[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            verNumArray[i] = Integer.valueOf(strArray[i]);
        }
    }


    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getInfo() {
        return this.info;
    }

    public String getVersionStr() {
        StringBuilder builder = new StringBuilder();
        builder.append("v");
        for (int item : verNumArray) {
            builder.append(builder.length() > 1 ? "." : "").append(item);
        }
        return builder.toString();
    }

    /**
     * Compares part by part. A string with more parts than this version throws
     * ArrayIndexOutOfBoundsException, and equal leading parts return false.
     */
    public boolean isLaterThan(String versionStr) {
        String[] strArray = versionStr.substring(1).split("\\.");
        for (int i = 0; i < strArray.length; i++) {
            int versionNum = Integer.valueOf(strArray[i]);
            if (verNumArray[i] > versionNum)
                return true;
            if (verNumArray[i] < versionNum)
                return false;
        }
        return false;
    }

    /**
     * Only as many parts as the argument has are compared, so "v1.2" equals a version of 1.2.3.
     */
    public boolean isEqualTo(String versionStr) {
        String[] strArray = versionStr.substring(1).split("\\.");
        for (int i = 0; i < strArray.length; i++) {
            int versionNum = Integer.valueOf(strArray[i]);
            if (verNumArray[i] != versionNum)
                return false;
        }
        return true;
    }
}
