/*
 * A bordered box that embeds a link to a recipe, showing a link icon, a recipe thumbnail, the
 * recipe title and the user name under it. initViews gives every child a generated id first. It
 * then chains the children left to right with END_OF rules and puts the name BELOW the title, so
 * each anchor needs its id before the view that refers to it. The setters only load the thumbnail
 * from a parsed URI string or set the text, and they can be called in any order after
 * construction.
 */
package net.ralranor.bobtime.social;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import net.ralranor.bobtime.R;

public class BobStarEmbedBox extends RelativeLayout {
    private Context mContext;
    private BobStarResource mResource;

    private ImageView mImageLinkIcon;
    private SimpleDraweeView mImageRecipeThumbnail;
    private TextView mTextRecipeTitle;
    private TextView mTextUserName;

    public BobStarEmbedBox(Context context) {
        super(context);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
    }

    public BobStarEmbedBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
    }

    public BobStarEmbedBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = BobStarResource.getInstance(context);
        initViews();
    }

    public void setThumbnailImage(String imagePath) {
        mImageRecipeThumbnail.setImageURI(Uri.parse(imagePath));
    }

    public void setRecipeTitle(String title) {
        mTextRecipeTitle.setText(title);
    }

    public void setUserName(String userName) {
        mTextUserName.setText(userName);
    }

    private void initViews() {
        mImageLinkIcon = new ImageView(mContext);
        mImageLinkIcon.setId(generateViewId());
        mImageRecipeThumbnail = new SimpleDraweeView(mContext);
        mImageRecipeThumbnail.setId(generateViewId());
        mTextRecipeTitle = new TextView(mContext);
        mTextRecipeTitle.setId(generateViewId());
        mTextUserName = new TextView(mContext);
        mTextUserName.setId(generateViewId());

        // The box's own params target a LinearLayout parent: full width, a fixed 50dp height, 20dp
        // side margins and a 30dp gap above.
        LinearLayout.LayoutParams thisViewParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mResource.mDP_50);
        thisViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        thisViewParams.setMargins(mResource.mDP_20, mResource.mDP_30, mResource.mDP_20, 0);
        setLayoutParams(thisViewParams);
        setBackground(mResource.mDrawableEmbedBoxBackground);

        // Horizontal positions add up along the chain. The icon's 4dp margin plus its 20dp width
        // ends at 24dp, the thumbnail's 4dp margin and 40dp width end at 68dp, and the title's 4dp
        // margin makes it begin 72dp from the left edge.
        RelativeLayout.LayoutParams linkIconParams = new RelativeLayout.LayoutParams(mResource.mDP_20, mResource.mDP_20);
        linkIconParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        linkIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linkIconParams.setMargins(mResource.mDP_4, 0, 0, 0);
        mImageLinkIcon.setImageDrawable(mResource.mDrawableLinkIcon);
        mImageLinkIcon.setLayoutParams(linkIconParams);

        RelativeLayout.LayoutParams recipeThumbnailParams = new RelativeLayout.LayoutParams(mResource.mDP_40, mResource.mDP_40);
        // CENTER_IN_PARENT here only centers the thumbnail vertically, since END_OF already fixes
        // its horizontal place.
        recipeThumbnailParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        recipeThumbnailParams.addRule(RelativeLayout.END_OF, mImageLinkIcon.getId());
        recipeThumbnailParams.setMargins(mResource.mDP_4, 0, 0, 0);
        mImageRecipeThumbnail.setLayoutParams(recipeThumbnailParams);

        RelativeLayout.LayoutParams recipeTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        recipeTitleParams.addRule(RelativeLayout.END_OF, mImageRecipeThumbnail.getId());
        // The 8dp top margin and 2dp bottom margin set the title near the top of the 50dp box and
        // leave a small gap before the name below it.
        recipeTitleParams.setMargins(mResource.mDP_4, mResource.mDP_8, mResource.mDP_4, mResource.mDP_2);
        mTextRecipeTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        mTextRecipeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // A single line with an end ellipsis keeps a long title from wrapping inside the
        // fixed-height box; the text is cut with an ellipsis at the end instead.
        mTextRecipeTitle.setSingleLine(true);
        mTextRecipeTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTextRecipeTitle.setLayoutParams(recipeTitleParams);

        RelativeLayout.LayoutParams userNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The name lines up with the title's left edge, so it starts at the same 72dp offset.
        userNameParams.addRule(RelativeLayout.ALIGN_LEFT, mTextRecipeTitle.getId());
        userNameParams.addRule(RelativeLayout.BELOW, mTextRecipeTitle.getId());
        mTextUserName.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        mTextUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTextUserName.setLayoutParams(userNameParams);

        this.addView(mImageLinkIcon);
        this.addView(mImageRecipeThumbnail);
        this.addView(mTextRecipeTitle);
        this.addView(mTextUserName);
    }
}
