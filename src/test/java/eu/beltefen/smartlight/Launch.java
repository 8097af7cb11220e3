/*
 * Prints a text picture of the main screen: the mode tabs in one row with the selected one in
 * brackets, then a walk over the visible page of the mode pager. The walk lists each non-empty
 * text and each seek bar's progress and maximum. Nothing is asserted, so the run fails only if
 * startup or the walk throws.
 */
package eu.beltefen.smartlight;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import eu.beltefen.smartlight.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test: starts SmartLightApplication and MainActivity in
 * Robolectric with Bluetooth on and prints what the main screen shows. The test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        MainActivity activity = Screens.startMain().get();
        TabLayout tabs = activity.findViewById(R.id.mode_tab_layout);
        StringBuilder screen = new StringBuilder("Mode tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab prints as " [name]" and the others as "  name ", so the names line
            // up.
            screen.append(i == tabs.getSelectedTabPosition() ? " [" : "  ")
                    .append(Screens.text(tabs.getTabAt(i).getCustomView(), R.id.mode_tab_text))
                    .append(i == tabs.getSelectedTabPosition() ? "]" : " ");
        }
        screen.append("\nPage on show:\n");
        describe(Screens.page(activity.getWindow().getDecorView(), R.id.mode_pager), screen);
        System.out.println(screen);
    }

    private static void describe(View view, StringBuilder screen) {
        // Hidden views and views that were never laid out, with width 0, are skipped together with
        // everything under them.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) return;
        // A TextView with text ends the walk at that view; empty ones fall through to the later
        // checks. Buttons and EditTexts are TextViews, so they print the same way.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            screen.append("  bar at ").append(bar.getProgress()).append('/').append(bar.getMax()).append('\n');
        } else if (view instanceof ViewGroup) {
            // Recurses depth first in child order, so lines come out in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
