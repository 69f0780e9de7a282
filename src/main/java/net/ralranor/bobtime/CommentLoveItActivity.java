/*
 * Bottom sheet over a blurred image of the previous screen that lets the user send one of two
 * "love it" types for a review. The review number comes from the Intent; each of the two option
 * rows shows a sending toast and asks CommentManager to send type "1" or "2". The reply arrives as
 * an EventBus event, and on success the sheet plays its slide-out animation, whose end finishes
 * the activity, the same path the back key takes.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.manager.CommentManager;

public class CommentLoveItActivity extends AppCompatActivity {

    private static final int BLUR_ALPHA = 60;
    private static final String BLUR_COLOR = "#D5D5D5";
    private final static String FROM = "CommentLoveItActivity | ";
    private Context mContext;
    public CommentManager mCommentManager;
    private EventBus mEventBus = EventBus.getDefault();

    private MyApplication mApp;
    private Tracker mTracker;

    private Animation mAnimShow;
    private Animation mAnimHide;

    private LinearLayout mLayoutContentContainer;
    private RelativeLayout mLayoutPlusType1;
    private RelativeLayout mLayoutPlusType2;

    private String mReviewNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();
        // A screen view hit is built and sent on each onCreate, so a recreated activity is counted
        // again.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("CommentLoveItActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_comment_love_it);
        mEventBus.register(this);

        Intent intent = getIntent();
        mReviewNo = intent.getStringExtra("review_no");
        mCommentManager = new CommentManager(mContext).setFrom(FROM);

        // 블러를 생성
        BlurBehind.getInstance()
                .withAlpha(BLUR_ALPHA)
                .withFilterColor(Color.parseColor(BLUR_COLOR))
                .setBackground(this);

        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        // The listener is set before mLayoutContentContainer is looked up; that works because the
        // field is read only when the hide animation ends, after onCreate has assigned it.
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutContentContainer.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mLayoutContentContainer = (LinearLayout) findViewById(R.id.layout_comment_loveit_container);
        mLayoutContentContainer.startAnimation(mAnimShow);
        mLayoutContentContainer.setVisibility(View.VISIBLE);
        // Passing a null listener still makes the container clickable in Android, so taps on the
        // sheet are consumed instead of reaching the layout behind it.
        mLayoutContentContainer.setOnClickListener(null);
        mLayoutPlusType2 = (RelativeLayout) findViewById(R.id.layout_comment_loveit_plus_2);
        mLayoutPlusType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast = Toast.makeText(CommentLoveItActivity.this, "전송중입니다. 잠시만 기다려주세요~", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mCommentManager.doRecipeCommentLoveIt(mReviewNo, "2");
            }
        });
        mLayoutPlusType1 = (RelativeLayout) findViewById(R.id.layout_comment_loveit_plus_1);
        mLayoutPlusType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast = Toast.makeText(CommentLoveItActivity.this, "전송중입니다. 잠시만 기다려주세요~", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                mCommentManager.doRecipeCommentLoveIt(mReviewNo, "1");
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly: it starts the slide-out, and finish runs from
        // onAnimationEnd once the sheet has left the screen.
        mLayoutContentContainer.startAnimation(mAnimHide);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the window transition so the sheet's own slide animations are the only motion
        // seen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so reply events stop reaching this activity as it is
        // torn down.
        mEventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(final CommentManager.DoRecipeCommentLoveItEvent event) {
        // Only a zero status is acted on; any other status leaves the sheet open with no message,
        // and the user can tap an option again.
        if(event.getStatus() == 0) {
            Toast toast = Toast.makeText(this, "작성자의 셰프내공이 UP 되었습니다. 감사합니다", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            onBackPressed();
        }
    }

}
