// Stand-in for MPAndroidChart (com.github.mikephil.charting.utils): the area of a chart view
// that the data is drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Holds the chart's content rectangle, the view minus the room for axis labels and legend.
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
