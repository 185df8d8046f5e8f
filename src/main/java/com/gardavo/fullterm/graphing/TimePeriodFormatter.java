/*
 * Does the same seconds-to-counter conversion as TimeFormatter, but also implements
 * YAxisValueFormatter, so one instance can label both data points and Y-axis ticks with times.
 */
package com.gardavo.fullterm.graphing;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.gardavo.fulltermlib.util.FormatHelper;

public class TimePeriodFormatter implements ValueFormatter, YAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Fractional values lose their fraction, so 90.8 is shown as 90 seconds.
        final int timeInSeconds = (int) value;
        String formattedString = FormatHelper.GetCounterString(timeInSeconds);
        return formattedString;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // Axis ticks can fall between whole numbers. A tick at 90.5 is truncated and shown as 90
        // seconds.
        final int timeInSeconds = (int) value;
        String formattedString = FormatHelper.GetCounterString(timeInSeconds);
        return formattedString;
    }
}
