/*
 * Runs one RxAndroidBle scan at a time, after setRxBleClient has supplied a client and
 * setInteraction a listener. Each scan runs on an io scheduler and passes its results through the
 * listener's scanResultFilter. Matches and errors reach the listener on the Android main thread.
 * scanDisposable marks a running scan, and release clears it when the stream ends or is disposed.
 */
package eu.beltefen.smartlight.ble.service;

import android.content.Context;
import android.util.Log;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import eu.beltefen.smartlight.SmartLightApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ScanService {
    private static final String TAG = "ScanService";
    private RxBleClient rxBleClient;
    private Disposable scanDisposable;
    private ScanServiceInteraction interaction;
    private int count = 0;

    private ScanService() {}

    public static ScanService newInstance() {
        return new ScanService();
    }

    public void setRxBleClient(Context context) {
        // Keeps the first client it receives; later calls do nothing, even with another context.
        if (rxBleClient != null) return;
        rxBleClient = SmartLightApplication.getRxBleClient(context);
    }

    public void setInteraction(ScanServiceInteraction interaction) {
        this.interaction = interaction;
    }

    public void clearInteraction() {
        this.interaction = null;
    }

    public void scanForResult(long timeoutMillis, boolean onErrorResume) {
        Objects.requireNonNull(rxBleClient, "RxAndroidClient object null");
        // Only one scan runs at a time. A running scan is disposed first, which runs its doFinally
        // and clears scanDisposable before the new subscription is stored.
        if (isScanning()) {
            scanDisposable.dispose();
        }
        Log.d(TAG, "Scan Started! " + ++count);
        // The scan ends after timeoutMillis plus 2000 ms, for example 12000 ms for a 10000 ms
        // timeout. filter runs before observeOn, on the scanning thread, while succeed and fail
        // run on the main thread, so the interaction must stay set until release.
        scanDisposable = rxBleClient
                .scanBleDevices(
                        new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                .build())
                .take(timeoutMillis + 2000L, TimeUnit.MILLISECONDS)
                .filter(this::filter)
                .subscribeOn(Schedulers.io())
                .doFinally(this::release)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::succeed, this::fail);
    }

    /**
     * True from the subscribe in scanForResult until release clears the field.
     */
    public boolean isScanning() {
        return scanDisposable != null;
    }

    public void dispose() {
        scanDisposable.dispose();
    }

    private void release() {
        scanDisposable = null;
        Log.d(TAG, "Scan Stopped! " + count);
    }

    private boolean filter(ScanResult scanResult) {
        return interaction.scanResultFilter(scanResult);
    }

    private void succeed(ScanResult scanResult) {
        interaction.onScanSucceed(scanResult);
    }

    private void fail(Throwable throwable) {
        interaction.onScanFailure(throwable);
    }

    public interface ScanServiceInteraction {
        void onScanSucceed(ScanResult scanResult);
        void onScanFailure(Throwable throwable);
        boolean scanResultFilter(ScanResult scanResult);
    }
}
