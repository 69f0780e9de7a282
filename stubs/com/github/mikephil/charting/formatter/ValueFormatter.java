// Stand-in for MPAndroidChart (com.github.mikephil.charting.formatter): writes the value shown
// on a bar.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Turns an entry's value into the text drawn with it.
 */
public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
