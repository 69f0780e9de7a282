/*
 * Builds a clickable yellow bar in code, with the clean icon and the title "정리하기", that slides in
 * from and out of the bottom. The constructors store the context and RefriResource, build the icon
 * and title views, and then load the show and hide animations. Visibility follows show(), hide()
 * and their animation listeners. The view becomes VISIBLE when the show animation starts and GONE
 * only once the hide animation ends.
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

/**
 * 냉장고 아래쪽 버튼
 * 냉장고 정리하기
 */
public class RefriDoCleanButton extends RelativeLayout{

    private Animation mAnimShow;
    private Animation mAnimHide;

    private Context mContext;
    private RefriResource mResource;

    private ImageView mImageIconEdit;
    private TextView mTextBtnTitle;

    public RefriDoCleanButton(Context context) {
        super(context);
        mContext = context;
        // Assigned before initViews, which needs mDP_30, mDP_10 and mDrawableIconClean from it.
        mResource = RefriResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public RefriDoCleanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = RefriResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public RefriDoCleanButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = RefriResource.getInstance(context);
        initViews();
        initAnimation();
    }

    private void initViews() {
        setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_yellow_button));
        setClickable(true);
        // The icon is a 30dp square at the start, with a 10dp start margin.
        LayoutParams iconPlusParams = new LayoutParams(mResource.mDP_30, mResource.mDP_30);
        iconPlusParams.addRule(ALIGN_PARENT_START);
        iconPlusParams.addRule(CENTER_IN_PARENT);
        iconPlusParams.setMarginStart(mResource.mDP_10);

        mImageIconEdit = new ImageView(mContext);
        // The id must be generated before the title's END_OF rule below, which anchors the title
        // after this icon.
        mImageIconEdit.setId(View.generateViewId());
        mImageIconEdit.setImageDrawable(mResource.mDrawableIconClean);
        mImageIconEdit.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageIconEdit.setLayoutParams(iconPlusParams);

        // The title takes the width remaining after the icon, keeps a 10dp end margin, and centers
        // its text.
        LayoutParams buttonTitlePrams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonTitlePrams.addRule(CENTER_IN_PARENT);
        buttonTitlePrams.addRule(END_OF, mImageIconEdit.getId());
        buttonTitlePrams.setMarginEnd(mResource.mDP_10);

        mTextBtnTitle = new TextView(mContext);
        mTextBtnTitle.setText("정리하기");
        mTextBtnTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        // The size is in sp, so it follows the system font scale.
        mTextBtnTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextBtnTitle.setGravity(Gravity.CENTER);
        mTextBtnTitle.setLayoutParams(buttonTitlePrams);

        addView(mImageIconEdit);
        addView(mTextBtnTitle);
    }

    private void initAnimation() {
        // The two animations and their listeners are created once and reused by every show() and
        // hide() call.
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
                // Hiding is finished only here, which keeps the button drawn while it slides away.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Only a GONE view starts the show animation. Because the view begins VISIBLE, the first call
     * that has any effect comes after a completed hide.
     */
    public void show() {
        if (getVisibility() == View.GONE) {
            startAnimation(mAnimShow);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a VISIBLE view starts the hide animation. During the slide-out the view is still
     * VISIBLE, so a show() made then is ignored, and the view turns GONE at the end.
     */
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            startAnimation(mAnimHide);
        }
    }
}
