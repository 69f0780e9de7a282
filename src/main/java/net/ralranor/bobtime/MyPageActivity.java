/*
 * Shows a profile page as one vertical RecyclerView. Its first row is a header, and the rows after
 * it are either recipe cards or recent-activity entries, chosen by a state field in the adapter.
 * onCreate builds the inner adapter and attaches it with a vertical LinearLayoutManager. From then
 * on the RecyclerView drives getItemCount, getItemViewType, onCreateViewHolder and
 * onBindViewHolder. The header's widgets are looked up by HeaderViewHolder's constructor and
 * stored in this activity's own fields, which the header bind step later reads. Each row is filled
 * with fixed literal text, image addresses and like values.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.ralranor.bobtime.recipe.RecipeCardLikeButton;

public class MyPageActivity extends AppCompatActivity
{
    private Context mContext;
    private MyApplication mApp;

    private MyPageAdapter mAdatperMyPage;

    private RecyclerView mRecyclerMyPageContainer;

    /**
     * These header widget fields are not assigned in onCreate. They stay null until the
     * RecyclerView creates the header row and HeaderViewHolder's constructor fills them in.
     */
    private SimpleDraweeView mImageMyPageBackgroundPhoto;
    private View mViewMyPageBackgroundWhite;

    private ImageButton mBtnGoBack;
    private Button mBtnEditMyPgae;

    private SimpleDraweeView mImageUserPhoto;
    private TextView mTextUserName;
    private TextView mTextUserSay;

    private RelativeLayout mLayoutClickableRecentActivity;
    private TextView mTextCountActivity;
    private RelativeLayout mLayoutClickableMyRecipe;
    private TextView mTextCountMyRecipe;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context is kept here and handed to the LinearLayoutManager below.
        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();

        setContentView(R.layout.activity_my_page);


        mAdatperMyPage = new MyPageAdapter();

        // The layout manager is set before the adapter, so the adapter's first queries can already
        // be laid out as a vertical, non-reversed list.
        mRecyclerMyPageContainer = (RecyclerView) findViewById(R.id.recycler_my_page_container);
        mRecyclerMyPageContainer.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerMyPageContainer.setAdapter(mAdatperMyPage);
    }

    /**
     * MyPageAdapter is a non-static inner class, so its holders can write the enclosing activity's
     * fields. Position 0 is always the header, and every later position takes its kind from
     * mStateOfAdapter.
     */
    private class MyPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * These values pick which list follows the header. They are passed to setAdapterState and
         * compared in getItemCount and getItemViewType. They do not overlap the VIEW_TYPE values,
         * so the two sets cannot be confused.
         */
        public static final int ADAPTER_TYPE_MY_RECIPE = 0x07;
        public static final int ADAPTER_TYPE_RECENT_ACTIVITY = 0x06;


        private static final int HEADER_COUNT = 1;
        /**
         * These view type ids come from getItemViewType and are matched in onCreateViewHolder. The
         * RecyclerView pools holders by these ids, so each kind of row needs its own distinct
         * value.
         */
        private static final int VIEW_TYPE_HEADER = 0x02;
        private static final int VIEW_TYPE_MY_RECIPE = 0x03;
        private static final int VIEW_TYPE_RECENT_ACTIVITY_BOBSTAR = 0x04;
        private static final int VIEW_TYPE_RECENT_ACTIVITY_LIKE = 0x05;

        private Object mProfileData;
        private List<Object> mMyRecipeDatas;
        private List<Object> mRecentActivityDatas;

        /**
         * The default is the recent-activity list, so a new adapter shows the header followed by
         * activity rows without any call to setAdapterState.
         */
        private int mStateOfAdapter = ADAPTER_TYPE_RECENT_ACTIVITY;

        @Override
        public int getItemCount()
        {
            // The count is built as follows. With either known state it is 11: the header at
            // position 0 plus positions 1 to 10 of the chosen kind. With any other state value
            // only the header row exists.
            int itemCount = 1;
            if(mStateOfAdapter == ADAPTER_TYPE_RECENT_ACTIVITY || mStateOfAdapter == ADAPTER_TYPE_MY_RECIPE)
                itemCount = 11;


            return itemCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            // viewHolder stays null if viewType matches none of the branches below.
            RecyclerView.ViewHolder viewHolder = null;

            Log.d("test", "viewType : "+String.valueOf(viewType));

            // Each branch inflates with the parent but with attachToRoot false. The parent's
            // layout params still apply, while the RecyclerView itself attaches the row.
            if(viewType == VIEW_TYPE_HEADER)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_page_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
            }
            else if(viewType == VIEW_TYPE_MY_RECIPE)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe_h_card, parent, false);
                viewHolder = new MyRecipeViewHolder(view);
            }
            else if(viewType == VIEW_TYPE_RECENT_ACTIVITY_BOBSTAR)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_page_recent_activity_bobstar, parent, false);
                viewHolder = new BobstarActivityViewHolder(view);
            }
            else if(viewType == VIEW_TYPE_RECENT_ACTIVITY_LIKE)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_page_recent_activity_like, parent, false);
                viewHolder = new LikeActivityViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The type is recomputed from the position, which gives the same result
            // getItemViewType gave when the holder was created. That keeps the casts in the bind
            // helpers matched to the holder class.
            int viewType = getItemViewType(position);

            // Header binding ignores the holder argument and works through the activity fields set
            // by HeaderViewHolder.
            if(viewType == VIEW_TYPE_HEADER)
                onBindHeaderViewHolder();
            else if(viewType == VIEW_TYPE_RECENT_ACTIVITY_BOBSTAR)
                onBindRecentActivityViewHolder(holder, position);
            else if(viewType == VIEW_TYPE_MY_RECIPE)
                onBindMyRecipeViewHolder(holder, position);
        }

        /**
         * This relies on HeaderViewHolder having already assigned these fields. The RecyclerView
         * creates a holder before binding it, so position 0 is bound only after its header holder
         * exists.
         */
        private void onBindHeaderViewHolder()
        {
            mImageMyPageBackgroundPhoto.setImageURI(Uri.parse("http://recipe.ezmember.co.kr/cache/recipe/2015/12/04/876ca35182f6c206856c0862dc612ea01.jpg"));
            mImageUserPhoto.setImageURI(Uri.parse("http://playwares.com/files/attach/images/423601/069/806/045/2cbeb674e9a2089219f852343f429a9e.jpg"));
        }

        /**
         * The cast holds because this helper is reached only for
         * VIEW_TYPE_RECENT_ACTIVITY_BOBSTAR, for which onCreateViewHolder builds a
         * BobstarActivityViewHolder. The position is not read, so every activity row shows the
         * same literals.
         */
        private void onBindRecentActivityViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            Log.d("test", "onBindRecentActivityViewHolder");
            BobstarActivityViewHolder bobstarActivityViewHolder = (BobstarActivityViewHolder) holder;
            bobstarActivityViewHolder.mTextActivityTime.setText("1시간 전");
            bobstarActivityViewHolder.mTextSubTitle.setText("떡볶이 드세요~");
            bobstarActivityViewHolder.mTextSubDesc.setText("하연수");
            bobstarActivityViewHolder.mImageMainPhoto.setImageURI(Uri.parse("http://recipe.ezmember.co.kr/cache/recipe/2015/12/04/876ca35182f6c206856c0862dc612ea01.jpg"));
        }

        /**
         * The cast matches because VIEW_TYPE_MY_RECIPE always creates a MyRecipeViewHolder. As in
         * the activity helper, every recipe row gets identical values whatever its position.
         */
        private void onBindMyRecipeViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            MyRecipeViewHolder myRecipeViewHolder = (MyRecipeViewHolder) holder;
            myRecipeViewHolder.mImageRecipePhoto.setImageURI(Uri.parse("http://recipe.ezmember.co.kr/cache/recipe/2015/12/04/876ca35182f6c206856c0862dc612ea01.jpg"));
            myRecipeViewHolder.mTextRecipeTitle.setText("맛있는 떡볶이");
            myRecipeViewHolder.mTextRecipeTags.setText("떡볶이, 떡, 고추장, 간식, 불량간식");
            myRecipeViewHolder.mImageRecipeWriterPhoto.setImageURI(Uri.parse("http://playwares.com/files/attach/images/423601/069/806/045/2cbeb674e9a2089219f852343f429a9e.jpg"));
            myRecipeViewHolder.mTextRecipeWriterName.setText("하연수");
            // The like button receives the literal state "Y" and a count of 222. How it shows them
            // is decided inside RecipeCardLikeButton.
            myRecipeViewHolder.mBtnRecipeLike.initLikeState("Y");
            myRecipeViewHolder.mBtnRecipeLike.initLikeCount(222);
        }

        /**
         * Worked example in the recent-activity state: position 0 gives VIEW_TYPE_HEADER (0x02)
         * and position 5 gives VIEW_TYPE_RECENT_ACTIVITY_BOBSTAR (0x04). In the my-recipe state,
         * position 5 gives VIEW_TYPE_MY_RECIPE (0x03). The -1 result needs a non-zero position
         * with an unknown state, and getItemCount then reports a single row, so no such position
         * is requested.
         */
        @Override
        public int getItemViewType(int position)
        {
            int viewType = -1;
            if(position == 0)
                viewType = VIEW_TYPE_HEADER;
            else if(mStateOfAdapter == ADAPTER_TYPE_RECENT_ACTIVITY)
            {
                viewType = VIEW_TYPE_RECENT_ACTIVITY_BOBSTAR;

            }
            else if(mStateOfAdapter == ADAPTER_TYPE_MY_RECIPE)
                viewType = VIEW_TYPE_MY_RECIPE;

            return viewType;
        }

        /**
         * This holder has no fields of its own. Its constructor stores the header views into the
         * activity's fields, so creating another header holder would point those fields at the
         * newer views.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder
        {
            public HeaderViewHolder(View itemView)
            {
                super(itemView);
                mImageMyPageBackgroundPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_my_page_background_photo);
                mViewMyPageBackgroundWhite = itemView.findViewById(R.id.view_my_page_background_white);

                mBtnGoBack = (ImageButton) itemView.findViewById(R.id.btn_my_page_go_back);
                mBtnEditMyPgae = (Button) itemView.findViewById(R.id.btn_my_page_edit);

                mImageUserPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_my_page_user_photo);
                mTextUserName = (TextView) itemView.findViewById(R.id.text_my_page_user_name);
                mTextUserSay = (TextView) itemView.findViewById(R.id.text_my_page_user_say);

                mLayoutClickableRecentActivity = (RelativeLayout) itemView.findViewById(R.id.layout_clickable_my_page_recent_activity);
                mTextCountActivity = (TextView) itemView.findViewById(R.id.text_my_page_recent_activity_count);
                mLayoutClickableMyRecipe = (RelativeLayout) itemView.findViewById(R.id.layout_clickable_my_page_recipe);
                mTextCountMyRecipe = (TextView) itemView.findViewById(R.id.text_my_page_recent_recipe_count);
            }
        }

        /**
         * This holder caches the recipe card's views once, at creation, so that
         * onBindMyRecipeViewHolder can set them without repeating the lookups.
         */
        public class MyRecipeViewHolder extends RecyclerView.ViewHolder
        {
            public SimpleDraweeView mImageRecipePhoto;
            public TextView mTextRecipeTitle;
            public TextView mTextRecipeTags;
            public SimpleDraweeView mImageRecipeWriterPhoto;
            public TextView mTextRecipeWriterName;
            public RecipeCardLikeButton mBtnRecipeLike;

            public MyRecipeViewHolder(View itemView)
            {
                super(itemView);
                mImageRecipePhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_recipe_h_card_photo);
                mTextRecipeTitle = (TextView) itemView.findViewById(R.id.text_recipe_h_card_title);
                mTextRecipeTags = (TextView) itemView.findViewById(R.id.text_recipe_h_card_tag);
                mImageRecipeWriterPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_recipe_h_card_user_photo);
                mTextRecipeWriterName = (TextView) itemView.findViewById(R.id.text_recipe_h_card_user_name);
                mBtnRecipeLike = (RecipeCardLikeButton) itemView.findViewById(R.id.btn_recipe_h_card_like);
            }
        }

        /**
         * The views are public fields, read directly by onBindRecentActivityViewHolder. The ids
         * come from the bobstar recent-activity layout inflated in onCreateViewHolder.
         */
        public class BobstarActivityViewHolder extends RecyclerView.ViewHolder
        {
            public TextView mTextMainTitle;
            public TextView mTextActivityTime;
            public TextView mTextSubTitle;
            public SimpleDraweeView mImageMainPhoto;
            public TextView mTextSubDesc;

            public BobstarActivityViewHolder(View itemView)
            {
                super(itemView);
                mTextMainTitle = (TextView) itemView.findViewById(R.id.text_item_my_page_recent_activity_bobstar_main_title);
                mTextActivityTime = (TextView)itemView.findViewById(R.id.text_item_my_page_recent_activity_bobstar_time);
                mTextSubTitle = (TextView) itemView.findViewById(R.id.text_item_my_page_recent_activity_bobstar_sub_title);
                mImageMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_my_page_recent_activity_bobstar_image);
                mTextSubDesc = (TextView)itemView.findViewById(R.id.text_item_my_page_recent_activity_bobstar_sub_desc);
            }
        }

        /**
         * This holder has the same shape as BobstarActivityViewHolder but looks up ids from the
         * like-activity layout. onCreateViewHolder builds it for VIEW_TYPE_RECENT_ACTIVITY_LIKE.
         */
        public class LikeActivityViewHolder extends RecyclerView.ViewHolder
        {
            public TextView mTextMainTitle;
            public TextView mTextActivityTime;
            public TextView mTextSubTitle;
            public SimpleDraweeView mImageMainPhoto;
            public TextView mTextSubDesc;

            public LikeActivityViewHolder(View itemView)
            {
                super(itemView);
                mTextMainTitle = (TextView) itemView.findViewById(R.id.text_item_my_page_recent_activity_like_main_title);
                mTextActivityTime = (TextView)itemView.findViewById(R.id.text_item_my_page_recent_activity_like_time);
                mTextSubTitle = (TextView) itemView.findViewById(R.id.text_item_my_page_recent_activity_like_sub_title);
                mImageMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_my_page_recent_activity_like_image);
                mTextSubDesc = (TextView)itemView.findViewById(R.id.text_item_my_page_recent_activity_like_sub_desc);
            }
        }

        /**
         * This only assigns the field. The RecyclerView picks up the new count and row types the
         * next time it queries the adapter, for example after the caller issues a notify call.
         * Passing anything other than an ADAPTER_TYPE value shrinks the list to the header alone.
         */
        public void setAdapterState(int state)
        {
            mStateOfAdapter = state;
        }
    }
}
