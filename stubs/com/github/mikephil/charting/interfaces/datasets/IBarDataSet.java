// Stand-in for MPAndroidChart (com.github.mikephil.charting.interfaces.datasets): what a bar
// chart reads from a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * A labelled, coloured series of bars.
 */
public interface IBarDataSet {

    String getLabel();

    int getColor();

    /** The part of each bar's slot left empty, from 0 to 1. */
    float getBarSpace();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);
}
