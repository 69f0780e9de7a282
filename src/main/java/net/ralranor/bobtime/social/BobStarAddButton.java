/*
 * A round add button that shows a centered plus icon on a shared background and slides in or out
 * from the bottom. Each constructor builds the icon child and then loads both animations, whose
 * listeners carry the visibility changes. show starts the slide-in and makes the view visible.
 * hide leaves the view visible during the slide-out and sets GONE only when that animation ends.
 * Both methods check the current visibility first, so what a call does depends on that state.
 */
package net.ralranor.bobtime.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.ralranor.bobtime.R;

public class BobStarAddButton extends RelativeLayout {
    private Context mContext;
    private BobStarResource mResource;
    private Animation mAnimShow;
    private Animation mAnimHide;

    private ImageView mImageButtonIcon;

    public BobStarAddButton(Context context) {
        super(context);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public BobStarAddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public BobStarAddButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
        initAnimation();
    }

    private void initViews() {
        setBackground(mResource.mDrawableAddButtonBackground);
        setClickable(true);

        // The icon is a fixed 30dp square centered in the button, and CENTER_INSIDE keeps the
        // drawable within that square without enlarging it.
        RelativeLayout.LayoutParams buttonIconParams = new RelativeLayout.LayoutParams(mResource.mDP_30, mResource.mDP_30);
        buttonIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImageButtonIcon = new ImageView(mContext);
        mImageButtonIcon.setImageDrawable(mResource.mDrawableAddButtonIcon);
        mImageButtonIcon.setLayoutParams(buttonIconParams);
        mImageButtonIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        addView(mImageButtonIcon);
    }

    private void initAnimation() {
        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        // GONE is applied at the end of the slide-out rather than at its start, so the slide-out
        // can be seen.
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public void show() {
        // Only a GONE view is shown, and an INVISIBLE one is left alone by both show and hide.
        // Visibility is also set right after starting the animation because a GONE view is not
        // drawn, so the slide-in and its start callback would not run otherwise.
        if (getVisibility() == GONE) {
            this.startAnimation(mAnimShow);
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        // The view stays VISIBLE until the slide-out ends. A show call during that time does
        // nothing and the view still ends up GONE, while a second hide restarts the slide-out.
        if (getVisibility() == VISIBLE) {
            this.startAnimation(mAnimHide);
        }
    }
}
