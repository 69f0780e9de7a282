/*
 * Builds a yellow tag chip in code: the tag's name followed by a small delete X icon, laid out
 * horizontally and centered vertically. The chip itself is clickable while the X icon is not, so a
 * tap anywhere on the chip goes to the chip's own click listener. Sizes, margin and padding come
 * from the SearchResource singleton, and getName returns the name the chip was built with.
 */
package net.ralranor.bobtime.search;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ralranor.bobtime.R;

public class Tag extends LinearLayout {

    private SearchResource mResource;

    private Context mContext;
    private String mTagName;

    private TextView mTextTagName;
    private ImageView mBtnDelete;

    public Tag(Context context, String tagName) {
        super(context);
        mContext = context;
        mResource = SearchResource.getInstance(context);
        mTagName = tagName;

        LayoutParams nameParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextTagName = new TextView(context);
        mTextTagName.setLayoutParams(nameParams);
        mTextTagName.setText(tagName);
        mTextTagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextTagName.setTextColor(ContextCompat.getColor(mContext, R.color.dark));

        // The X icon is 20 by 20 in SearchResource pixel sizes, and FIT_XY stretches the drawable
        // to fill that box.
        LayoutParams deleteImageParams = new LayoutParams(mResource.mDP_20, mResource.mDP_20);
        mBtnDelete = new ImageView(context);
        mBtnDelete.setLayoutParams(deleteImageParams);
        mBtnDelete.setPadding(0, 0, 0, 0);
        mBtnDelete.setBackgroundColor(Color.TRANSPARENT);
        mBtnDelete.setImageDrawable(mResource.mDrawableIconDeleteX);
        mBtnDelete.setScaleType(ImageView.ScaleType.FIT_XY);
        mBtnDelete.setClickable(false);

        // Each chip is 30 units tall with a 5-unit end margin that separates it from the next chip
        // in a row.
        LayoutParams tagParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, mResource.mDP_30);
        tagParams.setMarginEnd(mResource.mDP_05);

        setBackgroundResource(R.drawable.background_search_main_tag_yellow);
        setLayoutParams(tagParams);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setPadding(mResource.mDP_10, 0, mResource.mDP_10, 0);

        addView(mTextTagName);
        addView(mBtnDelete);
    }

    public String getName() {
        return mTagName;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    /**
     * This only hides the X icon; GONE means it also takes no space. The chip itself stays
     * clickable.
     */
    public void setNonClickable() { mBtnDelete.setVisibility(GONE); }
}
