// Stand-in for MPAndroidChart (com.github.mikephil.charting.data): a labelled series of bars.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars of one colour under one legend label.
 */
public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mEntries = new ArrayList<>(yVals);
        mLabel = label;
    }

    /** Sets the part of each bar's slot left empty, in percent. */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public float getBarSpace() {
        return mBarSpace;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }
}
