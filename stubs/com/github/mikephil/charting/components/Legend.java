// Stand-in for the chart library's Legend (not served by any registry): keeps its enabled flag;
// this stand-in never draws a legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
