/*
 * Controls the colour temperature and power of lights through two seek bars. The labels update
 * while a bar is dragged, and on release the fragment sends a ControlBroadcast carrying a
 * CctFeature of power and advertised CCT through multi-advertising. Group and light come from the
 * activity-scoped GroupLightViewModel: light 0 selects group mode, and any other value selects
 * single-light mode. The CCT bounds come from the newInstance arguments, and the maximum chooses
 * the range flag that sets the bar's scale and every conversion. The start values are the maximum
 * CCT and a power of 100.
 */
package eu.beltefen.smartlight.fragment;

import static eu.beltefen.smartlight.entity.CctFeature.getMaxProgress;
import static eu.beltefen.smartlight.entity.CctFeature.progressToAdvCct;
import static eu.beltefen.smartlight.entity.CctFeature.progressToIncreasedCct;
import static eu.beltefen.smartlight.entity.CctFeature.progressToTrueCct;
import static eu.beltefen.smartlight.entity.CctFeature.trueCctToAdvCct;
import static eu.beltefen.smartlight.entity.CctFeature.trueCctToProgress;

import android.bluetooth.le.AdvertiseSettings;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.activity.AboutActivity;
import eu.beltefen.smartlight.activity.MainActivity;
import eu.beltefen.smartlight.broadcast.Broadcast.Mode;
import eu.beltefen.smartlight.broadcast.ControlBroadcast;
import eu.beltefen.smartlight.entity.CctFeature;
import eu.beltefen.smartlight.util.Util;

public class CctFragment extends BleFragment {
    private static final String ARG_MIN_CCT = "min";
    private static final String ARG_MAX_CCT = "max";
    /**
     * Both stay 0 until the view-model observers fire, so a broadcast sent before then uses group
     * mode for group 0.
     */
    private int mGroup;
    private int mLight;

    private TextView mCctValueView;
    /**
     * Advertised form of the last released CCT, kept so that a power change resends it unchanged.
     */
    private int mCurAdvCct;

    private SeekBar mPowerBar;
    private TextView mPowerValueView;

    private SeekBar mCctBar;

    private int mMinCct;
    private int mMaxCct;
    /**
     * Last released power percentage, sent with every broadcast.
     */
    private int mPower;

    private GroupLightViewModel mViewModel;

    public CctFragment() {
    }

    public static CctFragment newInstance(int minCct, int maxCct) {
        CctFragment fragment = new CctFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MIN_CCT, minCct);
        args.putInt(ARG_MAX_CCT, maxCct);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMinCct = getArguments().getInt(ARG_MIN_CCT);
            mMaxCct = getArguments().getInt(ARG_MAX_CCT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cct, container, false);

        mCctValueView = root.findViewById(R.id.cct_percentage);
        // Shows the maximum as the starting value, for example "8000K". This matches the bar
        // position set in setupCctBarListener.
        mCctValueView.setText(mMaxCct + "K");
        mCurAdvCct = trueCctToAdvCct(mMaxCct);

        mPowerValueView = root.findViewById(R.id.power_percentage);
        mPower = 100;

        mCctBar = root.findViewById(R.id.cct_bar);
        // The bar's maximum depends on the range flag, so its steps match the CctFeature
        // conversions used in the listener.
        mCctBar.setMax(getMaxProgress(getCctRangeFlag()));

        mPowerBar = root.findViewById(R.id.power_bar);

        setupCctBarListener();
        setupPowerBarListener();

        // About button
        TextView about = root.findViewById(R.id.about);
        about.setOnClickListener(view -> showAboutFragment());

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity's view model, so the group and light match the other fragments. The
        // observers only copy values into the fields that the broadcast listeners read.
        mViewModel = new ViewModelProvider(requireActivity()).get(GroupLightViewModel.class);
        mViewModel.getGroup().observe(getViewLifecycleOwner(), group -> mGroup = group);
        mViewModel.getLight().observe(getViewLifecycleOwner(), light -> mLight = light);
    }

    private int getCctRange() {
        // Span between the bounds, used only to scale the tint applied to the power bar.
        return mMaxCct - mMinCct;
    }

    private int getCctRangeFlag() {
        // Only a maximum of exactly 8000 selects BI_COLOR_RANGE_2880; any other maximum, for
        // example 5600, selects BI_COLOR_RANGE_3256.
        if (mMaxCct == 8000) return CctFeature.BI_COLOR_RANGE_2880;
        return CctFeature.BI_COLOR_RANGE_3256;
    }

    private void setupCctBarListener() {
        // The initial progress is set before the listener is attached, so it does not trigger
        // onProgressChanged.
        mCctBar.setProgress(trueCctToProgress(mMaxCct, getCctRangeFlag()));
        mCctBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every change, user or programmatic, updating the kelvin label and
                // tinting the power bar to the selected temperature.
                String progressString = progressToTrueCct(progress, getCctRangeFlag()) + "K";
                mCctValueView.setText(progressString);
                int filterColor = Util.calculateColorTemperatureTintByProgress(progressToIncreasedCct(progress), getCctRange());
                mPowerBar.getProgressDrawable().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only on release, so one drag produces one advertisement rather than one
                // per step.
                mCurAdvCct = progressToAdvCct(seekBar.getProgress(), getCctRangeFlag());
                Mode mode = (mLight == 0) ? Mode.GROUP : Mode.SINGLE;
                ControlBroadcast broadcast = new ControlBroadcast(mode, mLight, mGroup, new CctFeature(new int[]{mPower, mCurAdvCct}));
                startMultiAdvertising(MainActivity.TIMEOUT_MILLIS, AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY, broadcast.getFullContent());
            }
        });
    }

    private void setupPowerBarListener() {
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String progressString = progress + "%";
                mPowerValueView.setText(progressString);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the new power together with the last released CCT, so the temperature is
                // kept.
                mPower = seekBar.getProgress();
                Mode mode = (mLight == 0) ? Mode.GROUP : Mode.SINGLE;
                ControlBroadcast broadcast = new ControlBroadcast(mode, mLight, mGroup, new CctFeature(new int[]{mPower, mCurAdvCct}));
                startMultiAdvertising(MainActivity.TIMEOUT_MILLIS, AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY, broadcast.getFullContent());
            }
        });
    }

    private void showAboutFragment() {
        startActivity(new Intent(requireActivity(), AboutActivity.class));
    }

    @Override
    public void onAdvertiserStartFailure(int errorCode, byte[] content) {
        // Any start failure prompts the user to restart Bluetooth; the error code and payload are
        // not used.
        buildBluetoothRestartDialog();
    }

    @Override
    public void onAdvertiserTimeout() {
    }
}
