/*
 * Walks MainActivity's start-up checks under Robolectric. Each test first sets the shadow
 * Bluetooth adapter, the granted permissions, the locale or the saved preferences, and then
 * launches through Screens. The checks cover a missing adapter, an adapter that is off, a missing
 * LE advertiser, a denied location permission and the first-launch agreement. Each failing step is
 * checked by finding the shown dialog whose title or message matches a string resource. The tests
 * also show that an accepted enable request leads on to the location permission request under code
 * 9358.
 */
package eu.beltefen.smartlight;

import static eu.beltefen.smartlight.Screens.adapter;
import static eu.beltefen.smartlight.Screens.dialogWith;
import static eu.beltefen.smartlight.Screens.idle;
import static eu.beltefen.smartlight.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import eu.beltefen.smartlight.activity.MainActivity;
import eu.beltefen.smartlight.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

/** The app starts on four mode tabs, after its Bluetooth, permission and agreement steps. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static MainActivity launch() {
        // Launches with the shadow adapter and permissions as the test left them, unlike
        // Screens.startMain, which enables Bluetooth and grants location first.
        return Screens.launch().get();
    }

    private static void tap(AlertDialog dialog, int button) {
        // Idling after the click lets the button's handler, and anything it posts to the main
        // looper, run before the caller asserts.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void mainShowsFourModeTabs() {
        TabLayout tabs = Screens.startMain().get().findViewById(R.id.mode_tab_layout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"CCT", "HSI", "Gel", "EFX"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.mode_tab_text)).getText().toString());
            // Each custom tab view must carry both a title and a non-null icon drawable.
            assertNotNull(((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.mode_tab_img)).getDrawable());
        }
    }

    @Test
    public void noBluetoothAdapterShowsExitingDialogThatFinishes() {
        // The shadow adapter then reports no Bluetooth support, and the exiting dialog's positive
        // button must finish the activity.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = launch();
        AlertDialog dialog = (AlertDialog) dialogWith(string(R.string.error_bluetooth_not_available));
        assertEquals(string(R.string.exiting_app), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableThenContinuesOrExits() {
        // The adapter is left off, so MainActivity is expected to ask to enable it through a
        // result request.
        MainActivity accepted = launch();
        ShadowActivity.IntentForResult request = shadowOf(accepted).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Switched on before the OK result is delivered, so the adapter state matches an accepted
        // request.
        shadowOf(adapter()).setEnabled(true);
        shadowOf(accepted).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        // 9358 is the request code MainActivity uses for the location permission, as
        // deniedLocationPermissionShowsDialog also checks.
        assertEquals("on to the location permission", 9358, shadowOf(accepted).getLastRequestedPermission().requestCode);

        // The shadow state lasts for the whole test, so the adapter is switched back off to make
        // the second launch ask again, this time answered with a cancel.
        shadowOf(adapter()).setEnabled(false);
        MainActivity refused = launch();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNotNull(dialogWith(string(R.string.error_bluetooth_disabled)));
    }

    @Test
    public void missingLeAdvertisingShowsDialog() {
        shadowOf(adapter()).setEnabled(true);
        // Bluetooth is on, but its LE side is not: the adapter hands out no advertiser
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        launch();
        assertNotNull(dialogWith(string(R.string.error_bluetooth_adv_not_available)));
    }

    @Test
    public void deniedLocationPermissionShowsDialog() {
        shadowOf(adapter()).setEnabled(true);
        MainActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9358, request.requestCode);
        // Robolectric only records permission requests, so the denial is handed straight to the
        // activity's callback, with the same code and permissions.
        activity.onRequestPermissionsResult(9358, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(dialogWith(string(R.string.error_location_permission_missing)));
    }

    @Test
    @Config(qualifiers = "zh")
    public void firstLaunchInChineseAsksForTheAgreement() {
        // Run under the zh qualifier, where this first launch is expected to show the agreement
        // dialog.
        MainActivity first = Screens.startMain().get();
        AlertDialog agreement = (AlertDialog) dialogWith(string(R.string.user_agreement_privacy));
        // The agreement text is a custom view, the first child of the AlertDialog's custom frame,
        // and its Spanned text carries the links.
        TextView message = (TextView) ((ViewGroup) agreement.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Tapping the first of the two links must start WebActivity with the url extra set to
        // privacy.
        links[0].onClick(message);
        Intent web = shadowOf(first).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("privacy", web.getStringExtra("url"));
        tap(agreement, DialogInterface.BUTTON_POSITIVE);
        // Accepting stores is_first_time as 0. The default of 1 passed here would make the assert
        // fail if the key were never written.
        assertEquals(0, first.getPreferences(Context.MODE_PRIVATE).getInt("is_first_time", 1));

        // Clears the list of shown dialogs so that dialogWith only sees what the next launch
        // opens.
        ShadowDialog.reset();
        Screens.startMain();
        assertNull("agreed once, not asked again", dialogWith(string(R.string.user_agreement_privacy)));

        // commit writes synchronously, so the next launch again finds no is_first_time value and
        // asks for the agreement, letting the reject path be tried.
        first.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity rejecting = Screens.startMain().get();
        tap((AlertDialog) dialogWith(string(R.string.user_agreement_privacy)), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rejecting.isFinishing());
    }
}
