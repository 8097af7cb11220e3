/*
 * Describes one effect's two adjustable parameters, each with a label resource and an inclusive
 * minimum and maximum, along with the effect's name and icon resources. It optionally keeps lists
 * of per-value item labels. The isValid methods check the inclusive ranges, and the item lookups
 * map a parameter value to the list entry at value minus min.
 */
package eu.beltefen.smartlight.entity;

import java.util.ArrayList;

public class EffectType {
    private int nameResId;
    private int centParaResId;
    private int rightParaResId;
    private int cent_para_min;
    private int cent_para_max;
    private int right_para_min;
    private int right_para_max;
    private int iconResId;

    /**
     * Stays null until a list is set; the lookups then return -1.
     */
    private ArrayList<Integer> centParaItemResIdList;

    private ArrayList<Integer> rightParaItemResIdList;

    public EffectType(int nameResId, int centParaResId, int rightParaResId, int centerParameterMin, int centerParameterMax, int rightParameterMin, int rightParameterMax, int iconResId) {
        this.nameResId = nameResId;
        this.centParaResId = centParaResId;
        this.rightParaResId = rightParaResId;
        this.cent_para_min = centerParameterMin;
        this.cent_para_max = centerParameterMax;
        this.right_para_min = rightParameterMin;
        this.right_para_max = rightParameterMax;
        this.iconResId = iconResId;
    }

    public boolean isValidCenterParameter(int value) {
        // Both bounds are inclusive; with min 1 and max 3, 1 and 3 pass and 0 fails.
        return value >= cent_para_min && value <= cent_para_max;
    }

    public boolean isValidRightParameter(int value) {
        return value >= right_para_min && value <= right_para_max;
    }

    public boolean isValidEffect(int centerParameter, int rightParameter) {
        return isValidCenterParameter(centerParameter) && isValidRightParameter(rightParameter);
    }

    public int getNameResourceId() {
        return nameResId;
    }

    public int getIconResourceId() {
        return iconResId;
    }

    public int getCentParaResId() {
        return centParaResId;
    }

    public int getRightParaResId() {
        return rightParaResId;
    }

    public int getCentMin() {
        return cent_para_min;
    }

    public int getCentMax() {
        return cent_para_max;
    }

    public int getRightMin() {
        return right_para_min;
    }

    public int getRightMax() {
        return right_para_max;
    }

    public void setCentItemNameResIdList(ArrayList<Integer> centParaItemResIdList) {
        // The list is stored by reference, so later changes to it are visible here.
        this.centParaItemResIdList = centParaItemResIdList;
    }

    public ArrayList<Integer> getCentItemNameResIdList() {
        return this.centParaItemResIdList;
    }

    public Integer getCentItemNameResIdAtValue(int value) {
        if (this.centParaItemResIdList != null) {
            // The value should be validated first. With min 1, value 3 reads entry 2, and any
            // value outside min..min + size − 1 throws IndexOutOfBoundsException.
            return this.centParaItemResIdList.get(value - cent_para_min);
        } else {
            // -1 marks a parameter with no named items.
            return -1;
        }
    }

    public void setRightItemNameResIdList(ArrayList<Integer> rightParaItemResIdList) {
        this.rightParaItemResIdList = rightParaItemResIdList;
    }

    public ArrayList<Integer> getRightItemNameResIdList() {
        return this.rightParaItemResIdList;
    }

    public Integer getRightItemNameResIdAtValue(int value) {
        if (this.rightParaItemResIdList != null) {
            // Same mapping as the center lookup: with min 1, value 2 reads entry 1.
            return this.rightParaItemResIdList.get(value - right_para_min);
        } else {
            return -1;
        }
    }

}
