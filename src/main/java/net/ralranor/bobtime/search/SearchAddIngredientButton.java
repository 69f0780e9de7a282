/*
 * Builds a yellow, clickable add-ingredient bar in code, with a plus icon at the start and a
 * centered title beside it, and slides it in and out from the bottom. All three constructors first
 * take the shared SearchResource singleton and then call initViews before initAnimation, because
 * the icon size, margins and plus drawable come from that resource. Callers toggle the bar with
 * show and hide, and use setButtonTitle to change the title for where the bar is used. On hide,
 * visibility changes through the animation listeners rather than at once.
 */
package net.ralranor.bobtime.search;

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

public class SearchAddIngredientButton extends RelativeLayout {

    private Context mContext;
    /**
     * Shared singleton that holds the pixel sizes and drawables reused by the search views.
     */
    private SearchResource mResource;

    private TextView mTextBtnTitle;
    private ImageView mImageIconPlus;
    /**
     * These animations are loaded for each button, separate from the instances SearchResource
     * holds, so the listeners set below affect only this button.
     */
    private Animation mAnimShow;
    private Animation mAnimHide;

    public SearchAddIngredientButton(Context context) {
        super(context);
        mContext = context;
        mResource = SearchResource.getInstance(mContext);

        initViews();
        initAnimation();
    }

    public SearchAddIngredientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = SearchResource.getInstance(mContext);

        initViews();
        initAnimation();
    }

    public SearchAddIngredientButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = SearchResource.getInstance(mContext);

        initViews();
        initAnimation();
    }

    private void initViews() {
        setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_yellow_button));
        setClickable(true);

        // [ Button Icon Plus ]
        LayoutParams iconPlusParams = new LayoutParams(mResource.mDP_30, mResource.mDP_30);
        // Start alignment plus centering puts the icon at the start edge, offset by a start
        // margin, in a square sized from SearchResource.
        iconPlusParams.addRule(ALIGN_PARENT_START);
        iconPlusParams.addRule(CENTER_IN_PARENT);
        iconPlusParams.setMarginStart(mResource.mDP_10);

        mImageIconPlus = new ImageView(mContext);
        mImageIconPlus.setLayoutParams(iconPlusParams);
        // A generated id is needed so that the title's END_OF rule below can refer to the icon.
        mImageIconPlus.setId(View.generateViewId());
        mImageIconPlus.setImageDrawable(mResource.mDrawableIconPlus);
        mImageIconPlus.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // [ Button Title ]
        LayoutParams buttonTitlePrams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonTitlePrams.addRule(CENTER_IN_PARENT);
        // The title takes the width after the icon and centers its text there, leaving an end
        // margin so the text does not touch the edge.
        buttonTitlePrams.addRule(END_OF, mImageIconPlus.getId());
        buttonTitlePrams.setMarginEnd(mResource.mDP_10);

        mTextBtnTitle = new TextView(mContext);
        mTextBtnTitle.setLayoutParams(buttonTitlePrams);
        mTextBtnTitle.setText("재료 추가하기");
        mTextBtnTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        mTextBtnTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextBtnTitle.setGravity(Gravity.CENTER);

        addView(mImageIconPlus);
        addView(mTextBtnTitle);
    }

    private void initAnimation() {
        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Making the view visible as the slide-in begins lets the animation be seen even
                // when show was called on a GONE view.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is set GONE only once the slide-out finishes, so it stays VISIBLE and
                // drawn for the whole hide animation.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public void show() {
        // This acts only on a GONE view. A freshly built button is VISIBLE, so show does nothing
        // until a hide has finished or the caller has set the view GONE.
        if (getVisibility() == GONE) {
            startAnimation(mAnimShow);
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        if(getVisibility() == VISIBLE) {
            // hide does not change visibility itself; the listener sets GONE when the animation
            // ends.
            startAnimation(mAnimHide);
        }
    }

    public void setButtonTitle(int whereToUse) {
       // 1 selects the shopping-cart title and 2 the refrigerator title; any other value keeps the
       // current text, which starts as the plain add-ingredient title.
       if(whereToUse == 1) {
           mTextBtnTitle.setText("장바구니에 재료추가");
       } else if (whereToUse == 2) {
           mTextBtnTitle.setText("냉장고에 재료추가");
       }
    }
}
