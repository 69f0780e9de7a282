// Stand-in for MPAndroidChart (com.github.mikephil.charting.components): the x axis of a bar
// chart, with one label per x index under the bars.
package com.github.mikephil.charting.components;

/**
 * Settings of the x axis that the chart's drawing uses.
 */
public class XAxis {

    /** Where the x labels go; below the bars is the one place this chart has. */
    public enum XAxisPosition {
        BOTTOM
    }

    private boolean mDrawGridLines = true;
    private int mSpaceBetweenLabels = 4;
    private float mTextSize = 10f;

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** Sets the least room between two x labels, in characters; labels are skipped to keep it. */
    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    /** The label text size, in dp. */
    public float getTextSize() {
        return mTextSize;
    }
}
