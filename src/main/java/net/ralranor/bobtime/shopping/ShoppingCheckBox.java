/*
 * Shows a check-state icon, choosing between the shared checked and unchecked drawables from a
 * "Y"/"N" status string, and starts out unchecked.
 */
package net.ralranor.bobtime.shopping;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.apache.commons.lang3.StringUtils;

public class ShoppingCheckBox extends ImageView {

    private ShoppingResource mResource;

    public ShoppingCheckBox(Context context) {
        super(context);
        initView(context);
    }

    public ShoppingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShoppingCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        mResource = ShoppingResource.getInstance(context);

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setScaleType(ScaleType.FIT_XY);
        // Every checkbox uses the same Drawable objects from the shared resource holder rather
        // than loading its own.
        this.setImageDrawable(mResource.mDrawableCheckFalse);

    }

    public void setStatusOfChecked(String statusOfChecked) {
        // StringUtils.equals accepts null, so a null or any value other than "Y" or "N" leaves the
        // current image as it is.
        if (StringUtils.equals(statusOfChecked, "Y")) {
            this.setImageDrawable(mResource.mDrawableCheckTrue);
        } else if (StringUtils.equals(statusOfChecked, "N")) {
            this.setImageDrawable(mResource.mDrawableCheckFalse);
        }
    }

}
