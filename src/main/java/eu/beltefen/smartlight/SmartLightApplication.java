/*
 * Builds the process-wide BLE client, advertiser service and scan service once in onCreate and
 * hands them out through static getters, so every activity shares the same instances.
 */
package eu.beltefen.smartlight;

import android.app.Application;
import android.content.Context;

import com.polidea.rxandroidble2.LogConstants;
import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;

import eu.beltefen.smartlight.ble.service.AdvertiserService;
import eu.beltefen.smartlight.ble.service.ScanService;
import eu.beltefen.smartlight.util.AppLifecycleHelper;

public class SmartLightApplication extends Application {
    private static RxBleClient rxBleClient;
    private static AdvertiserService advertiserService;
    private static ScanService scanService;

    /**
     * Returns the client created in onCreate; before that it is null.
     */
    public static RxBleClient getRxBleClient(Context context) {
        return rxBleClient;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        registerActivityLifecycleCallbacks(new AppLifecycleHelper());
        rxBleClient = RxBleClient.create(this);
        // Logs only errors, with full MAC addresses but no UUIDs or attribute values.
        RxBleClient.updateLogOptions(new LogOptions.Builder()
                .setLogLevel(LogConstants.ERROR)
                .setMacAddressLogSetting(LogConstants.MAC_ADDRESS_FULL)
                .setUuidsLogSetting(LogConstants.NONE)
                .setShouldLogAttributeValues(false)
                .build()
        );

        advertiserService = AdvertiserService.newInstance();
        scanService = ScanService.newInstance();
    }

    /**
     * Same instance that MainActivity prepares in onStart and cleans up in onStop.
     */
    public static AdvertiserService getAdvertiserService(Context context) {
        return advertiserService;
    }

}
