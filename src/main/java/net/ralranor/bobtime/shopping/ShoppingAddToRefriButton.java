/*
 * Builds a clickable yellow-background button whose centered text label is 16sp in the dark color,
 * and slides it in from the bottom or out through the bottom. Every constructor runs initViews and
 * then initAnimation. show acts only when the view is GONE and hide only when it is VISIBLE. Each
 * animation's listener sets visibility, so the view is VISIBLE as the slide-in starts and GONE
 * once the slide-out ends.
 */
package net.ralranor.bobtime.shopping;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ralranor.bobtime.R;

public class ShoppingAddToRefriButton extends RelativeLayout {

    private Context mContext;
    private ShoppingResource mResource;
    private Animation mAnimShow, mAnimHide;
    private TextView mTextBtnTitle;

    public ShoppingAddToRefriButton(Context context) {
        super(context);
        mContext = context;
        mResource = ShoppingResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public ShoppingAddToRefriButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = ShoppingResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public ShoppingAddToRefriButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = ShoppingResource.getInstance(context);
        initViews();
        initAnimation();
    }

    private void initViews() {

        this.setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_yellow_button));
        this.setClickable(true);

        // Wrap-content sizing plus CENTER_IN_PARENT keeps the label centered whatever the button's
        // own size.
        LayoutParams buttonIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonIconParams.addRule(CENTER_IN_PARENT);

        mTextBtnTitle = new TextView(mContext);
        mTextBtnTitle.setLayoutParams(buttonIconParams);
        // The label text is a fixed literal rather than a string resource, so it does not change
        // with the device locale.
        mTextBtnTitle.setText("냉장고에 담기");
        mTextBtnTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        // COMPLEX_UNIT_SP makes the 16 scale with the user's font-size setting, unlike the
        // dp-based sizes used elsewhere in this package.
        mTextBtnTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        this.addView(mTextBtnTitle);
    }

    private void initAnimation() {

        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        // Besides the explicit setVisibility in show, this listener sets VISIBLE again when the
        // slide-in actually begins.
        mAnimShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ShoppingAddToRefriButton.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        // GONE is applied only when the slide-out ends, so until then the view still reports
        // VISIBLE. Calling hide again restarts the slide-out, and calling show is ignored.
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ShoppingAddToRefriButton.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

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
