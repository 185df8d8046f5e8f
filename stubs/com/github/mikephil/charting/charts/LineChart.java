// Stand-in for the chart library's LineChart (not served by any registry): keeps its data and
// draws it plainly as a line with circles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws the one data set as a line through the slot centres, with a circle at each entry.
 */
public class LineChart extends Chart<LineData> {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        LineDataSet set = data.getDataSet();
        Path path = new Path();
        boolean first = true;
        for (Entry e : set.getYVals()) {
            float x = xPosition(e.getXIndex());
            float y = yPosition(e.getVal());
            if (first) {
                path.moveTo(x, y);
                first = false;
            } else {
                path.lineTo(x, y);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        // The width is fixed here, while the library reads it from setLineWidth.
        mPaint.setStrokeWidth(dp(1.5f));
        mPaint.setColor(set.getColor());
        canvas.drawPath(path, mPaint);

        float radius = dp(set.getCircleRadius());
        float holeRadius = dp(set.getCircleHoleRadius());
        mPaint.setStyle(Paint.Style.FILL);
        for (Entry e : set.getYVals()) {
            float x = xPosition(e.getXIndex());
            float y = yPosition(e.getVal());
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, mPaint);
            if (holeRadius > 0 && holeRadius < radius) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, holeRadius, mPaint);
            }
        }
    }
}
