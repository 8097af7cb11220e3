/*
 * A single drawn wheel with no brightness or alpha slider: the XML attributes reach only the plain
 * View constructor, so the library's attributes for enabling those sliders have no effect in this
 * stub, and the value changes only through setInitialColor or setColor.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the colour picker library's view, which no reachable registry serves: a hue and
 * saturation wheel. A touch picks the hue from its angle around the centre and the saturation
 * from its distance to it; the value is kept. Every subscribed observer hears the colour as HSV.
 */
public class ColorPickerView extends View {

    public interface ColorObserver {
        void onColor(float[] hsv, boolean fromUser, boolean shouldPropagate);
    }

    private final float[] mHsv = {0f, 0f, 1f};
    private final List<ColorObserver> mObservers = new ArrayList<>();
    private final Paint mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOnlyUpdateOnTouchEventUp;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(3f);
    }

    public void setInitialColor(int color) {
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    /** When set, moves only update the observers; the release is also propagated. */
    public void setOnlyUpdateOnTouchEventUp(boolean onlyUpdateOnTouchEventUp) {
        mOnlyUpdateOnTouchEventUp = onlyUpdateOnTouchEventUp;
    }

    public void subscribe(ColorObserver observer) {
        mObservers.add(observer);
    }

    public int getColor() {
        return Color.HSVToColor(mHsv);
    }

    public void setColor(float[] hsv) {
        System.arraycopy(hsv, 0, mHsv, 0, 3);
        invalidate();
        notifyObservers(false, true);
    }

    private void notifyObservers(boolean fromUser, boolean shouldPropagate) {
        for (ColorObserver observer : mObservers) {
            observer.onColor(mHsv.clone(), fromUser, shouldPropagate);
        }
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHuePaint.setShader(new SweepGradient(w / 2f, h / 2f, new int[]{Color.RED, Color.YELLOW,
                Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        if (radius() > 0) {
            mSaturationPaint.setShader(new RadialGradient(w / 2f, h / 2f, radius(), Color.WHITE,
                    Color.TRANSPARENT, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius(), mHuePaint);
        canvas.drawCircle(cx, cy, radius(), mSaturationPaint);
        double angle = Math.toRadians(mHsv[0]);
        float distance = mHsv[1] * radius();
        mMarkerPaint.setColor(mHsv[1] < 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (Math.cos(angle) * distance),
                cy + (float) (Math.sin(angle) * distance), 12f, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        mHsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / Math.max(1f, radius()));
        invalidate();
        notifyObservers(true, action == MotionEvent.ACTION_UP || !mOnlyUpdateOnTouchEventUp);
        if (action == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
