// Stand-in for MPAndroidChart (com.github.mikephil.charting.data): one value of a chart at an
// x index.
package com.github.mikephil.charting.data;

/**
 * A value and the x index it is plotted at.
 */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
