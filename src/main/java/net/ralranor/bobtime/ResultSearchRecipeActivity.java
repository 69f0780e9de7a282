/*
 * Shows recipes that match a list of tag names. The tag names come from the application's
 * temporary reference; they are drawn as Tag views in a horizontal strip, joined with spaces into
 * one search word and handed to SearchManager. The result arrives later as a RecipeSearchEvent on
 * the EventBus. onEvent passes its recipe list to the adapter, which redraws the vertical list of
 * cards. The activity registers with the bus before the search is issued and unregisters in
 * onDestroy.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import net.ralranor.bobtime.recipe.RecipeCardLikeButton;
import net.ralranor.bobtime.search.Tag;
import net.ralranor.bobtime.util.manager.SearchManager;

public class ResultSearchRecipeActivity extends AppCompatActivity {

    /**
     * Passed to SearchManager.setFrom to label the requests this screen makes.
     */
    private static final String TAG = "ResultSearchRecipeActivity | ";

    private Context mContext;

    private MyApplication mApp;

    private HorizontalScrollView mScrollInputTagContainer;
    private LinearLayout mLayoutInputTagContainer;
    private ImageButton mBtnCancel;

    private SwipeRefreshLayout mRefreshResultRecipe;
    private RecyclerView mRecyclerResultRecipe;
    private ResultRecipeAdapter mAdapterResultRecipe;

    private SearchManager mSearchManager;
    /**
     * Holds the latest results; the same list object is handed to the adapter.
     */
    private List<SearchManager.Recipe> mRecipes;
    /**
     * May be null, and then no tag views are drawn and no search is made.
     */
    private List<String> mTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        mSearchManager = new SearchManager(mContext).setFrom(TAG);

        // Registration comes before searchRecipe is called, so that the result event has a
        // subscriber when it is posted; the isRegistered check keeps the activity from registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.activity_result_search_recipe);

        mBtnCancel = (ImageButton) findViewById(R.id.btn_result_search_recipe_cancel);
        mScrollInputTagContainer = (HorizontalScrollView) findViewById(R.id.scroll_result_search_recipe_input_container);
        mLayoutInputTagContainer = (LinearLayout) findViewById(R.id.layout_result_search_recipe_input_tag_container);

        mRefreshResultRecipe = (SwipeRefreshLayout) findViewById(R.id.refresh_result_search_recipe);
        mRecyclerResultRecipe = (RecyclerView) findViewById(R.id.recycler_result_search_recipe);
        mAdapterResultRecipe = new ResultRecipeAdapter();

        // An unchecked cast; the previous screen must have stored a List<String> in the temporary
        // reference.
        mTags = (List<String>) mApp.getTempReference();

        addTagToContainer();

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mRefreshResultRecipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        mRecyclerResultRecipe.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerResultRecipe.setAdapter(mAdapterResultRecipe);

        if (mTags != null) {
            // Issued once for each onCreate; the recipes do not come back as a return value but
            // through onEvent.
            mSearchManager.searchRecipe(0, 30, convertTagsToSearchWord(mTags), "N");
        }
    }

    @Override
    protected void onDestroy() {
        // After unregistering, the bus no longer holds this activity and stops delivering result
        // events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void addTagToContainer(){
        if (mTags != null){

            int size = mTags.size();
            for (int i=0; i<size; i++) {
                Tag tag = getInputTag(mTags.get(i));
                mLayoutInputTagContainer.addView(tag);
            }
        }
    }

    /**
     * For example, ["egg", "rice"] becomes "egg rice"; an empty list gives "", and the list must
     * not be null.
     */
    private String convertTagsToSearchWord(List<String> tagNames) {
        StringBuilder stringBuilder = new StringBuilder();
        int size = tagNames.size();

        for (int i=0; i<size; i++){
            stringBuilder.append(tagNames.get(i));

            if (i != size-1){
                stringBuilder.append(" ");
            }
        }

        return stringBuilder.toString();
    }

    private Tag getInputTag(String tagName){
        final Tag tag = new Tag(mContext, tagName);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return tag;
    }

    private class ResultRecipeAdapter extends RecyclerView.Adapter<ResultRecipeAdapter.ViewHolder>{

        /**
         * Stays null until the first result arrives, so getItemCount returns 0 and no rows are
         * bound.
         */
        private List<SearchManager.Recipe> mRecipes;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe_h_card, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SearchManager.Recipe recipe = mRecipes.get(position);
            SearchManager.Writer writer = recipe.writer;

            holder.mTextRecipeTitle.setText(recipe.title);
            // The recipe's tag titles are shown as one comma-separated line.
            holder.mTextRecipeTags.setText(convertTagsToString(recipe.tags));
            holder.mImageUserPhoto.setImageURI(Uri.parse(writer.member_pic));
            holder.mTextUserName.setText(writer.member_nick);
            holder.mBtnLikeRecipe.initLikeState(recipe.iloveit_yn);
            holder.mBtnLikeRecipe.initLikeCount(recipe.loveit_count);
        }

        @Override
        public int getItemCount() {
            return mRecipes == null ? 0 : mRecipes.size();
        }

        /**
         * Replaces the whole list and redraws every row, so a later event overwrites earlier
         * results instead of adding to them.
         */
        public void loadSearchResult(List<SearchManager.Recipe> recipes){
            mRecipes = recipes;
            notifyDataSetChanged();
        }

        /**
         * Expects a non-null list; for example, titles soup and spicy become "soup, spicy".
         */
        private String convertTagsToString(List<SearchManager.Tag> tags) {
            StringBuilder stringBuilder = new StringBuilder();
            int size = tags.size();

            for (int i = 0; i < size; i++) {
                stringBuilder.append(tags.get(i).title);

                if (i != size - 1) {
                    stringBuilder.append(", ");
                }
            }

            return stringBuilder.toString();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImageRecipeMainPhoto;
            public TextView mTextRecipeTitle;
            public TextView mTextRecipeTags;
            public SimpleDraweeView mImageUserPhoto;
            public TextView mTextUserName;
            public RecipeCardLikeButton mBtnLikeRecipe;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageRecipeMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_recipe_h_card_photo);
                mTextRecipeTitle = (TextView) itemView.findViewById(R.id.text_recipe_h_card_title);
                mTextRecipeTags = (TextView) itemView.findViewById(R.id.text_recipe_h_card_tag);
                mImageUserPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_recipe_h_card_user_photo);
                mTextUserName = (TextView) itemView.findViewById(R.id.text_recipe_h_card_user_name);
                mBtnLikeRecipe = (RecipeCardLikeButton) itemView.findViewById(R.id.btn_recipe_h_card_like);
            }
        }
    }

    /**
     * EventBus calls this for each posted RecipeSearchEvent while the activity is registered.
     */
    @Subscribe
    public void onEvent(SearchManager.RecipeSearchEvent event) {
        mRecipes = event.mReceiveBody.recipes;
        mAdapterResultRecipe.loadSearchResult(mRecipes);
    }

    public class TagDeleteEvent{

        public int mIndexOfContainer;
    }
}
