/*
 * Base for a light mode's settings: a Type tag plus the raw bytes that toBytes returns, which each
 * subclass constructor fills in. Both constructors only call the overridden setBroadcastType, so
 * the tag is set before the subclass body runs.
 */
package eu.beltefen.smartlight.entity;

import java.io.Serializable;

public abstract class Feature implements Serializable {
    protected Type mType;
    protected byte[] mFeatureData;

    public enum Type {
        RESERVE_A(0), CCT(1), HSI(2), RGBW(3), GEL(4), EFX(5), RESERVE_B(6);

        private int value = 0;

        Type(int value) {
            this.value = (value & 0xff);
        }

        public int getValue() {
            return value;
        }
    }

    public Feature(int... feature) {
        setBroadcastType();
    }

    public Feature(byte... featureInBytes) {
        setBroadcastType();
    }

    /**
     * Keeps the low 8 bits, so 300 becomes 44.
     */
    protected byte intToHex(int num) {
        return (byte) num;
    }

    public abstract void setBroadcastType();

    public byte[] toBytes() {
        return mFeatureData;
    }

    public int length() {
        return mFeatureData == null ? 0 : mFeatureData.length;
    }

    public Type getType() {
        return mType;
    }

    public abstract String getFullStringWithLabel();


}
