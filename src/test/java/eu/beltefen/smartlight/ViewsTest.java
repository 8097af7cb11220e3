/*
 * Builds the app's custom views directly in a plain Activity, giving their custom attributes
 * through Robolectric attribute sets, and checks what each shows. GradientSeekBar is read through
 * its progress LayerDrawable: the background layer's gradient colours and whether a clip-drawable
 * fill layer exists. HSISeekBar is driven both through setProgress and through synthetic drags
 * from Screens.drag, checking its percentage labels, end colours and release callbacks.
 * GroupLightSelector is checked for the labels it builds from its number attributes.
 */
package eu.beltefen.smartlight;

import static eu.beltefen.smartlight.Screens.drag;
import static eu.beltefen.smartlight.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import eu.beltefen.smartlight.views.GradientSeekBar;
import eu.beltefen.smartlight.views.GroupLightSelector;
import eu.beltefen.smartlight.views.HSISeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The custom views. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new instance per test, so each test gets a freshly set-up Activity to host its
     * views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static AttributeSet attrs(int attr, String value) {
        return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
    }

    private GradientSeekBar bar(String mode) {
        return new GradientSeekBar(activity, attrs(R.attr.seekBarMode, mode));
    }

    private static Object layer(SeekBar bar, int id) {
        return ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(id);
    }

    private static int endColour(SeekBar bar) {
        // The background layer's gradient colours. The last one is the colour at the bar's end.
        int[] colours = ((GradientDrawable) layer(bar, android.R.id.background)).getColors();
        return colours[colours.length - 1];
    }

    @Test
    public void gradientSeekBarModesSetRangeStartAndLook() {
        String[] modes = {"power", "cct", "hue", "sat"};
        int[] max = {100, 96, 360, 100};
        for (int i = 0; i < modes.length; i++) {
            GradientSeekBar bar = bar(modes[i]);
            assertEquals(modes[i], max[i], bar.getMax());
            // Each mode sets its own range and starts full. For example, cct has a max of 96 and
            // starts at 96.
            assertEquals(modes[i], max[i], bar.getProgress());
            // Gradient modes have no progress layer, so findDrawableByLayerId gives null.
            assertNull("a gradient shows no fill", layer(bar, android.R.id.progress));
        }
        assertEquals(Color.RED, endColour(bar("sat")));

        GradientSeekBar plain = bar("none");
        assertTrue(layer(plain, android.R.id.progress) instanceof ClipDrawable);
        // Setting the minimum alone leaves max at 100. Once the maximum is 80 as well, max becomes
        // 80 - 20 = 60 and progress starts at the top, 60.
        plain.setProgressMin(20);
        assertEquals("no range until both ends are set", 100, plain.getMax());
        plain.setProgressMax(80);
        assertEquals(60, plain.getMax());
        assertEquals(60, plain.getProgress());
    }

    @Test
    public void hsiSeekBarMovesLabelsAndEndColoursAndReportsReleases() {
        HSISeekBar hsi = new HSISeekBar(activity, attrs(R.attr.hsiEndColor, "#FF00FF00"));
        // Attached and idled so that the bars are laid out with a width, which the drags below map
        // their fractions onto.
        activity.setContentView(hsi);
        Screens.idle();
        SeekBar intensity = hsi.findViewById(R.id.power_bar_hsi);
        SeekBar saturation = hsi.findViewById(R.id.saturation_bar_hsi);
        assertEquals(Color.GREEN, endColour(intensity));
        assertEquals(Color.GREEN, endColour(saturation));

        // Hue 240 turns the saturation bar's end blue, and saturation 0 turns the intensity bar's
        // end white. Each setProgress also updates its label.
        hsi.setProgress(HSISeekBar.HUE_BAR, 240);
        assertEquals("240°", text(hsi, R.id.hue_percentage));
        assertEquals(Color.BLUE, endColour(saturation));
        hsi.setProgress(HSISeekBar.SATURATION_BAR, 0);
        assertEquals("0%", text(hsi, R.id.int_percentage));
        assertEquals(Color.WHITE, endColour(intensity));
        hsi.setProgress(HSISeekBar.INTENSITY_BAR, 30);
        assertEquals("30%", text(hsi, R.id.power_percentage));

        List<String> heard = new ArrayList<>();
        hsi.setBarChangeListener(new HSISeekBar.OnHSISeekbarChangeListener() {
            public void onIntensityStopTrackingTouch(SeekBar seekBar) {
                heard.add("intensity");
            }

            public void onHueStopTrackingTouch(SeekBar seekBar) {
                heard.add("hue");
            }

            public void onSaturationStopTrackingTouch(SeekBar seekBar) {
                heard.add("saturation");
            }

            public void onAnyStopTrackingTouch(SeekBar seekBar) {
                heard.add("any");
            }
        });
        drag(hsi.findViewById(R.id.hue_bar_hsi), 0.5f);
        drag(saturation, 0.5f);
        // Each release calls the bar's own callback first and then onAnyStopTrackingTouch.
        assertEquals(List.of("hue", "any", "saturation", "any"), heard);
        // The label follows whatever saturation value the half-way drag produced.
        assertEquals(hsi.getProgress(HSISeekBar.SATURATION_BAR) + "%", text(hsi, R.id.int_percentage));
    }

    @Test
    public void groupLightSelectorReadsItsNumbersFromLayout() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.groupNumber, "4").addAttribute(R.attr.lightNumber, "0").build();
        View selector = new GroupLightSelector(activity, attrs);
        // The group number is shown as given, and a light number of 0 reads as All.
        assertEquals("Group: 4", text(selector, R.id.view_group_btn));
        assertEquals("Light: All", text(selector, R.id.view_light_btn));
    }
}
