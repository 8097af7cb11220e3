/*
 * Builds the control page for one effect tab. It reads the effect's number, power, centre value,
 * right value and on/off state from the fragment arguments into an EfxFeature, then wires seek
 * bars or radio groups that edit that feature in place. Each finished edit or play/stop tap asks
 * the parent ChildTabFragment to slide to this effect and hands the feature to the activity-scoped
 * EffectViewModel. It also advertises a ControlBroadcast over BLE, on an edit only while the
 * effect is on and on every play/stop tap. A shared GroupLightViewModel supplies the light and
 * group numbers for that broadcast, and the observed current effect turns this page off when
 * another effect starts.
 */
package eu.beltefen.smartlight.fragment;

import android.bluetooth.le.AdvertiseSettings;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.activity.MainActivity;
import eu.beltefen.smartlight.broadcast.Broadcast;
import eu.beltefen.smartlight.broadcast.ControlBroadcast;
import eu.beltefen.smartlight.entity.EffectFactory;
import eu.beltefen.smartlight.entity.EfxFeature;
import eu.beltefen.smartlight.views.GradientSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment with the interface to set a specific effect.
 * Included in the effect tabs.
 *
 * Contains the play/stop button.
 */
public class SingleEffectFragment extends BleFragment {

    /** args key for {@link EfxFeature#getEfxNum()} */
    public static final String NUM_PARA = "efx_num";
    /** args key for {@link EfxFeature#getPower()} */
    public static final String POWER_PARA = "efx_power";
    /** args key for {@link EfxFeature#getCentValue()} */
    public static final String CENT_PARA = "efx_cent";
    /** args key for {@link EfxFeature#getRightValue()} */
    public static final String RIGHT_PARA = "efx_right";
    /** args key for {@link EfxFeature#isOn()} */
    public static final String ONOFF_PARA = "efx_onoff";

    /**
     * The feature every listener reads and writes; it is built in onViewCreated before any init
     * method runs, and the listeners rely on that.
     */
    private EfxFeature mEfxFeature;

    private GradientSeekBar mPowerBar;
    private TextView mPowerValueText;
    private GradientSeekBar mCentBar;
    private TextView mCentValueText;
    private GradientSeekBar mRightBar;
    private TextView mRightValueText;
    private RadioGroup mCentRadioGroup;
    private RadioGroup mRightRadioGroup;

    private Button mPlayBtn;

    /**
     * Taken from the activity's ViewModelProvider, so every effect page shares one instance and
     * sees the same current effect.
     */
    private EffectViewModel model;

    // in order to send broadcast (mode: SINGLE or GROUP)
    private int mLight, mGroup;

    /**
     * Flattens the feature into int arguments under the keys above; the on/off flag is stored as 1
     * or 0 and is read back the same way in onViewCreated.
     */
    public static SingleEffectFragment newInstance(EfxFeature feature) {
        SingleEffectFragment fragment = new SingleEffectFragment();
        Bundle args = new Bundle();
        args.putInt(NUM_PARA, feature.getEfxNum());
        args.putInt(POWER_PARA, feature.getPower());
        args.putInt(CENT_PARA, feature.getCentValue());
        args.putInt(RIGHT_PARA, feature.getRightValue());
        args.putInt(ONOFF_PARA, feature.isOn() ? 1 : 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect_single, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The array is built in the order power, effect number, centre, right, on/off; each
        // default applies only when its key is missing from the arguments, e.g. power falls back
        // to 100.
        mEfxFeature = new EfxFeature(new int[]{
                args.getInt(POWER_PARA, 100), args.getInt(NUM_PARA, 0),
                args.getInt(CENT_PARA, 7), args.getInt(RIGHT_PARA, 5),
                args.getInt(ONOFF_PARA, 0)
        });
        // The init calls run before the observers are registered because the effect observer
        // writes to mPlayBtn.
        initPowerBar(view);
        initCentPart(view);
        initRightPart(view);
        initPlayBtn(view);

        // view model
        model = new ViewModelProvider(requireActivity()).get(EffectViewModel.class);
        // If the posted effect is this page's effect, the button text follows this page's own
        // feature; if a different effect is on while this one is also on, this page shows play and
        // marks its feature off, so at most one page stays in the playing state.
        model.getCurrentEffect().observe(getViewLifecycleOwner(), efxFeature -> {
            if (efxFeature.getEfxNum() == mEfxFeature.getEfxNum()) {
                mPlayBtn.setText(mEfxFeature.isOn() ? R.string.stop : R.string.play);
            }
            else if (efxFeature.isOn() && mEfxFeature.isOn()) {
                mPlayBtn.setText(R.string.play);
                mEfxFeature.setOff();
            }
        });

        // The light and group numbers are only cached here; onEffectChange reads them when it
        // builds a broadcast, and both stay 0 until the observers deliver values.
        GroupLightViewModel groupModel = new ViewModelProvider(requireActivity())
                .get(GroupLightViewModel.class);
        groupModel.getGroup().observe(getViewLifecycleOwner(),
                group -> this.mGroup = group);
        groupModel.getLight().observe(getViewLifecycleOwner(),
                lightNum -> this.mLight = lightNum);
    }

    private void initPowerBar(View view) {
        mPowerValueText = view.findViewById(R.id.power_value_efx);
        mPowerValueText.setText(mEfxFeature.getPower() + "%");
        mPowerBar = view.findViewById(R.id.power_bar_efx);
        // The listener is attached before setProgress, so the initial progress passes through
        // onProgressChanged, which writes the power back into the feature and redraws the "%"
        // text.
        mPowerBar.setOnSeekBarChangeListener(new EfxSeekBarChangeListener(mPowerValueText, EfxSeekBarChangeListener.POWER));
        mPowerBar.setProgress(mEfxFeature.getPower());
    }

    private void initCentPart(View view) {
        ((TextView) view.findViewById(R.id.cent_lbl_efx)).setText(
                mEfxFeature.getEffectType().getCentParaResId());
        mCentRadioGroup = view.findViewById(R.id.cent_radio_group_efx);
        mCentBar = view.findViewById(R.id.cent_bar_efx);
        mCentValueText = view.findViewById(R.id.cent_value_efx);
        mCentValueText.setText(mEfxFeature.getCentValueString(getContext()));

        // Effects in this list pick their centre parameter from named radio items instead of a
        // bar.
        Integer[] changeColorEffect = { EffectFactory.LIGHTNING, EffectFactory.COP_CAR,
                EffectFactory.PAPARAZZI, EffectFactory.FIREWORKS, EffectFactory.TELEVISION, EffectFactory.FIRE };
        List<Integer> list = new ArrayList<>(Arrays.asList(changeColorEffect));
        if(list.contains(mEfxFeature.getEfxNum())) {
            mCentBar.setVisibility(View.GONE);
            mCentValueText.setVisibility(View.GONE);
            addAllCentRadioBtns(mEfxFeature.getEffectType().getCentItemNameResIdList());
        } else {
            mCentRadioGroup.setVisibility(View.GONE);
            mCentValueText.setVisibility(View.VISIBLE);
            // Bar positions are ten times the parameter value, so the bar can slide smoothly
            // between whole values. Example: with centMin 1 and a centre value of 4, the progress
            // is (4 - 1) * 10 = 30, and the listener maps 30 back to 30 / 10 + 1 = 4.
            mCentBar.setProgressMax(mEfxFeature.getEffectType().getCentMax() * 10);
            mCentBar.setProgressMin(mEfxFeature.getEffectType().getCentMin() * 10);
            mCentBar.setProgress((mEfxFeature.getCentValue() - mEfxFeature.getEffectType().getCentMin()) * 10);
            // Color chasing keeps the default bar look; all other bar-based effects use the CCT
            // style.
            if(mEfxFeature.getEfxNum() != EffectFactory.COLOR_CHASING) {
                mCentBar.setCctStyle();
            }
            // Here the listener is attached after setProgress, so the initial position does not
            // pass through it.
            mCentBar.setOnSeekBarChangeListener(new EfxSeekBarChangeListener(mCentValueText, EfxSeekBarChangeListener.CENT));
        }
    }

    private void initRightPart(View view) {
        ((TextView) view.findViewById(R.id.right_lbl_efx)).setText(
                mEfxFeature.getEffectType().getRightParaResId());
        mRightRadioGroup = view.findViewById(R.id.right_radio_group_efx);
        mRightBar = view.findViewById(R.id.right_bar_efx);
        mRightValueText = view.findViewById(R.id.right_value_efx);
        mRightValueText.setText(mEfxFeature.getRightValueString(getContext()));

        // Only cop car picks its right parameter from named items.
        if(mEfxFeature.getEfxNum() == EffectFactory.COP_CAR) {
            mRightBar.setVisibility(View.GONE);
            mRightValueText.setVisibility(View.GONE);
            addAllRightRadioBtns(mEfxFeature.getEffectType().getRightItemNameResIdList());
        } else {
            mRightRadioGroup.setVisibility(View.GONE);
            mRightValueText.setVisibility(View.VISIBLE);
            // The right bar uses the same ten-to-one scale as the centre bar, measured from
            // getRightMin().
            mRightBar.setProgressMax(mEfxFeature.getEffectType().getRightMax() * 10);
            mRightBar.setProgressMin(mEfxFeature.getEffectType().getRightMin() * 10);
            mRightBar.setProgress((mEfxFeature.getRightValue() - mEfxFeature.getEffectType().getRightMin()) * 10);
            mRightBar.setOnSeekBarChangeListener(new EfxSeekBarChangeListener(mRightValueText, EfxSeekBarChangeListener.RIGHT));
        }
    }

    /**
     * Button i stands for the centre value centMin + i; the matching button is checked before the
     * listener is attached, so the initial check neither plays the effect nor sends a broadcast.
     */
    private void addAllCentRadioBtns(ArrayList<Integer> resIds) {
        for(int i = 0; i < resIds.size(); i++) {
            // initialize
            RadioButton radioButton = addRadioButton(getString(resIds.get(i)), i, mCentRadioGroup);
            // set checked for the current EfxFeature
            if(mEfxFeature.getEffectType().getCentMin() + i == mEfxFeature.getCentValue()) {
                radioButton.setChecked(true);
            }
        }

        // The checked id i is the index set by addRadioButton. The value is stored first, then the
        // tab slides, then the view model plays the feature, and the broadcast goes out only while
        // the effect is on.
        mCentRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            mEfxFeature.setCentValue(i + mEfxFeature.getEffectType().getCentMin());
            // Ensure light channel complete tab settings
            ((ChildTabFragment) getParentFragment()).slideTo(mEfxFeature.getEfxNum());
            // stop the previous effect and play the effect
            model.play(mEfxFeature);
            // change the BLE broadcast after light channel settings are complete
            if(mEfxFeature.isOn()) {
                onEffectChange(mEfxFeature);
            }
        });
    }

    /**
     * Mirrors the centre version, with button i standing for rightMin + i.
     */
    private void addAllRightRadioBtns(ArrayList<Integer> resIds) {
        for(int i = 0; i < resIds.size(); i++) {
            // initialize
            RadioButton radioButton = addRadioButton(getString(resIds.get(i)), i, mRightRadioGroup);
            // set checked for the current EfxFeature
            if(mEfxFeature.getEffectType().getRightMin() + i == mEfxFeature.getRightValue()) {
                radioButton.setChecked(true);
            }
        }

        // Uses the same order as the centre listener: store the value, slide, play, then broadcast
        // only while the effect is on.
        mRightRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            mEfxFeature.setRightValue(i + mEfxFeature.getEffectType().getRightMin());
            // Ensure light channel complete tab settings
            ((ChildTabFragment) getParentFragment()).slideTo(mEfxFeature.getEfxNum());
            // stop the previous effect and play the effect
            model.play(mEfxFeature);
            // change the BLE broadcast after light channel settings are complete
            if(mEfxFeature.isOn()) {
                onEffectChange(mEfxFeature);
            }
        });
    }

    private RadioButton addRadioButton(String text, int id, RadioGroup radioGroup) {
        RadioButton radioButton = new RadioButton(getContext());
        // padding
        int p = (int) (getResources().getDimension(R.dimen.ultra_thin_margin) + 0.5f );
        radioButton.setPadding(0, p, 0, p);
        // text
        radioButton.setButtonDrawable(null);
        radioButton.setText(text);
        // text color
        radioButton.setTextColor(getResources().getColorStateList(R.color.efx_item_btn_text));
        // background
        radioButton.setBackgroundResource(R.drawable.bg_btn_efx_item);
        // show the text at the center
        radioButton.setGravity(Gravity.CENTER);
        // id: the index, which the listeners read. Both groups use the same ids, so the buttons
        // save no state of their own; a rebuilt page shows its arguments' values.
        radioButton.setId(id);
        radioButton.setSaveEnabled(false);
        // params
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        // A width of 0 with weight 1 gives every item an equal share of the group's width.
        params.weight = 1;
        // margin
        int m = (int) (getResources().getDimension(R.dimen.ultra_thin_margin) + 0.5f );
        params.setMargins(m, 0, m, 0);
        // add
        radioGroup.addView(radioButton, params);
        return radioButton;
    }

    private void initPlayBtn(View view) {
        mPlayBtn = view.findViewById(R.id.play_btn_efx);
        mPlayBtn.setText(mEfxFeature.isOn() ? R.string.stop : R.string.play);
        // Unlike the edit listeners, a tap always broadcasts, so a stop is advertised as well as a
        // start.
        mPlayBtn.setOnClickListener(v -> {
            // change the play/stop state
            mEfxFeature.togglePlay();
            // Ensure light channel complete tab settings
            ((ChildTabFragment) getParentFragment()).slideTo(mEfxFeature.getEfxNum());
            // stop the previous effect and play the current effect
            model.play(mEfxFeature);
            // change the BLE broadcast after light channel settings are complete
            onEffectChange(mEfxFeature);
        });
    }

    /**
     * Slide seekBar listener of power, cent, right parameters.
     */
    class EfxSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * The type codes tell onProgressChanged which feature field the bar writes.
         */
        public static final int POWER = 0;
        public static final int CENT = 1;
        public static final int RIGHT = 2;

        private int _type;
        private TextView _valueText;

        EfxSeekBarChangeListener(TextView valueText, int type) {
            this._valueText = valueText;
            this._type = type;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (_type) {
                case POWER:
                    mEfxFeature.setPower(progress);
                    _valueText.setText(mEfxFeature.getPower() + "%");
                    break;
                case CENT:
                    // The progress is rounded to the nearest whole step before the minimum is
                    // added: 34 gives 3.4, which rounds to 3, and 35 gives 3.5, which rounds to 4.
                    int centValue = Math.round((float) progress / 10);
                    mEfxFeature.setCentValue(centValue + mEfxFeature.getEffectType().getCentMin());
                    _valueText.setText(mEfxFeature.getCentValueString(getContext()));
                    break;
                case RIGHT:
                    int rightValue = Math.round((float) progress / 10);
                    mEfxFeature.setRightValue(rightValue + mEfxFeature.getEffectType().getRightMin());
                    _valueText.setText(mEfxFeature.getRightValueString(getContext()));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { /* nothing */ }

        /**
         * A bar edit is committed only when the drag ends. The broadcast goes out first and only
         * while the effect is on, then the tab slides and the view model plays the feature.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // change the BLE broadcast after light channel settings are complete
            if(mEfxFeature.isOn()) {
                onEffectChange(mEfxFeature);
            }
            // Ensure light channel complete tab settings
            ((ChildTabFragment) getParentFragment()).slideTo(mEfxFeature.getEfxNum());
            // stop the previous effect and play the effect
            model.play(mEfxFeature);

            // Snap to nearest seek value (push the progress to the multiples of 10)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(_type == CENT || _type == RIGHT) {
                    // For example, a release at 34 snaps to 30 and one at 36 snaps to 40; the snap
                    // passes through onProgressChanged, which stores the same rounded value again.
                    int nearestStep = Math.round((float) seekBar.getProgress() / 10) * 10;
                    seekBar.setProgress(nearestStep, true);
                }
            }
        }
    }

    // BLE advertisement

    private void onEffectChange(EfxFeature efxFeature) {
        // Light number 0 selects GROUP mode and any other number selects SINGLE mode; both the
        // light and the group numbers are passed either way.
        ControlBroadcast controlBroadcast = new ControlBroadcast(
                mLight == 0 ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
                mLight,
                mGroup,
                efxFeature
        );
        // Advertises the whole broadcast content in low-latency mode for the activity's timeout.
        startAdvertising(MainActivity.TIMEOUT_MILLIS, AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY, controlBroadcast.getFullContent());
    }

    @Override
    public void onAdvertiserStartFailure(int errorCode, byte[] content) {
        // When advertising fails to start, the dialog from buildBluetoothRestartDialog is shown,
        // whatever the error code and content are.
        buildBluetoothRestartDialog();
    }

    @Override
    public void onAdvertiserTimeout() { }

    //////////////////////// INTERNAL INTERFACE /////////////////////////

    public interface OnEffectChangeListener {
        void onEffectChange(EfxFeature efxFeature);
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) { }
}
