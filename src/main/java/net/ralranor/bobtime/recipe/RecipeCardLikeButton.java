/*
 * Like button for recipe cards: a heart icon and a like count inside a clickable RelativeLayout,
 * styled as liked or not liked with shared RecipeResource drawables. initLikeCount and
 * initLikeState set the starting values. A click first previews the next state through
 * performClick. The caller then either confirms with setLikeOk, which flips the state and runs a
 * two-step slide animation that updates the count at its end, or rolls back with setLikeCancel.
 */
package net.ralranor.bobtime.recipe;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ralranor.bobtime.R;

import org.apache.commons.lang3.StringUtils;

public class RecipeCardLikeButton extends RelativeLayout {

    private ImageView mImageHeart; // 좋아요 하트 이미지. 클릭 여부에 따라 다른 이미지를 변경해야 함.
    private TextView mTextLikeCount; // 좋아요 수를 보여주는 텍스트. 클릭 여부에 따라 다른 스타일을 적용해야 함.
    /**
     * true means liked. Only initLikeState and setLikeOk change it.
     */
    private boolean mStatusOfClicked; // 클릭 여부에 따라 View를 구분하기 위한 상태 변수
    private int mLikeCount; // 좋아요 총 횟수를 저장하기 위한 변수
    private Context mContext;
    private RecipeResource mResource;
    private Animation mAnimCountUpFirst;
    private Animation mAnimCountUpLast;
    private Animation mAnimCoundDownFirst;
    private Animation mAnimCountDownLast;

    public RecipeCardLikeButton(Context context) {
        super(context);
        mContext = context;
        mResource = RecipeResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public RecipeCardLikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = RecipeResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public RecipeCardLikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = RecipeResource.getInstance(context);
        initViews();
        initAnimation();
    }

    public void initLikeCount(int likeCount) {
        mLikeCount = likeCount;
        mTextLikeCount.setText(String.valueOf(likeCount));
    }

    /**
     * Only "Y" and "N" change the flag. Any other value, null included, keeps it as it is, but the
     * full styling is still applied again.
     */
    public void initLikeState(String value) {
        if (StringUtils.equals(value, "Y"))
            mStatusOfClicked = true;
        else if (StringUtils.equals(value, "N"))
            mStatusOfClicked = false;
        setStatusOfClicked();
    }

    /**
     * Shows the icon and text color of the state a click would switch to, before the flag changes,
     * so the tap gives feedback at once. setLikeOk or setLikeCancel then settles the final look.
     */
    private void setLikeReady() {
        if (mStatusOfClicked) {
            mImageHeart.setImageDrawable(mResource.mDrawableIconCardLike);
            mTextLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.gray_card_like_text));
        }
        else {
            mImageHeart.setImageDrawable(mResource.mDrawableIconCardLikeClicked);
            mTextLikeCount.setTextColor(Color.WHITE);
        }
    }

    /**
     * The background picked is the one for the state after the toggle. For example, a not-liked
     * button gets the clicked background, then the flag becomes true and the count-up animation
     * starts.
     */
    public void setLikeOk() {
        if (mStatusOfClicked)
            setBackground(mResource.mDrawableBackgroundCardLike);
        else
            setBackground(mResource.mDrawableBackgroundCardLikeClicked);
        mStatusOfClicked = !mStatusOfClicked;
        startCountAnimaion();
    }

    /**
     * Applies the styling of the unchanged flag again, which undoes the preview made by
     * setLikeReady, including its text color.
     */
    public void setLikeCancel() {
        setStatusOfClicked();
    }

    private void setStatusOfClicked() {
        if (mStatusOfClicked) {
            setBackground(mResource.mDrawableBackgroundCardLikeClicked);
            mImageHeart.setImageDrawable(mResource.mDrawableIconCardLikeClicked);
            mTextLikeCount.setTextColor(Color.WHITE);
        }
        else {
            setBackground(mResource.mDrawableBackgroundCardLike);
            mImageHeart.setImageDrawable(mResource.mDrawableIconCardLike);
            mTextLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.gray_card_like_text));
        }
    }

    /**
     * Runs only at the end of the second animation, after the flag has already flipped. A count of
     * 5 becomes 6 after a like and 4 after an unlike.
     */
    private void setLikeCount() {
        if (mStatusOfClicked)
            mLikeCount++;
        else
            mLikeCount--;
        mTextLikeCount.setText(String.valueOf(mLikeCount));
    }

    private void startCountAnimaion() {
        if (mStatusOfClicked)
            mTextLikeCount.startAnimation(mAnimCountUpFirst);
        else
            mTextLikeCount.startAnimation(mAnimCoundDownFirst);
    }

    private void initViews() {
        // Lets the layout itself receive clicks, so that touches reach performClick and its
        // preview.
        setClickable(true);

        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(mResource.mDP_16, mResource.mDP_16);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageViewParams.setMargins(mResource.mDP_10, 0, 0, 0);
        mImageHeart = new ImageView(mContext);
        mImageHeart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageHeart.setLayoutParams(imageViewParams);
        // A generated id is needed so that the count text can be placed END_OF the heart.
        mImageHeart.setId(View.generateViewId());

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewParams.addRule(RelativeLayout.END_OF, mImageHeart.getId());
        textViewParams.setMargins(0, 0, mResource.mDP_10, 0);
        // No text color is set here; setStatusOfClicked supplies it once initLikeState runs.
        mTextLikeCount = new TextView(mContext);
        mTextLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTextLikeCount.setGravity(Gravity.CENTER);
        mTextLikeCount.setLayoutParams(textViewParams);

        addView(mImageHeart);
        addView(mTextLikeCount);
    }

    private void initAnimation() {
        mAnimCountUpFirst = AnimationUtils.loadAnimation(mContext, R.anim.like_btn_count_slide_out_of_top);
        mAnimCountUpFirst.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The button stays disabled for the whole two-step animation, so touches cannot
                // start another toggle before the count changes.
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the slide-out into the slide-in, so the count is updated only after both
                // halves finish.
                mTextLikeCount.startAnimation(mAnimCountUpLast);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimCountUpLast = AnimationUtils.loadAnimation(mContext, R.anim.like_btn_count_slide_in_from_bottom);
        mAnimCountUpLast.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The count changes and the button is enabled again only here, at the end of the
                // chain. The count-down chain below follows the same pattern.
                setLikeCount();
                setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimCoundDownFirst = AnimationUtils.loadAnimation(mContext, R.anim.like_btn_count_slide_out_of_bottom);
        mAnimCoundDownFirst.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTextLikeCount.startAnimation(mAnimCountDownLast);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimCountDownLast = AnimationUtils.loadAnimation(mContext, R.anim.like_btn_count_slide_in_from_top);
        mAnimCountDownLast.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setLikeCount();
                setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The preview runs before super.performClick, so click listeners see the preview already shown
     * while the flag is still unchanged.
     */
    @Override
    public boolean performClick() {
        setLikeReady();
        return super.performClick();
    }
}
