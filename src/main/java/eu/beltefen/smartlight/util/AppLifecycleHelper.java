/*
 * Keeps app-wide counts of activity resumes and stops in static fields and treats the app as in
 * the foreground only while resumes outnumber stops. When any activity starts and resumes are not
 * ahead, it shows an alert with an OK button over that activity. A start comes before its own
 * resume, so the very first start shows the alert, and so does a return after every resumed
 * activity has stopped.
 */
package eu.beltefen.smartlight.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import eu.beltefen.smartlight.R;

/**
 * A helper which applies to all activity. Check whether the application
 * is in foreground, if not, alert the user.
 */
public class AppLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every instance shares these counts and the static check can read them without an
     * instance.
     */
    private static int resumed;
    private static int stopped;

    /**
     * =================================================================================
     * use simple counter sufficiently
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        ++stopped;

        isApplicationInForeground();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

    }

    /**
     * =================================================================================
     */

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
        // Runs before this activity's own resume is counted: with 2 resumes and 2 stops, as after
        // leaving and coming back, the check is false and the alert shows.
        if (!isApplicationInForeground()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.GroupSelectDialogTheme);
            builder.setMessage(R.string.alert);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                dialog.dismiss();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    /**
     * True when more activities have been resumed than stopped.
     */
    public static boolean isApplicationInForeground() {
        return resumed > stopped;
    }
}
