/*
 * Shows one recipe's steps, one per page in a swipe pager, under a header with the recipe name,
 * the author and a "current/total" page counter, plus a two-column grid of step thumbnails that
 * can be toggled and used to jump to a step. The recipe comes from the application's temporary
 * reference, and the intent gives the starting page and whether to keep the screen on. Both
 * adapters read the same mRecipeDataSet.steps list, so a grid position and a pager position name
 * the same step. The adapters read mRecipeDataSet in their constructors, so they must be built
 * after it is loaded. Back closes the grid before it leaves the activity.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import net.ralranor.bobtime.recipe.StepFragment;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.RecyclerItemClickListener;
import net.ralranor.bobtime.util.manager.RecipeManager;

public class RecipeStepActivity extends AppCompatActivity{

    private Context mContext;

    private Tracker mTracker;
    private MyApplication mApp;

    /**
     * Shared by both adapters and the header; it must be set before either adapter is constructed,
     * because their constructors dereference it.
     */
    private RecipeManager.Recipe mRecipeDataSet;

    private ViewPagerAdapter mAdatperViewPager;

    private TextView mTextRecipeCodiName;
    private TextView mTextRecipeName;
    private SimpleDraweeView mImageUserPhoto;
    private TextView mTextUserName;
    private TextView mTextCurrentPage;
    private TextView mTextPageCount;

    private ImageButton mBtnShowNavigation;

    private ViewPager mViewPager;

    private RelativeLayout mLayoutNavigation;

    private RecyclerView mRecylcerNavigation;
    private NavigationAdapter mAdapterNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();
        // A screen-view hit is sent each time onCreate runs, so a recreated activity, for example
        // after rotation, reports the screen again.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("RecipeStepActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_recipe_step);
        // The previous screen must have stored a RecipeManager.Recipe in the temporary reference;
        // any other type makes this cast throw ClassCastException.
        mRecipeDataSet = (RecipeManager.Recipe) mApp.getTempReference();
        // After the process was killed the application holds no recipe, so there is nothing to show.
        if (mRecipeDataSet == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // A zero-based step index; when the extra is missing the pager opens on the first step.
        int index = intent.getIntExtra("index", 0);
        boolean lightState = intent.getBooleanExtra("state_light", false);
        // With "state_light" set, the display stays on while the user follows the steps.
        if (lightState){
            MyUtil.keepScreenOn(this);
        }

        mTextRecipeCodiName = (TextView) findViewById(R.id.text_recipe_detail_step_codi_name);
        mTextRecipeName = (TextView) findViewById(R.id.text_recipe_detail_step_name);
        mImageUserPhoto = (SimpleDraweeView) findViewById(R.id.image_recipe_detail_step_user_photo);
        mTextUserName = (TextView) findViewById(R.id.text_recipe_detail_step_user_name);
        mTextCurrentPage = (TextView) findViewById(R.id.text_recipe_detail_step_current_page_num);
        mTextPageCount = (TextView) findViewById(R.id.text_recipe_detail_step_page_count);

        mBtnShowNavigation = (ImageButton) findViewById(R.id.btn_recipe_detail_step_navigation);

        mAdatperViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager_recipe_detail_step);
        mViewPager.setAdapter(mAdatperViewPager);
        // This runs after setAdapter so that the pager has pages to position among.
        mViewPager.setCurrentItem(index);

        mLayoutNavigation = (RelativeLayout) findViewById(R.id.layout_recipe_detail_step_navigation);

        mAdapterNavigation = new NavigationAdapter();
        mRecylcerNavigation = (RecyclerView) findViewById(R.id.recycler_recipe_detail_step_navigation);
        // Grid cells follow the list order of the steps, so cell n is step n and can be passed
        // straight to the pager.
        mRecylcerNavigation.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRecylcerNavigation.setAdapter(mAdapterNavigation);

        mTextRecipeCodiName.setText(mRecipeDataSet.codi_name);
        mTextRecipeName.setText(mRecipeDataSet.name);
        mImageUserPhoto.setImageURI(Uri.parse(mRecipeDataSet.writer.member_pic));
        mTextUserName.setText(mRecipeDataSet.writer.member_nick);
        // For index 2 in a five-step recipe, the header reads "3" and "/5"; the displayed number
        // is index+1 because the index is zero-based.
        mTextPageCount.setText("/" + mAdatperViewPager.getCount());
        mTextCurrentPage.setText(String.valueOf(index+1));

        // Keeps the counter in step with the visible page, both for swipes and for jumps made from
        // the grid through setCurrentItem.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTextCurrentPage.setText(String.valueOf(position+1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBtnShowNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only between VISIBLE and GONE; if the layout is INVISIBLE, a click
                // leaves it unchanged.
                if (mLayoutNavigation.getVisibility() == View.VISIBLE) {
                    mLayoutNavigation.setVisibility(View.GONE);
                } else if(mLayoutNavigation.getVisibility() == View.GONE){
                    mLayoutNavigation.setVisibility(View.VISIBLE);
                }
            }
        });

        mRecylcerNavigation.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Hiding the grid after the jump reveals the page that was just selected.
                mViewPager.setCurrentItem(position);
                mLayoutNavigation.setVisibility(View.GONE);
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // The first back press dismisses an open grid, and only a press with the grid closed
        // leaves the activity.
        if (mLayoutNavigation.getVisibility() == View.VISIBLE){
            mLayoutNavigation.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }

    }

    /**
     * Fills each grid cell with a step's first image and its description.
     */
    private class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder>{

        private List<RecipeManager.Step> mSteps;

        public NavigationAdapter() {
            mSteps = mRecipeDataSet.steps;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe_step_navigation, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RecipeManager.Step step = mSteps.get(position);
            // Only the first entry of imgs is shown as the thumbnail.
            holder.mImageRecipeStep.setImageURI(Uri.parse(step.imgs.get(0).img_url));
            holder.mTextRecipeStep.setText(step.description);
        }

        @Override
        public int getItemCount() {
            // A null steps list gives an empty grid instead of an exception.
            return mSteps == null ? 0 : mSteps.size();

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImageRecipeStep;
            public TextView mTextRecipeStep;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageRecipeStep = (SimpleDraweeView) itemView.findViewById(R.id.image_item_recipe_step_navigation);
                mTextRecipeStep = (TextView) itemView.findViewById(R.id.text_item_recipe_step_navigation);
            }
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for a
     * position yet, and each call builds a new StepFragment from the step's large images,
     * description, ingredient text and utensil titles.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter{

        private List<RecipeManager.Step> mSteps;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mSteps = mRecipeDataSet.steps;
        }

        @Override
        public Fragment getItem(int position) {
            RecipeManager.Step step = mSteps.get(position);
            StepFragment stepFragment = new StepFragment();
            stepFragment.setStepPhoto(step.bigimgs);
            stepFragment.setStepDescription(step.description);
            stepFragment.setStepIngredient(step.ingredient_desc);

            List<RecipeManager.Utensil> utensils = step.utensils;
            // Joins the utensil titles with ", " and no trailing separator, so knife and pan
            // become "knife, pan"; a null or empty list passes "".
            StringBuilder sb = new StringBuilder();
            if (utensils != null) {
                int size = utensils.size();
                for (int i=0; i<size; i++){
                    RecipeManager.Utensil utensil = utensils.get(i);
                    sb.append(utensil.title);
                    if (i != size-1){
                        sb.append(", ");
                    }
                }
            }
            stepFragment.setStepUtensil(sb.toString());
            return stepFragment;
        }

        @Override
        public int getCount() {
            // A null steps list gives zero pages, and the header then shows "/0".
            return mSteps == null ? 0 : mSteps.size();
        }
    }
}
