/*
 * Shows weekly plans as swipeable pages with a tab strip, one page per plan. On creation it
 * registers with EventBus and asks WeekManager to load the plan data. The answer arrives later as
 * a LoadBodyEvent, and only then are the adapter and tabs built. The handler stores the plans in
 * mPlanList, and the inner adapter reads that field to make each WeekPlanFragment and each tab
 * title.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import net.ralranor.bobtime.util.manager.WeekManager;

public class WeekPlanActivity extends AppCompatActivity {
    /**
     * Must match event.getFrom() exactly, trailing " | " included, or onEvent ignores the load
     * result.
     */
    private static final String FROM = "WeekPlanActivity | ";
    private Context mContext;
    private MyApplication mApp;
    private Tracker mTracker;

    private WeekManager mWeekManager;
    private ImageButton mBtnBack;

    private ViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
    private TabLayout mTabLayout;

    /**
     * Null until a successful load; the pager adapter reads it directly, so getCount and
     * getPageTitle check for null.
     */
    protected List<WeekManager.Plan> mPlanList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) this.getApplication();
        // Get tracker.
        mTracker = mApp.getDefaultTracker();
        // Enable Advertising Features.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("WeekPlanActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_week_plan);

        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // register call from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mWeekManager = new WeekManager(mContext).setFrom(FROM);


        mBtnBack = (ImageButton)findViewById(R.id.btn_week_plan_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed gives the same behaviour as the system Back key instead of calling
                // finish() directly.
                WeekPlanActivity.this.onBackPressed();
            }
        });

        mViewPager = (ViewPager)findViewById(R.id.pager_week_plan_recommend);
        mTabLayout = (TabLayout)findViewById(R.id.tablayout_week_plan);

        // Loading is asynchronous from this screen's view: nothing is shown until the
        // LoadBodyEvent handled below arrives.
        mWeekManager.loadBody("");

    }

    @Override
    public void onDestroy() {
        // Unregistering here stops EventBus from delivering events to a destroyed activity and
        // holding a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(WeekManager.LoadBodyEvent event) {
        // status 0 : loaded successfully
        if ( event.getStatus() == 0 && FROM.equals(event.getFrom())) {
            // Only a status of 0 from this screen's own WeekManager gets here, so loads started
            // elsewhere with another tag don't change this pager.
            mPlanList = event.mReceiveBody.plans;

            // With an empty list no adapter is set, so the pager and tabs stay blank.
            if (!mPlanList.isEmpty()) {
                mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mPagerAdapter);

                // setupWithViewPager builds one tab per page, titled by getPageTitle; three plans
                // give three tabs named after their titles.
                mTabLayout.setupWithViewPager(mViewPager);

                mPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * FragmentPagerAdapter asks getItem only for positions with no fragment already in the
     * FragmentManager, and keeps created pages in memory.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new WeekPlanFragment();
            Bundle bundle = new Bundle();
            // The plan number travels in the arguments bundle so the fragment can read it again if
            // the system recreates it.
            bundle.putString("week_planner_no", mPlanList.get(position).week_planner_no);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mPlanList != null ? mPlanList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            if ( mPlanList != null && position < mPlanList.size() ) {
                WeekManager.Plan plan = mPlanList.get(position);
                title = plan.title;
            } else {
                title = "";
            }
            return title;
        }
    }
}
