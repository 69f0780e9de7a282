/*
 * Draws a TextView with an optional horizontal line through its vertical middle. setStrike turns
 * the line on with "Y" and off with "N", then triggers a redraw. The line's width, color and Paint
 * are static, so all instances share one Paint, and every constructor recreates it.
 */
package net.ralranor.bobtime.shopping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import net.ralranor.bobtime.util.MyUtil;

import org.apache.commons.lang3.StringUtils;

public class StrikeTextView extends TextView {

    private static int mDP_2;
    private static int mColorYellow;
    private static Paint mStrikePaint;
    private boolean mStatusStrike;
    private Context mContext;

    public StrikeTextView(Context context) {
        super(context);
        mContext = context;
        mStatusStrike = false;
        initResource();
        initPaint();
    }

    public StrikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mStatusStrike = false;
        initResource();
        initPaint();
    }

    public StrikeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mStatusStrike = false;
        initResource();
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The line spans the full view width at half its height, so a 40px-tall view gets y = 20.
        // It is drawn after the text, so it lies on top.
        if (mStatusStrike) {
            float width = this.getWidth();
            float half_height = this.getHeight() / 2f;
            canvas.drawLine(0, half_height, width, half_height, mStrikePaint);
        }

    }

    private void initResource() {
        mDP_2 = MyUtil.dp2px(mContext, 2);
        mColorYellow = Color.parseColor("#AAFBD802");
    }

    private void initPaint() {
        mStrikePaint = new Paint();
        mStrikePaint.setStyle(Paint.Style.FILL);
        mStrikePaint.setStrikeThruText(true);
        // drawLine uses the stroke width, so the line is 2dp thick.
        mStrikePaint.setStrokeWidth(mDP_2);
        mStrikePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrikePaint.setColor(mColorYellow);
    }

    public void setStrike(String statusOfChecked) {

        // A null or any other value leaves the strike state as it was, yet the view is still
        // invalidated.
        if (StringUtils.equals(statusOfChecked, "Y")) {
            mStatusStrike = true;
        } else if (StringUtils.equals(statusOfChecked, "N")) {
            mStatusStrike = false;
        }

        invalidate();
    }
}
