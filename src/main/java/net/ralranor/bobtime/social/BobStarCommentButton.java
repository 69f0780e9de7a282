/*
 * A full-width, 50dp-tall button row that shows a gray title and a forward icon at the end.
 * initViews builds both children and ties the title to the icon's generated id, so the icon needs
 * its id before the title's params are made. The title starts empty. setStatusButton and
 * setCommentCount both overwrite it, so whichever is called last decides the text.
 */
package net.ralranor.bobtime.social;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ralranor.bobtime.R;

public class BobStarCommentButton extends RelativeLayout {
    private Context mContext;
    private BobStarResource mResource;

    private TextView mTextButtonTitle;
    private ImageView mImageGotoIcon;

    public BobStarCommentButton(Context context) {
        super(context);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
    }

    public BobStarCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
    }

    public BobStarCommentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
    }

    /**
     * isAddComment가 true이면 버튼 제목을 "댓글 달기"로 바꿉니다. false이면 아무것도 하지 않습니다.
     *
     * @param isAddComment 댓글 달기 버튼 여부
     */
    public void setStatusButton(boolean isAddComment) {
        if (isAddComment) {
            mTextButtonTitle.setText("댓글 달기");
        }
    }

    /**
     * 버튼 제목을 "전체 댓글 보기 {count}"로 바꿉니다.
     *
     * @param count 댓글 수
     */
    public void setCommentCount(int count) {
        // A count of 12 yields 전체 댓글 보기 12, and a count of 0 is shown as it is.
        mTextButtonTitle.setText("전체 댓글 보기 " + String.valueOf(count));
    }

    private void initViews() {
        mTextButtonTitle = new TextView(mContext);
        mTextButtonTitle.setId(generateViewId());
        mImageGotoIcon = new ImageView(mContext);
        mImageGotoIcon.setId(generateViewId());

        // The row's own params assume a LinearLayout parent: full width, a fixed 50dp height and a
        // 10dp gap above.
        LinearLayout.LayoutParams thisViewParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mResource.mDP_50);
        thisViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        thisViewParams.setMargins(0, mResource.mDP_10, 0, 0);
        setLayoutParams(thisViewParams);

        RelativeLayout.LayoutParams buttonTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 6dp right margin keeps a gap between the title and the icon that START_OF places it
        // before.
        buttonTitleParams.setMargins(0, 0, mResource.mDP_6, 0);
        buttonTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonTitleParams.addRule(RelativeLayout.START_OF, mImageGotoIcon.getId());
        mTextButtonTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextButtonTitle.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        mTextButtonTitle.setGravity(Gravity.CENTER);
        mTextButtonTitle.setLayoutParams(buttonTitleParams);

        RelativeLayout.LayoutParams gotoIconParams = new RelativeLayout.LayoutParams(mResource.mDP_20, mResource.mDP_20);
        // The icon is a 20dp square pinned to the end edge with a 20dp end margin and centered
        // vertically in the 50dp height.
        gotoIconParams.setMarginEnd(mResource.mDP_20);
        gotoIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gotoIconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        mImageGotoIcon.setImageDrawable(mResource.mDrawableGotoIcon);
        mImageGotoIcon.setLayoutParams(gotoIconParams);

        this.addView(mTextButtonTitle);
        this.addView(mImageGotoIcon);
    }
}
