/*
 * Robolectric tests that start MainActivity fresh before each test, act on each mode page as a
 * user would, and check both the labels shown and the record put on air. The actions are dragging
 * bars, touching the colour wheel, typing into number dialogs, tapping gels, playing effects and
 * turning the group wheel. In assertOnAir the first two arguments give addressing and mode, then
 * come light, group and power, then the values of that mode. Group and light chosen on one page
 * carry over to the others, and a rebuilt effect page keeps its choices.
 */
package eu.beltefen.smartlight;

import static eu.beltefen.smartlight.Screens.CCT;
import static eu.beltefen.smartlight.Screens.EFX;
import static eu.beltefen.smartlight.Screens.GEL;
import static eu.beltefen.smartlight.Screens.GROUP;
import static eu.beltefen.smartlight.Screens.HSI;
import static eu.beltefen.smartlight.Screens.SINGLE;
import static eu.beltefen.smartlight.Screens.advertising;
import static eu.beltefen.smartlight.Screens.assertOnAir;
import static eu.beltefen.smartlight.Screens.child;
import static eu.beltefen.smartlight.Screens.drag;
import static eu.beltefen.smartlight.Screens.idle;
import static eu.beltefen.smartlight.Screens.mode;
import static eu.beltefen.smartlight.Screens.page;
import static eu.beltefen.smartlight.Screens.pick;
import static eu.beltefen.smartlight.Screens.string;
import static eu.beltefen.smartlight.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import eu.beltefen.smartlight.activity.AboutActivity;
import eu.beltefen.smartlight.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Each screen turns the user's setting into a control broadcast on air. */
@RunWith(RobolectricTestRunner.class)
public class LightControlTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Screens.startMain().get();
    }

    @Test
    public void cctBarsSendPowerAndCctOnRelease() {
        View modePage = mode(activity, 0);
        View narrow = page(modePage, R.id.child_pager);
        assertEquals("5600K", text(narrow, R.id.cct_percentage));
        // Halfway on the first CCT page reads 4400K and goes on air as 125.
        drag(narrow.findViewById(R.id.cct_bar), 0.5f);
        assertEquals("4400K", text(narrow, R.id.cct_percentage));
        assertOnAir(GROUP, CCT, 0, 0, 100, 125);
        // The power send keeps the 125 set just before it, so the record carries both settings.
        drag(narrow.findViewById(R.id.power_bar), 0.5f);
        assertEquals("50%", text(narrow, R.id.power_percentage));
        assertOnAir(GROUP, CCT, 0, 0, 50, 125);
        // With multiple advertisement support left on, the cct and power sends stay on air side by
        // side.
        assertEquals("multi advertising keeps both on air", 2, advertising());

        View wide = child(modePage, 1);
        assertEquals("8000K", text(wide, R.id.cct_percentage));
        // The second page starts at 8000K; dragging it to 0 gives 2800K, sent as 93, which is 32
        // units below 4400K's 125 at 50K each.
        drag(wide.findViewById(R.id.cct_bar), 0f);
        assertEquals("2800K", text(wide, R.id.cct_percentage));
        assertOnAir(GROUP, CCT, 0, 0, 100, 93);

        // The about button sits on the page and starts AboutActivity by explicit component.
        wide.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colourPickerSendsHsi() {
        View page = mode(activity, 1);
        View picker = page.findViewById(R.id.colorPicker);
        // straight below the centre at half the radius: hue 90, saturation 50
        float x = picker.getWidth() / 2f;
        // Half the shorter side is taken as the wheel radius, so a quarter of it is half the
        // radius.
        float y = picker.getHeight() / 2f + Math.min(picker.getWidth(), picker.getHeight()) / 4f;
        long t = SystemClock.uptimeMillis();
        // Down and up at one point make a tap; idle then lets the result reach the labels and the
        // air.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals("H:90°", text(page, R.id.pan_hue));
        assertEquals("S:50%", text(page, R.id.pan_sat));
        // Power 100, then saturation 50, a 0, and hue 90 last.
        assertOnAir(GROUP, HSI, 0, 0, 100, 50, 0, 90);
    }

    @Test
    public void hueDialogRefusesOutOfRangeAndSendsValidHue() {
        Dialog dialog = numberDialog(mode(activity, 1), R.id.pan_hue);
        EditText edit = dialog.findViewById(R.id.popup_number_edit);
        TextView error = dialog.findViewById(R.id.popup_number_error);
        View ok = dialog.findViewById(R.id.popup_number_ok);
        // 400 is out of the hue range: the error shows and OK is disabled.
        edit.setText("400");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(string(R.string.popup_invalid_hue_format), error.getText().toString());
        assertFalse(ok.isEnabled());
        // An emptied field keeps the hue wording instead of some other message.
        edit.setText("");
        assertEquals("an emptied hue field tells of the hue",
                string(R.string.popup_invalid_hue_format), error.getText().toString());
        // A valid value sets the error to GONE, not just invisible, and enables OK again.
        edit.setText("120");
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Saturation stays at 0 while the hue of 120 goes in the last place.
        assertOnAir(GROUP, HSI, 0, 0, 100, 0, 0, 120);
    }

    @Test
    public void saturationDialogRefusesOutOfRangeAndKeepsValueWhenEmpty() {
        View page = mode(activity, 1);
        Dialog dialog = numberDialog(page, R.id.pan_sat);
        EditText edit = dialog.findViewById(R.id.popup_number_edit);
        // 150 is above a saturation percentage, so the saturation wording shows and OK stays
        // disabled.
        edit.setText("150");
        assertEquals(string(R.string.popup_invalid_sat_format),
                ((TextView) dialog.findViewById(R.id.popup_number_error)).getText().toString());
        assertFalse(dialog.findViewById(R.id.popup_number_ok).isEnabled());
        edit.setText("20");
        dialog.findViewById(R.id.popup_number_ok).performClick();
        idle();
        assertOnAir(GROUP, HSI, 0, 0, 100, 20, 0, 0);

        // Pressing OK without typing anything keeps 20 on the label and sends the same record
        // again.
        numberDialog(page, R.id.pan_sat).findViewById(R.id.popup_number_ok).performClick();
        idle();
        assertEquals("S:20%", text(page, R.id.pan_sat));
        assertOnAir(GROUP, HSI, 0, 0, 100, 20, 0, 0);
    }

    /**
     * Clicks the opener, runs the looper so the dialog shows, and returns the latest dialog
     * Robolectric recorded.
     */
    private static Dialog numberDialog(View page, int buttonId) {
        page.findViewById(buttonId).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappingGelSendsItsNumberAndPowerReleaseResends() {
        View page = mode(activity, 2);
        RecyclerView list = page.findViewById(R.id.gel_list);
        assertEquals(48, list.getAdapter().getItemCount());
        CardView first = (CardView) list.findViewHolderForAdapterPosition(0).itemView;
        CardView orange = (CardView) list.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("Full Blue", text(first, R.id.gel_name));
        assertEquals("Full Orange", text(orange, R.id.gel_name));
        assertEquals(0xFFFFB46B, orange.findViewById(R.id.gel_color).getBackgroundTintList().getDefaultColor());

        // The tapped card turns the highlight blue and the others stay dark; the value on air is
        // the gel's position, 6, not a colour.
        orange.findViewById(R.id.gel_layout).performClick();
        idle();
        assertEquals(Color.rgb(52, 152, 222), orange.getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.rgb(37, 37, 39), first.getCardBackgroundColor().getDefaultColor());
        assertOnAir(GROUP, GEL, 0, 0, 100, 6);

        // A later power drag sends the same gel number again with the new power.
        drag(page.findViewById(R.id.power_bar), 0.5f);
        assertEquals("50%", text(page, R.id.power_percentage));
        assertOnAir(GROUP, GEL, 0, 0, 50, 6);
    }

    @Test
    public void playSendsEffectAndOnlyOneEffectPlays() {
        View modePage = mode(activity, 3);
        TabLayout tabs = modePage.findViewById(R.id.child_tab_layout);
        assertEquals(10, tabs.getTabCount());
        assertEquals("Fire", tabs.getTabAt(9).getText().toString());

        View chasing = page(modePage, R.id.child_pager);
        assertEquals("Play", text(chasing, R.id.play_btn_efx));
        // The bar at 0 reads 3, which goes on air right after the effect index.
        drag(chasing.findViewById(R.id.cent_bar_efx), 0f);
        assertEquals("3", text(chasing, R.id.cent_value_efx));
        // The button turns into Stop and the record starts with effect index 0 for the first tab.
        chasing.findViewById(R.id.play_btn_efx).performClick();
        idle();
        assertEquals("Stop", text(chasing, R.id.play_btn_efx));
        assertOnAir(GROUP, EFX, 0, 0, 100, 0, 3, 5, 1);

        View lightning = child(modePage, 1);
        assertEquals(3, ((RadioGroup) lightning.findViewById(R.id.cent_radio_group_efx)).getChildCount());
        assertEquals(View.GONE, lightning.findViewById(R.id.cent_bar_efx).getVisibility());
        // Starting the second effect, index 1, stops the first, whose button is back to Play, so
        // only one effect plays at a time.
        lightning.findViewById(R.id.play_btn_efx).performClick();
        idle();
        assertOnAir(GROUP, EFX, 0, 0, 100, 1, 1, 5, 1);
        assertEquals("Play", text(child(modePage, 0), R.id.play_btn_efx));
    }

    @Test
    public void copCarKeepsBothChoicesWhenItsPageIsBuiltAgain() {
        View modePage = mode(activity, 3);
        View copCar = child(modePage, 2);
        RadioGroup colour = copCar.findViewById(R.id.cent_radio_group_efx);
        RadioGroup pattern = copCar.findViewById(R.id.right_radio_group_efx);
        // The third colour and the first pattern go on air as 3 and 1, after effect index 2.
        colour.getChildAt(2).performClick();
        pattern.getChildAt(0).performClick();
        copCar.findViewById(R.id.play_btn_efx).performClick();
        idle();
        assertOnAir(GROUP, EFX, 0, 0, 100, 2, 3, 1, 1);
        // Another effect plays in between; the cop car page is then looked up afresh and must
        // still show both choices checked.
        child(modePage, 6).findViewById(R.id.play_btn_efx).performClick();
        idle();

        copCar = child(modePage, 2);
        colour = copCar.findViewById(R.id.cent_radio_group_efx);
        pattern = copCar.findViewById(R.id.right_radio_group_efx);
        assertEquals("Red/Blue", text(colour, colour.getCheckedRadioButtonId()));
        assertEquals("Pattern 1", text(pattern, pattern.getCheckedRadioButtonId()));
        // Playing again without touching the choices sends the same record.
        copCar.findViewById(R.id.play_btn_efx).performClick();
        idle();
        assertOnAir(GROUP, EFX, 0, 0, 100, 2, 3, 1, 1);
    }

    @Test
    public void draggingTheGroupWheelPicksTheGroupForTheNextSend() {
        View modePage = mode(activity, 0);
        Dialog dialog = numberDialog(modePage, R.id.view_group_btn);
        View wheel = dialog.findViewById(R.id.picker);
        // five rows show; a finger drags up three and a half of them
        float row = wheel.getHeight() / 5f, x = wheel.getWidth() / 2f, y = wheel.getHeight() - 1f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The motion comes in two moves, so it arrives as a drag across rows.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 3.5f * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 3.5f * row, 0));
        dialog.findViewById(R.id.picker_ok).performClick();
        idle();
        // The 3.5-row drag ends with group 3, which shows on the button and becomes the group of
        // the next send.
        assertEquals("Group: 3", text(modePage, R.id.view_group_btn));
        drag(page(modePage, R.id.child_pager).findViewById(R.id.power_bar), 1f);
        assertOnAir(GROUP, CCT, 0, 3, 100, 149);
    }

    @Test
    public void groupAndLightChosenOnOneScreenAddressAnother() {
        View cct = mode(activity, 0);
        // Group 7 and light 3 picked on the CCT page show on the gel page as well.
        pick(cct, R.id.view_group_btn, 7);
        pick(cct, R.id.view_light_btn, 3);

        View gel = mode(activity, 2);
        assertEquals("Group: 7", text(gel, R.id.view_group_btn));
        assertEquals("Light: 3", text(gel, R.id.view_light_btn));
        RecyclerView list = gel.findViewById(R.id.gel_list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gel_layout).performClick();
        idle();
        // With a light chosen, the record switches to SINGLE addressing and carries light 3 and
        // group 7.
        assertOnAir(SINGLE, GEL, 3, 7, 100, 1);

        // Light 0 reads "All" and brings back GROUP addressing, while group 7 is kept.
        pick(gel, R.id.view_light_btn, 0);
        assertEquals("Light: All", text(gel, R.id.view_light_btn));
        View narrow = page(mode(activity, 0), R.id.child_pager);
        drag(narrow.findViewById(R.id.power_bar), 1f);
        assertOnAir(GROUP, CCT, 0, 7, 100, 149);
    }
}
