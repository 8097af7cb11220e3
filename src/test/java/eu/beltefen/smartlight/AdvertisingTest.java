/*
 * Robolectric tests that drive AdvertiserService both through MainActivity's bars and directly,
 * then count what the shadow Bluetooth LE advertiser has running. They cover a refused start,
 * Bluetooth turned off, a one-thread queue when the hardware lacks multiple advertisement support,
 * per-send timeouts, and stopping when the screen or the app is left. Several tests shorten the
 * static MainActivity.TIMEOUT_MILLIS, which every test in the same run shares.
 */
package eu.beltefen.smartlight;

import static eu.beltefen.smartlight.Screens.CCT;
import static eu.beltefen.smartlight.Screens.GROUP;
import static eu.beltefen.smartlight.Screens.adapter;
import static eu.beltefen.smartlight.Screens.advertising;
import static eu.beltefen.smartlight.Screens.assertOnAir;
import static eu.beltefen.smartlight.Screens.dialogWith;
import static eu.beltefen.smartlight.Screens.drag;
import static eu.beltefen.smartlight.Screens.idle;
import static eu.beltefen.smartlight.Screens.mode;
import static eu.beltefen.smartlight.Screens.onAir;
import static eu.beltefen.smartlight.Screens.page;
import static eu.beltefen.smartlight.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.beltefen.smartlight.activity.MainActivity;
import eu.beltefen.smartlight.ble.service.AdvertiserService;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What AdvertiserService puts on air, and when it stops. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {
    /**
     * Passed as the mode argument in each direct AdvertiserService call below.
     */
    private static final int MODE = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY;

    @After
    public void restoreTimeout() {
        // Runs after each test, whether it passed or failed, so a shortened timeout cannot carry
        // over into later tests.
        MainActivity.TIMEOUT_MILLIS = 5000;
    }

    private static View cctPage(MainActivity activity) {
        // The page that mode 0 shows in its child_pager, where the power and cct bars sit.
        return page(mode(activity, 0), R.id.child_pager);
    }

    /** Waits up to two seconds for the worker threads. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The final assert reads the condition again, so a wait that runs out fails with the given
        // message instead of passing silently.
        Screens.waitFor(2000, condition);
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startFailureOpensBluetoothRestartDialog() throws Exception {
        // Dragging the power bar halfway puts one send on air, so the map read below holds the
        // callback for that send.
        drag(cctPage(Screens.startMain().get()).findViewById(R.id.power_bar), 0.5f);
        // the radio refuses the advertisement it was handed
        Field advertisers = BluetoothLeAdvertiser.class.getDeclaredField("mLegacyAdvertisers");
        advertisers.setAccessible(true);
        Map<AdvertiseCallback, ?> running = (Map<AdvertiseCallback, ?>) advertisers.get(adapter().getBluetoothLeAdvertiser());
        // Calls the failure callback directly, as the stack would when it refuses; the service
        // must take that send off air and raise the restart dialog.
        running.keySet().iterator().next().onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR);
        // Runs pending main-looper work so the effects of the callback are in place before the
        // asserts.
        idle();
        assertEquals("the refused send is stopped at once", 0, advertising());
        assertNotNull(dialogWith(string(R.string.adv_fail)));
    }

    @Test
    public void bluetoothOffAtSendTimeShowsToastAndSendsNothing() {
        View page = cctPage(Screens.startMain().get());
        BluetoothLeAdvertiser advertiser = adapter().getBluetoothLeAdvertiser();
        // With the adapter reported off, the drag must stop before the advertiser: a toast shows
        // and no advertising data is ever recorded.
        shadowOf(adapter()).setEnabled(false);
        drag(page.findViewById(R.id.power_bar), 0.5f);
        assertEquals(string(R.string.error_bluetooth_disabled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(advertiser).getLastAdvertisingData());

        shadowOf(adapter()).setEnabled(true);
        drag(page.findViewById(R.id.power_bar), 1f);
        // Once Bluetooth is back on, a full drag sends power 100 with the page's starting 5600K as
        // 149, which is 24 units above 4400K's 125 at 50K per unit.
        assertOnAir(GROUP, CCT, 0, 0, 100, 149);
    }

    @Test
    public void withoutMultiAdvertisingTheSendsQueueOnOneThread() throws Exception {
        shadowOf(adapter()).setIsMultipleAdvertisementSupported(false);
        // Without multiple advertisement support, each send holds the air until its timeout; 300
        // ms keeps both queued sends within await's two seconds.
        MainActivity.TIMEOUT_MILLIS = 300;
        View page = cctPage(Screens.startMain().get());
        drag(page.findViewById(R.id.cct_bar), 0.5f);
        drag(page.findViewById(R.id.power_bar), 0.5f);
        await("first send on air", () -> advertising() == 1);
        assertOnAir(GROUP, CCT, 0, 0, 100, 125);
        // Waits until the on-air record carries the 50 from the halfway power drag, which shows
        // the second send has taken over from the cct send.
        await("second send after the first's timeout", () -> onAir()[5] == 50);
        // Still one at a time: the second send replaced the first instead of running beside it.
        assertEquals(1, advertising());
        await("queue done", () -> advertising() == 0);
    }

    @Test
    public void queuedSendLeftRunningWhenTheAppIsLeftStopsAtItsTimeout() throws Exception {
        shadowOf(adapter()).setIsMultipleAdvertisementSupported(false);
        MainActivity.TIMEOUT_MILLIS = 300;
        ActivityController<MainActivity> controller = Screens.startMain();
        drag(cctPage(controller.get()).findViewById(R.id.cct_bar), 0.5f);
        await("on air", () -> advertising() == 1);
        // The queued send is not stopped at once here; the wait that follows expects it to go off
        // air at its own 300 ms timeout.
        controller.pause().stop();
        await("stopped by the advertiser that started it", () -> advertising() == 0);
    }

    @Test
    public void gelTapGoesOffAtItsOwnTimeoutBesideAPowerRelease() throws Exception {
        MainActivity.TIMEOUT_MILLIS = 300;
        View gel = mode(Screens.startMain().get(), 2);
        RecyclerView list = gel.findViewById(R.id.gel_list);
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.gel_layout).performClick();
        drag(gel.findViewById(R.id.power_bar), 0.5f);
        // Under multi advertising the gel tap and the power release run side by side, and each
        // ends at its own timeout without the screen being left.
        assertEquals(2, advertising());
        await("both timed out", () -> advertising() == 0);
    }

    @Test
    public void leavingTheScreenOrTheAppStopsAllAdvertising() {
        ActivityController<MainActivity> controller = Screens.startMain();
        View page = cctPage(controller.get());
        drag(page.findViewById(R.id.cct_bar), 0.5f);
        drag(page.findViewById(R.id.power_bar), 0.5f);
        assertEquals(2, advertising());
        // Switching to mode 1 must take both sends off air at once, without waiting for any
        // timeout.
        mode(controller.get(), 1);
        assertEquals(0, advertising());

        // The page is looked up again after the mode switch instead of reusing the old view.
        page = cctPage(controller.get());
        drag(page.findViewById(R.id.cct_bar), 0.25f);
        drag(page.findViewById(R.id.power_bar), 0.25f);
        assertEquals(2, advertising());
        // Pausing and then stopping, as leaving the app does, also clears both sends at once.
        controller.pause().stop();
        assertEquals(0, advertising());
    }

    /**
     * Turns Bluetooth on and prepares the application's AdvertiserService so tests can call it
     * without a screen; prepareAdvService runs before any start call below.
     */
    private static AdvertiserService service() {
        shadowOf(adapter()).setEnabled(true);
        AdvertiserService service = SmartLightApplication.getAdvertiserService(RuntimeEnvironment.getApplication());
        service.prepareAdvService(RuntimeEnvironment.getApplication());
        return service;
    }

    @Test
    public void singleAdvertisingRunsOneAtATimeSkipsRepeatsAndTimesOut() throws Exception {
        AdvertiserService service = service();
        // A one-element array lets the anonymous callback change the count.
        int[] timeouts = {0};
        service.initializeAdvService(new AdvertiserService.AdvertisingServiceCallback() {
            public void onAdvertiserTimeout() {
                timeouts[0]++;
            }

            public void onAdvertiserStartFailure(int error, byte[] identifier) {
            }
        });
        BluetoothLeAdvertiser advertiser = adapter().getBluetoothLeAdvertiser();
        service.startSingleAdvertising(200, MODE, new byte[]{1}, true);
        Object first = shadowOf(advertiser).getLastAdvertisingData();
        // Same bytes while the first send still runs: nothing new reaches the advertiser, so the
        // last data object is the very same one.
        service.startSingleAdvertising(200, MODE, new byte[]{1}, true);
        assertSame("a repeat of what runs is skipped", first, shadowOf(advertiser).getLastAdvertisingData());
        // Different bytes stop the running send and start these, leaving one on air; the payload's
        // first byte is read under manufacturer id 0x3A3A.
        service.startSingleAdvertising(200, MODE, new byte[]{2}, true);
        assertEquals("the new one replaced the old", 1, advertising());
        assertEquals(2, shadowOf(advertiser).getLastAdvertisingData().getManufacturerSpecificData().get(0x3A3A)[0]);

        // The 200 ms timeout ends the send and calls onAdvertiserTimeout exactly once.
        await("timed out", () -> advertising() == 0 && timeouts[0] == 1);
        Object last = shadowOf(advertiser).getLastAdvertisingData();
        // Even after the send has stopped, repeating the last bytes with true is skipped; passing
        // false sends them anyway and puts one back on air.
        service.startSingleAdvertising(200, MODE, new byte[]{2}, true);
        assertSame("a repeat of the last stopped is skipped", last, shadowOf(advertiser).getLastAdvertisingData());
        service.startSingleAdvertising(200, MODE, new byte[]{2}, false);
        assertEquals(1, advertising());
    }

    @Test
    public void multiAdvertisementsRunTogetherUntilTheirTimeouts() throws Exception {
        AdvertiserService service = service();
        // Multi mode runs both sends together; the 200 ms one ends before the 400 ms one, so the
        // count goes 2, then 1, then 0.
        service.startMultiAdvertising(200, MODE, new byte[]{1});
        service.startMultiAdvertising(400, MODE, new byte[]{2});
        assertEquals(2, advertising());
        await("first timed out", () -> advertising() == 1);
        await("second timed out", () -> advertising() == 0);
    }

    @Test
    public void forcedSingleThreadModeResetsToWhatTheHardwareSupports() throws Exception {
        shadowOf(adapter()).setIsMultipleAdvertisementSupported(false);
        AdvertiserService service = service();
        // The hardware lacks multiple advertisement, so after forcing single-thread mode and
        // resetting, the service still queues the two multi calls one at a time.
        service.forceStartSingleThreadAdv();
        service.resetMultiThreadSupport();
        service.startMultiAdvertising(300, MODE, new byte[]{1});
        service.startMultiAdvertising(300, MODE, new byte[]{2});
        await("on air", () -> advertising() > 0);
        assertEquals("still queued one at a time", 1, advertising());
        await("queue done", () -> advertising() == 0);
    }

    @Test
    public void cleanUpStopsWhatStillRuns() {
        AdvertiserService service = service();
        // Sixty-second timeouts keep either send from ending on its own during the test, so a
        // count of 0 can only come from cleanUpAdvService.
        service.startMultiAdvertising(60000, MODE, new byte[]{1});
        service.startMultiAdvertising(60000, MODE, new byte[]{2});
        service.cleanUpAdvService();
        assertEquals(0, advertising());
    }
}
