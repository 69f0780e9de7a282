// Stand-in for MPAndroidChart (com.github.mikephil.charting.charts): a view that draws the bars
// of its BarData against a y axis from zero, with x labels, value texts and a legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Bar chart. Each x label has one slot; the bar sets share a slot side by side, each bar leaving
 * its set's bar space empty. The y axis runs from 0 to the highest value plus the left axis'
 * top space. The chart does not scroll or zoom.
 */
public class BarChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData mData;
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private String mDescription = "Description";
    private int mMaxVisibleValueCount = 100;
    private boolean mDrawGridBackground = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Sets the text drawn at the bottom right; an empty text draws none. */
    public void setDescription(String description) {
        mDescription = description;
    }

    /** The chart takes no touches, so there is no zooming to set up. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Value texts are drawn only while the chart has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(BarData data) {
        // Only keeps the data, and the axis range is worked out again on each draw;
        // MPAndroidChart's setData also works out the data's minimum and maximum at once.
        mData = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);

        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(12 * dp);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }

        List<String> xVals = mData.getXVals();
        List<IBarDataSet> dataSets = mData.getDataSets();

        float yMax = 0;
        int entryCount = 0;
        for (IBarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                yMax = Math.max(yMax, set.getEntryForIndex(i).getVal());
                entryCount++;
            }
        }
        if (yMax <= 0) {
            yMax = 1;
        }
        float axisMax = yMax * (1 + mAxisLeft.getSpaceTop() / 100f);

        // Content area: the view less its padding, a margin, the y labels, x labels and legend.
        float margin = 10 * dp;
        float xTextSize = mXAxis.getTextSize() * dp;
        float legendHeight = Math.max(mLegend.getFormSize(), mLegend.getTextSize()) * dp;
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft() + margin + yLabelWidth(mAxisLeft, axisMax, dp),
                getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin - yLabelWidth(mAxisRight, axisMax, dp),
                getHeight() - getPaddingBottom() - margin - legendHeight - margin / 2 - xTextSize - 4 * dp);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }

        drawYAxis(canvas, mAxisLeft, axisMax, content, true, dp);
        drawYAxis(canvas, mAxisRight, axisMax, content, false, dp);

        int slots = xVals.size();
        float slotWidth = slots > 0 ? content.width() / slots : content.width();
        drawXAxis(canvas, xVals, slotWidth, content, dp);

        // Bars
        int setCount = dataSets.size();
        float subWidth = slotWidth / Math.max(1, setCount);
        for (int d = 0; d < setCount; d++) {
            IBarDataSet set = dataSets.get(d);
            float barWidth = subWidth * (1 - set.getBarSpace());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                if (entry.getXIndex() < 0 || entry.getXIndex() >= slots) {
                    continue;
                }
                float left = content.left + entry.getXIndex() * slotWidth + d * subWidth + (subWidth - barWidth) / 2;
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, left + barWidth, content.bottom, mPaint);
                }
                mPaint.setColor(set.getColor());
                canvas.drawRect(left, barTop(entry, axisMax, content), left + barWidth, content.bottom, mPaint);
            }
        }

        // Value texts
        if (entryCount < mMaxVisibleValueCount) {
            ValueFormatter formatter = mData.getValueFormatter();
            DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.0");
            float valueTextSize = mData.getValueTextSize() * dp;
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(valueTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int d = 0; d < setCount; d++) {
                IBarDataSet set = dataSets.get(d);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry entry = set.getEntryForIndex(i);
                    if (entry.getXIndex() < 0 || entry.getXIndex() >= slots) {
                        continue;
                    }
                    String text = formatter != null
                            ? formatter.getFormattedValue(entry.getVal(), entry, d, mViewPortHandler)
                            : defaultFormat.format(entry.getVal());
                    float x = content.left + entry.getXIndex() * slotWidth + d * subWidth + subWidth / 2;
                    float top = barTop(entry, axisMax, content);
                    float y = mDrawValueAboveBar ? top - 4.5f * dp : top + 4.5f * dp + valueTextSize;
                    canvas.drawText(text, x, y, mPaint);
                }
            }
        }

        // Legend: below the chart on the left, a colour square and the label of each set.
        float formSize = mLegend.getFormSize() * dp;
        float legendY = getHeight() - getPaddingBottom() - margin - legendHeight;
        float x = content.left;
        mPaint.setTextSize(mLegend.getTextSize() * dp);
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (IBarDataSet set : dataSets) {
            mPaint.setColor(set.getColor());
            float formTop = legendY + (legendHeight - formSize) / 2;
            canvas.drawRect(x, formTop, x + formSize, formTop + formSize, mPaint);
            x += formSize + 5 * dp;
            if (set.getLabel() != null) {
                mPaint.setColor(Color.BLACK);
                canvas.drawText(set.getLabel(), x, legendY + (legendHeight + mPaint.getTextSize()) / 2 - 2 * dp, mPaint);
                x += mPaint.measureText(set.getLabel());
            }
            x += mLegend.getXEntrySpace() * dp;
        }

        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(9 * dp);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - margin,
                    getHeight() - getPaddingBottom() - margin, mPaint);
        }
    }

    private static float barTop(BarEntry entry, float axisMax, RectF content) {
        // A negative value gives a bar of no height here, as the axis starts at zero;
        // MPAndroidChart draws negative bars below the zero line.
        return content.bottom - content.height() * Math.max(0, entry.getVal()) / axisMax;
    }

    private float yLabelWidth(YAxis axis, float axisMax, float dp) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        mPaint.setTextSize(axis.getTextSize() * dp);
        float width = 0;
        for (int i = 0; i < axis.getLabelCount(); i++) {
            width = Math.max(width, mPaint.measureText(axis.getFormattedLabel(labelValue(axis, i, axisMax))));
        }
        return width + 5 * dp;
    }

    private static float labelValue(YAxis axis, int index, float axisMax) {
        return axisMax * index / (axis.getLabelCount() - 1);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float axisMax, RectF content, boolean left, float dp) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setStrokeWidth(dp);
        mPaint.setTextSize(axis.getTextSize() * dp);
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < axis.getLabelCount(); i++) {
            float value = labelValue(axis, i, axisMax);
            float y = content.bottom - content.height() * value / axisMax;
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(content.left, y, content.right, y, mPaint);
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setColor(Color.BLACK);
                canvas.drawText(axis.getFormattedLabel(value),
                        left ? content.left - 5 * dp : content.right + 5 * dp,
                        y + mPaint.getTextSize() / 3, mPaint);
            }
        }
        mPaint.setColor(Color.GRAY);
        float axisX = left ? content.left : content.right;
        canvas.drawLine(axisX, content.top, axisX, content.bottom, mPaint);
    }

    private void drawXAxis(Canvas canvas, List<String> xVals, float slotWidth, RectF content, float dp) {
        mPaint.setStrokeWidth(dp);
        mPaint.setTextSize(mXAxis.getTextSize() * dp);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // Labels are skipped so that each one drawn keeps the space between labels free.
        float labelWidth = 0;
        for (String label : xVals) {
            labelWidth = Math.max(labelWidth, mPaint.measureText(label));
        }
        labelWidth += mXAxis.getSpaceBetweenLabels() * mPaint.measureText("h");
        int modulus = Math.max(1, (int) Math.ceil(labelWidth / slotWidth));

        for (int i = 0; i < xVals.size(); i += modulus) {
            float x = content.left + i * slotWidth + slotWidth / 2;
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
            mPaint.setColor(Color.BLACK);
            canvas.drawText(xVals.get(i), x, content.bottom + 4 * dp + mPaint.getTextSize(), mPaint);
        }
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
    }
}
