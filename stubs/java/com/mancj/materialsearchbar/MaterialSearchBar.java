package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the material search bar library, which no reachable registry serves: its only
 * caller finds it and shows or hides it, so it is a plain view.
 */
public class MaterialSearchBar extends View {

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
