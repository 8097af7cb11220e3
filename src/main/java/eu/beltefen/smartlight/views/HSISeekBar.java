/*
 * Groups three GradientSeekBar views for intensity, hue and saturation, with optional value
 * labels. init inflates the layout, reads the end colour and heights from XML, and finds the bars
 * and labels. postSetup then colours the gradients, sizes the bars and attaches change listeners.
 * While a bar moves, its label updates and dependent gradients are recoloured: hue sets the
 * saturation bar's end colour, and hue plus saturation set the intensity bar's end colour. The
 * OnHSISeekbarChangeListener hears only about releases, once through the bar-specific callback and
 * once through onAnyStopTrackingTouch.
 */
package eu.beltefen.smartlight.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.beltefen.smartlight.R;

public class HSISeekBar extends LinearLayout {

    /**
     * Bar selectors for setProgress and getProgress; setProgress ignores any other value, and
     * getProgress returns -1 for it.
     */
    public static final int INTENSITY_BAR = 0;
    public static final int HUE_BAR = 1;
    public static final int SATURATION_BAR = 2;


    private GradientSeekBar mSaturationBar;
    private GradientSeekBar mHueBar;
    private GradientSeekBar mIntensityBar;

    private TextView mPowerTextView;
    private TextView mHueTextView;
    private TextView mSaturationTextView;

    /**
     * End colours pushed into the saturation and intensity gradients.
     */
    private int mSaturationEndColor = Color.RED;
    private int mPowerEndColor = Color.RED;

    /**
     * mBarHeight is the drawn track thickness; mBgHeight is the layout height given to each bar
     * view.
     */
    private float mBarHeight;
    private float mBgHeight;

    private OnHSISeekbarChangeListener mListener;

    public HSISeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public HSISeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HSISeekBar(Context context) {
        super(context);
        init(null, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_hsi_seekbar, this);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.HSISeekBar, defStyle, 0);

        mSaturationEndColor = a.getColor(R.styleable.HSISeekBar_hsiEndColor, Color.RED);
        // Both end colours read the same attribute, so intensity and saturation start with the same
        // colour.
        mPowerEndColor = a.getColor(R.styleable.HSISeekBar_hsiEndColor, Color.RED);
        // Default track thickness is 5 dp in pixels, e.g. 10 px at density 2.
        mBarHeight = a.getDimension(R.styleable.HSISeekBar_hsiBarHeight, 5f * getContext().getResources().getDisplayMetrics().density);
        mBgHeight = a.getDimension(R.styleable.HSISeekBar_hsiBackgroundHeight, getContext().getResources().getDimension(R.dimen.card_bar_height));
        a.recycle();

        mIntensityBar = findViewById(R.id.power_bar_hsi);
        mHueBar = findViewById(R.id.hue_bar_hsi);
        mSaturationBar = findViewById(R.id.saturation_bar_hsi);
        mPowerTextView = findViewById(R.id.power_percentage);
        mHueTextView = findViewById(R.id.hue_percentage);
        // postSetup uses the three bars directly, so these ids must exist in the inflated layout;
        // the labels may be null.
        mSaturationTextView = findViewById(R.id.int_percentage);

        postSetup();
    }

    /**
     * Each bar setter rebuilds that bar's drawable from its current fields, so the result does not
     * depend on whether colours or heights are set first.
     */
    private void postSetup() {
        setupSaturationEndColors();
        setupPowerEndColors();
        setupDimensions();
        setupBarListeners();
    }

    private void setupSaturationEndColors() {
        mSaturationBar.setGradientEndColor(mSaturationEndColor);
    }

    private void setupPowerEndColors() {
        mIntensityBar.setGradientEndColor(mPowerEndColor);
    }

    private void setupDimensions() {
        mIntensityBar.setBarHeight(mBarHeight);
        mHueBar.setBarHeight(mBarHeight);
        mSaturationBar.setBarHeight(mBarHeight);
        // The layout params exist because the bars come from a layout inflated into this view;
        // casting to int drops fractional pixels.
        ViewGroup.LayoutParams globalPowerLayoutParams = mIntensityBar.getLayoutParams();
        globalPowerLayoutParams.height = (int) mBgHeight;
        mIntensityBar.setLayoutParams(globalPowerLayoutParams);
        ViewGroup.LayoutParams hueLayoutParams = mHueBar.getLayoutParams();
        hueLayoutParams.height = (int) mBgHeight;
        mHueBar.setLayoutParams(hueLayoutParams);
        ViewGroup.LayoutParams satLayoutParams = mSaturationBar.getLayoutParams();
        satLayoutParams.height = (int) mBgHeight;
        mSaturationBar.setLayoutParams(satLayoutParams);
    }

    public void setSaturationEndColor(int color) {
        mSaturationEndColor = color;
        setupSaturationEndColors();
    }

    public void setPowerEndColor(int color) {
        mPowerEndColor = color;
        setupPowerEndColors();
    }

    private void setupBarListeners() {
        mHueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Hue progress is used directly as the HSV hue in degrees. E.g. 120 makes the
                // saturation end colour HSV(120,1,1), pure green, and with saturation 50 the
                // intensity end colour becomes HSV(120,0.5,1).
                setSaturationEndColor(Color.HSVToColor(new float[]{seekBar.getProgress(), 1f, 1f}));
                setPowerEndColor(Color.HSVToColor(new float[]{seekBar.getProgress(),
                        mSaturationBar.getProgress() / 100f, 1f}));
                if (mHueTextView != null) {
                    String percentageString = seekBar.getProgress() + "°";
                    mHueTextView.setText(percentageString);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Both callbacks fire only on release, the hue-specific one first.
                if (mListener != null) {
                    mListener.onHueStopTrackingTouch(seekBar);
                    mListener.onAnyStopTrackingTouch(seekBar);
                }
            }
        });

        // No other bar's colours depend on intensity, so only its label changes.
        mIntensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mPowerTextView != null) {
                    String percentageString = seekBar.getProgress() + "%";
                    mPowerTextView.setText(percentageString);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onIntensityStopTrackingTouch(seekBar);
                    mListener.onAnyStopTrackingTouch(seekBar);
                }
            }
        });

        mSaturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mSaturationTextView != null) {
                    String percentageString = seekBar.getProgress() + "%";
                    mSaturationTextView.setText(percentageString);
                }
                // Saturation 0..100 is scaled to 0..1 for HSV, so the intensity end colour moves
                // from white at 0 to the full hue at 100.
                setPowerEndColor(Color.HSVToColor(new float[]{mHueBar.getProgress(),
                        seekBar.getProgress() / 100f, 1f}));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onSaturationStopTrackingTouch(seekBar);
                    mListener.onAnyStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setBarChangeListener(OnHSISeekbarChangeListener listener) {
        this.mListener = listener;
    }


    /**
     * Sets raw progress. When the value changes, that bar's change listener updates its label and
     * colours as it would for a drag, but no release callback fires.
     */
    public void setProgress(int bar, int value) {
        switch (bar) {
            case INTENSITY_BAR:
                mIntensityBar.setProgress(value);
                break;
            case HUE_BAR:
                mHueBar.setProgress(value);
                break;
            case SATURATION_BAR:
                mSaturationBar.setProgress(value);
                break;
        }
    }

    public int getProgress(int bar) {
        switch (bar) {
            case INTENSITY_BAR:
                return mIntensityBar.getProgress();
            case HUE_BAR:
                return mHueBar.getProgress();
            case SATURATION_BAR:
                return mSaturationBar.getProgress();
        }
        return -1;
    }

    /**
     * Replaces the label the intensity listener writes to; null stops updates because the listener
     * checks for it.
     */
    public void setIntenLabel(TextView label) {
        mPowerTextView = label;
    }

    public void setHueLabel(TextView label) {
        mHueTextView = label;
    }

    public void setSaturationLabel(TextView label) {
        mSaturationTextView = label;
    }

    /**
     * Moves intensity and saturation to 100 and hue to 360; where a value changes, the bar
     * listeners refresh labels and colours.
     */
    public void resetProgress() {
        mIntensityBar.setProgress(100);
        mHueBar.setProgress(360);
        mSaturationBar.setProgress(100);
    }

    /**
     * Release callbacks. For onAnyStopTrackingTouch, the seekBar argument tells which bar was
     * released.
     */
    public interface OnHSISeekbarChangeListener {

        void onIntensityStopTrackingTouch(SeekBar seekBar);

        void onHueStopTrackingTouch(SeekBar seekBar);

        void onSaturationStopTrackingTouch(SeekBar seekBar);

        void onAnyStopTrackingTouch(SeekBar seekBar);
    }
}
