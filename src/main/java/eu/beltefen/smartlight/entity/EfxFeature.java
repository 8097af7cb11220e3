/*
 * Holds one lighting effect as five raw bytes: power, effect number, middle value, right value and
 * a play flag, in that order. Each constructor requires exactly five values. Ints are narrowed to
 * bytes, a byte array is kept as given, and boxed Bytes go through Util. Getters read a slot only
 * while the tag is EFX and report Broadcast.ZERO as 0, and setters narrow an int into its slot.
 * EffectFactory maps the effect number to an EffectType, which checks the two values and supplies
 * their display names.
 */
package eu.beltefen.smartlight.entity;

import android.content.Context;

import eu.beltefen.smartlight.broadcast.Broadcast;
import eu.beltefen.smartlight.util.Util;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;

public class EfxFeature extends Feature {
    public static final int ON = 1;
    public static final int OFF = 0;

    private static final int EFX_TOTAL_NUM = 10;

    /**
     * The super call has already run the overridden setBroadcastType, so mType is EFX here. Each
     * int keeps only its low 8 bits, so 300 is stored as 44.
     */
    public EfxFeature(int... feature) {
        super(feature);
        if (feature == null || feature.length != 5)
            throw new InvalidParameterException("CCT mode must contain 5 parameters.");
        mFeatureData = new byte[feature.length];
        int i = 0;
        for (int item : feature) {
            mFeatureData[i] = intToHex(item);
            i++;
        }
    }

    public EfxFeature(byte... featureInBytes) {
        super(featureInBytes);
        if (featureInBytes == null || featureInBytes.length != 5)
            throw new InvalidParameterException("CCT mode must contain 5 parameters.");
        mFeatureData = featureInBytes;
    }

    /**
     * Feature ignores the empty byte array passed up, and the tag is set here as well. The boxed
     * values become the data array.
     */
    public EfxFeature(Byte... featureInBytes) {
        super(new byte[0]);
        mType = Type.EFX;
        if (featureInBytes == null || featureInBytes.length != 5)
            throw new InvalidParameterException("CCT mode must contain 5 parameters.");
        mFeatureData = Util.BytesTobytes(featureInBytes);
    }

    @Override
    public void setBroadcastType() {
        mType = Type.EFX;
    }

    public int getPower() {
        if (mType == Type.EFX) {
            int power = Util.byteToIntDecimal(mFeatureData[0]);
            return power == Broadcast.ZERO ? 0 : power;
        }
        return 0;
    }

    public void setPower(int power) {
        mFeatureData[0] = intToHex(power);
    }

    public int getEfxNum() {
        if (mType == Type.EFX) {
            int efxNum = Util.byteToIntDecimal(mFeatureData[1]);
            return efxNum == Broadcast.ZERO ? 0 : efxNum;
        }
        return 0;
    }

    public void setEfxNum(int efxNum) {
        mFeatureData[1] = intToHex(efxNum);
    }

    public int getCentValue() {
        if (mType == Type.EFX) {
            int centValue = Util.byteToIntDecimal(mFeatureData[2]);
            return centValue == Broadcast.ZERO ? 0 : centValue;
        }
        return 0;
    }

    public void setCentValue(int color) {
        mFeatureData[2] = intToHex(color);
    }

    public int getRightValue() {
        if (mType == Type.EFX) {
            int rightValue = Util.byteToIntDecimal(mFeatureData[3]);
            return rightValue == Broadcast.ZERO ? 0 : rightValue;
        }
        return 0;
    }

    public void setRightValue(int value) {
        mFeatureData[3] = intToHex(value);
    }

    /**
     * True for any stored value except 0 and Broadcast.ZERO, so values other than ON also count as
     * on.
     */
    public boolean isOn() {
        if (mType == Type.EFX) {
            int isOn = Util.byteToIntDecimal(mFeatureData[4]);
            return isOn != Broadcast.ZERO && isOn != OFF;
        }
        return false;
    }


    /**
     * Any nonzero flag, not only ON, turns to OFF; only OFF turns to ON.
     */
    public void togglePlay() {
        if (intToHex(mFeatureData[4]) == OFF)
            mFeatureData[4] = intToHex(ON);
        else
            mFeatureData[4] = intToHex(OFF);
    }

    public void setOff() {
        mFeatureData[4] = intToHex(OFF);
    }

    public void setOn() {
        mFeatureData[4] = intToHex(ON);
    }

    @Override
    public String getFullStringWithLabel() {
        return "Effext: " + getEfxNum() + "\nPower: " + getPower() + "%\nMid: " + getCentValue() + "\nRight: " + getRightValue();
    }

    public boolean isValid() {
        EffectType type = EffectFactory.getEffectType(getEfxNum());
        if (type == null)
            return false;
        return type.isValidEffect(getCentValue(), getRightValue());
    }

    public EffectType getEffectType() {
        return EffectFactory.getEffectType(getEfxNum());
    }

    /**
     * The effect number must map to an EffectType, since the lookup result is used without a null
     * check. With no named item, strobe, pulsing and explosion show 2800K plus 50K per step, so a
     * middle value of 10 gives 3300K.
     */
    public String getCentValueString(Context context) {
        int centNameId = getEffectType().getCentItemNameResIdAtValue(getCentValue());
        if (centNameId == -1) {
            // these effects show the middle value as a colour temperature
            if (getEfxNum() == EffectFactory.STROBE || getEfxNum() == EffectFactory.PULSING
                    || getEfxNum() == EffectFactory.EXPLOSION) {
                // The int sum is worked out before K is appended, because the string operand comes
                // last.
                return 2800 + 50 * getCentValue() + "K";
            }
            return "" + getCentValue();

        } else {
            return context.getString(centNameId);
        }
    }

    /**
     * With no named item, pulsing and explosion show the right value in half seconds with one
     * decimal, so 3 gives 1.5s; other effects show the raw number.
     */
    public String getRightValueString(Context context) {
        int rightNameId = getEffectType().getRightItemNameResIdAtValue(getRightValue());
        if (rightNameId == -1) {
            // these effects show the right value as a duration in half seconds
            if (getEfxNum() == EffectFactory.PULSING || getEfxNum() == EffectFactory.EXPLOSION) {
                return (new DecimalFormat("#0.0")).format(0.5 * getRightValue()) + "s";
            }
            return "" + getRightValue();
        } else {
            return context.getString(rightNameId);
        }
    }

    /**
     * Only the data bytes are copied, into a new array so the two features do not share it. The
     * type tag stays as it is, and objects of other classes are ignored.
     */
    public void copy(Object object) {
        if (object instanceof EfxFeature) {
            EfxFeature feature = (EfxFeature) object;
            mFeatureData = new byte[feature.mFeatureData.length];
            System.arraycopy(feature.mFeatureData, 0, mFeatureData, 0, feature.mFeatureData.length);
        }
    }
}
