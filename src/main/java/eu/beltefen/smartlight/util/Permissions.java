/*
 * Two static helpers over the AndroidX compat permission calls: one reads whether fine location is
 * already granted, the other asks the system for it. The private constructor keeps the class from
 * being instantiated.
 */
package eu.beltefen.smartlight.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Location permission, which Bluetooth LE needs; the answer comes back to the activity's
 * onRequestPermissionsResult under LOCATION_REQUEST_CODE.
 */
public class Permissions {

    public static final int LOCATION_REQUEST_CODE = 9358;

    private Permissions() {
    }

    public static boolean checkLocationPermissionGranted(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity) {
        // Returns at once; the grant arrives only in the later callback, so a check made straight
        // after this still reads not granted.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
    }
}
