/*
 * A single comment row with a small circular user photo at the start, the user name beside it and
 * the comment text after the name. initViews creates the three children and gives them generated
 * ids, then places them with RelativeLayout rules that refer to those ids. The ids must therefore
 * be set before any params are built. The three setters only push new values into the existing
 * children and can be called in any order after construction.
 */
package net.ralranor.bobtime.social;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import net.ralranor.bobtime.R;

public class BobStarComment extends RelativeLayout {
    private Context mContext;
    private BobStarResource mResource;

    private SimpleDraweeView mImageUserPhoto;
    private TextView mTextUserName;
    private TextView mTextComment;

    public BobStarComment(Context context) {
        super(context);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
    }

    public BobStarComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
    }

    public BobStarComment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
    }

    public void setUserPhoto(String photoPath) {
        mImageUserPhoto.setImageURI(Uri.parse(photoPath));
    }

    public void setUserName(String userName) {
        mTextUserName.setText(userName);
    }

    public void setComment(String comment) {
        mTextComment.setText(comment);
    }

    private void initViews() {
        mTextUserName = new TextView(mContext);
        // Generated ids give the RelativeLayout rules below something to point at; without them,
        // END_OF and the align rules could not find their anchors.
        mTextUserName.setId(generateViewId());
        mTextComment = new TextView(mContext);
        mTextComment.setId(generateViewId());
        mImageUserPhoto = new SimpleDraweeView(mContext);
        mImageUserPhoto.setId(generateViewId());

        // These LinearLayout params size the row itself: full width, content height, 20dp margins
        // on the top and both sides, and none at the bottom. They are used when the row is added
        // to a LinearLayout, and a layout inflater would replace them with params from XML.
        LinearLayout.LayoutParams thisViewParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        thisViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        thisViewParams.setMargins(mResource.mDP_20, mResource.mDP_20, mResource.mDP_20, 0);
        setLayoutParams(thisViewParams);

        RelativeLayout.LayoutParams userNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        userNameParams.addRule(RelativeLayout.END_OF, mImageUserPhoto.getId());
        // Aligning the name's top and bottom to the photo makes it exactly as tall as the 24dp
        // photo, and CENTER gravity then puts the text in the photo's vertical middle.
        userNameParams.addRule(RelativeLayout.ALIGN_TOP, mImageUserPhoto.getId());
        userNameParams.addRule(RelativeLayout.ALIGN_BOTTOM, mImageUserPhoto.getId());
        userNameParams.setMarginStart(mResource.mDP_6);
        mTextUserName.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        mTextUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextUserName.setGravity(Gravity.CENTER);
        mTextUserName.setLayoutParams(userNameParams);

        RelativeLayout.LayoutParams userCommentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        userCommentParams.addRule(RelativeLayout.END_OF, mTextUserName.getId());
        // The comment starts 10dp after the name and shares its text baseline, and with
        // MATCH_PARENT width it takes the rest of the row.
        userCommentParams.addRule(RelativeLayout.ALIGN_BASELINE, mTextUserName.getId());
        userCommentParams.setMarginStart(mResource.mDP_10);
        mTextComment.setTextColor(Color.BLACK);
        mTextComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextComment.setLayoutParams(userCommentParams);

        RelativeLayout.LayoutParams userPhotoParams = new RelativeLayout.LayoutParams(mResource.mDP_24, mResource.mDP_24);
        userPhotoParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        GenericDraweeHierarchy hierarchy = mImageUserPhoto.getHierarchy();
        // Round-as-circle rounding on the drawee hierarchy clips whatever photo is loaded to a
        // circle inside its 24dp square.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        hierarchy.setRoundingParams(roundingParams);
        mImageUserPhoto.setLayoutParams(userPhotoParams);

        this.addView(mImageUserPhoto);
        this.addView(mTextUserName);
        this.addView(mTextComment);
    }
}
