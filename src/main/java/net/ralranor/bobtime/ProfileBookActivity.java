/*
 * Loads the tag list and shows one page of bookmarked recipes per tag in a tabbed pager, after
 * reporting a screen view to the analytics tracker. onCreate sends the tag request through
 * SearchManager using the application's cache number, and the reply comes back as a TagListEvent.
 * With status 0, the reply's tag groups become mTaglist, or the JSON tag list held by the
 * application is parsed with Gson when the reply carries none. Only then is the pager adapter
 * built, so every adapter method can rely on mTaglist. Page 0 is a fixed page with an empty tag
 * title, and pages 1 and up are the tags of all groups flattened in order.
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
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import net.ralranor.bobtime.profile.ProfileResource;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.SearchManager;

public class ProfileBookActivity extends AppCompatActivity{

    private static final String FROM = "ProfileBookActivity | ";
    private MyApplication mApp ;
    private Context mContext;
    private Tracker mTracker;

    private SearchManager mSearchManager;
    private ProfileResource mResource;
    /**
     * Stays null until the first successful TagListEvent, and MyPagerAdapter is created only after
     * it is set.
     */
    public List<SearchManager.TagList> mTaglist;

    private ImageButton mBtnBack;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        mApp = (MyApplication)getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("ProfileBookActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mResource = ProfileResource.getInstance(mContext);
        // Paired with the unregister call in onDestroy, so replies stop once the activity is gone.
        MyUtil.registerEventBus(this);

        setContentView(R.layout.activity_profile_book);

        mBtnBack = (ImageButton) findViewById(R.id.btn_profile_book_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.pager_profile_book_item_list);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout_profile_book);

        mSearchManager = new SearchManager(mContext).setFrom(FROM);

        // Issued last so the pager and tab bar are already found when the reply handler uses them.
        requestGetTagList();
    }

    private void requestGetTagList() {
        long myCache = mApp.getCacheNum();
        mSearchManager.getTagList(myCache);
    }


    @Subscribe
    public void onEvent(SearchManager.TagListEvent event) {
        // A non-zero status leaves the pager without an adapter, so no tabs appear.
        if(event.getStatus() == 0) {
            Gson gson = new Gson();
            if(event.mReceiveBody.taglist == null) {
                // Fallback when the reply has no tag groups: the stored JSON must parse to the
                // same ReceiveBody shape.
                SearchManager.TagListEvent.ReceiveBody tagLists = gson.fromJson(mApp.getTagList(),SearchManager.TagListEvent.ReceiveBody.class);
                mTaglist = tagLists.taglist;
            } else {
                mTaglist = event.mReceiveBody.taglist;
            }

            mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
            // Tab titles come from getPageTitle, so this must follow setAdapter.
            mTabLayout.setupWithViewPager(mViewPager);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps page positions onto the flattened tags: for groups of 2 and 3 tags, getCount is 6 and
     * position 3 is the first tag of the second group (the counter reaches 1, 2 in group one, then
     * 3 at index 0 of group two).
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fmt = new ProfileBookFragment();
            Bundle bundle = new Bundle();

            if(position > 0) {
                int temp_p = 0;
                String title = "";
                String tag_id = "";
                // The break leaves only the inner loop, but the outer loop cannot match again
                // because the counter is already past the position.
                for(int i = 0; i < mTaglist.size(); i++) {
                    for(int j = 0; j < mTaglist.get(i).tags.size(); j++) {
                        temp_p++;
                        if(position == temp_p) {
                            title = mTaglist.get(i).tags.get(j).q;
                            tag_id = mTaglist.get(i).tags.get(j).id;
                            break;
                        }
                    }
                }
                // A position beyond the last tag leaves both values as empty strings.
                bundle.putString("tag_title", title);
                bundle.putString("tag_id",tag_id);
            } else {
                // No tag_id is put for page 0, so the fragment reads null for it.
                bundle.putString("tag_title","");
            }
            fmt.setArguments(bundle);
            return fmt;
        }

        @Override
        public int getCount() {
            // Starts at 1 to count the untagged first page.
            int count = 1;
            for(int i = 0; i < mTaglist.size(); i++) {
                count += mTaglist.get(i).tags.size();
            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if(position > 0) {
                int temp_p = 0;
                for(int i = 0; i < mTaglist.size(); i++) {
                    for (int j = 0; j < mTaglist.get(i).tags.size(); j++) {
                        temp_p++;
                        if(position == temp_p) {
                            title = mTaglist.get(i).tags.get(j).q;
                            break;
                        }
                    }
                }
            } else {
                title = "전체";
            }
            return title;
        }
    }
}
