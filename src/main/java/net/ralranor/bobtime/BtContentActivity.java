/*
 * Lists the recipes of the bob time content feed. onCreate asks RecommendManager to load the
 * content. The LoadBobTimeContentEvent delivered over the EventBus then stores the recipes in
 * dRecipeList and redraws MyAdapter. Rows reuse the profile recipe card layout to show the first
 * image, names, like and view counts and the registration time, and tapping the photo opens
 * RecipeActivity. dRecipeList is shared by the event handler, the adapter and the click listener,
 * and stays null until the first successful load.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import net.ralranor.bobtime.profile.ProfileResource;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.RecommendManager;

public class BtContentActivity extends AppCompatActivity {
    /**
     * Passed to RecommendManager through setFrom. Unlike BasketActivity, the handler here does not
     * compare it with the event's from value.
     */
    private static final String FROM = "BtContentActivity";

    private Context                 mContext;
    private RecyclerView            mRecyclerContentList;
    private MyAdapter               myAdapter;
    private List<RecommendManager.Recipe> dRecipeList;
    private ProfileResource         mResource;

    private RecommendManager        mRecommendManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Context
        mContext = getApplicationContext();
        mRecommendManager = new RecommendManager(mContext).setFrom(FROM);
        // This must be assigned before the adapter creates holders, because each ViewHolder
        // constructor reads its heart and eye drawables from it.
        mResource = ProfileResource.getInstance(mContext);
        // EventBus
        MyUtil.registerEventBus(this);

        // Set Layout
        setContentView(R.layout.activity_bt_content);

        // Set Component
        mRecyclerContentList   = (RecyclerView)    findViewById(R.id.recycler_bt_content_container);
        myAdapter = new MyAdapter();
        mRecyclerContentList.setAdapter(myAdapter);
        // The result arrives later in onEvent; until then getItemCount returns 0 and the list is
        // empty.
        mRecommendManager.loadBobTimeContent();
    }

    @Subscribe
    public void onEvent(RecommendManager.LoadBobTimeContentEvent event) {
        // Accepts any status-0 event whatever its sender. The list is replaced rather than merged,
        // and other statuses keep the current list.
        if (event.getStatus() == 0) {
            dRecipeList = event.mReceiveBody.recipes;
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the default EventBus so events stop reaching it after
        // destruction.
        EventBus.getDefault().unregister(this);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_profile_my, parent, false);
            ViewHolder myViewHolder = new ViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RecommendManager.Recipe dRecipe = dRecipeList.get(position);

            // The photo is set when the recipe has at least one image, and cleared otherwise.
            if (dRecipe.imgs != null && dRecipe.imgs.size() != 0) {
                holder.mImageMainPhoto.setImageURI(Uri.parse(dRecipe.imgs.get(0).img_url));
            } else {
                holder.mImageMainPhoto.setImageURI((Uri) null);
            }

            holder.mTextCodiName.setText(dRecipe.codi_name);
            holder.mTextName.setText(dRecipe.name);
            // The like count goes through String.valueOf, while view_cnt is passed to setText as
            // it is.
            holder.mTextLikeCount.setText(String.valueOf(dRecipe.loveit_count));
            holder.mTextViewCount.setText(dRecipe.view_cnt);
            // The registration date is shown through MyUtil.getPassTime rather than as the raw
            // value.
            holder.mTextRegDate.setText(MyUtil.getPassTime(dRecipe.regdt));


        }

        @Override
        public int getItemCount() {
            // Null before the first successful load, which counts as zero rows.
            return dRecipeList == null ? 0 : dRecipeList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImageMainPhoto;
            public TextView         mTextCodiName;
            public TextView         mTextName;
            public ImageView        mImageIconHeart;
            public TextView         mTextLikeCount;
            public ImageView        mImageIconEye;
            public TextView         mTextViewCount;
            public TextView         mTextRegDate;

            public Button           mBtnEditRecipe;
            public Button           mBtnDeleteRecipe;

            public ViewHolder(View itemView) {
                super(itemView);

                // Set Component
                mImageMainPhoto = (SimpleDraweeView)   itemView.findViewById(R.id.image_item_profile_my_main_photo);
                mTextCodiName = (TextView)             itemView.findViewById(R.id.text_item_profile_my_codi_name);
                mTextName = (TextView)                 itemView.findViewById(R.id.text_item_profile_my_name);
                mImageIconHeart = (ImageView)          itemView.findViewById(R.id.image_item_profile_my_icon_heart);
                mTextLikeCount = (TextView)            itemView.findViewById(R.id.text_item_profile_my_like_count);
                mImageIconEye = (ImageView)            itemView.findViewById(R.id.image_item_profile_my_icon_eye);
                mTextViewCount = (TextView)            itemView.findViewById(R.id.text_item_profile_my_view_count);
                mTextRegDate = (TextView)              itemView.findViewById(R.id.text_item_profile_my_reg_date);

                mBtnEditRecipe = (Button)              itemView.findViewById(R.id.btn_item_profile_my_edit_recipe);
                mBtnDeleteRecipe = (Button)            itemView.findViewById(R.id.btn_item_profile_my_delete_recipe);
                // Set Drawable Resource
                mImageIconHeart.setImageDrawable(mResource.mDrawableIconGrayHeart);
                mImageIconEye.setImageDrawable(mResource.mDrawableIconEye);

                // Open recipe detail
                mImageMainPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Guards against a click on a row being removed (index -1) or on a list
                        // replaced by a shorter one. dRecipeList is non-null here because rows
                        // exist only after a load.
                        int index = getAdapterPosition();
                        if (index < 0 || index >= dRecipeList.size()) return;

                        String recipeNo = dRecipeList.get(getAdapterPosition()).recipe_no;

                        // Only the recipe number is sent, whereas BasketActivity also passes the
                        // names and the photo.
                        Intent intent = new Intent(BtContentActivity.this, RecipeActivity.class);
                        intent.putExtra("recipe_no", recipeNo);

                        startActivity(intent);
                    }
                });
            }
        }
    }
}
