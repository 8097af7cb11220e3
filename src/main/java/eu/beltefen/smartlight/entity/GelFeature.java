/*
 * Holds a gel setting as two bytes, power then gel number, built the same way as the effect
 * setting; getters give 0 unless the tag is GEL. A static list of 48 test gels at power 100 is
 * filled on first use. nextTestGel hands them out in turn, with one iterator shared by all
 * callers.
 */
package eu.beltefen.smartlight.entity;

import eu.beltefen.smartlight.broadcast.Broadcast;
import eu.beltefen.smartlight.util.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

public class GelFeature extends Feature {
    private static final int EFX_TOTAL_NUM = 10;
    public static ArrayList<GelFeature> list = new ArrayList<>();
    private static Iterator<GelFeature> iterator = list.iterator();
    private static int testI = 0;

    public GelFeature(int... feature) {
        super(feature);
        if (feature == null || feature.length != 2)
            throw new InvalidParameterException("CCT mode must contain 2 parameters.");
        mFeatureData = new byte[feature.length];
        int i = 0;
        for (int item : feature) {
            mFeatureData[i] = intToHex(item);
            i++;
        }
    }

    public GelFeature(byte... featureInBytes) {
        super(featureInBytes);
        if (featureInBytes == null || featureInBytes.length != 2)
            throw new InvalidParameterException("CCT mode must contain 2 parameters.");
        mFeatureData = featureInBytes;
    }

    public GelFeature(Byte... featureInBytes) {
        // Feature ignores the empty array, and the tag is set here as well.
        super(new byte[0]);
        mType = Type.GEL;
        if (featureInBytes == null || featureInBytes.length != 2)
            throw new InvalidParameterException("CCT mode must contain 2 parameters.");
        mFeatureData = Util.BytesTobytes(featureInBytes);
    }

    @Override
    public void setBroadcastType() {
        mType = Type.GEL;
    }

    public int getPower() {
        if (mType == Type.GEL) {
            int power = Util.byteToIntDecimal(mFeatureData[0]);
            return power == Broadcast.ZERO ? 0 : power;
        }
        return 0;
    }

    public int getGelNum() {
        if (mType == Type.GEL) {
            int gelNum = Util.byteToIntDecimal(mFeatureData[1]);
            return gelNum == Broadcast.ZERO ? 0 : gelNum;
        }
        return 0;
    }

    /**
     * Once the list is filled, the iterator is replaced, because the one made at class load over
     * the empty list would throw ConcurrentModificationException. After all 48 gels have been
     * returned, the next call starts again at gel 0.
     */
    public static GelFeature nextTestGel() {
        if (list.isEmpty()) {
            initList();
            iterator = list.iterator();
        }
        if (iterator.hasNext()) {
            return iterator.next();
        } else {
            iterator = list.iterator();
            return iterator.next();
        }

    }

    private static void initList() {
        for (int i = 0; i < 48; i++) {

            // Gel numbers run from 0 to 47, the same index range that GelList accepts.
            GelFeature testGel = new GelFeature(100, i);
            list.add(testGel);
        }
    }

    @Override
    public String getFullStringWithLabel() {
        return null;
    }
}
