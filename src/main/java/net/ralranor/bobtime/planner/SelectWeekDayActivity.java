/*
 * Presents a panel over a blurred background listing the days of a plan, so the recipe passed in
 * as recipe_no can be added to one of them. onCreate sets up the blur and animations, registers on
 * EventBus and asks PlanManager to load the plan; the LoadBodyEvent handler then adds one DayView
 * per plan. Tapping a DayView asks PlanManager to add the recipe, and a successful AddRecipeEvent
 * shows a toast and closes the panel. Each way out, whether tapping outside, pressing back or a
 * successful add, plays the slide-out whose end listener calls finish().
 */
package net.ralranor.bobtime.planner;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.manager.PlanManager;

/**
 * 요일 선택 메뉴.
 */
public class SelectWeekDayActivity extends AppCompatActivity {

    private static final String BLUR_COLOR = "#D5D5D5";
    private static final int BLUR_ALPHA = 60;

    private EventBus mEventBus = EventBus.getDefault();
    private PlanManager mPlanManager;

    private Context mContext;
    private RelativeLayout mLayoutActivity, mLayoutContentContainer;
    private LinearLayout mLayoutWeekBar;

    private Animation mAnimShow, mAnimHide;

    private PlanManager.DayPlan mDayPlan;
    private String mRecipeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        setContentView(R.layout.activity_select_week_day);

        // Registered before loadBody so a subscriber exists when the load result is posted;
        // onDestroy unregisters it.
        mEventBus.register(this);

        mRecipeNo = getIntent().getStringExtra("recipe_no");

        BlurBehind.getInstance()
                .withAlpha(BLUR_ALPHA)
                .withFilterColor(Color.parseColor(BLUR_COLOR))
                .setBackground(this);

        mLayoutActivity = (RelativeLayout) findViewById(R.id.layout_select_weekday_activity);
        // Taps on the backdrop outside the panel start the slide-out; mLayoutContentContainer is
        // assigned later in onCreate, before any click can be delivered.
        mLayoutActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutContentContainer.startAnimation(mAnimHide);
            }
        });

        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closing waits for the slide-out to end, so the panel is seen leaving before
                // finish().
                mLayoutContentContainer.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mLayoutContentContainer = (RelativeLayout) findViewById(R.id.layout_select_weekday_container);
        mLayoutContentContainer.startAnimation(mAnimShow);
        mLayoutContentContainer.setVisibility(View.VISIBLE);
        // Setting a null listener still makes the container clickable, so taps on the panel are
        // consumed there and do not reach the backdrop's close handler.
        mLayoutContentContainer.setOnClickListener(null);

        mLayoutWeekBar = (LinearLayout) findViewById(R.id.layout_select_weekday_bar);

        mPlanManager = new PlanManager(mContext);
        mPlanManager.loadBody(null, null);
    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the window transition, leaving the slide animations as the only visible
        // motion.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it plays the same slide-out, whose listener finishes the
        // activity.
        mLayoutContentContainer.startAnimation(mAnimHide);
    }

    @Subscribe
    public void onEvent(PlanManager.LoadBodyEvent event) {
        // Only status 0 builds the day list; any other status leaves the bar empty.
        if (event.getStatus() == 0) {
            PlanManager.LoadBodyEvent.ReceiveBody recvData;
            recvData = event.getRecvData();

            Gson gson = new Gson();
            Log.d("day_plan", gson.toJson(recvData.day_plan));
            mDayPlan = recvData.day_plan;

            int idx = 0;
            // idx counts plans from 0, and DayView labels index 0 as the current day.
            for (PlanManager.Plan plan : mDayPlan.plans) {
                DayView day = new DayView(mContext, plan, idx++);
                mLayoutWeekBar.addView(day);
            }
        }
    }

    @Subscribe
    public void onEvent(PlanManager.AddRecipeEvent event) {
        if (event.getStatus() == 0) {
            /* Toast message */
            Toast msg = Toast.makeText(this, "식단에 등록되었습니다.", Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            msg.show();

            // Reuses the back path so a successful add slides the panel out and finishes.
            onBackPressed();
        }
    }

    public class DayView extends RelativeLayout {

        private TextView mTextWeekName, mTextWeekDate;
        private PlanManager.Plan mPlan;

        public DayView(Context context, PlanManager.Plan plan, int idx) {
            super(context);

            mPlan = plan;

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.item_select_week_day, this, true);

            mTextWeekName = (TextView) findViewById(R.id.text_select_weekday_item_name);
            mTextWeekName.setText(MyUtil.getWeekDay(plan.weeknum));
            mTextWeekDate = (TextView) findViewById(R.id.text_select_weekday_item_date);

            // Marks the day with a leading "*" when one of its cooks already has the same
            // recipe_no; a null cooks list means no mark.
            boolean is_exist_recipe = false;
            if (plan.cooks != null) {
                for (PlanManager.Cook cook : plan.cooks) {
                    if (mRecipeNo.equals(cook.recipe.recipe_no)) {
                        is_exist_recipe = true;
                        break;
                    }
                }
            }

            String is_exist_recipe_str = is_exist_recipe ? "*" : "";
            if (idx == 0) {
                mTextWeekDate.setText(is_exist_recipe_str + "오늘");
            } else {
                // Expects day in YYYYMMDD form: substring(4, 6) and substring(6) give the month
                // and day, shown as MM/DD.
                mTextWeekDate.setText(is_exist_recipe_str + plan.day.substring(4, 6) + "/" + plan.day.substring(6));
            }

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights the tapped day and requests the add; the result returns as an
                    // AddRecipeEvent, handled by onEvent above.
                    setBackgroundResource(R.drawable.background_planner_weekday_selected);

                    /* Add recipe */
                    mPlanManager.addRecipe(mRecipeNo, mPlan.day, 0);
                }
            });
        }
    }
}
