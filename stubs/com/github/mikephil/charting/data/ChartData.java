// Stand-in for the chart library's ChartData (not served by any registry): the x labels and the
// one data set a chart shows.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<D extends DataSet<? extends Entry>> {

    private final List<String> mXVals;
    private final D mDataSet;

    protected ChartData(List<String> xVals, D dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public D getDataSet() {
        return mDataSet;
    }
}
