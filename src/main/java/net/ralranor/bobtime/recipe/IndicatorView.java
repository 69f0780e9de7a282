/*
 * Horizontal, centered row of small circles used as a position indicator, with one circle drawn
 * filled and the others as outlines. Circles are built by the inner Circle class, which reads this
 * view's RecipeResource and color. The public methods add, select and remove circles by child
 * index.
 */
package net.ralranor.bobtime.recipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorView extends LinearLayout {

    private Context mContext;
    private RecipeResource mResource;
    /**
     * ARGB hex string that Color.parseColor reads when each Circle is built.
     */
    private String mColor = "#FFFFFFFF";

    public IndicatorView(Context context) {
        super(context);
        mContext = context;
        mResource = RecipeResource.getInstance(mContext);
        initView();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = RecipeResource.getInstance(mContext);
        initView();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = RecipeResource.getInstance(mContext);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    private IndicatorView.Circle getIndicator() {
        return new IndicatorView.Circle(mContext);
    }

    /**
     * Affects only circles created after this call, because each Circle copies the color into its
     * paint once, in its own initView. Call it before initIndicator or addIndicator.
     */
    public void setColor(String color) {
        mColor = color;
    }

    /**
     * Appends count circles after any that are already present and fills only the first one
     * appended. A count of zero or less adds nothing.
     */
    public void initIndicator(int count) {
        for (int i = 0; i < count; i++) {
            IndicatorView.Circle indicator = getIndicator();
            addView(indicator);
            if (i == 0)
                indicator.setStateOfIndicator(true);
        }
    }

    /**
     * Every child is cast to Circle, so this layout must hold only circles. The child at position
     * is filled and all others are outlined. A position outside 0 to childCount-1 leaves every
     * circle outlined.
     */
    public void setCurrentIndicator(int position) {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            IndicatorView.Circle indicator = (IndicatorView.Circle) getChildAt(i);
            boolean state = false;
            if (i == position)
                state = true;
            indicator.setStateOfIndicator(state);
        }
    }

    public void addIndicator() {
        addView(getIndicator());
        setCurrentIndicator(getChildCount() - 1);
    }

    /**
     * After the removal, the circle that shifts into currentPosition becomes the selected one.
     */
    public void delIndicator(int currentPosition) {
        removeViewAt(currentPosition);
        setCurrentIndicator(currentPosition);
    }

    private class Circle extends View {

        private Paint mPaint;
        private float mX, mY;

        public Circle(Context context) {
            super(context);
            initView();
        }

        public Circle(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        public Circle(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(mX, mY, mX / 2, mPaint);
        }

        private void initView() {
            // Each circle is a square mDP_14 wide and tall, centered on its midpoint, with a
            // radius of half that distance. For example, mDP_14 = 28 gives a center of (14, 14)
            // and a radius of 7, drawn with a stroke of mDP_01.
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(mResource.mDP_14, mResource.mDP_14);
            setLayoutParams(viewParams);
            mX = (float) mResource.mDP_14 / 2;
            mY = (float) mResource.mDP_14 / 2;
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.parseColor(mColor));
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(mResource.mDP_01);
        }

        public void setStateOfIndicator(boolean value) {
            if (value)
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            else
                mPaint.setStyle(Paint.Style.STROKE);
            invalidate();
        }
    }
}
