/*
 * Holds a light's last-set values: power, one CCT for each of the two bi-color ranges, and hue,
 * saturation and intensity. getCct and setCct pick the CCT field by a CctFeature range constant,
 * and any value other than BI_COLOR_RANGE_3256 selects the 2800-8000K field. copy and reset
 * overwrite all six fields.
 */
package eu.beltefen.smartlight.entity;

public class BriefProduct {

    private int power;

    private int cct_3256;

    private int cct_2880;

    private int hue;

    private int intensity;

    private int saturation;


    /**
     * Defaults are full power, each CCT at its range's maximum (5600K and 8000K, as in
     * CctFeature), hue 360, and full intensity and saturation; reset() must keep the same values.
     */
    public BriefProduct() {
        power = 100;
        cct_3256 = 5600;
        cct_2880 = 8000;
        hue = 360;
        intensity = 100;
        saturation = 100;
    }

    /**
     * The CCT for the 3200-5600K range is capped at 5600K; the wider range keeps the given value.
     *
     * @param power one of lights power
     * @param cct   color temperature in Kelvin
     */
    public BriefProduct(int power, int cct) {
        this.power = power;
        // Example: cct 7000 stores 5600 here and 7000 below; no lower bound is applied, so 2900 is
        // stored in both fields.
        cct_3256 = cct <= 5600 ? cct : 5600;
        cct_2880 = cct;
        hue = 360;
        intensity = 100;
        saturation = 100;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setCct_3256(int cct) {
        cct_3256 = cct;
    }

    public void setCct_2880(int cct) {
        cct_2880 = cct;
    }

    public int getCct(int colorRange) {
        // Range 0 reads cct_3256; any other value, including out-of-range ones, reads cct_2880.
        return colorRange == CctFeature.BI_COLOR_RANGE_3256 ? cct_3256 : cct_2880;
    }

    public void setCct(int cct, int colorRange) {

        if (colorRange == CctFeature.BI_COLOR_RANGE_3256) cct_3256 = cct;
        else cct_2880 = cct;

    }


    public int getPower() {
        return power;
    }

    public int getCct_3256() {
        return cct_3256;
    }

    public int getCct_2880() {
        return cct_2880;
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * Copies all six values field by field, so the two objects stay independent afterwards;
     * product must not be null.
     */
    public void copy(BriefProduct product) {
        setCct_3256(product.getCct_3256());
        setCct_2880(product.getCct_2880());
        setPower(product.getPower());
        setHue(product.getHue());
        setSaturation(product.getSaturation());
        setIntensity(product.getIntensity());
    }

    public void reset() {
        this.power = 100;
        this.cct_3256 = 5600;
        this.cct_2880 = 8000;
        this.hue = 360;
        this.intensity = 100;
        this.saturation = 100;
    }
}
