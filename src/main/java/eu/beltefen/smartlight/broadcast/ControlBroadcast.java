/*
 * Builds a MOBILE control packet whose middle content is a flag byte, a length byte, the group
 * number and the feature's bytes; the package number travels in the password suffix.
 */
package eu.beltefen.smartlight.broadcast;

import eu.beltefen.smartlight.entity.Feature;
import eu.beltefen.smartlight.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class ControlBroadcast extends Broadcast {
    public static final int FLAG = 0x60;
    public static final int GROUP_MODE_NO_LIGHT = 0xFE;
    private int mPackageNumber = 0;


    public ControlBroadcast(Mode mode, int groupNum, int packageNumber, Feature feature) {
        mHead = Head.MOBILE;
        ArrayList<Object> params = new ArrayList<>();
        params.add(mode);
        params.add(groupNum);
        params.add(feature);
        mMiddleContent = setMiddleContent(params);
        setPassword(PW_PREFIX + Util.toTwoDigits(packageNumber));
    }

    @Override
    public Byte[] setMiddleContent(ArrayList<Object> list) {
        Mode emMode = (Mode) list.get(0);
        int mode = emMode.getValue();
        int groupNum = (int) list.get(1);
        Feature feature = (Feature) list.get(2);
        Byte[] middleContent = new Byte[3 + feature.length()];
        // Byte 0 ORs FLAG, the shifted mode and the feature type value; for GROUP mode that is
        // 0x78 ORed with the type value.
        middleContent[0] = (byte) (FLAG | mode | feature.getType().getValue());
        // mPackageNumber is 0 here, so this byte is just the feature length plus one, for example
        // 3 for a two-byte feature.
        middleContent[1] = (byte) ((mPackageNumber << 4) | (feature.length() + 1));
        middleContent[2] = (byte) groupNum;
        int offset = 3;
        for (byte b : feature.toBytes()) {
            middleContent[offset++] = b;
        }
        return middleContent;
    }

    @Override public boolean equals(Object o) {
        if (o instanceof ControlBroadcast) {
            return Arrays.equals(((ControlBroadcast) o).getFullContent(), getFullContent());
        }
        return false;
    }
}
