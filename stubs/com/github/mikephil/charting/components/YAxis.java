// Stand-in for MPAndroidChart (com.github.mikephil.charting.components): a y axis of a bar
// chart, from zero up to a little above the highest bar.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Settings of one y axis (left or right) that the chart's drawing uses.
 */
public class YAxis {

    /** Where the y labels go; outside the bar area is the one place this chart has. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private boolean mEnabled = true;
    private boolean mDrawLabels = true;
    private int mLabelCount = 6;
    private float mSpaceTop = 10f;
    private float mTextSize = 10f;
    private YAxisValueFormatter mValueFormatter;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** Sets how many labels (and grid lines) the axis has; they are always evenly spaced here. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    /** Sets the room above the highest bar, in percent of the highest value. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }

    /** The label text size, in dp. */
    public float getTextSize() {
        return mTextSize;
    }

    /** The label for a value: from the formatter given, else the value with one decimal. */
    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("###,###,##0.0").format(value);
    }
}
