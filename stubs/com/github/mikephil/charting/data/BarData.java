// Stand-in for MPAndroidChart (com.github.mikephil.charting.data): the x labels and bar sets a
// bar chart shows, with how their values are written.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * All data of one bar chart.
 */
public class BarData {

    private final List<String> mXVals;
    private final List<IBarDataSet> mDataSets;
    private float mValueTextSize = 9f;
    private ValueFormatter mValueFormatter;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        mXVals = new ArrayList<>(xVals);
        mDataSets = new ArrayList<>(dataSets);
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<IBarDataSet> getDataSets() {
        return mDataSets;
    }

    /** Sets the size of the value texts, in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The formatter of the value texts, or null for the chart's own. */
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
