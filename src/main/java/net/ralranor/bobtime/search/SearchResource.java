/*
 * Lazily builds one process-wide holder of drawables, animations and pixel sizes, which the search
 * views read directly through public fields. getInstance creates it from the first Context it
 * receives and returns that same object on every later call, whatever Context is passed. Views
 * therefore share the same Drawable and Animation objects, so state set on one of them, such as an
 * animation listener, is seen by every user of it.
 */
package net.ralranor.bobtime.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;

@SuppressWarnings("UnusedAssignment")
public class SearchResource {

    private static SearchResource instance = null;

    private SearchResource(Context context) {
        mDrawableIconPlus = ContextCompat.getDrawable(context, R.drawable.icon_plus);
        mDrawableSelect = ContextCompat.getDrawable(context, R.drawable.icon_select);
        mDrawableIconCart = ContextCompat.getDrawable(context, R.drawable.icon_cart);
        mDrawableIconRefrigerator = ContextCompat.getDrawable(context, R.drawable.icon_refigerator);
        mDrawableIconDeleteX = ContextCompat.getDrawable(context, R.drawable.icon_delete_x);

        mAnimationShow = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        mAnimationHide = AnimationUtils.loadAnimation(context, R.anim.slide_out_of_bottom);
        mAnimationClick = AnimationUtils.loadAnimation(context, R.anim.search_ingredient_click);

        mDP_05 = MyUtil.dp2px(context, 5);
        mDP_06 = MyUtil.dp2px(context, 6);
        mDP_10 = MyUtil.dp2px(context, 10);
        mDP_20 = MyUtil.dp2px(context, 20);
        mDP_30 = MyUtil.dp2px(context, 30);
        mDP_40 = MyUtil.dp2px(context, 40);
    }

    /**
     * synchronized stops two threads that call first at the same moment from creating two
     * instances; once the instance exists, the context argument is ignored.
     */
    public static synchronized SearchResource getInstance(Context context) {
        if(instance == null) {
            instance = new SearchResource(context);
        }
        return instance;
    }

    public Drawable mDrawableIconPlus;
    public Drawable mDrawableSelect;
    public Drawable mDrawableIconCart;
    public Drawable mDrawableIconRefrigerator;
    public Drawable mDrawableIconDeleteX;

    public Animation mAnimationShow;
    public Animation mAnimationHide;
    public Animation mAnimationClick;

    public int mDP_05;
    public int mDP_06;
    public int mDP_10;
    public int mDP_20;
    public int mDP_30;
    public int mDP_40;

    /**
     * Each call replaces the listener on the one shared click animation, so only the view from the
     * latest call is set INVISIBLE when it ends. The animation is returned unstarted for the
     * caller to run.
     */
    public Animation getClickAnimation(final View view) {
        mAnimationClick.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return mAnimationClick;
    }
}
