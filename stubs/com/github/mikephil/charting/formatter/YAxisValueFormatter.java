// Stand-in for the chart library's YAxisValueFormatter (not served by any registry): turns a
// y axis value into label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
