// Stand-in for the chart library's DataSet (not served by any registry): keeps a labelled list of
// entries and the colour they are drawn in.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> mYVals;
    private final String mLabel;
    private int mColor = Color.DKGRAY;
    private boolean mDrawValues = true;

    protected DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** Kept only; this stand-in never draws the values as text. */
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }
}
