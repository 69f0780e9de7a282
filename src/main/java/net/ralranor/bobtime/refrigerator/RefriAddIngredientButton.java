/*
 * Builds a clickable yellow bar in code, with a plus icon and the title "재료 추가하기", that slides in
 * from and out of the bottom. Each constructor stores the context and RefriResource before
 * initViews, because the views read sizes and the icon from it, and then loads the animations.
 * show() and hide() start those animations, and their listeners settle visibility. The view
 * becomes VISIBLE when the show animation starts, and it turns GONE only when the hide animation
 * ends.
 */
package net.ralranor.bobtime.refrigerator;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;

/**
 * 재료 추가 버튼
 */
public class RefriAddIngredientButton extends RelativeLayout {
    private Animation mAnimShow;
    private Animation mAnimHide;

    private Context mContext;
    private RefriResource mResource;

    private ImageView mImageIconPlus;
    private TextView mTextBtnTitle;

    public RefriAddIngredientButton(Context context) {
        super(context);
        mContext = context;
        // Must be set before initViews, which reads mDP_30 and mDrawableIconPlus from it.
        mResource = RefriResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public RefriAddIngredientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = RefriResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public RefriAddIngredientButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = RefriResource.getInstance(context);
        initViews();
        initAnimation();
    }

    private void initViews() {
        setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_yellow_button));
        setClickable(true);
        // The icon is a 30dp square placed at the start, with a 10dp start margin.
        LayoutParams iconPlusParams = new LayoutParams(mResource.mDP_30, mResource.mDP_30);
        iconPlusParams.addRule(ALIGN_PARENT_START);
        iconPlusParams.addRule(CENTER_IN_PARENT);
        iconPlusParams.setMarginStart(MyUtil.dp2px(mContext, 10));

        mImageIconPlus = new ImageView(mContext);
        mImageIconPlus.setLayoutParams(iconPlusParams);
        // The id has to exist before the title's END_OF rule reads it below; without it the title
        // would not be anchored after the icon.
        mImageIconPlus.setId(View.generateViewId());
        mImageIconPlus.setImageDrawable(mResource.mDrawableIconPlus);
        mImageIconPlus.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The title spans from the icon's end to the parent's end, keeps a 10dp end margin, and
        // centers its text in that space.
        LayoutParams buttonTitlePrams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonTitlePrams.addRule(CENTER_IN_PARENT);
        buttonTitlePrams.addRule(END_OF, mImageIconPlus.getId());
        buttonTitlePrams.setMarginEnd(MyUtil.dp2px(mContext, 10));

        mTextBtnTitle = new TextView(mContext);
        mTextBtnTitle.setLayoutParams(buttonTitlePrams);
        mTextBtnTitle.setText("재료 추가하기");
        mTextBtnTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        // Size is in sp, so it follows the user's font scale.
        mTextBtnTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextBtnTitle.setGravity(Gravity.CENTER);

        addView(mImageIconPlus);
        addView(mTextBtnTitle);
    }

    private void initAnimation() {
        // Listeners are attached once here, so every later show() and hide() reuses these two
        // Animation objects.
        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE here, rather than in hide(), keeps the bar drawn while it slides
                // out.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Acts only from GONE. A newly built view is VISIBLE, so show() does nothing until a hide has
     * finished. Visibility is set here right away as well as in the start callback.
     */
    public void show() {
        if (getVisibility() == View.GONE) {
            startAnimation(mAnimShow);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when VISIBLE. Because GONE comes only at the end of the animation, a show() during
     * the slide-out finds VISIBLE and is ignored, and a second hide() restarts the animation.
     */
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            startAnimation(mAnimHide);
        }
    }
}
