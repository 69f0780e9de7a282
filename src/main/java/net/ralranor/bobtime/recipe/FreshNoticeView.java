/*
 * Custom view that paints one filled, anti-aliased circle whose color comes from a three-value
 * state code. initView sizes the circle from the shared RecipeResource, and setFreshState recolors
 * the paint and asks for a redraw.
 */
package net.ralranor.bobtime.recipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

public class FreshNoticeView extends View {

    private Context mContext;
    private RecipeResource mResource;
    private Paint mPaint;
    private float mX, mY;

    public FreshNoticeView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FreshNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FreshNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mX, mY, mX / 2, mPaint);
    }

    private void initView() {
        mResource = RecipeResource.getInstance(mContext);
        // The center sits at half of mDP_16 on both axes and the radius is half of that again. For
        // example, mDP_16 = 32 gives a center of (16, 16) and a radius of 8.
        mX = (float) mResource.mDP_16 / 2;
        mY = mX;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Only "0", "1" and "2" change the color. Any other value, null included, keeps the previous
     * color, which before the first call is the Paint default. invalidate runs in every case.
     */
    public void setFreshState(String value) {
        if (StringUtils.equals(value, "0")) {
            mPaint.setColor(Color.parseColor("#84C66E"));
        } else if (StringUtils.equals(value, "1")) {
            mPaint.setColor(Color.parseColor("#FCD902"));
        } else if (StringUtils.equals(value, "2")) {
            mPaint.setColor(Color.parseColor("#F14F5E"));
        }
        invalidate();
    }
}
