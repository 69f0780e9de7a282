/*
 * Shows a non-cancelable, title-less dialog with a title text and four icons that fade in one
 * after another and then fade out in the same order, over and over. The constructor builds the
 * window, loads eight animations, chains them through their end listeners, starts the first
 * fade-in and shows the dialog, so creating an instance is enough to display it. Each listener
 * starts the next step on the next icon, and the last fade-out restarts the first fade-in, forming
 * one cycle of eight steps. Because the user cannot cancel the dialog, whoever creates it must
 * dismiss it.
 */
package net.ralranor.bobtime.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralranor.bobtime.R;

/**
 * Progress dialog that fades four icons in and out one after another.
 */
public class BTProgressBar extends Dialog {

    private Context mContext;
    private ImageView mImageBiF, mImageBiV, mImageBiM, mImageBiG;
    private TextView mTextTitle;
    /**
     * Each dialog loads its own animation fields and attaches listeners that drive its own icons.
     */
    private Animation mAnimAlphaMax0, mAnimAlphaMax1, mAnimAlphaMax2, mAnimAlphaMax3;
    private Animation mAnimAlphaZero0, mAnimAlphaZero1, mAnimAlphaZero2, mAnimAlphaZero3;

    /**
     * Builds and immediately shows the dialog; initDialog must run first because startAnimation
     * needs mImageBiF, which it looks up, and the listener chain must exist before the first
     * animation ends.
     */
    public BTProgressBar(Context context, String strTitle) {
        super(context);
        mContext = context;
        initDialog(strTitle);
        createAnimation();
        // Sets VISIBLE so the first icon stays shown after its fade-in; the matching fade-out step
        // later sets it back to INVISIBLE.
        mImageBiF.startAnimation(mAnimAlphaMax0);
        mImageBiF.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Same sequence as the other constructor, with a theme passed on to Dialog.
     */
    public BTProgressBar(Context context, int theme, String strTitle) {
        super(context, theme);
        mContext = context;
        initDialog(strTitle);
        createAnimation();
        mImageBiF.startAnimation(mAnimAlphaMax0);
        mImageBiF.setVisibility(View.VISIBLE);
        show();
    }

    private void initDialog(String strTitle) {
        // The no-title feature is requested before setContentView, since Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progressbar_bi);
        // Back presses do not dismiss the dialog.
        setCancelable(false);

        Window window = getWindow();
        // Dims the screen behind the dialog by 0.6, while the transparent background lets only the
        // layout's own drawing show instead of the default dialog frame.
        window.setDimAmount(0.6f);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        mImageBiF = (ImageView) findViewById(R.id.image_bt_progress_icon_1);
        mImageBiV = (ImageView) findViewById(R.id.image_bt_progress_icon_2);
        mImageBiM = (ImageView) findViewById(R.id.image_bt_progress_icon_3);
        mImageBiG = (ImageView) findViewById(R.id.image_bt_progress_icon_4);
        mTextTitle = (TextView) findViewById(R.id.text_bt_progress_title);
        mTextTitle.setText(strTitle);
    }

    private void createAnimation() {
        // Each step gets its own instance because an Animation holds one listener, and that
        // listener decides which icon animates next; a single shared alpha_max instance could not
        // tell step one from step four.
        mAnimAlphaMax0 = AnimationUtils.loadAnimation(mContext, R.anim.alpha_max); // 1
        mAnimAlphaMax1 = AnimationUtils.loadAnimation(mContext, R.anim.alpha_max); // 2
        mAnimAlphaMax2 = AnimationUtils.loadAnimation(mContext, R.anim.alpha_max); // 3
        mAnimAlphaMax3 = AnimationUtils.loadAnimation(mContext, R.anim.alpha_max); // 4

        mAnimAlphaZero0 = AnimationUtils.loadAnimation(mContext, R.anim.alpha_zero); // 1
        mAnimAlphaZero1 = AnimationUtils.loadAnimation(mContext, R.anim.alpha_zero); // 2
        mAnimAlphaZero2 = AnimationUtils.loadAnimation(mContext, R.anim.alpha_zero); // 3
        mAnimAlphaZero3 = AnimationUtils.loadAnimation(mContext, R.anim.alpha_zero); // 4

        // Fade-in chain: the end of each fade-in starts the next icon's fade-in, in the order
        // mImageBiF, mImageBiV, mImageBiM, mImageBiG.
        mAnimAlphaMax0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageBiV.startAnimation(mAnimAlphaMax1);
                mImageBiV.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimAlphaMax1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageBiM.startAnimation(mAnimAlphaMax2);
                mImageBiM.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimAlphaMax2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageBiG.startAnimation(mAnimAlphaMax3);
                mImageBiG.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimAlphaMax3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the fourth icon has faded in, the fade-out phase begins with the first
                // icon; mImageBiG stays visible until its own fade-out.
                mImageBiF.startAnimation(mAnimAlphaZero0);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimAlphaZero0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the icon only after its fade-out ends, then fades the next one out, so
                // icons disappear in the order they appeared.
                mImageBiF.setVisibility(View.INVISIBLE);
                mImageBiV.startAnimation(mAnimAlphaZero1);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimAlphaZero1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageBiV.setVisibility(View.INVISIBLE);
                mImageBiM.startAnimation(mAnimAlphaZero2);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimAlphaZero2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageBiM.setVisibility(View.INVISIBLE);
                mImageBiG.startAnimation(mAnimAlphaZero3);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimAlphaZero3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageBiG.setVisibility(View.INVISIBLE);
                // The last fade-out closes the loop: the first icon fades in again, giving F in, V
                // in, M in, G in, F out, V out, M out, G out, repeated.
                mImageBiF.startAnimation(mAnimAlphaMax0);
                mImageBiF.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
