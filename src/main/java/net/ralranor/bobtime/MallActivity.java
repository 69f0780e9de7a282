/*
 * Shows a tabbed list of shopping categories under a parent category passed in through the
 * launching Intent. onCreate reads the parent number and title, registers for bus events, builds
 * the views, and asks MallManager to load the child categories under the FROM tag. When the
 * matching LoadCategoriesEvent arrives with status 0, the list is stored and a pager adapter is
 * installed, with one MallFragment per category and the TabLayout mirroring the pages. Each
 * MallFragment reads the public mCategoryParentNo field back from this activity.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.MallManager;

public class MallActivity extends AppCompatActivity {

    /**
     * Tag attached to this screen's MallManager requests; onEvent accepts only category events
     * carrying exactly this value, so results of loads started elsewhere are ignored.
     */
    private static final String FROM = "MallActivity | ";

    private Context mContext;
    private MyApplication mApp;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private MallManager mMallManager;

    /**
     * Child categories from the last accepted load; null until then, which is why the pager
     * adapter is installed only inside onEvent.
     */
    private ArrayList<MallManager.Category> mCategories;

    /**
     * Public so each MallFragment can read the parent number from its host activity.
     */
    public String mCategoryParentNo;
    public String mCategoryParentTitle;

    public TextView mTextMallTitle;

    private ImageButton mBtnBack;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();

        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("MallActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Intent intent = getIntent();
        // Either extra may be absent, leaving the field null; the title is rendered through
        // Html.fromHtml, so markup in it is interpreted.
        mCategoryParentNo = intent.getStringExtra("basket_no");
        mCategoryParentTitle = intent.getStringExtra("basket_title");
        Log.d("mall", "mCategoryParentNo " + mCategoryParentNo);
        Log.d("mall", "mCategoryParentTitle " + mCategoryParentTitle);

        // Registration comes before the load request below, so the result event has a subscriber;
        // onDestroy undoes it.
        MyUtil.registerEventBus(this);

        setContentView(R.layout.activity_mall);

        mBtnBack = (ImageButton)findViewById(R.id.btn_mall_back);
        mTextMallTitle = (TextView)findViewById(R.id.text_mall_title);
        mTextMallTitle.setText(Html.fromHtml(mCategoryParentTitle));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager = (ViewPager)findViewById(R.id.pager_mall_item_list);
        mTabLayout = (TabLayout)findViewById(R.id.tablayout_mall);

        mMallManager = new MallManager(mContext).setFrom(FROM);
        // The categories are not returned here; they arrive later through onEvent as a
        // LoadCategoriesEvent.
        mMallManager.loadCategories(mCategoryParentNo);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates a fresh MallFragment for each position and passes the category number in its
     * arguments; getCount and getPageTitle read mCategories, which must be non-null before this
     * adapter is set.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new MallFragment();

            final MallManager.Category cate = mCategories.get(position);

            Bundle args = new Bundle();
            args.putString("category_no", cate.goods_category_no);

            fragment.setArguments(args);

            return fragment;

        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final MallManager.Category category = mCategories.get(position);
           // A null entry yields an empty tab title instead of failing.
           return category != null ? category.goods_category_title : "";
        }
    }

    @Subscribe
    public void onEvent(final MallManager.LoadCategoriesEvent event) {

        // Status 0 is the only status handled; any other status, or an event tagged for another
        // screen, leaves the pager without an adapter.
        if( event.getStatus() == 0 && FROM.equals(event.getFrom()) ) {
            mCategories = event.mReceiveBody.categories;
            mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
            mTabLayout.setupWithViewPager(mViewPager);
        }
        return;
    }
}
