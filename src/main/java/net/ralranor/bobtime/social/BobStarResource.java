/*
 * A process-wide cache of the drawables and pixel sizes that the bob star views share. getInstance
 * builds the single instance on its first call from that caller's context and returns the same
 * object afterwards, whatever context is passed later. The add, comment, comment-button, embed-box
 * and like views all read these public fields directly in their constructors. The same Drawable
 * objects are therefore handed to each view that uses them.
 */
package net.ralranor.bobtime.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;

public class BobStarResource {
    private static BobStarResource instance = null;

    /**
     * The like button swaps between the normal and pressed drawables of each pair when its state
     * toggles.
     */
    public Drawable mDrawableLikeIcon;
    public Drawable mDrawableLikeIconPressed;
    public Drawable mDrawableLikeBtnBackground;
    public Drawable mDrawableLikeBtnBackgroundPressed;
    public Drawable mDrawableEmbedBoxBackground;
    public Drawable mDrawableLinkIcon;
    public Drawable mDrawableGotoIcon;
    public Drawable mDrawableAddButtonBackground;
    public Drawable mDrawableAddButtonIcon;

    /**
     * Each size is named for the dp amount passed to MyUtil.dp2px and is computed once in the
     * constructor from the first caller's context.
     */
    public int mDP_80;
    public int mDP_50;
    public int mDP_40;
    public int mDP_30;
    public int mDP_24;
    public int mDP_20;
    public int mDP_10;
    public int mDP_8;
    public int mDP_6;
    public int mDP_4;
    public int mDP_2;

    private BobStarResource(Context context) {
        mDrawableLikeIcon = ContextCompat.getDrawable(context, R.drawable.icon_bobstar_like);
        mDrawableLikeIconPressed = ContextCompat.getDrawable(context, R.drawable.icon_bobstar_like_pressed);
        mDrawableLikeBtnBackground = ContextCompat.getDrawable(context, R.drawable.background_bobstar_item_like_button);
        mDrawableLikeBtnBackgroundPressed = ContextCompat.getDrawable(context, R.drawable.background_bobstar_item_like_button_clicked);
        mDrawableEmbedBoxBackground = ContextCompat.getDrawable(context, R.drawable.background_bobstar_embed_box);
        mDrawableLinkIcon = ContextCompat.getDrawable(context, R.drawable.icon_link);
        mDrawableGotoIcon = ContextCompat.getDrawable(context, R.drawable.icon_goto);
        mDrawableAddButtonBackground = ContextCompat.getDrawable(context, R.drawable.selector_yellow_button);
        mDrawableAddButtonIcon = ContextCompat.getDrawable(context, R.drawable.icon_plus);

        mDP_80 = MyUtil.dp2px(context, 80.0F);
        mDP_50 = MyUtil.dp2px(context, 50.0F);
        mDP_40 = MyUtil.dp2px(context, 40.0F);
        mDP_30 = MyUtil.dp2px(context, 30.0F);
        mDP_24 = MyUtil.dp2px(context, 24.0F);
        mDP_20 = MyUtil.dp2px(context, 20.0F);
        mDP_10 = MyUtil.dp2px(context, 10.0F);
        mDP_8 = MyUtil.dp2px(context, 8.0F);
        mDP_6 = MyUtil.dp2px(context, 6.0F);
        mDP_4 = MyUtil.dp2px(context, 4.0F);
        mDP_2 = MyUtil.dp2px(context, 2.0F);
    }

    /**
     * Because the method is synchronized, the null check and the creation happen as a single step,
     * so concurrent first calls cannot build two instances.
     */
    public static synchronized BobStarResource getInstance(Context context) {
        if (instance == null) {
            instance = new BobStarResource(context);
        }

        return instance;
    }
}
