/*
 * Loads gel names and colour values from two array resources and looks them up by gel number,
 * which is also the list index. The constants give each gel's number: FULL_BLUE is 0 and the rest
 * run from 1 to 47, so valid numbers are 0 to 47. A number outside that range gives a fallback
 * value instead of an exception.
 */
package eu.beltefen.smartlight.entity;

import android.content.Context;

import eu.beltefen.smartlight.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GelList {
    public static final int BLUE_3_4 = 1;
    public static final int BLUE_1_2 = 2;
    public static final int BLUE_1_3 = 3;
    public static final int BLUE_1_4 = 4;
    public static final int BLUE_1_8 = 5;

    public static final int FULL_ORANGE = 6;
    public static final int ORANGE_3_4 = 7;
    public static final int ORANGE_1_2 = 8;
    public static final int ORANGE_1_4 = 9;
    public static final int ORANGE_1_8 = 10;

    public static final int FULL_STRAW = 11;
    public static final int STRAW_1_2 = 12;
    public static final int STRAW_1_4 = 13;
    public static final int STRAW_1_8 = 14;

    public static final int BLUE_15 = 15;
    public static final int BLUE_30 = 16;
    public static final int BLUE_60 = 17;
    public static final int BLUE_90 = 18;

    public static final int CYAN_07 = 19;
    public static final int CYAN_15 = 20;
    public static final int CYAN_30 = 21;
    public static final int CYAN_60 = 22;
    public static final int CYAN_90 = 23;

    public static final int GREEN_15 = 24;
    public static final int GREEN_30 = 25;
    public static final int GREEN_60 = 26;
    public static final int GREEN_90 = 27;

    public static final int YELLOW_15 = 28;
    public static final int YELLOW_30 = 29;
    public static final int YELLOW_60 = 30;
    public static final int YELLOW_90 = 31;

    public static final int RED_15 = 32;
    public static final int RED_30 = 33;
    public static final int RED_60 = 34;
    public static final int RED_90 = 35;

    public static final int MAGENTA_15 = 36;
    public static final int MAGENTA_30 = 37;
    public static final int MAGENTA_60 = 38;
    public static final int MAGENTA_90 = 39;

    public static final int PINK_15 = 40;
    public static final int PINK_30 = 41;
    public static final int PINK_60 = 42;
    public static final int PINK_90 = 43;

    public static final int LAVENDER_15 = 44;
    public static final int LAVENDER_30 = 45;
    public static final int LAVENDER_60 = 46;
    public static final int LAVENDER_90 = 47;

    public static final int FULL_BLUE = 0;

    private List<String> nameStrList;

    private List<Integer> colorIntList;

    public GelList(Context packageContext) {
        // Arrays.asList wraps the resource array in a fixed-size list.
        nameStrList = Arrays.asList(packageContext.getResources().getStringArray(R.array.gel_color_name));
        int[] colorInt = packageContext.getResources().getIntArray(R.array.gel_colors);
        // The ints are boxed one by one, because Arrays.asList on an int array would give a
        // one-element list holding the array.
        colorIntList = new ArrayList<>();
        for (int item : colorInt) {
            colorIntList.add(item);
        }
    }

    /**
     * The bound is fixed at 47 rather than taken from the resource, so both resources need at
     * least 48 entries or get throws IndexOutOfBoundsException. Out of range gives the text
     * Invalid gel.
     */
    public String getGelName(int gelNum) {
        if (gelNum >= 0 && gelNum <= 47)
            return nameStrList.get(gelNum);
        else return "Invalid gel";
    }

    /**
     * Out of range gives -1, which as an ARGB colour is opaque white.
     */
    public int getGelColorInt(int gelNum) {
        if (gelNum >= 0 && gelNum <= 47) {
            return colorIntList.get(gelNum);
        } else return -1;
    }

    /**
     * Counts the names, not the colours.
     */
    public int getGelItemCount() {
        return nameStrList.size();
    }
}
