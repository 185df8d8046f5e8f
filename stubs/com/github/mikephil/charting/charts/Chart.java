// Stand-in for the chart library's chart base class (not served by any registry): keeps the data,
// axes and texts, and draws them plainly. Subclasses draw the data set itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Draws its data on a View. onDraw fits a plot area between the axis labels and splits it into one
 * slot per x index. It scales values to the primary y axis maximum and then calls drawData in the
 * subclass. With null data only the no-data texts are drawn.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    private static final float PADDING_DP = 4f;
    private static final float TEXT_SIZE_DP = 12f;

    private T mData;
    private String mNoDataText = "No chart data available";
    private String mNoDataTextDescription;
    private String mDescription = "";
    private boolean mTouchEnabled = true;

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();

    // Set at the start of each draw, for xPosition and yPosition.
    private final RectF mPlot = new RectF();
    private float mSlotWidth;
    private float mYMax;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(dp(1f));
    }

    /** Shows the given data, or the no-data text when it is null. */
    public void setData(T data) {
        mData = data;
        float max = dataMaximum();
        mAxisLeft.setDataMaximum(max);
        mAxisRight.setDataMaximum(max);
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data, so the no-data text is shown. */
    public void clear() {
        setData(null);
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /** Kept only; this stand-in handles no touches. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /**
     * This stub never draws the legend, while the library draws it by default.
     */
    public Legend getLegend() {
        return mLegend;
    }

    /** Draws the data set of data inside the plot area, using xPosition and yPosition. */
    protected abstract void drawData(Canvas canvas, T data);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Centre of the slot for the given x index. */
    protected float xPosition(int xIndex) {
        return mPlot.left + (xIndex + 0.5f) * mSlotWidth;
    }

    /** Height of the given value, 0 at the bottom of the plot area and the axis top at its top. */
    protected float yPosition(float value) {
        return mPlot.bottom - value / mYMax * mPlot.height();
    }

    protected float plotTop() {
        return mPlot.top;
    }

    protected float plotBottom() {
        return mPlot.bottom;
    }

    protected float slotWidth() {
        return mSlotWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            drawNoData(canvas);
            return;
        }
        float pad = dp(PADDING_DP);
        List<String> xVals = mData.getXVals();
        int slots = xVals == null ? 0 : xVals.size();
        List<? extends Entry> entries = entries();
        for (Entry e : entries) {
            slots = Math.max(slots, e.getXIndex() + 1);
        }
        slots = Math.max(slots, 1);

        float left = pad + yLabelWidth(mAxisLeft);
        float right = getWidth() - pad - yLabelWidth(mAxisRight);
        float top = pad + textHeight(mAxisLeft.getTextSize()) / 2;
        float bottom = getHeight() - pad - xLabelHeight(xVals);
        if (right > left && bottom > top) {
            mPlot.set(left, top, right, bottom);
            mSlotWidth = mPlot.width() / slots;
            YAxis primary = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;
            mYMax = primary.getAxisMaximum() > 0 ? primary.getAxisMaximum() : 1f;

            drawYAxis(canvas, mAxisLeft, true);
            drawYAxis(canvas, mAxisRight, false);
            drawXAxis(canvas, xVals);
            canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, mGridPaint);
            if (!entries.isEmpty()) {
                drawData(canvas, mData);
            }
        }

        if (mDescription != null && mDescription.length() > 0) {
            setTextStyle(Color.GRAY, dp(TEXT_SIZE_DP), Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - pad, getHeight() - pad, mTextPaint);
        }
    }

    private List<? extends Entry> entries() {
        DataSet<? extends Entry> set = mData == null ? null : mData.getDataSet();
        if (set == null || set.getYVals() == null) {
            return java.util.Collections.<Entry>emptyList();
        }
        return set.getYVals();
    }

    private float dataMaximum() {
        float max = 0f;
        for (Entry e : entries()) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    private void drawNoData(Canvas canvas) {
        setTextStyle(Color.GRAY, dp(TEXT_SIZE_DP), Paint.Align.CENTER);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        if (mNoDataText != null) {
            canvas.drawText(mNoDataText, x, y, mTextPaint);
        }
        if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
            canvas.drawText(mNoDataTextDescription, x, y + textHeight(TEXT_SIZE_DP), mTextPaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        float pad = dp(PADDING_DP);
        setTextStyle(axis.getTextColor(), dp(axis.getTextSize()),
                leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = leftSide ? mPlot.left - pad : mPlot.right + pad;
        float centreOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float y = count > 1 ? mPlot.bottom - mPlot.height() * i / (count - 1) : mPlot.bottom;
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(mPlot.left, y, mPlot.right, y, mGridPaint);
            }
            canvas.drawText(axis.getFormattedLabel(i), x, y + centreOffset, mTextPaint);
        }
    }

    private void drawXAxis(Canvas canvas, List<String> xVals) {
        if (!mXAxis.isEnabled() || xVals == null) {
            return;
        }
        float angle = mXAxis.getLabelRotationAngle();
        setTextStyle(mXAxis.getTextColor(), dp(mXAxis.getTextSize()),
                angle == 0 ? Paint.Align.CENTER : (angle < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT));
        float anchorY = mPlot.bottom + dp(PADDING_DP);
        for (int i = 0; i < xVals.size(); i++) {
            float x = xPosition(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mPlot.top, x, mPlot.bottom, mGridPaint);
            }
            String label = xVals.get(i) == null ? "" : xVals.get(i);
            if (angle == 0) {
                canvas.drawText(label, x, anchorY - mTextPaint.ascent(), mTextPaint);
            } else {
                // Turned about the anchor, so the text hangs below the plot from its end or start.
                canvas.save();
                canvas.rotate(angle, x, anchorY);
                canvas.drawText(label, x, anchorY - (mTextPaint.ascent() + mTextPaint.descent()) / 2,
                        mTextPaint);
                canvas.restore();
            }
        }
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (int i = 0; i < axis.getLabelCount(); i++) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width + dp(PADDING_DP);
    }

    private float xLabelHeight(List<String> xVals) {
        if (!mXAxis.isEnabled() || xVals == null || xVals.isEmpty()) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float width = 0f;
        for (String label : xVals) {
            width = Math.max(width, mTextPaint.measureText(label == null ? "" : label));
        }
        double radians = Math.toRadians(mXAxis.getLabelRotationAngle());
        float height = textHeight(mXAxis.getTextSize());
        return (float) (width * Math.abs(Math.sin(radians)) + height * Math.abs(Math.cos(radians)))
                + dp(PADDING_DP);
    }

    /** Line height of text of the given size in dp, in pixels. */
    private float textHeight(float sizeDp) {
        mTextPaint.setTextSize(dp(sizeDp));
        return mTextPaint.descent() - mTextPaint.ascent();
    }

    private void setTextStyle(int color, float sizePx, Paint.Align align) {
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(sizePx);
        mTextPaint.setTextAlign(align);
    }
}
