package eu.beltefen.smartlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.contrarywind.view.WheelView;

import eu.beltefen.smartlight.PC1.Decrypt;
import eu.beltefen.smartlight.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app's screens as a user would, and reads back what went on air. */
final class Screens {
    private Screens() {
    }

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** MainActivity started with Bluetooth on and the location permission granted. */
    static ActivityController<MainActivity> startMain() {
        shadowOf(adapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return launch();
    }

    /** MainActivity started on the machine as it is. */
    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads and the main looper run until the condition holds, at most this long. */
    static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        // Makes at most millis / 10 passes of 10 ms each, e.g. 500 passes for 5000. Worker threads
        // post to the main looper, whose tasks run only when idled here. On timeout it returns
        // quietly and leaves the failure to the caller's asserts.
        for (long i = 0; i < millis / 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The page that the pager with this id shows. */
    static View page(View root, int pagerId) {
        ViewPager2 pager = root.findViewById(pagerId);
        // ViewPager2 holds its pages in an inner RecyclerView as its first child.
        // findViewByPosition gives null for a page that is not laid out.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
    }

    /** Taps the mode tab and returns its page. */
    static View mode(MainActivity activity, int mode) {
        return tab(activity.getWindow().getDecorView(), R.id.mode_tab_layout, R.id.mode_pager, mode);
    }

    /** Taps the child tab of a mode page and returns its page. */
    static View child(View modePage, int position) {
        return tab(modePage, R.id.child_tab_layout, R.id.child_pager, position);
    }

    private static View tab(View root, int tabsId, int pagerId, int position) {
        ((TabLayout) root.findViewById(tabsId)).getTabAt(position).select();
        idle();
        return page(root, pagerId);
    }

    /** A finger put on the view, moved to this fraction of its width and lifted. */
    static void drag(View view, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Target x within the content area. For example, width 200, paddings 10 and 10 and
        // fraction 0.5 give 10 + 0.5 * 180 = 100.
        float x = view.getPaddingLeft() + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        // The finger goes down at the centre and moves to x 10 ms later, then lifts there 10 ms
        // after that, so only the move sets the value.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Opens the selector's group or light wheel dialog, turns the wheel to the item and taps OK. */
    static void pick(View screen, int buttonId, int item) {
        screen.findViewById(R.id.group_light_selector).findViewById(buttonId).performClick();
        idle();
        // The dialog the click just opened, since the looper was idled first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.picker)).setCurrentItem(item);
        dialog.findViewById(R.id.picker_ok).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown dialog whose title or message reads this text, or null. */
    static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // AlertDialog titles use appcompat's id, while messages use the platform's.
            for (int id : new int[]{androidx.appcompat.R.id.alertTitle, android.R.id.message}) {
                TextView view = dialog.findViewById(id);
                // contentEquals because the shown text may be a Spanned rather than a String.
                if (view != null && text.contentEquals(view.getText())) return dialog;
            }
        }
        return null;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int advertising() {
        return shadowOf(adapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount();
    }

    /** The last advertisement's manufacturer data in sending order. */
    static byte[] onAir() {
        AdvertiseData data = shadowOf(adapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
        // Null data under id 0x3A3A makes plain throw instead of returning.
        return plain(data.getManufacturerSpecificData().get(0x3A3A));
    }

    /** A broadcast's bytes decrypted and put back in sending order. */
    static byte[] plain(byte[] content) {
        byte[] plain = new Decrypt(content).output();
        byte[] ordered = new byte[plain.length];
        // Reverses the decrypted bytes, e.g. [a, b, c] becomes [c, b, a].
        for (int i = 0; i < plain.length; i++) ordered[i] = plain[plain.length - 1 - i];
        return ordered;
    }

    /**
     * Checks a control broadcast byte for byte: head, control byte (0x60, mode, feature type),
     * length nibble, light, feature, loop index and the password CZMT plus the two-digit group.
     */
    static void assertOnAir(int mode, int type, int light, int group, int... feature) {
        byte[] air = onAir();
        // Head 2, control 1, length 1, light 1, loop 1 and password 6 make 12 fixed bytes. With
        // two feature bytes that is 14 bytes.
        assertEquals(9 + 3 + feature.length, air.length);
        assertEquals(0x4F, air[0] & 0xFF);
        assertEquals(0x65, air[1] & 0xFF);
        // E.g. GROUP with HSI gives 0x60 | 0x18 | 0x02 = 0x7A.
        assertEquals(0x60 | mode | type, air[2] & 0xFF);
        assertEquals(feature.length + 1, air[3] & 0xFF);
        assertEquals(light, air[4] & 0xFF);
        for (int i = 0; i < feature.length; i++) assertEquals("feature byte " + i, feature[i], air[5 + i] & 0xFF);
        int loop = air[5 + feature.length];
        assertTrue("loop index " + loop, loop >= 1 && loop <= 32);
        // The last six bytes as text, e.g. group 3 gives "CZMT03".
        assertEquals(String.format("CZMT%02d", group), new String(air, air.length - 6, 6));
    }

    static final int GROUP = 0x18, SINGLE = 0x10, CCT = 1, HSI = 2, GEL = 4, EFX = 5;
}
