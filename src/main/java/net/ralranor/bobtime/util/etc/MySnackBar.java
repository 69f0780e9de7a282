/*
 * A bottom message bar view that inflates its layout with a left icon and a message text, starts
 * invisible, and animates itself in and out. show() fades it in while sliding it up from one bar
 * height below, and when that animation ends it schedules hide(0) five seconds later on a static
 * single-thread worker shared by every instance; the worker posts the hide back to the UI thread.
 * clickMessage() and changeMessage() cancel that pending auto-hide and animate only the message
 * text, and nothing reschedules it, so after either call the bar stays until hide() or show() runs
 * again. hide() fades the bar out while sliding it down and then sets it GONE.
 */
package net.ralranor.bobtime.util.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.ralranor.bobtime.R;

public class MySnackBar extends RelativeLayout {

    Context mContext;
    private String mTitle;
    private TextView mTextMessage;
    private ImageView mImageLeft;
    /**
     * Handle of the pending auto-hide, set when show()'s slide-in ends; cancel(false) stops a hide
     * that has not started yet but does not interrupt one already running.
     */
    ScheduledFuture<?> mScheduledTask = null;
    /**
     * Static, so every bar shares this one thread, and scheduled auto-hides run one at a time in
     * schedule order.
     */
    private static final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();

    public MySnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // attachToRoot is true, so the layout's views become children of this RelativeLayout; the
        // findViewById calls below depend on that.
        LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_mysnackbar, this, true);
        mImageLeft = (ImageView) findViewById(R.id.image_mysnackbar_left);
        mTextMessage = (TextView) findViewById(R.id.text_mysnackbar_message);
        setVisibility(View.INVISIBLE);
    }

    public void setIcon(int drawableId){
        mImageLeft.setImageResource(drawableId);
    }

    /**
     * set text
     * @param title
     */
    public void setMessage(String title){
        mTextMessage.setText(title);
    }

    /**
     * click bounce
     */
    public void clickMessage(){
        // A click counts as interaction, so the pending auto-hide is dropped.
        if (mScheduledTask != null) {
            mScheduledTask.cancel(false);
            mScheduledTask = null;
        }
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.setFillAfter(true);
        // Nudges the text down by 20% of the text view's own height over 50 ms; for a 40 px tall
        // text that is 8 px. fillAfter holds it there until the return animation starts.
        TranslateAnimation trans = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0.2f );
        trans.setDuration(50);
        aniSet.addAnimation(trans);
        aniSet.setStartOffset(0);
        mTextMessage.startAnimation(aniSet);
        aniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet aniSet = new AnimationSet(false);
                aniSet.setFillAfter(true);
                // Returns the text from 20% down to its rest position, speeding up toward the end,
                // which completes the short bounce.
                TranslateAnimation trans = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.RELATIVE_TO_SELF, 0.2f, Animation.ABSOLUTE, 0);
                trans.setInterpolator(new AccelerateInterpolator());
                trans.setDuration(50);
                aniSet.addAnimation(trans);
                aniSet.setStartOffset(0);
                mTextMessage.startAnimation(aniSet);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * bounce
     * @param title
     */
    public void changeMessage(String title){
        // Changing the message also drops the pending auto-hide.
        if (mScheduledTask != null) {
            mScheduledTask.cancel(false);
            mScheduledTask = null;
        }
        // The new text is kept until the fade-out ends, because it is swapped in only then; a
        // second call before that overwrites mTitle, so the later text is the one shown.
        mTitle = title;
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.setFillAfter(true);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setFillAfter(true);
        alpha.setDuration(200);
        // Moves the text up by its full height (-1 of itself) while fading it out over 200 ms.
        TranslateAnimation trans = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -1);
        trans.setInterpolator(new AccelerateInterpolator());
        trans.setDuration(200);
        aniSet.addAnimation(alpha);
        aniSet.addAnimation(trans);
        aniSet.setStartOffset(0);
        mTextMessage.startAnimation(aniSet);
        aniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The old text is fully faded and moved up here, so the swap happens while nothing
                // is visible.
                mTextMessage.setText(mTitle);

                AnimationSet aniSet = new AnimationSet(false);
                aniSet.setFillAfter(true);
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setFillAfter(true);
                alpha.setDuration(200);
                // Brings the new text up from one full height below while fading it in; the
                // overshoot makes it pass its rest position slightly before settling.
                TranslateAnimation trans = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0);
                trans.setInterpolator(new OvershootInterpolator());
                trans.setDuration(200);
                aniSet.addAnimation(alpha);
                aniSet.addAnimation(trans);
                aniSet.setStartOffset(0);
                mTextMessage.startAnimation(aniSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the whole bar in and arms the five-second auto-hide once the slide-in has finished.
     */
    public void show(){
        // The bar starts INVISIBLE and hide() leaves it GONE, so it is made visible before it
        // slides in.
        setVisibility(View.VISIBLE);
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.setFillAfter(true);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(200);
        // Starts one full bar height below its place (RELATIVE_TO_SELF 1) and rises to its place
        // over 200 ms while fading in.
        TranslateAnimation trans = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0);
        trans.setInterpolator(new AccelerateInterpolator());
        trans.setDuration(200);
        aniSet.addAnimation(alpha);
        aniSet.addAnimation(trans);
        aniSet.setStartOffset(0);
        startAnimation(aniSet);
        aniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Runnable autoHideTask = new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the worker thread, so the hide is handed to the UI thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                hide(0);
                            }
                        });
                    }
                };
                // The countdown starts only after the 200 ms slide-in, so the bar hides about 5.2
                // seconds after show() is called.
                mScheduledTask = mWorker.schedule(autoHideTask, 5, TimeUnit.SECONDS);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Fades the bar out while sliding it down by its own height over 500 ms, after a start delay
     * of dealyMiliSecond; the auto-hide passes 0.
     */
    public void hide(int dealyMiliSecond){
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.setFillAfter(true);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(500);
        TranslateAnimation trans = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1);
        trans.setInterpolator(new AccelerateInterpolator());
        trans.setDuration(500);
        aniSet.addAnimation(alpha);
        aniSet.addAnimation(trans);
        // The delay is applied through the start offset, so for example hide(1000) keeps the bar
        // in place for one second before the 500 ms exit.
        aniSet.setStartOffset(dealyMiliSecond);
        startAnimation(aniSet);
        aniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE also frees the bar's layout space; show() sets VISIBLE again before its
                // next entrance.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

}
