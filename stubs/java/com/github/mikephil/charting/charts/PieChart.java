package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Stand-in for MPAndroidChart's pie chart (the library is not served), drawn plainly: the slices
 * as arcs over maxAngle degrees from rotationAngle (180 from 180 gives the upper half), each
 * with its value (as a percentage of the whole when usePercentValues) and label, the hole with
 * its transparent ring, the centre text shifted by the centre offset, and a legend row of colour
 * squares. A tap highlights the slice under it (moved out by the selection shift); the chart
 * does not turn. Sizes given in dp as in the library.
 */
public class PieChart extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Returned by getDescription but never drawn here, whereas MPAndroidChart draws an enabled
     * description's text on the chart.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private PieData mData;
    private boolean mUsePercentValues;
    private CharSequence mCenterText = "";
    private Typeface mCenterTypeface;
    private float mCenterTextSize = 12f;
    private float mCenterOffsetX;
    private float mCenterOffsetY;
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    /**
     * Stored but never read: this stub does not turn on a drag, whereas MPAndroidChart lets the
     * user rotate a pie chart when rotation is enabled.
     */
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTap = true;
    private float mMaxAngle = 360f;
    private float mRotationAngle = 270f;
    private int mEntryLabelColor = Color.WHITE;
    private Typeface mEntryLabelTypeface;
    private float mEntryLabelTextSize = 13f;
    private float mPhase = 1f;
    private int mHighlighted = -1;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        mData = data;
        mHighlighted = -1;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTypeface = typeface;
    }

    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setCenterTextOffset(float x, float y) {
        mCenterOffsetX = x;
        mCenterOffsetY = y;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** Percent of the chart radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void setMaxAngle(float angle) {
        mMaxAngle = angle;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        mEntryLabelTypeface = typeface;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    public void animateX(int millis, Easing.EasingOption easing) {
        animate(millis, easing);
    }

    public void animateY(int millis, Easing.EasingOption easing) {
        animate(millis, easing);
    }

    /** The slices grow from nothing to their full sweep. */
    private void animate(int millis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(millis);
        animator.setInterpolator(easing.interpolator());
        animator.addUpdateListener(a -> {
            mPhase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float total() {
        float total = 0;
        for (int i = 0; i < mData.getDataSet().getEntries().size(); i++)
            total += mData.getDataSet().getEntries().get(i).getY();
        return total;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mHighlightPerTap || mData == null || event.getAction() != MotionEvent.ACTION_UP)
            return mHighlightPerTap;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle + 720) % 360);
        float start = 0, total = total();
        int hit = -1;
        for (int i = 0; i < mData.getDataSet().getEntries().size() && total > 0; i++) {
            float sweep = mMaxAngle * mData.getDataSet().getEntries().get(i).getY() / total;
            if (angle >= start && angle < start + sweep) hit = i;
            start += sweep;
        }
        mHighlighted = hit == mHighlighted ? -1 : hit;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - dp(8);
        if (mData != null && radius > 0) {
            PieDataSet set = mData.getDataSet();
            float total = total(), angle = mRotationAngle;
            for (int i = 0; i < set.getEntries().size() && total > 0; i++) {
                float sweep = mMaxAngle * set.getEntries().get(i).getY() / total * mPhase;
                double mid = Math.toRadians(angle + sweep / 2);
                float shift = i == mHighlighted ? dp(3) : 0;
                float sx = cx + (float) Math.cos(mid) * shift, sy = cy + (float) Math.sin(mid) * shift;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                canvas.drawArc(new RectF(sx - radius, sy - radius, sx + radius, sy + radius), angle, sweep, true, mPaint);
                float labelRadius = mDrawHole ? radius * (1 + mHoleRadius / 100f) / 2 : radius * 0.7f;
                float lx = cx + (float) Math.cos(mid) * labelRadius, ly = cy + (float) Math.sin(mid) * labelRadius;
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setColor(mData.getValueTextColor());
                mPaint.setTypeface(mData.getValueTypeface());
                mPaint.setTextSize(dp(mData.getValueTextSize()));
                canvas.drawText(mData.getFormattedValue(i, mUsePercentValues), lx, ly, mPaint);
                mPaint.setColor(mEntryLabelColor);
                mPaint.setTypeface(mEntryLabelTypeface);
                mPaint.setTextSize(dp(mEntryLabelTextSize));
                canvas.drawText(set.getEntries().get(i).getLabel(), lx, ly + mPaint.getTextSize(), mPaint);
                angle += sweep;
            }
            // Only the colour squares are drawn, with no label text beside them, whereas
            // MPAndroidChart's legend writes each entry's label next to its colour.
            if (mLegend.isEnabled()) {
                float size = dp(8), x = dp(4), y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                        ? dp(mLegend.getYOffset()) : getHeight() - size - dp(mLegend.getYOffset());
                for (int i = 0; i < set.getEntries().size(); i++, x += size + dp(mLegend.getXEntrySpace())) {
                    mPaint.setColor(set.getColor(i));
                    canvas.drawRect(x, y, x + size, y + size, mPaint);
                }
            }
        }
        if (mDrawHole && radius > 0) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }
        if (mDrawCenterText && mCenterText.length() > 0) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTypeface(mCenterTypeface);
            mPaint.setTextSize(dp(mCenterTextSize));
            mPaint.setTextAlign(Paint.Align.CENTER);
            String[] lines = mCenterText.toString().split("\n");
            float line = mPaint.getFontSpacing();
            float y = cy + dp(mCenterOffsetY) - line * (lines.length - 1) / 2f;
            for (String text : lines) {
                canvas.drawText(text, cx + dp(mCenterOffsetX), y, mPaint);
                y += line;
            }
        }
    }
}
