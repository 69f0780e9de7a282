/*
 * A yellow, clickable RelativeLayout holding a centered plus icon, which slides in from the bottom
 * when shown and slides out before disappearing. Its icon and sizes come from the shared
 * PlannerResource singleton. show() and hide() move between GONE and VISIBLE only through the
 * animations, with the hide listener setting GONE once the slide-out ends.
 */
package net.ralranor.bobtime.planner;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.ralranor.bobtime.R;

public class PlannerAddButton extends RelativeLayout {

    private Context mContext;
    private PlannerResource mResource;

    private ImageView mImageButtonIcon;

    /**
     * Each button keeps its own animations, so a hide listener acts only on its own button.
     */
    private Animation mAnimShow, mAnimHide;

    public PlannerAddButton(Context context) {
        super(context);
        mContext = context;
        mResource = PlannerResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public PlannerAddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = PlannerResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public PlannerAddButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mResource = PlannerResource.getInstance(context);
        initViews();
        initAnimation();
    }

    private void initViews() {
        setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_yellow_button));
        setClickable(true);

        // The icon is a 30dp square, converted to pixels once by PlannerResource and centered in
        // the button.
        LayoutParams imageParams = new LayoutParams(mResource.mDP_30, mResource.mDP_30);
        imageParams.addRule(CENTER_IN_PARENT);

        mImageButtonIcon = new ImageView(mContext);
        mImageButtonIcon.setImageDrawable(mResource.mDrawableIconPlus);
        mImageButtonIcon.setLayoutParams(imageParams);
        mImageButtonIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mImageButtonIcon);
    }

    private void initAnimation() {
        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only when the slide-out ends, and that is the state show() waits
                // for.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show() {
        // Only a GONE button slides in; calling show() on a visible button, including one still
        // sliding out, does nothing.
        if(getVisibility() == View.GONE) {
            startAnimation(mAnimShow);
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // Visibility stays VISIBLE during the slide-out, so another hide() in that time restarts
        // the same animation.
        if(getVisibility() == View.VISIBLE) {
            startAnimation(mAnimHide);
        }
    }
}
