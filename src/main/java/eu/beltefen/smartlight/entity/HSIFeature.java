/*
 * Holds a hue, saturation and intensity setting as four bytes: intensity, saturation, then the hue
 * split into a high byte and a low byte. The int constructor takes three values and splits the
 * hue; the byte constructor keeps a given four-byte array. Unlike the effect and gel settings, its
 * getters do not check the type tag.
 */
package eu.beltefen.smartlight.entity;

import eu.beltefen.smartlight.broadcast.Broadcast;
import eu.beltefen.smartlight.util.Util;

import java.security.InvalidParameterException;

public class HSIFeature extends Feature {

    public HSIFeature(int... feature) {
        super(feature);
        if (feature == null || feature.length != 3)
            throw new InvalidParameterException("CCT mode must contain intensity, saturation and hue");
        // Four bytes hold three values because the hue needs two. Hue 300 is stored as 0x01, 0x2C,
        // and 360 is stored as 0, the same as hue 0.
        mFeatureData = new byte[4];

        int i = 0;
        for (int item : feature) {
            // i counts only the first two values, so the third always lands in the else branch.
            if (i < 2) {
                mFeatureData[i] = intToHex(item);
                i++;
            } else {
                // hue is stored in two bytes, 360 wraps to 0
                if (item != 360) {
                    mFeatureData[2] = (byte) (item >>> 8 & 0xff);
                    mFeatureData[3] = (byte) (item & 0xff);
                } else {
                    mFeatureData[2] = 0;
                    mFeatureData[3] = 0;

                }

            }
        }
    }

    public HSIFeature(byte... featureInBytes) {
        super(featureInBytes);
        if (featureInBytes == null || featureInBytes.length != 4)
            throw new InvalidParameterException("CCT mode must contain intensity, saturation and 2 hue byte.");
        mFeatureData = featureInBytes;
    }

    /**
     * Both bytes are masked before adding because Java bytes are signed: a low byte of 0xC8 reads
     * as -56 but adds 200.
     */
    public int getHue() {
        if (mFeatureData[2] == Broadcast.ZERO && mFeatureData[3] == Broadcast.ZERO) {
            return 0;
        }
        int tmp = 0;
        tmp += (mFeatureData[2] << 8 & 0xff00);
        tmp += (mFeatureData[3] & 0xff);
        return tmp;
    }

    public int getSaturation() {
        if (mFeatureData[1] == Broadcast.ZERO)
            return 0;
        return Util.byteToIntDecimal(mFeatureData[1]);
    }

    public int getIntensity() {
        if (mFeatureData[0] == Broadcast.ZERO) {
            return 0;
        }
        return Util.byteToIntDecimal(mFeatureData[0]);
    }

    /**
     * Uses the same split as the constructor, so 360 reads back as 0.
     */
    public void setHue(int hue) {
        if (hue != 360) {
            mFeatureData[2] = (byte) (hue >>> 8 & 0xff);
            mFeatureData[3] = (byte) (hue & 0xff);
        } else {
            mFeatureData[2] = 0;
            mFeatureData[3] = 0;
        }
    }

    public void setSaturation(int saturation) {
        mFeatureData[1] = (byte) (saturation & 0xff);
    }

    public void setIntensity(int intensity) {
        mFeatureData[0] = (byte) (intensity & 0xff);
    }

    @Override
    public void setBroadcastType() {
        mType = Type.HSI;
    }

    @Override
    public String getFullStringWithLabel() {
        return null;
    }
}
