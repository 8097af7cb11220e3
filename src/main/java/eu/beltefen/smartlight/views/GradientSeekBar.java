/*
 * Draws a seek bar whose track is a left-to-right gradient picked by an integer mode read from
 * XML. The mode also sets the bar's range and starting progress. The attribute-reading
 * constructors read the mode, thumb and bar height, then call setupStyle, setupProgressDrawable
 * and setupMinMax in that order. setupProgressDrawable rebuilds the layered drawable from the
 * shared fields mMode, mProgressHeight and mEndResColor, so each public setter that changes one of
 * them calls it again. Only NONE mode gets a filled progress layer; every other mode shows just
 * the gradient track under the thumb.
 */
package eu.beltefen.smartlight.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import eu.beltefen.smartlight.R;

public class GradientSeekBar extends AppCompatSeekBar {

    /**
     * Mode codes matched against the seekBarMode attribute. NONE (5) is the default when the
     * attribute is absent, and it selects a solid primary-colour fill over a white track.
     */
    private static final int POWER = 0;
    private static final int CCT = 1;
    private static final int HUE = 2;
    private static final int GN = 3;
    private static final int SAT = 4;

    private static final int NONE = 5;

    /**
     * -1 marks an unset bound; the range changes only once both bounds are set.
     */
    private int mMin = -1;
    private int mMax = -1;

    /**
     * Loaded from a resource on the first rebuild and reused after that; its background and
     * progress layers are swapped on each rebuild.
     */
    private LayerDrawable mProgressDrawable;

    /**
     * Created on the first rebuild with the mode's colour stops. Later rebuilds only recolour it,
     * and only for POWER, SAT and CCT.
     */
    private GradientDrawable mProgressBgDrawable;
    private int mMode;
    /**
     * Track thickness in pixels; the corner radius is half of it, so the ends are fully round.
     */
    private float mProgressHeight;
    /**
     * Last colour stop of the POWER and SAT gradients.
     */
    private int mEndResColor;
    private int mThumbResId;

    public GradientSeekBar(Context context) {
        super(context);
    }

    public GradientSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before the setup calls because those depend on mMode, mThumbResId
        // and mProgressHeight. The default height is 6 dp in pixels, e.g. 12 px at density 2.
        TypedArray theAttrs = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.GradientSeekBar, 0, 0);
        try {
            mMode = theAttrs.getInteger(R.styleable.GradientSeekBar_seekBarMode, NONE);
            mThumbResId = theAttrs.getResourceId(R.styleable.GradientSeekBar_seekBarThumb, R.drawable.thumb_seek_bar);
            mProgressHeight = theAttrs.getDimension(R.styleable.GradientSeekBar_seekBarHeight, 6f * getContext().getResources().getDisplayMetrics().density);
            setupStyle();
            setupProgressDrawable();
            setupMinMax();
        } finally {
            // Recycled in finally, so the TypedArray is returned even if a setup step throws.
            theAttrs.recycle();
        }
    }

    public GradientSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same attribute reading and setup order as the three-argument constructor.
        TypedArray theAttrs = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.GradientSeekBar, 0, 0);
        try {
            mMode = theAttrs.getInteger(R.styleable.GradientSeekBar_seekBarMode, NONE);
            mThumbResId = theAttrs.getResourceId(R.styleable.GradientSeekBar_seekBarThumb, R.drawable.thumb_seek_bar);
            mProgressHeight = theAttrs.getDimension(R.styleable.GradientSeekBar_seekBarHeight, 6f * getContext().getResources().getDisplayMetrics().density);
            setupStyle();
            setupProgressDrawable();
            setupMinMax();
        } finally {
            theAttrs.recycle();
        }

    }

    /**
     * Colours are set first and size second, so the background put into the background layer
     * already has its final shape.
     */
    private void setupProgressDrawable() {
        if (mProgressDrawable == null)
            mProgressDrawable = (LayerDrawable) getContext().getDrawable(R.drawable.gradient_seekbar_progress);
        setupProgressBgDrawableGradient();
        setupProgressBgDrawableHeight();
        mProgressDrawable.setDrawableByLayerId(android.R.id.background, mProgressBgDrawable);

        if (mMode == NONE) {
            GradientDrawable gradientDrawableProgress = new GradientDrawable();
            gradientDrawableProgress.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            gradientDrawableProgress.setCornerRadius(mProgressHeight / 2f);
            // getWidth() is 0 before layout, so from a constructor this intrinsic width is 0.
            gradientDrawableProgress.setSize(getWidth(), (int) mProgressHeight);
            // A ClipDrawable anchored at the start edge shows a share of the fill in step with the
            // progress level, so the fill grows from the start as progress rises.
            ClipDrawable progressDrawable = new
                    ClipDrawable(gradientDrawableProgress, Gravity.START, ClipDrawable.HORIZONTAL);
            mProgressDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
        } else {
            // With the progress layer cleared, only the gradient track is visible and the thumb
            // alone marks the value.
            mProgressDrawable.setDrawableByLayerId(android.R.id.progress, null);
        }
        // Setting the drawable again makes the bar take up the changed layers.
        setProgressDrawable(mProgressDrawable);

    }

    public void setThumbDrawable(int resId) {
        setThumb(getContext().getDrawable(resId));
    }

    /**
     * Removes the view background and turns off the split track, so the thumb sits on an unbroken
     * track.
     */
    private void setupStyle() {
        setBackground(null);
        setSplitTrack(false);
        setThumbDrawable(mThumbResId);
    }

    /**
     * Sets the range and moves progress to its top: CCT 0..96, HUE 0..360, POWER/GN/SAT 0..100.
     * NONE changes only when both custom bounds are set.
     */
    private void setupMinMax() {
        if (mMode == CCT) {
            setMax(96);
            setProgress(96);
        } else if (mMode == HUE) {
            setMax(360);
            setProgress(360);
        } else if (mMode == NONE) {
            if (mMin != -1 && mMax != -1) {
                setMax(mMax - mMin);
                setProgress(mMax - mMin);
            }
        } else {
            setMax(100);
            setProgress(100);
        }
    }

    /**
     * On the first call this picks the colour stops for the mode; later calls only refresh colours
     * that can change.
     */
    private void setupProgressBgDrawableGradient() {
        if (mProgressBgDrawable == null) {
            int backgroundColorsDark[];
            if (mMode == POWER) {
                backgroundColorsDark = new int[]{
                        ContextCompat.getColor(getContext(), R.color.power_dark),
                        ContextCompat.getColor(getContext(), R.color.white)};
                // POWER and SAT store their default end colour, so a rebuild before any
                // setGradientEndColor call keeps it.
                mEndResColor = ContextCompat.getColor(getContext(), R.color.white);
            } else if (mMode == CCT) {
                backgroundColorsDark = new int[]{
                        ContextCompat.getColor(getContext(), R.color.ct_warm),
                        ContextCompat.getColor(getContext(), R.color.ct_neutral),
                        ContextCompat.getColor(getContext(), R.color.ct_cold)};
            } else if (mMode == GN) {
                backgroundColorsDark = new int[]{
                        ContextCompat.getColor(getContext(), R.color.gm_red),
                        ContextCompat.getColor(getContext(), R.color.gm_neutral),
                        ContextCompat.getColor(getContext(), R.color.gm_green)};
            } else if (mMode == SAT) {
                backgroundColorsDark = new int[]{
                        ContextCompat.getColor(getContext(), R.color.white),
                        ContextCompat.getColor(getContext(), R.color.red)};
                mEndResColor = ContextCompat.getColor(getContext(), R.color.red);
            } else if (mMode == HUE) {
                // Starts and ends on red so the hue scale wraps. Seven evenly spaced stops put
                // each about 60 degrees apart across 0..360.
                backgroundColorsDark = new int[]{
                        ContextCompat.getColor(getContext(), R.color.red),
                        ContextCompat.getColor(getContext(), R.color.yellow),
                        ContextCompat.getColor(getContext(), R.color.green),
                        ContextCompat.getColor(getContext(), R.color.cyan),
                        ContextCompat.getColor(getContext(), R.color.blue),
                        ContextCompat.getColor(getContext(), R.color.purple),
                        ContextCompat.getColor(getContext(), R.color.red)};
            } else {
                // Any other mode gets a plain white background
                mProgressBgDrawable = new GradientDrawable();
                mProgressBgDrawable.setColor(ContextCompat.getColor(getContext(), R.color.white));
                mProgressBgDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                return;
            }
            // LEFT_RIGHT puts the first stop at progress 0.
            mProgressBgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    backgroundColorsDark);
        } else {
            // POWER and SAT put mEndResColor in as the last stop, and CCT restores its three stops
            // after setCctStyle. HUE, GN and NONE keep their existing colours.
            if (mMode == POWER) {
                int backgroundColorsDark[] = new int[]{
                        ContextCompat.getColor(getContext(), R.color.power_dark),
                        mEndResColor};
                mProgressBgDrawable.setColors(backgroundColorsDark);

            }
            if (mMode == SAT) {
                int backgroundColorsDark[] = new int[]{
                        ContextCompat.getColor(getContext(), R.color.white),
                        mEndResColor};
                mProgressBgDrawable.setColors(backgroundColorsDark);


            }
            if (mMode == CCT) {
                int backgroundColorsDark[] = new int[]{
                        ContextCompat.getColor(getContext(), R.color.ct_warm),
                        ContextCompat.getColor(getContext(), R.color.ct_neutral),
                        ContextCompat.getColor(getContext(), R.color.ct_cold)};
                mProgressBgDrawable.setColors(backgroundColorsDark);
                mProgressBgDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

            }
        }

    }

    /**
     * Must run after the gradient step, which ensures mProgressBgDrawable is non-null.
     */
    private void setupProgressBgDrawableHeight() {
        mProgressBgDrawable.setCornerRadius(mProgressHeight / 2f);
        mProgressBgDrawable.setSize(getWidth(), (int) mProgressHeight);
    }

    /**
     * Triggers a full rebuild, but only POWER and SAT read the new colour.
     */
    public void setGradientEndColor(int color) {
        mEndResColor = color;
        setupProgressDrawable();
    }

    public void setBarHeight(float height) {
        mProgressHeight = height;
        setupProgressDrawable();
    }

    /**
     * The bar itself starts at 0, so the range is stored as max minus min. E.g. min 20 and max 80
     * give max 60 with progress 60, and progress 0 stands for the min.
     */
    public void setProgressMax(int num) {
        mMax = num;
        if (mMin != -1 && mMax != -1) {
            setMax(mMax - mMin);
            setProgress(mMax - mMin);
        }
    }

    public void setProgressMin(int num) {
        mMin = num;
        if (mMin != -1 && mMax != -1) {
            setMax(mMax - mMin);
            setProgress(mMax - mMin);
        }
    }

    /**
     * Changes only the colours; the range set by setupMinMax at construction stays as it was.
     */
    public void setCctStyle() {
        mMode = CCT;
        setupProgressDrawable();
    }
}
