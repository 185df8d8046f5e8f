// Stand-in for the chart library's ViewPortHandler (not served by any registry): an empty
// placeholder, only passed to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
