/*
 * Wraps up to four bytes of CCT-mode feature data: power at index 0, an advertised CCT code at
 * index 1 and a ratio at index 2. It also converts between slider progress, Kelvin and that code.
 * Two bi-color ranges are selected by index, 0 for 3200-5600K and 1 for 2800-8000K, and their
 * bounds are filled into static lists on the first query. Methods that read or write index 1 or 2
 * require the data to have at least two or three bytes.
 */
package eu.beltefen.smartlight.entity;

import eu.beltefen.smartlight.broadcast.Broadcast;
import eu.beltefen.smartlight.util.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class CctFeature extends Feature {

    public static ArrayList<Integer> MINIMUM_CCT_LIST = new ArrayList<>();
    public static ArrayList<Integer> MAXIMUM_CCT_LIST = new ArrayList<>();

    public static final int BI_COLOR_RANGE_3256 = 0;
    public static final int BI_COLOR_RANGE_2880 = 1;

    public CctFeature(int... data) {

        super(data);

        // Size of data should be ensured to be no longer than 4
        if (data == null || data.length > 4 || data.length < 1)
            throw new InvalidParameterException("CCT mode must contain only power data or both power and cct or all power, cct and ratio.");

        // Replaces whatever the superclass built from data with one byte per value, each passed
        // through intToHex.
        mFeatureData = new byte[data.length];
        int i = 0;
        for (int value : data) mFeatureData[i++] = intToHex(value);
    }

    public CctFeature(byte... bytes) {

        super(bytes);

        if (bytes == null || bytes.length > 4 || bytes.length < 1)
            throw new InvalidParameterException("CCT mode must contain only power data or both power and cct or all power, cct and ratio.");

        // The array is kept as given, not copied, so later changes by the caller also change this
        // feature's data.
        mFeatureData = bytes;

    }

    public CctFeature(Byte... bytes) {
        // The superclass gets an empty array; the type is set here directly, and the boxed bytes
        // are unboxed into mFeatureData through Util.
        super(new byte[0]);
        mType = Type.CCT;
        if (bytes == null || bytes.length > 4 || bytes.length < 1)
            throw new InvalidParameterException("CCT mode must contain only power data or both power and cct or all power, cct and ratio.");

        mFeatureData = Util.BytesTobytes(bytes);

    }

    public int getPower() {
        int power = 0;
        if (mType == Type.CCT) {
            power = Util.byteToIntDecimal(mFeatureData[0]);
            // A power byte equal to the Broadcast.ZERO marker is reported as 0; a non-CCT type
            // also yields 0.
            power = power == Broadcast.ZERO ? 0 : power;
        }

        return power;
    }

    /**
     * Converts the advertised CCT byte to Kelvin: value 77 is 2000K and each step adds 50K.
     *
     * @return color temperature in Kelvin
     */
    public int getTrueCct() {
        // Requires at least two data bytes. Example: code 101 gives (101 − 77) × 50 + 2000 =
        // 3200K, which is the inverse of trueCctToAdvCct(3200).
        return (Util.byteToIntDecimal(mFeatureData[1]) - 77) * 50 + 2000;
    }

    public int getAdvCct() {
        return Util.byteToIntDecimal(mFeatureData[1]);
    }

    public void setPower(int power) {
        // Writes only when the type is CCT; the cast keeps the low 8 bits of power.
        if (mType == Type.CCT) mFeatureData[0] = (byte) power;
    }

    public void setAdvCct(int cct) {
        // Throws ArrayIndexOutOfBoundsException if the data has fewer than two bytes.
        mFeatureData[1] = (byte) cct;
    }

    public void setRatio(int ratio) {
        // Throws ArrayIndexOutOfBoundsException if the data has fewer than three bytes.
        mFeatureData[2] = (byte) ratio;
    }

    @Override
    public String getFullStringWithLabel() {
        return "Power: " + getPower() + "%\nCCT: " + getTrueCct() + "K\n";
    }

    @Override
    public void setBroadcastType() {
        mType = Type.CCT;
    }

    public static int getMinCCT(int colorRange) {
        // Avoid order matter. So judge by is empty or not
        if (MINIMUM_CCT_LIST.isEmpty()) initMinMaxCCT();

        // Any index outside 0..1 falls back to range 0, giving 3200K.
        if (colorRange >= 0 && colorRange <= 1) return MINIMUM_CCT_LIST.get(colorRange);
        return MINIMUM_CCT_LIST.get(0);
    }

    /**
     * Only the minimum list is checked because initMinMaxCCT fills both lists together; an
     * out-of-range index falls back to 5600K.
     */
    public static int getMaxCCT(int colorRange) {
        // Avoid order matter. So judge by is empty or not
        if (MINIMUM_CCT_LIST.isEmpty()) initMinMaxCCT();

        if (colorRange >= 0 && colorRange <= 1) return MAXIMUM_CCT_LIST.get(colorRange);
        return MAXIMUM_CCT_LIST.get(0);
    }

    /**
     * The order of the adds fixes the index mapping, and the method must run only while the lists
     * are empty, or entries would be appended a second time.
     */
    private static void initMinMaxCCT() {
        MINIMUM_CCT_LIST.add(3200);
        MINIMUM_CCT_LIST.add(2800);
        MAXIMUM_CCT_LIST.add(5600);
        MAXIMUM_CCT_LIST.add(8000);
    }

    /**
     * Every two progress steps add 50K to the CCT.
     */
    public static int progressToIncreasedCct(int progress) {
        // Odd progress rounds down. Example: progress 5 gives 5 / 2 = 2, so 100K.
        return progress / 2 * 50;
    }

    public static int progressToTrueCct(int progress, int colorRange) {

        int base = 3200;
        if (colorRange == CctFeature.BI_COLOR_RANGE_2880) {
            base = 2800;
        }

        // Any range other than 1 uses base 3200. Examples: progress 96 in range 0 gives 48 × 50 +
        // 3200 = 5600K, and progress 208 in range 1 gives 104 × 50 + 2800 = 8000K.
        return progress / 2 * 50 + base;
    }

    public static int progressToAdvCct(int progress, int colorRange) {
        // Example: progress 0 in range 0 gives 3200K, which becomes code 101.
        return trueCctToAdvCct(progressToTrueCct(progress, colorRange));
    }

    public static int trueCctToProgress(int trueCct, int colorRange) {

        int base = 3200;
        if (colorRange == CctFeature.BI_COLOR_RANGE_2880) {
            base = 2800;
        }

        // Inverts progressToTrueCct: each 50K is two progress steps, so 3250K in range 0 gives 2.
        return (trueCct - base) / 50 * 2;
    }

    public static int trueCctToAdvCct(int trueCct) {
        // Integer division truncates, so a Kelvin value between 50K steps rounds down. Example:
        // 3225K gives 1225 / 50 = 24, then 101.
        return (trueCct - 2000) / 50 + 77;
    }

    public static int getMaxProgress(int colorRange) {

        if (colorRange == CctFeature.BI_COLOR_RANGE_2880) {
            // 208 = (8000 − 2800) / 50 × 2 and 96 = (5600 − 3200) / 50 × 2, so maximum progress
            // reaches each range's top Kelvin.
            return 208;
        }

        return 96;
    }

    public static int getRangeOfColorTemperature(int colorRange) {

        if (colorRange == CctFeature.BI_COLOR_RANGE_2880) {
            // Width of each range in Kelvin, maximum minus minimum: 8000 − 2800 and 5600 − 3200.
            return 5200;
        }

        return 2400;
    }
}
