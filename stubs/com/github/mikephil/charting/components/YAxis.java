// Stand-in for the chart library's YAxis (not served by any registry): keeps the y label settings
// and produces each label's text through the set formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    private YAxisValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mAxisMaxValue = Float.NaN;
    private boolean mStartAtZero = true;
    private float mDataMaximum;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The force flag is kept only; the labels are always spread evenly from 0 to the top. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    /** Kept only; this stand-in's axis always starts at 0. */
    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    /** Set by the chart whenever its data changes (0 when it has none). */
    public void setDataMaximum(float max) {
        mDataMaximum = max;
    }

    /** The value at the top of the axis: the set maximum, else the data maximum. */
    public float getAxisMaximum() {
        return Float.isNaN(mAxisMaxValue) ? mDataMaximum : mAxisMaxValue;
    }

    /**
     * Text of label number index, counting up from 0 at the bottom. The labels split the range
     * from 0 to the axis maximum into getLabelCount() - 1 equal steps.
     */
    public String getFormattedLabel(int index) {
        float value = mLabelCount > 1 ? getAxisMaximum() * index / (mLabelCount - 1) : 0f;
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        if (value == (int) value) {
            return Integer.toString((int) value);
        }
        return Float.toString(value);
    }
}
