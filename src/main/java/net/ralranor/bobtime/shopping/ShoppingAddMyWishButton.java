/*
 * Builds a clickable yellow-background button holding a centered plus icon, and slides it in from
 * the bottom or out through the bottom. Every constructor runs initViews and then initAnimation.
 * show and hide key off the current visibility: show acts only from GONE and hide only from
 * VISIBLE, and the view becomes GONE only once the hide animation ends.
 */
package net.ralranor.bobtime.shopping;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.ralranor.bobtime.R;

public class ShoppingAddMyWishButton extends RelativeLayout {

    private Context mContext;
    private ShoppingResource mResource;
    private Animation mAnimShow, mAnimHide;
    private ImageView mImageButtonIcon;

    public ShoppingAddMyWishButton(Context context) {
        super(context);
        mContext = context;
        mResource = ShoppingResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public ShoppingAddMyWishButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = ShoppingResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public ShoppingAddMyWishButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = ShoppingResource.getInstance(context);
        initViews();
        initAnimation();
    }

    private void initViews() {

        this.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_yellow_button));
        this.setClickable(true);

        // The icon is a fixed 30dp square taken from the shared resource holder, and it stays
        // centered whatever the button's own size.
        LayoutParams buttonIconParams = new LayoutParams(mResource.mDP_30, mResource.mDP_30);
        buttonIconParams.addRule(CENTER_IN_PARENT);

        mImageButtonIcon = new ImageView(mContext);
        mImageButtonIcon.setImageDrawable(mResource.mDrawableIconPlus);
        mImageButtonIcon.setLayoutParams(buttonIconParams);
        mImageButtonIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        this.addView(mImageButtonIcon);
    }

    private void initAnimation() {

        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);

        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        // Visibility changes only after the slide-out finishes, so the animation stays drawn.
        // Until then getVisibility still reports VISIBLE, so a second hide call restarts the
        // slide-out and a show call is ignored.
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ShoppingAddMyWishButton.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Only a GONE button animates in. Calling show on a visible button does nothing, so repeated
     * calls do not restart the slide-in.
     */
    public void show() {
        if (this.getVisibility() == GONE) {
            this.startAnimation(mAnimShow);
            this.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        if (this.getVisibility() == VISIBLE) {
            this.startAnimation(mAnimHide);
        }
    }

}
