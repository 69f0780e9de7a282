// Stand-in for MPAndroidChart (com.github.mikephil.charting.data): one bar of a bar chart.
package com.github.mikephil.charting.data;

/**
 * The height of one bar and the x index it stands at.
 */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
