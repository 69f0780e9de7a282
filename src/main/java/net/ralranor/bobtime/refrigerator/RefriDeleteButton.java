/*
 * Builds a clickable yellow bar in code, with a trash icon and the title "선택삭제", that slides in
 * from and out of the bottom. The constructors set the context and RefriResource first, then build
 * the child views, then load the animations. Visibility is driven by show(), hide() and the
 * animation listeners. It becomes VISIBLE as the show animation starts and GONE only after the
 * hide animation ends.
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
 * 냉장고 아래쪽 삭제버튼
 * 재료삭제
 */
public class RefriDeleteButton extends RelativeLayout{
    private Animation mAnimShow;
    private Animation mAnimHide;

    private Context mContext;
    private RefriResource mResource;

    private ImageView mImageIconTrash;
    private TextView mTextBtnTitle;

    public RefriDeleteButton(Context context) {
        super(context);
        mContext = context;
        // initViews reads mDP_30, mDP_10 and mDrawableIconTrash from this, so it has to be
        // assigned first.
        mResource = RefriResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public RefriDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = RefriResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public RefriDeleteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = RefriResource.getInstance(context);
        initViews();
        initAnimation();
    }

    private void initViews() {
        setBackground(ContextCompat.getDrawable(mContext, R.drawable.selector_yellow_button));
        setClickable(true);
        // The icon is a 30dp square at the start, with a 10dp start margin from the shared
        // resource.
        LayoutParams iconTrashParams = new LayoutParams(mResource.mDP_30, mResource.mDP_30);
        iconTrashParams.addRule(ALIGN_PARENT_START);
        iconTrashParams.addRule(CENTER_IN_PARENT);
        iconTrashParams.setMarginStart(mResource.mDP_10);

        mImageIconTrash = new ImageView(mContext);
        // The generated id is what the title's END_OF rule below refers to, so it must be set
        // before that rule is built.
        mImageIconTrash.setId(View.generateViewId());
        mImageIconTrash.setImageDrawable(mResource.mDrawableIconTrash);
        mImageIconTrash.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageIconTrash.setLayoutParams(iconTrashParams);

        // The title fills the space after the icon. Its end margin is 30dp here, wider than the
        // 10dp that the other bottom buttons use.
        LayoutParams buttonTitlePrams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonTitlePrams.addRule(CENTER_IN_PARENT);
        buttonTitlePrams.addRule(END_OF, mImageIconTrash.getId());
        buttonTitlePrams.setMarginEnd(mResource.mDP_30);

        mTextBtnTitle = new TextView(mContext);
        mTextBtnTitle.setText("선택삭제");
        mTextBtnTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        // The size is in sp, so it scales with the user's font setting.
        mTextBtnTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextBtnTitle.setGravity(Gravity.CENTER);
        mTextBtnTitle.setLayoutParams(buttonTitlePrams);

        addView(mImageIconTrash);
        addView(mTextBtnTitle);
    }

    private void initAnimation() {
        // Both animations are loaded once and reused on every show() and hide().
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
                // GONE is applied only here, so the button stays visible for the whole slide-out.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Runs only when the view is GONE. The view starts VISIBLE, so show() has no effect until a
     * hide animation has completed.
     */
    public void show() {
        if (getVisibility() == View.GONE) {
            startAnimation(mAnimShow);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when VISIBLE. While the hide animation is still running the view is VISIBLE, so a
     * show() call in that window is skipped and the view still ends GONE.
     */
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            startAnimation(mAnimHide);
        }
    }
}
