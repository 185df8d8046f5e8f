/*
 * Chart value formatter that reads each plotted value as a number of seconds and shows it in the
 * shared counter format.
 */
package com.gardavo.fullterm.graphing;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.gardavo.fulltermlib.util.FormatHelper;

public class TimeFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The cast truncates, so 59.9 becomes 59 seconds.
        final int timeInSeconds = (int) value;
        String formattedString = FormatHelper.GetCounterString(timeInSeconds);
        return formattedString;
    }
}
