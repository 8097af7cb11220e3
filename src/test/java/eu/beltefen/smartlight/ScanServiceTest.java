/*
 * Checks ScanService against Robolectric's shadow Bluetooth LE scanner. Each test sets up the
 * shadow state, starts a scan through scan(), then polls with await() until a callback list fills
 * and the service no longer reports scanning. The anonymous interaction records every result,
 * every failure and whether each result arrived on the main looper. Its filter keeps only records
 * carrying manufacturer id 0x3A3A.
 */
package eu.beltefen.smartlight;

import static eu.beltefen.smartlight.Screens.adapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanResult;

import eu.beltefen.smartlight.ble.service.ScanService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ScanService scans through RxAndroidBle and hands what it finds to its caller. */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
    private final List<ScanResult> found = new ArrayList<>();
    private final List<Throwable> failures = new ArrayList<>();
    private final List<Boolean> onMainThread = new ArrayList<>();

    /** Stands in for ScanService's caller: wants only the records with the lights' manufacturer data. */
    private final ScanService.ScanServiceInteraction interaction = new ScanService.ScanServiceInteraction() {
        public void onScanSucceed(ScanResult scanResult) {
            found.add(scanResult);
            // Recorded for each result so the first test can assert that delivery happened on the
            // main looper.
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        }

        public void onScanFailure(Throwable throwable) {
            failures.add(throwable);
        }

        public boolean scanResultFilter(ScanResult scanResult) {
            // getManufacturerSpecificData gives null when the record has no entry for that company
            // id, so the 0x004C advertiser in the first test is expected to be dropped.
            return scanResult.getScanRecord().getManufacturerSpecificData(0x3A3A) != null;
        }
    };

    private static void advertised(String mac, int manufacturerId) {
        // An AD structure: length 5 counts the type byte 0xFF (manufacturer specific data) and
        // four data bytes, namely the 16-bit company id low byte first, then two payload bytes.
        // For example, 0x3A3A gives 3A 3A and 0x004C gives 4C 00.
        byte[] record = {5, (byte) 0xFF, (byte) manufacturerId, (byte) (manufacturerId >> 8), 0x2A, (byte) 0xC8};
        // Queued on the shadow scanner before scan() starts, with an RSSI of -50 and a timestamp
        // of 0.
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(
                adapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(record), -50, 0));
    }

    private ScanService scan() {
        ScanService scanService = ScanService.newInstance();
        scanService.setRxBleClient(RuntimeEnvironment.getApplication());
        scanService.setInteraction(interaction);
        scanService.scanForResult(0, false);
        return scanService;
    }

    private static void await(ScanService scanService, List<?> list) throws InterruptedException {
        // Sleeps 10 ms and idles the main looper per step, for up to 500 steps. On timeout it
        // returns without failing, so the asserts that follow report what never arrived.
        Screens.waitFor(5000, () -> !list.isEmpty() && !scanService.isScanning());
    }

    @Test
    public void scanHandsFilteredResultsToTheCallerOnTheMainThreadAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth on, fine location granted and location enabled. The second test leaves out the
        // last two and gets a failure instead.
        shadowOf(adapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        advertised("9C:A5:25:1A:2B:3C", 0x3A3A);
        advertised("00:11:22:33:44:55", 0x004C);

        ScanService scanService = scan();
        await(scanService, found);
        assertEquals(1, found.size());
        assertEquals("9C:A5:25:1A:2B:3C", found.get(0).getBleDevice().getMacAddress());
        assertTrue(onMainThread.get(0));
        // await already waited for isScanning to turn false, so this holds only if the service
        // stopped itself within the five seconds.
        assertFalse("stopped after its time", scanService.isScanning());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void scanFailureReachesTheCaller() throws Exception {
        // Only Bluetooth is enabled and no location permission is granted, which RxAndroidBle
        // reports as LOCATION_PERMISSION_MISSING.
        shadowOf(adapter()).setEnabled(true);
        ScanService scanService = scan();
        await(scanService, failures);
        assertTrue(failures.get(0) instanceof BleScanException);
        assertEquals(BleScanException.LOCATION_PERMISSION_MISSING, ((BleScanException) failures.get(0)).getReason());
    }
}
