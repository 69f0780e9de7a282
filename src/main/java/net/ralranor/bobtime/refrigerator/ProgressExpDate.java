/*
 * Draws a circular progress ring as an unfilled blue arc around a centered circle whose diameter
 * comes from the shared RefriResource. Callers pass a sweep in degrees to viewAngle, which stores
 * it and invalidates the view. onDraw then rebuilds the square bounds from the current width and
 * draws the arc starting from the top.
 */
package net.ralranor.bobtime.refrigerator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 재료 유통기한에 따른 프로그레스바
 */
public class ProgressExpDate extends View {

    /**
     * Stroke width in pixels; the stroke is centered on the circle's edge, so half of it lies
     * outside the diameter.
     */
    private final static int STROKE_WIDTH = 10;
    private RefriResource mResource;

    private RectF mRect;
    private Paint mPaint;

    //진행률
    private float mAngle = 0;
    private float mWidth;

    public ProgressExpDate(Context context) {
        super(context);
        // Getting the singleton also fills the static CONTENT_IMAGE_DIAMETER that onDraw reads.
        mResource = RefriResource.getInstance(context);

        mRect = new RectF();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    public ProgressExpDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResource = RefriResource.getInstance(context);

        mRect = new RectF();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    public ProgressExpDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mResource = RefriResource.getInstance(context);

        mRect = new RectF();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mWidth = getWidth();
        float halfW = mWidth / 2;
        // halfW is used for both axes, which relies on onMeasure keeping the view square; with a
        // 200 px width and a 180 px diameter, both corners come out at 10 and 190.
        float left_top = halfW - mResource.CONTENT_IMAGE_DIAMETER / 2;
        float right_bottom = halfW + mResource.CONTENT_IMAGE_DIAMETER / 2;
        mRect.set(left_top, left_top, right_bottom, right_bottom);
        // -90 starts the arc at 12 o'clock, a positive mAngle sweeps clockwise, and 360 closes the
        // ring.
        canvas.drawArc(mRect, -90, mAngle, false, mPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec for both dimensions so the height matches the width, which the
        // halfW centering in onDraw needs.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Angle in degrees; invalidate schedules a redraw with the new value.
     */
    public void viewAngle(float angle) {
        mAngle = angle;
        invalidate();
    }
}
