/*
 * Shows the signed-in user's own recipe reviews as a paged, endlessly scrolling list and lets the
 * user delete a review or open its review or recipe screen. onCreate wires the list and asks
 * ProfileManager for page 1; the manager's results come back as EventBus events, and onEvent fills
 * or extends dMyReviewList, which the inner ReviewAdapter reads directly. Scrolling near the end
 * makes the scroll listener set dPage and request the next page, so dPage tells the load handler
 * whether to replace or append. Deletion goes through CommentManager, and its event removes the
 * matching row from the same shared list.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.manager.CommentManager;
import net.ralranor.bobtime.util.manager.ProfileManager;
import net.ralranor.bobtime.util.manager.common.Review;

import org.apache.commons.lang3.StringUtils;

public class ProfileReviewActivity extends AppCompatActivity {
    /**
     * Page size, kept as a string because loadReviewList takes its paging arguments as strings.
     */
    private static final String COUNT_PER_PAGE = "20";

    private static final String FROM = "ProfileReviewActivity | ";

    /**
     * Page last requested; 1 means the next load result replaces the list, any higher value means
     * it is appended.
     */
    private int dPage = 1;
    /**
     * Total page count from the most recent non-empty load result.
     */
    private int dTotalPage = 1;
    /**
     * Backing list for the adapter; null until the first non-empty page arrives, which
     * getItemCount treats as zero rows.
     */
    private List<Review> dMyReviewList;

    private Tracker mTracker;
    private MyApplication mApp;
    private Context mContext;
    private ProfileManager mProfileManager;
    private CommentManager mCommentManager;

    private ImageButton mBtnBack;
    private RecyclerView mRecyclerReviewList;
    private LinearLayout mLayoutEmpty;

    private ReviewAdapter mAdapterReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.setScreenName("ProfileReviewActivity");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mProfileManager = new ProfileManager(mContext).setFrom(FROM);
        mCommentManager = new CommentManager(mContext).setFrom(FROM);
        // Registers this activity for the @Subscribe handlers below, which receive the managers'
        // results; onDestroy unregisters it from the default bus.
        MyUtil.registerEventBus(this);

        setContentView(R.layout.activity_profile_review);
        mBtnBack = (ImageButton) findViewById(R.id.btn_profile_review_back);
        mRecyclerReviewList = (RecyclerView) findViewById(R.id.recycler_profile_review_list);
        mAdapterReview = new ReviewAdapter();
        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_profile_review_empty);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerReviewList.setAdapter(mAdapterReview);
        mRecyclerReviewList.setLayoutManager(linearLayoutManager);
        // The listener supplies the next page number; storing it in dPage before the request lets
        // onEvent decide whether to replace or append.
        mRecyclerReviewList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                dPage = current_page;
                requestLoadReview();
            }
        });

        // First load uses dPage = 1.
        requestLoadReview();
    }

    /**
     * Sends the paging request; the result arrives later as a LoadMyReviewsEvent, not as a return
     * value.
     */
    private void requestLoadReview() {
        mProfileManager.loadReviewList(String.valueOf(dPage), COUNT_PER_PAGE);
    }

    /**
     * Handles a page of reviews; only status 0 is acted on and any other status is silently
     * ignored.
     */
    @Subscribe
    public void onEvent(ProfileManager.LoadMyReviewsEvent event) {
        if (event.getStatus() == 0) {
            List<Review> reviewList = event.mReceiveBody.reviews;

            if (!reviewList.isEmpty()) {
                // Page 1 adopts the received list object itself, so later pages are appended into
                // that same list.
                if (dPage == 1) {
                    dMyReviewList = reviewList;
                    mAdapterReview.notifyDataSetChanged();
                } else {
                    // Appends and notifies only the new range, so existing rows are not rebound;
                    // e.g. with 20 rows shown and 20 received, startIndex 20 and count 20 insert
                    // positions 20 to 39.
                    int startIndex = dMyReviewList.size();
                    int count = reviewList.size();
                    dMyReviewList.addAll(reviewList);
                    mAdapterReview.notifyItemRangeInserted(startIndex, count);
                }
                // Integer.parseInt throws NumberFormatException if total_page is not a plain
                // integer.
                dTotalPage = Integer.parseInt(event.mReceiveBody.total_page);
            } else {
                // An empty later page just means no more items; only an empty first page shows the
                // empty layout.
                if (dPage == 1) {
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Starts a delete on the server; the list is changed only when the DelReviewInMy event reports
     * success.
     */
    private void requestDelReview(Review review) {
        mCommentManager.delReviewInMy(review);
    }

    /**
     * A delete counts as done only when the transport status is 0 and the body code is 1; every
     * other outcome shows a failure toast.
     */
    @Subscribe
    public void onEvent(CommentManager.DelReviewInMy event) {
        if (event.getStatus() == 0 && event.mReceiveBody.code == 1) {
            // Retrieves the object attached to this request under its trid in string form and
            // casts it to Review.
            Review review = (Review) event.getAttach(String.valueOf(event.getTrid()));
            // indexOf matches with equals; if the review is no longer in the list, -1 leaves the
            // list and the adapter untouched.
            int index = dMyReviewList.indexOf(review);
            if (index != -1) {
                dMyReviewList.remove(review);
                // The index is taken before removal so the adapter is told the row's old position.
                mAdapterReview.notifyItemRemoved(index);
                // Removing the last review shows the empty layout, the same state as an empty
                // first page.
                if (dMyReviewList.isEmpty()) {
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Toast.makeText(mContext, "삭제에 실패 했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adapter that reads the activity's dMyReviewList directly, so every change to that list must
     * be followed by the matching notify call.
     */
    private class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {

        public ReviewAdapter() {
        }

        @Override
        public ReviewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_profile_review, viewGroup, false);
            return new ReviewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // The review's nested recipe is read without a null check, so each loaded review needs
            // one.
            Review review = dMyReviewList.get(position);
            ProfileManager.Recipe recipe = review.recipe;

            // Images and text are reset when a field is empty, because a recycled holder would
            // otherwise keep the previous row's content.
            if (!StringUtils.isEmpty(review.img_url)) {
                viewHolder.mImageMainPhoto.setImageURI(Uri.parse(review.img_url));
            } else {
                viewHolder.mImageMainPhoto.setImageURI((Uri) null);
            }
            if (!StringUtils.isEmpty(review.description)) {
                viewHolder.mTextDescription.setText(review.description);
            } else {
                viewHolder.mTextDescription.setText("");
            }
            viewHolder.mTextRegDate.setText(MyUtil.getPassTime(review.regdt));
            // Only the first recipe image is shown; a null or empty image list clears the view.
            if (recipe.imgs != null && !recipe.imgs.isEmpty()) {
                viewHolder.mImageRecipePhoto.setImageURI(Uri.parse(recipe.imgs.get(0).img_url));
            } else {
                viewHolder.mImageRecipePhoto.setImageURI((Uri) null);
            }
            viewHolder.mTextCodiName.setText(recipe.codi_name);
            viewHolder.mTextName.setText(recipe.name);
        }

        @Override
        public int getItemCount() {
            return dMyReviewList == null ? 0 : dMyReviewList.size();
        }

        /**
         * Holds one row's views; its click handlers look the review up by current adapter position
         * at click time, not by bind-time position.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImageMainPhoto;
            public TextView mTextDescription;
            public RelativeLayout mBtnDeleteReview;
            public TextView mTextRegDate;
            public LinearLayout mLayoutClickableShowRecipe;
            public SimpleDraweeView mImageRecipePhoto;
            public TextView mTextCodiName;
            public TextView mTextName;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_profile_review_main_photo);
                mTextDescription = (TextView) itemView.findViewById(R.id.text_item_profile_review_description);
                mTextRegDate = (TextView) itemView.findViewById(R.id.text_item_profile_review_regi_date);
                mLayoutClickableShowRecipe = (LinearLayout) itemView.findViewById(R.id.layout_clickable_item_profile_review_show_recipe);
                mImageRecipePhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_profile_review_recipe_photo);
                mTextCodiName = (TextView) itemView.findViewById(R.id.text_item_profile_review_recipe_codi_name);
                mTextName = (TextView) itemView.findViewById(R.id.text_item_profile_review_recipe_name);
                mBtnDeleteReview = (RelativeLayout) itemView.findViewById(R.id.btn_item_profile_review_delete);

                mImageMainPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition can be -1 or stale while the list is changing, so the
                        // bounds check skips clicks that no longer map to a review.
                        int index = getAdapterPosition();
                        if (index >= 0 && index < dMyReviewList.size()) {
                            Review review = dMyReviewList.get(index);
                            ProfileManager.Recipe recipe = review.recipe;
                            String recipeCodiName = recipe.codi_name;
                            String recipeName = recipe.name;

                            // Opens the review screen, passing the recipe and review fields plus
                            // the current member's number, nickname and photo path as the writer,
                            // since every review in this list belongs to the current user.
                            Intent intent = new Intent(ProfileReviewActivity.this, RecipeReviewActivity.class);
                            intent.putExtra("recipe_no", recipe.recipe_no);
                            intent.putExtra("recipe_codi", recipeCodiName);
                            intent.putExtra("recipe_name", recipeName);
                            intent.putExtra("review_no", review.recipe_comment_no);
                            intent.putExtra("review_photo", review.img_url);
                            intent.putExtra("review_description", review.description);
                            intent.putExtra("review_writer_no", mApp.getMemberNo());
                            intent.putExtra("review_writer_name", mApp.getNickName());
                            intent.putExtra("review_writer_photo", mApp.getProfilePhotoPath());
                            startActivity(intent);
                        }
                    }
                });

                mBtnDeleteReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = getAdapterPosition();
                        // Same position check as the photo click, so a tap during a removal
                        // animation cannot delete a different review.
                        if (index >= 0 && index < dMyReviewList.size()) {
                            Review review = dMyReviewList.get(index);
                            requestDelReview(review);
                        }
                    }
                });

                mLayoutClickableShowRecipe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = getAdapterPosition();
                        if (index >= 0 && index < dMyReviewList.size()) {
                            Review review = dMyReviewList.get(index);
                            ProfileManager.Recipe recipe = review.recipe;
                            Intent intent = new Intent(ProfileReviewActivity.this, RecipeActivity.class);
                            intent.putExtra("recipe_no", recipe.recipe_no);
                            intent.putExtra("recipe_codi", recipe.codi_name);
                            intent.putExtra("recipe_name", recipe.name);
                            // The photo extras are added only when the recipe has at least one
                            // image; otherwise the recipe screen receives none.
                            if (recipe.imgs != null && !recipe.imgs.isEmpty()) {
                                intent.putExtra("recipe_photo_bg", recipe.imgs.get(0).img_bgcolor);
                                intent.putExtra("recipe_photo", recipe.imgs.get(0).img_url);
                            }
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }
}
