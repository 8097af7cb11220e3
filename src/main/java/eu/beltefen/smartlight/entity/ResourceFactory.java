/*
 * Keeps parallel per-mode resource tables indexed by a mode number, and resolves a child tab's
 * label from a mode and a tab position. A mode whose entry in the child-text table is 0 has no
 * child labels.
 */
package eu.beltefen.smartlight.entity;

import android.content.Context;

import eu.beltefen.smartlight.R;

public class ResourceFactory {

    private ResourceFactory() {
    }

    public static int[] MODE_TEXT_RES_ID_ARRAY =
            {R.string.cct, R.string.hsi, R.string.gel, R.string.efx};
    public static int[] MODE_ICON_RES_ID_ARRAY =
            {R.drawable.bi_color_2880, R.drawable.hsi, R.drawable.gel, R.drawable.efx};
    public static int[] CHILD_TEXT_ARRAY_RES_ID_ARRAY =
            {R.array.cct_child_name, 0, 0, R.array.efx_child_name};

    /**
     * Looks up the mode's string array and returns the entry at position. A 0 table entry or a
     * position at or past the array end returns the fixed "text error" label. A mode outside 0 to
     * 3 throws ArrayIndexOutOfBoundsException.
     */
    public static String getChildTabTextAt(Context context, int mode, int position) {
        int childTextArrRes = CHILD_TEXT_ARRAY_RES_ID_ARRAY[mode];
        if (childTextArrRes != 0) {
            String[] textArr = context.getResources().getStringArray(childTextArrRes);
            if (position < textArr.length) {
                return textArr[position];
            }
        }
        return "text error";
    }
}
