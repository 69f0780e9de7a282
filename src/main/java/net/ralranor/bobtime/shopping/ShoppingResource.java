/*
 * Loads, once per process, the pixel dimensions and drawables that the shopping widgets share, and
 * hands out that single instance through getInstance. Fields are public and read directly by the
 * widgets.
 */
package net.ralranor.bobtime.shopping;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;

public class ShoppingResource {

    /**
     * Stays null until the first getInstance call and is then kept for the rest of the process.
     */
    private static ShoppingResource instance = null;

    public float POINTER_HALF_WIDTH;
    public float RECIPE_LIST_IMAGE_HALF_WIDTH;
    public float RECIPE_LIST_PADDING_START;
    public float RECIPE_LIST_PADDING_END;
    public Drawable mDrawableIconPlus;
    public Drawable mDrawableCheckFalse;
    public Drawable mDrawableCheckBeforeTrue;
    public Drawable mDrawableCheckTrue;
    public Drawable mDrawableCheckDisable;
    public Drawable mDrawableDeleteContent;
    public Drawable mDrawableDeleteRecipe;
    public Drawable mDrawableRecipePointer;
    public int mDP_10;
    public int mDP_14;
    public int mDP_30;

    private ShoppingResource(Context context) {
        // Half widths are divided by 2f so an odd pixel size keeps its fraction, e.g. 15px gives
        // 7.5 instead of 7.
        POINTER_HALF_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.shopping_part_list_pointer_width) / 2f;
        RECIPE_LIST_IMAGE_HALF_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.shopping_recipe_list_image_width) / 2f;
        RECIPE_LIST_PADDING_START = context.getResources().getDimensionPixelSize(R.dimen.shopping_recipe_list_padding_start);
        RECIPE_LIST_PADDING_END = context.getResources().getDimensionPixelSize(R.dimen.shopping_recipe_list_padding_end);
        mDrawableIconPlus = ContextCompat.getDrawable(context, R.drawable.icon_plus);
        mDrawableCheckFalse = ContextCompat.getDrawable(context, R.drawable.icon_check_default);
        mDrawableCheckBeforeTrue = ContextCompat.getDrawable(context, R.drawable.icon_check_before_true);
        mDrawableCheckTrue = ContextCompat.getDrawable(context, R.drawable.icon_check_true);
        mDrawableCheckDisable = ContextCompat.getDrawable(context, R.drawable.icon_check_disable);
        mDrawableDeleteContent = ContextCompat.getDrawable(context, R.drawable.icon_delete_gray);
        mDrawableDeleteRecipe = ContextCompat.getDrawable(context, R.drawable.icon_delete_red);
        mDrawableRecipePointer = ContextCompat.getDrawable(context, R.drawable.icon_shopping_recipe_pointer);

        // These are converted with the context from the first call, so the pixel sizes follow that
        // context's display density.
        mDP_10 = MyUtil.dp2px(context, 10);
        mDP_14 = MyUtil.dp2px(context, 14);
        mDP_30 = MyUtil.dp2px(context, 30);

    }

    public static ShoppingResource getInstance(Context context)
    {
        // Only the context given on the first call is used; later calls get the same object
        // whatever context they pass.
        if (instance == null) {
            instance = new ShoppingResource(context);
        }

        return instance;
    }

}
