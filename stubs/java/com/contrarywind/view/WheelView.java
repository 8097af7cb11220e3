package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stand-in for the WheelView library's view, which no reachable registry serves: it lists its
 * adapter's items around the current one, which sits in the centre row between two dividers.
 * Dragging up or down moves the current item one row per row height; the listener hears the
 * current item when the drag ends.
 */
public class WheelView extends View {

    /**
     * Only WRAP exists here, while the library's DividerType also offers FILL. In this stub, any
     * type other than WRAP, including none, draws no dividers.
     */
    public enum DividerType { WRAP }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter<?> mAdapter;
    private OnItemSelectedListener mListener;
    private DividerType mDividerType;
    private int mCurrentItem;
    private boolean mCyclic = true;
    private int mVisibleCount = 5;
    private int mTextColorCenter = 0xFFFFFFFF;
    private int mTextColorOut = 0xFF888888;
    private float mLineSpacingMultiplier = 1.6f;
    private float mLastY;
    private float mDragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setItemsVisibleCount(int count) {
        mVisibleCount = count;
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        mTextColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        mTextColorOut = color;
        invalidate();
    }

    /** The size is in sp. */
    public void setTextSize(float size) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        mLineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setDividerType(DividerType type) {
        mDividerType = type;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private float rowHeight() {
        return mPaint.getTextSize() * mLineSpacingMultiplier;
    }

    /** The index step rows away from the current item, or -1 past either end of a wheel that does not wrap. */
    private int itemAt(int step) {
        int count = mAdapter.getItemsCount();
        int index = mCurrentItem + step;
        if (mCyclic) return (index % count + count) % count;
        return index < 0 || index >= count ? -1 : index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(rowHeight() * mVisibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) return;
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float baseline = centerY - (mPaint.descent() + mPaint.ascent()) / 2f;
        for (int step = -mVisibleCount / 2; step <= mVisibleCount / 2; step++) {
            int index = itemAt(step);
            if (index == -1) continue;
            mPaint.setColor(step == 0 ? mTextColorCenter : mTextColorOut);
            canvas.drawText(String.valueOf(mAdapter.getItem(index)), getWidth() / 2f, baseline + step * row, mPaint);
        }
        if (mDividerType == DividerType.WRAP) {
            // the dividers are as wide as the centre item
            float half = mPaint.measureText(String.valueOf(mAdapter.getItem(mCurrentItem))) / 2f + row / 2f;
            mPaint.setColor(mTextColorOut);
            canvas.drawLine(getWidth() / 2f - half, centerY - row / 2f, getWidth() / 2f + half, centerY - row / 2f, mPaint);
            canvas.drawLine(getWidth() / 2f - half, centerY + row / 2f, getWidth() / 2f + half, centerY + row / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // dragging up brings the following items to the centre
                mDragged += mLastY - event.getY();
                mLastY = event.getY();
                float row = rowHeight();
                while (Math.abs(mDragged) >= row) {
                    int step = mDragged > 0 ? 1 : -1;
                    if (itemAt(step) != -1) mCurrentItem = itemAt(step);
                    mDragged -= step * row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The listener hears the item as soon as the finger lifts, and any part-row
                // remainder of the drag is ignored. The library's wheel instead scrolls to settle
                // on a whole row, with fling, and reports the item after that scroll ends.
                if (mListener != null) mListener.onItemSelected(mCurrentItem);
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
