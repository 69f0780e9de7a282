package net.ralranor.bobtime.recipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The recipe screen's ScrollView. While disabled (until the recipe has loaded) it ignores touches,
 * so the user cannot scroll it.
 */
public class RecipeScrollView extends ScrollView {

    public RecipeScrollView(Context context) {
        super(context);
    }

    public RecipeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
