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
     * Compares part by part; a missing part counts as 0, so 1.2.3 is later than "v1.2".
     */
    public boolean isLaterThan(String versionStr) {
        return compareTo(versionStr) > 0;
    }

    /**
     * Compares every part; a missing part counts as 0, so "v1.2" does not equal 1.2.3.
     */
    public boolean isEqualTo(String versionStr) {
        return compareTo(versionStr) == 0;
    }

    /**
     * The sign of the first part that differs, a missing part counting as 0; 0 when none differs.
     */
    private int compareTo(String versionStr) {
        String[] strArray = versionStr.substring(1).split("\\.");
        for (int i = 0; i < Math.max(strArray.length, verNumArray.length); i++) {
            int versionNum = i < strArray.length ? Integer.valueOf(strArray[i]) : 0;
            int thisNum = i < verNumArray.length ? verNumArray[i] : 0;
            if (thisNum != versionNum)
                return Integer.compare(thisNum, versionNum);
        }
        return 0;
    }
}
