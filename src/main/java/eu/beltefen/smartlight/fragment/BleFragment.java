/*
 * Base fragment that ties Bluetooth LE advertising to the fragment lifecycle through the
 * application-wide AdvertiserService. The service is fetched in onAttach, given this fragment as
 * its callback in onResume, stopped and finished in onPause, and dropped in onDetach. Subclasses
 * call startAdvertising or startMultiAdvertising, which go ahead only while the default adapter is
 * enabled; otherwise they show a toast and mark the service for re-preparation. Error-code
 * translation and a restart dialog support the failure callbacks that subclasses implement. The
 * service reference is null outside attach and detach, so advertising calls must fall between
 * them.
 */
package eu.beltefen.smartlight.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.SmartLightApplication;
import eu.beltefen.smartlight.ble.service.AdvertiserService;

/**
 * Common Fragment with bluetooth control
 */

public abstract class BleFragment extends Fragment implements AdvertiserService.AdvertisingServiceCallback {
    private static String TAG = "BleFragment";

    private AdvertiserService mAdvertiserService;
    /**
     * Set when an attempt finds Bluetooth off. The next attempt with Bluetooth on calls
     * prepareAdvService once before starting, then clears the flag.
     */
    private boolean prepareAdvertiseNeeded = false;

    /**
     * Translate error starting advertise from code to string
     *
     * @param errorCode
     * @return error string
     */
    protected String getErrorMessage(int errorCode) {
        // Each known code appends a space and its text to the prefix. For example,
        // ADVERTISE_FAILED_DATA_TOO_LARGE gives the prefix, a space and the too-large text, while
        // the timed-out code gives a string that begins with a space.
        String errorMessage = getString(R.string.start_error_prefix);
        // The prefix is always kept, except ID_ADVERTISING_TIMED_OUT, which first clears the message
        // and then falls through to the unknown text.
        switch (errorCode) {
            case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                errorMessage += " " + getString(R.string.start_error_too_large);
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                errorMessage += " " + getString(R.string.start_error_too_many);
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                errorMessage += " " + getString(R.string.start_error_already_started);
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                errorMessage += " " + getString(R.string.start_error_internal);
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                errorMessage += " " + getString(R.string.start_error_unsupported);
                break;
            case AdvertiserService.ID_ADVERTISING_TIMED_OUT:
                errorMessage = "";
            default:
                errorMessage += " " + getString(R.string.start_error_unknown);
        }

        return errorMessage;
    }

    /**
     * Bring up the dialog of asking user to restart bluetooth
     */
    protected void buildBluetoothRestartDialog() {
        // Not cancelable, so the dialog stays up until the user presses the button, which opens
        // the system Bluetooth settings screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.NormalDialogTheme);
        builder.setTitle(getText(R.string.adv_fail));
        builder.setMessage(R.string.restarting_bt);
        builder.setPositiveButton(R.string.go_to_restart, (dialog, id) -> startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Checks the adapter on every call, so Bluetooth turned back on is noticed without recreating
     * the fragment. The timeout, mode and payload are passed to startSingleAdvertising unchanged.
     */
    protected void startAdvertising(final int timeout, final int mode, final byte content[]) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter.isEnabled()) {
            if (prepareAdvertiseNeeded) {
                mAdvertiserService.prepareAdvService(getContext());
                prepareAdvertiseNeeded = false;
            }
            mAdvertiserService.startSingleAdvertising(timeout, mode, content, true);
        } else {
            Toast.makeText(getContext(), R.string.error_bluetooth_disabled, Toast.LENGTH_SHORT).show();
            prepareAdvertiseNeeded = true;
        }
    }

    /**
     * Same gating as startAdvertising, but it delegates to startMultiAdvertising. Both methods
     * share prepareAdvertiseNeeded, so an off-Bluetooth attempt in either one is handled by the
     * next successful call of either.
     */
    protected void startMultiAdvertising(final int timeout, final int mode, final byte content[]) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter.isEnabled()) {
            if (prepareAdvertiseNeeded) {
                mAdvertiserService.prepareAdvService(getContext());
                prepareAdvertiseNeeded = false;
            }
            mAdvertiserService.startMultiAdvertising(timeout, mode, content);
        } else {
            Toast.makeText(getContext(), R.string.error_bluetooth_disabled, Toast.LENGTH_SHORT).show();
            prepareAdvertiseNeeded = true;
        }
    }

    protected void stopAdvertising() {
        // Calls stopAllAdvertising only when the service reports it is advertising, so pausing an
        // idle fragment does nothing here.
        if (mAdvertiserService.isAdvertising()) {
            mAdvertiserService.stopAllAdvertising();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the callback again on each resume, because onPause finishes
        // the service.
        mAdvertiserService.initializeAdvService(BleFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops advertising before finishing the service, so active advertisements end before it
        // is torn down.
        stopAdvertising();
        mAdvertiserService.finishAdvService();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fetched from the application for this context and held until onDetach clears it.
        mAdvertiserService = SmartLightApplication.getAdvertiserService(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAdvertiserService = null;
    }
}
