/*
 * A toggleable like button with a heart icon at the start and a like count after it. Each
 * constructor builds the children and then calls setStatusOfClicked(false) to apply the unpressed
 * background, icon and text color. That order is required because the method changes the children
 * that initViews creates. A click flips the stored state through performClick, while setLikeCount
 * only changes the number shown, so the count is kept apart from the pressed state.
 */
package net.ralranor.bobtime.social;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ralranor.bobtime.R;

public class BobStartLikeButton extends RelativeLayout {
    private Context mContext;
    private BobStarResource mResource;

    private ImageView mImageHeart;
    private TextView mTextLikeCount;
    private boolean mStatusOfClicked;

    public BobStartLikeButton(Context context) {
        super(context);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
        setStatusOfClicked(false);
    }

    public BobStartLikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
        setStatusOfClicked(false);
    }

    public BobStartLikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
        setStatusOfClicked(false);
    }

    public void setLikeCount(int count) {
        mTextLikeCount.setText(String.valueOf(count));
    }

    /**
     * The pressed state swaps in the pressed background and heart with white text; otherwise the
     * normal drawables and the dark color are used. Setting the same value twice reapplies the
     * same look.
     */
    public void setStatusOfClicked(boolean value) {
        mStatusOfClicked = value;

        if (value) {
            setBackground(mResource.mDrawableLikeBtnBackgroundPressed);
            mImageHeart.setImageDrawable(mResource.mDrawableLikeIconPressed);
            mTextLikeCount.setTextColor(Color.WHITE);
        } else {
            setBackground(mResource.mDrawableLikeBtnBackground);
            mImageHeart.setImageDrawable(mResource.mDrawableLikeIcon);
            mTextLikeCount.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        }
    }

    @Override
    public boolean performClick() {
        // The state flips before the superclass runs click listeners, so the new look is already
        // applied when they run, and successive clicks alternate between pressed and unpressed.
        setStatusOfClicked(!mStatusOfClicked);
        return super.performClick();
    }

    private void initViews() {
        // The button is a fixed 80 by 30dp, centered horizontally in a LinearLayout parent with
        // 20dp above it.
        LinearLayout.LayoutParams thisViewParams = new LinearLayout.LayoutParams(mResource.mDP_80, mResource.mDP_30);
        thisViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        thisViewParams.setMargins(0, mResource.mDP_20, 0, 0);
        setLayoutParams(thisViewParams);

        LayoutParams imageViewParams = new LayoutParams(mResource.mDP_20, mResource.mDP_20);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageViewParams.setMargins(mResource.mDP_8, 0, 0, 0);

        mImageHeart = new ImageView(mContext);
        mImageHeart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageHeart.setLayoutParams(imageViewParams);
        mImageHeart.setId(View.generateViewId());

        LayoutParams textViewParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The heart's 8dp start margin plus its 20dp width puts the icon's end at 28dp. The
        // count's own 8dp margin then makes the text begin at 36dp, centered vertically.
        textViewParams.addRule(RelativeLayout.END_OF, mImageHeart.getId());
        textViewParams.setMargins(mResource.mDP_8, 0, mResource.mDP_8, 0);

        mTextLikeCount = new TextView(mContext);
        mTextLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextLikeCount.setGravity(Gravity.CENTER);
        mTextLikeCount.setLayoutParams(textViewParams);

        addView(mImageHeart);
        addView(mTextLikeCount);
    }
}
