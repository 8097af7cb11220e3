/*
 * Describes one light or group: its name, description, MAC address, group and light numbers,
 * battery level, model ids and current Feature. A group head is a pseudo-product whose address is
 * HeadOfGroup plus the group number. isHead detects it, and setGroupNumber keeps its default
 * labels in step. Products are equal when the last three octets of a full MAC address match, and
 * hashCode follows the same rule. The colour temperature helpers convert between slider progress,
 * Kelvin and a device code counted from 2000K.
 */
package eu.beltefen.smartlight.entity;

import android.content.Context;

import eu.beltefen.smartlight.R;

import java.io.Serializable;

public class Product implements Serializable {
    private String name;
    private String description;
    private String macAddress;
    private int groupNumber;
    private int lightNumber;
    private int maxCT;
    private int minCT;
    private int battery;
    private boolean connected;
    private int deviceIDA;
    private int deviceIDB;
    /**
     * Device code for 2000K; each code step above it adds 50K.
     */
    private static int CCT_OFFSET = 0x4d;

    private Feature feature;

    /**
     * Every product starts connected, with a range of 3200K to 5600K.
     */
    public Product(String name, String description, String macAddress, int lightNumber,
                   int groupNumber, int battery, int deviceIDA, int deviceIDB, Feature featureValue) {
        this.name = name;
        this.description = "";
        this.maxCT = 5600;
        this.minCT = 3200;
        this.macAddress = macAddress;
        this.connected = true;
        this.description = description;
        this.groupNumber = groupNumber;
        this.lightNumber = lightNumber;
        this.deviceIDA = deviceIDA;
        this.deviceIDB = deviceIDB;
        this.battery = battery;
        this.feature = featureValue;
    }

    /**
     * Light number 0 counts as unassigned, battery starts at 4 and both device ids at 0.
     */
    public Product(String name, String description, String macAddress, int groupNumber, Feature featureValue) {
        this(name, description, macAddress, 0, groupNumber, 4, 0, 0, featureValue);
    }

    /**
     * Group 3 gives the name G3, the description Group 3 and the address HeadOfGroup3.
     */
    public static Product newHeadInProductGroup(int groupNumber, Feature featureValue) {
        return new Product("G" + groupNumber, "Group " + groupNumber, "HeadOfGroup" + groupNumber, groupNumber, featureValue);
    }

    public static Product newHeadInProductGroup(String name, String description, int groupNumber, Feature featureValue) {
        return new Product(name, description, "HeadOfGroup" + groupNumber, groupNumber, featureValue);
    }

    /**
     * Any address containing HeadOfGroup counts, so a group head is found by its address alone.
     */
    public boolean isHead() {
        return macAddress.contains("HeadOfGroup");
    }

    public static Product newFakeInstance(String name, String macAddress, int groupNumber) {
        CctFeature feature = new CctFeature(100, 24);
        return new Product(name, "", macAddress, groupNumber, feature);
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Takes the address parts from the fourth on and stores each of their first two characters as
     * a char code, so AA:BB:CC:DD:EE:FF gives 68, 68, 69, 69, 70, 70. Each part needs at least two
     * characters, and slots left unfilled stay 0.
     */
    public int[] getPostMacAddressIntArray() {
        String[] macs = macAddress.split(":");
        int[] macArray = new int[6];
        char[] temp = new char[1];
        int i = 0;
        for (int macIdx = 3; macIdx < macs.length; macIdx++) {
            macs[macIdx].getChars(0, 1, temp, 0);
            macArray[i++] = temp[0];
            macs[macIdx].getChars(1, 2, temp, 0);
            macArray[i++] = temp[0];
        }
        return macArray;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupNumber(int groupNumber, Context context) {
        // a group head keeps its default name and description in step with the group number
        if (isHead()) {
            if (this.name.equals("G" + this.groupNumber)) {
                this.name = "G" + groupNumber;
            }
            if (this.description.equals(context.getResources().getString(R.string.group) + " " + this.groupNumber)) {
                this.description = context.getResources().getString(R.string.group) + " " + groupNumber;
            }
        }
        // Assigned after the checks above, because they compare against the old number.
        this.groupNumber = groupNumber;
    }

    public void setLightNumber(int lightNumber) {
        this.lightNumber = lightNumber;
    }

    public void setModel(int deviceIDA, int deviceIDB) {
        this.deviceIDA = deviceIDA;
        this.deviceIDB = deviceIDB;
    }

    public int getDeviceIDA() {
        return deviceIDA;
    }

    public int getDeviceIDB() {
        return deviceIDB;
    }

    public String getModelName() {
        return DeviceIdMap.getModel(deviceIDA, deviceIDB).getName();
    }

    public int getModelImageResourceId() {
        return DeviceIdMap.getModel(deviceIDA, deviceIDB).getImageResourceId();
    }

    public String getDescription() {
        return description;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public int getLightNumber() {
        return lightNumber;
    }

    public int getMaxColorTemperature() {
        return maxCT;
    }

    public int getMinColorTemperature() {
        return minCT;
    }

    public int getBattery() {
        return battery;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Product) {
            // full MAC addresses are compared by their last part only
            if (macAddress.length() == 17 && ((Product) object).getMacAddress().length() == 17) {
                // A 17-character address is six octets joined by colons, and characters 9 to 16
                // are the last three octets. So AA:BB:CC:DD:EE:FF equals 11:22:33:DD:EE:FF.
                return macAddress.substring(9, 17).equals(((Product) object).getMacAddress().substring(9, 17));
            } else {
                return macAddress.equals(((Product) object).getMacAddress());
            }
        } else {
            return false;
        }
    }

    /**
     * Hashes the same part of the address that equals compares.
     */
    @Override
    public int hashCode() {
        return macAddress.length() == 17 ? macAddress.substring(9, 17).hashCode() : macAddress.hashCode();
    }


    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public Feature getFeature() {
        return feature;
    }

    public boolean isGroupAssigned() {
        return !(groupNumber == 0);
    }

    public boolean isLightNumberAssigned() {
        return !(lightNumber == 0);
    }

    /**
     * Goes from slider progress to device code by way of Kelvin: progress 5 gives 3300K, which
     * gives code 103.
     */
    public int progressToAdvCct(int progress) {
        return trueCctToAdvCct(progressToTrueCct(progress));
    }


    /**
     * Two progress steps per 50K, rounded down. Progress 5 gives 2 times 50 plus 3200, which is
     * 3300K.
     */
    public int progressToTrueCct(int progress) {

        return (progress / 2) * 50 + minCT;
    }

    public int advCctToProgress(int advCCT) {
        return trueCctToProgress(advCctToTrueCct(advCCT));
    }

    /**
     * Code 103 gives (103 - 77) times 50 plus 2000, which is 3300K. trueCctToAdvCct reverses this,
     * rounding down to a 50K step.
     */
    public int advCctToTrueCct(int advCCT) {
        return (advCCT - CCT_OFFSET) * 50 + 2000;
    }

    public int trueCctToAdvCct(int trueCCT) {
        return (trueCCT - 2000) / 50 + CCT_OFFSET;
    }

    public int trueCctToProgress(int trueCct) {
        // Each 50K becomes 2 progress steps, so 3250K gives 2, the inverse of progressToTrueCct.
        return ((trueCct - minCT) / 50) * 2;
    }

    public int getRangeOfColorTemperature() {
        return maxCT - minCT;
    }

    /**
     * Four steps per 100K, so the default 2400K range gives 96, and progress 96 maps back to
     * 5600K.
     */
    public int getProgressMax() {
        return (getRangeOfColorTemperature() / 100) * 4;
    }

    /**
     * The feature must be a CctFeature, or the cast throws ClassCastException.
     */
    public int getCurrentProgress() {
        return advCctToProgress(((CctFeature) feature).getAdvCct());
    }

    /**
     * Judge if this product uses the same protocol with product identified by deviceIdA
     *
     * @param deviceIdA of the other product
     */
    public boolean isSameSeries(int deviceIdA) {
        return this.deviceIDA == deviceIdA;
    }

    /**
     * Judge if this product uses the same protocol with product identified by deviceIdA, deviceIdB
     *
     * @param deviceIdA of the other product
     * @param deviceIdB of the other product
     */
    public boolean hasSameFeature(int deviceIdA, int deviceIdB) {
        return this.isSameSeries(deviceIdA) && deviceIDB == deviceIdB;
    }

    /**
     * Unlike equals, compares the whole MAC address, plus the group, light and device numbers, the
     * name and the description. Battery, connection state and feature are not compared. The other
     * product's name and description must not be null.
     */
    public boolean contentEquals(Product product) {
        return (product.macAddress == null ? this.macAddress == null : product.macAddress.equals(this.macAddress)) && product.groupNumber == this.groupNumber && product.lightNumber == this.lightNumber && product.deviceIDA == this.deviceIDA && product.deviceIDB == this.deviceIDB && product.name.equals(this.name) && product.description.equals(this.description);
    }

}
