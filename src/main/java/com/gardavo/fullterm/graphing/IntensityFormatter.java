/*
 * Chart formatter that turns a plotted intensity value back into the name of its
 * ContractionIntensity, for both data-point labels and Y-axis labels.
 */
package com.gardavo.fullterm.graphing;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.gardavo.fulltermlib.contractiontimer.ContractionIntensity;

public class IntensityFormatter implements ValueFormatter, YAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The cast truncates toward zero, so 2.9 is read as 2. Points are expected to be plotted
        // at the integer codes that ContractionIntensity.fromInt accepts.
        int intValue = (int)value;
        ContractionIntensity intensity = ContractionIntensity.fromInt(intValue);
        return intensity.toString();
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // Same conversion as for data points, so axis ticks and point labels name intensities the
        // same way.
        int intValue = (int)value;
        ContractionIntensity intensity = ContractionIntensity.fromInt(intValue);
        return intensity.toString();
    }
}
