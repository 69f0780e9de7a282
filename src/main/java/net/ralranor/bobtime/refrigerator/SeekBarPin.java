/*
 * Shows a small pin graphic carrying a number, which is the signed change between two progress
 * values. The one-argument constructor builds a 25x32dp image with a centered TextView on top,
 * starts the pin hidden, and presets RelativeLayout params for its parent. setNum then rewrites
 * the text from an old and a new value.
 */
package net.ralranor.bobtime.refrigerator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;

public class SeekBarPin extends FrameLayout {
    private Context mContext;
    private TextView mTextNum;
    private ImageView mImageBackgound;

    /**
     * Only this constructor creates mImageBackgound and mTextNum. The view starts GONE, so it
     * stays hidden until a caller changes its visibility.
     */
    public SeekBarPin(Context context) {
        super(context);
        mContext = context;

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                MyUtil.dp2px(context, 25),
                MyUtil.dp2px(context, 32));
        imageParams.gravity = Gravity.CENTER;

        mImageBackgound = new ImageView(context);
        mImageBackgound.setBackgroundResource(R.drawable.temp_seekbar_pin);
        mImageBackgound.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageBackgound.setLayoutParams(imageParams);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        // This margin is in raw pixels, not dp; it lifts the number slightly above the image's
        // center.
        textParams.bottomMargin = 10;

        mTextNum = new TextView(context);
        mTextNum.setLayoutParams(textParams);
        // The single-argument setTextSize takes its value in sp.
        mTextNum.setTextSize(11);
        mTextNum.setTextColor(Color.parseColor("#353535"));
        // Placeholder text that stays until the first setNum call.
        mTextNum.setText("100");

        // These are RelativeLayout params, so the 5dp bottom margin takes effect when the pin is
        // added to a RelativeLayout.
        RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        thisParams.setMargins(0, 0, 0, MyUtil.dp2px(context, 5));

        setLayoutParams(thisParams);
        setVisibility(View.GONE);

        addView(mImageBackgound);
        addView(mTextNum);
    }

    public SeekBarPin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarPin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the difference between progress value before and after set to.
     *
     * @param offset : progress value before modification.
     * @param progress : progress value after modification.
     */
    public void setNum(int offset, int progress) {
        // For example, offset 40 and progress 55 give "+15"; offset 55 and progress 40 give "-15",
        // with the minus sign coming from String.valueOf; equal values give "0".
        int diffrence = progress - offset;
        if (diffrence > 0) {
            mTextNum.setText("+" + String.valueOf(diffrence));
        } else if (diffrence < 0) {
            mTextNum.setText(String.valueOf(diffrence));
        } else {
            mTextNum.setText("0");
        }
    }
}
