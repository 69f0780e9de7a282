// Stand-in for MPAndroidChart (com.github.mikephil.charting.components): the legend of a chart,
// a square of each bar set's colour followed by its label, below the chart on the left.
package com.github.mikephil.charting.components;

/**
 * Settings of the legend that the chart's drawing uses.
 */
public class Legend {

    /** Where the legend goes; below the chart on the left is the one place this chart has. */
    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    /** The shape drawn before each label; a square is the one shape this chart has. */
    public enum LegendForm {
        SQUARE
    }

    private float mFormSize = 8f;
    private float mTextSize = 10f;
    private float mXEntrySpace = 6f;

    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }

    /** Sets the side of the colour square, in dp. */
    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    /** Sets the label text size, in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    /** Sets the room between two legend entries, in dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }
}
