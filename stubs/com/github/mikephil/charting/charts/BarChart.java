// Stand-in for the chart library's BarChart (not served by any registry): keeps its data and
// draws it plainly as bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    private final Paint mPaint = new Paint();
    private boolean mDrawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** When set, each bar has a light grey shadow reaching the top of the plot area. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        BarDataSet set = data.getDataSet();
        float halfWidth = slotWidth() * 0.35f;
        for (BarEntry e : set.getYVals()) {
            float x = xPosition(e.getXIndex());
            if (mDrawBarShadow) {
                mPaint.setColor(Color.rgb(220, 220, 220));
                canvas.drawRect(x - halfWidth, plotTop(), x + halfWidth, plotBottom(), mPaint);
            }
            float y = yPosition(e.getVal());
            mPaint.setColor(set.getColor());
            canvas.drawRect(x - halfWidth, Math.min(y, plotBottom()), x + halfWidth,
                    Math.max(y, plotBottom()), mPaint);
        }
    }
}
