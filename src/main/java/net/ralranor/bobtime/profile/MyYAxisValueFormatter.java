package net.ralranor.bobtime.profile;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * This is a simple class showing how to create an Y-Axis value formatter.
 */
public class MyYAxisValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyYAxisValueFormatter() {
        // Groups thousands and always keeps one decimal place, so 1234.56 shows as "1,234.6" and 3
        // shows as "3.0".
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mFormat.format(value) + "회";
    }
}
