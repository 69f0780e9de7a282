/*
 * Shows a paged list of bookmarked recipes, filtered by the tag title it gets as an argument, and
 * lets each row toggle a bookmark or a plan entry. Pages are requested through ProfileManager,
 * first on activity creation and then by an endless-scroll listener, and replies come back on the
 * default EventBus. The load handler only takes replies whose from-string equals mFrom, which is
 * built from the tag id, so sibling pages in the pager ignore each other's data. Bookmark taps
 * change the model and label at once and send a like or cancel request through RecipeManager; the
 * reply then confirms the value or restores the previous one. When a plan_day argument is present,
 * rows show an add-to-plan toggle backed by PlanManager instead of the bookmark toggle.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import net.ralranor.bobtime.recipe.RecipeUtil;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.manager.PlanManager;
import net.ralranor.bobtime.util.manager.ProfileManager;
import net.ralranor.bobtime.util.manager.RecipeManager;

import org.apache.commons.lang3.StringUtils;

public class ProfileBookFragment extends Fragment {

    private static final String FROM =  "ProfileBookFragment | ";

    private MyApplication mApp ;
    private Tracker mTracker;
    private Context mContext;
    private PlanManager mPlanManager;
    private ProfileManager mProfileManager;
    private RecipeManager mRecipeManager;

    private RecyclerView mRecyclerBookList;
    private BookAdapter mAdapterBook;
    private LinearLayout mLayoutEmpty;

    /**
     * The default bus is shared, so registration in onCreate and unregistration in onDestroy must
     * stay paired.
     */
    private EventBus mEventBus = EventBus.getDefault();

    private PlanManager.Plan mPlan;
    /**
     * Null until the first non-empty page arrives; getItemCount treats null as zero rows.
     */
    private List<ProfileManager.Bookmark> dBookList;

    /**
     * Kept as a string because loadBookmarkList takes the page size as a string.
     */
    private static final String COUNT_PER_PAGE = "10";
    /**
     * One-based page number, set by the scroll listener before each request; the reply handler
     * reads it to decide between replacing and appending.
     */
    private int dPage = 1;
    private int dTotalPage = 1;
    private int mWhere;
    private String mTag;
    /**
     * Tag used to match replies to this fragment; for the page without a tag_id it ends in the
     * text "null" because of string concatenation.
     */
    private String mFrom;

    private String mPlanDay;
    /**
     * Label shown before the add-to-plan text; it stays null outside plan mode, where that row
     * control is hidden.
     */
    private String mPlanTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mApp = (MyApplication) getActivity().getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("ProfileBookFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mEventBus.register(this);

        Bundle bundle = getArguments();
        // The pager gives an empty title for its first page, which is passed on as the list
        // filter.
        mTag = bundle.getString("tag_title");
        String tag_id = bundle.getString("tag_id");
        mPlanDay = bundle.getString("plan_day");
        mFrom = FROM + tag_id;

        if(!StringUtils.isEmpty(mPlanDay)) {
            String weekName = bundle.getString("week_name");
            // Takes everything from index 6 onward, so an 8-character plan day yields its last two
            // characters; a value shorter than 6 throws StringIndexOutOfBoundsException.
            String day = mPlanDay.substring(6);
            mPlanTitle = day + "일(" + weekName + ")";

            // The plan object is passed through the application rather than the bundle and must be
            // a PlanManager.Plan, or the cast fails.
            mPlan = (PlanManager.Plan)mApp.getTempReference();
        }

        // All three managers carry mFrom so their replies can be tied to this fragment.
        mPlanManager = new PlanManager(mContext).setFrom(mFrom);
        mProfileManager = new ProfileManager(mContext).setFrom(mFrom);
        mRecipeManager = new RecipeManager(mContext).setFrom(mFrom);
    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_book, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() is only non-null after onCreateView has
        // returned.
        mRecyclerBookList = (RecyclerView) getView().findViewById(R.id.recycler_profile_book_list);
        mAdapterBook = new BookAdapter();
        mLayoutEmpty = (LinearLayout) getView().findViewById(R.id.layout_profile_book_empty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerBookList.setAdapter(mAdapterBook);
        mRecyclerBookList.setLayoutManager(linearLayoutManager);
        mRecyclerBookList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Stored before requesting so the reply handler sees which page it belongs to.
                dPage = current_page;
                requestLoadBookList();
            }
        });
        // Initial load with dPage still 1, which makes the reply replace the list.
        requestLoadBookList();
    }

    private void requestLoadBookList() {
        mProfileManager.loadBookmarkList(String.valueOf(dPage), COUNT_PER_PAGE, mTag);
    }


    @Subscribe
    public void onEvent(ProfileManager.LoadMyBookmarksEvent event) {
        // Replies for other tag pages, or failed ones, are dropped here.
        if(event.getStatus() == 0 && mFrom.equals(event.getFrom())) {

            List<ProfileManager.Bookmark> tempDate = event.mReceiveBody.bookmarks;
            if(!tempDate.isEmpty()) {
                if(dPage == 1) {
                    // Page 1 adopts the reply's list itself, and later pages are appended to that
                    // same list.
                    dBookList = tempDate;
                    mAdapterBook.notifyDataSetChanged();
                } else {
                    // For example, with 10 rows held and 10 more received, rows 10 to 19 are
                    // reported as inserted.
                    int curr = dBookList.size(); // 현재 저장된 개수
                    int add = tempDate.size(); // 추가할 개수
                    dBookList.addAll(tempDate);
                    mAdapterBook.notifyItemRangeInserted(curr,add);
                }
                // Throws NumberFormatException if total_page is not a whole number.
                dTotalPage = Integer.parseInt(event.mReceiveBody.total_page);
            } else {
                // An empty first page shows the empty layout, while an empty later page changes
                // nothing.
                if(dPage == 1)
                    mLayoutEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestLikeRecipe(String recipe_no) {
        mRecipeManager.likeRecipeInBook(recipe_no);
    }

    @Subscribe
    public void onEvent(RecipeManager.LikeInBookEvent event) {
        // The recipe number is recovered from the attachment stored under the reply's transaction
        // id.
        String recipe_no = (String)event.peekAttach(String.valueOf(event.getTrid()));

        // There is no from check here, so any registered fragment holding this recipe updates it.
        if (recipe_no != null && dBookList != null) {
            ProfileManager.Recipe recipe = null;
            for (ProfileManager.Bookmark bk : dBookList) {
                if (recipe_no.equals(bk.recipe.recipe_no)) {
                    recipe = bk.recipe;
                    break;
                }
            }

            if (recipe != null) {
                // Success needs both status 0 and code 1; anything else sets the flag back to "N".
                if (event.getStatus() == 0 && event.mReceiveBody.code == 1) {
                    recipe.iloveit_yn = "Y";
                    mAdapterBook.notifyDataSetChanged();
                    Toast.makeText(mContext, "북마크 되었습니다.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    recipe.iloveit_yn = "N";
                    mAdapterBook.notifyDataSetChanged();
                    Toast.makeText(mContext, "다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Subscribe
    public void onEvent(PlanManager.DelRecipeEvent event) {
        // Only the status is checked here, while the add handler below also matches mFrom.
        if(event.getStatus() == 0) {
            Toast toast = Toast.makeText(mContext, "식단에서 삭제 되었습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Subscribe
    public void onEvent(PlanManager.AddRecipeEvent event) {
        if (event.getStatus() == 0 && mFrom.equals(event.getFrom())) {
            Toast toast = Toast.makeText(mContext, "식단에 등록되었습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void requestDontLikeRecipe(String recipe_no) {
        mRecipeManager.cancelLikeRecipeInBook(recipe_no);
    }

    @Subscribe
    public void onEvent(RecipeManager.CancelLikeInBookEvent event) {
        String recipe_no = (String)event.peekAttach(String.valueOf(event.getTrid()));

        if (recipe_no != null && dBookList != null) {
            ProfileManager.Recipe recipe = null;
            for (ProfileManager.Bookmark bk : dBookList) {
                if (recipe_no.equals(bk.recipe.recipe_no)) {
                    recipe = bk.recipe;
                    break;
                }
            }

            if (recipe != null) {
                // Mirrors the like handler: success keeps "N", any failure restores "Y".
                if (event.getStatus() == 0 && event.mReceiveBody.code == 1) {
                    recipe.iloveit_yn = "N";
                    mAdapterBook.notifyDataSetChanged();
                    Toast.makeText(mContext, "북마크가 취소 되었습니다.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    recipe.iloveit_yn = "Y";
                    mAdapterBook.notifyDataSetChanged();
                    Toast.makeText(mContext, "다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Binds each held bookmark to a row; the label constants switch with the recipe's like flag
     * and the bookmark's plan flag.
     */
    private class BookAdapter extends RecyclerView.Adapter<BookAdapter.ViewHolder> {

        private static final String TITLE_BOOK = "북마크";
        private static final String TITLE_PLAN = "식단에 등록";
        private static final String TITLE_BOOK_CANCEL = "북마크 취소";
        private static final String TITLE_PLAN_CANCEL = "식단등록 취소";

        @Override
        public BookAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_profile_book, parent, false);
            return new BookAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BookAdapter.ViewHolder holder, int position) {
            ProfileManager.Bookmark bookmark = dBookList.get(position);
            ProfileManager.Recipe recipe = bookmark.recipe;

            // The first image is the main photo; a null URI clears any image left from a recycled
            // row.
            if(recipe.imgs != null && recipe.imgs.size() != 0)
                holder.mImageMainPhoto.setImageURI(Uri.parse(recipe.imgs.get(0).img_url));
            else
                holder.mImageMainPhoto.setImageURI((Uri) null);

            holder.mTextRecipeCodiName.setText(recipe.codi_name);
            holder.mTextRecipeName.setText(recipe.name);

            if(!StringUtils.isEmpty(recipe.writer.member_pic))
                holder.mImageUserPhoto.setImageURI(Uri.parse(recipe.writer.member_pic));
            else
                holder.mImageUserPhoto.setImageURI((Uri) null);

            holder.mTextUserNickName.setText(recipe.writer.member_nick);
            holder.mTextRegDate.setText(MyUtil.getPassTime(bookmark.regdt));

            if(StringUtils.equals(recipe.iloveit_yn, "Y")) {
                holder.mTextBookCancel.setText(TITLE_BOOK_CANCEL);
            } else {
                holder.mTextBookCancel.setText(TITLE_BOOK);
            }

            // bookmark.flag marks the recipe as added to the plan day within this screen; it is
            // flipped by the add-plan click.
            if(!bookmark.flag) {
                holder.mTextAddPlan.setText(mPlanTitle + " " +TITLE_PLAN);
            } else {
                holder.mTextAddPlan.setText(TITLE_PLAN_CANCEL);
            }
        }

        @Override
        public int getItemCount() {
            return dBookList == null ? 0 : dBookList.size();
        }


        /**
         * Listeners are set once per holder, so the row is looked up by getAdapterPosition at
         * click time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImageMainPhoto;
            public TextView mTextRecipeCodiName;
            public TextView mTextRecipeName;

            public SimpleDraweeView mImageUserPhoto;
            public TextView mTextUserNickName;
            public TextView mTextRegDate;

            public RelativeLayout mLayoutBookCancel;
            public TextView mTextBookCancel;

            public RelativeLayout mLayoutAddPlan;
            public TextView mTextAddPlan;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_profile_book_main_photo);
                mTextRecipeCodiName = (TextView) itemView.findViewById(R.id.text_item_profile_book_recipe_codi_name);
                mTextRecipeName = (TextView) itemView.findViewById(R.id.text_item_profile_book_recipe_name);

                mTextRegDate = (TextView) itemView.findViewById(R.id.text_item_profile_my_reg_date);
                mImageUserPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_profile_book_user_photo);
                mTextUserNickName = (TextView) itemView.findViewById(R.id.text_item_profile_book_user_nickname);

                mLayoutBookCancel = (RelativeLayout) itemView.findViewById(R.id.layout_item_profile_book_cancel);
                mTextBookCancel = (TextView) itemView.findViewById(R.id.text_item_profile_book_cancel);

                mLayoutAddPlan = (RelativeLayout) itemView.findViewById(R.id.layout_item_profile_book_add_plan);
                mTextAddPlan = (TextView) itemView.findViewById(R.id.text_item_profile_book_add_plan);

                mImageMainPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        // getAdapterPosition returns a negative value when the holder is not
                        // bound, so the click is ignored.
                        if(position < 0 || position >= dBookList.size())
                            return;
                        ProfileManager.Bookmark bm = dBookList.get(position);
                        if(bm != null) {
                            ProfileManager.Recipe recipe = bm.recipe;
                            Intent mIntent = new Intent(mContext,RecipeActivity.class);
                            // RecipeUtil.setRecipeActivityData fills the intent from the tapped
                            // recipe before the detail screen starts.
                            RecipeUtil.setRecipeActivityData(mIntent,recipe);
                            startActivity(mIntent);
                        }
                    }
                });

                mLayoutBookCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if(position >= 0 && position < dBookList.size()) {
                            ProfileManager.Bookmark bk = dBookList.get(position);
                            ProfileManager.Recipe recipe = bk.recipe;

                            String recipe_no = recipe.recipe_no;
                            String iloveit_yn = recipe.iloveit_yn;

                            // The flag and label change before the request is sent; the matching
                            // reply handler later confirms the value or restores the previous one.
                            if(StringUtils.equals(iloveit_yn,"Y")) {
                                recipe.iloveit_yn = "N";
                                // Only this holder's label is set here; a full refresh comes from
                                // the reply handler.
                                mTextBookCancel.setText(TITLE_BOOK);
                                requestDontLikeRecipe(recipe_no);
                            } else {
                                recipe.iloveit_yn = "Y";
                                mTextBookCancel.setText(TITLE_BOOK_CANCEL);
                                requestLikeRecipe(recipe_no);
                            }
                        }
                    }
                });

                mLayoutAddPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();

                        if(position >= 0 && position < dBookList.size()) {
                            ProfileManager.Bookmark bk = dBookList.get(position);
                            String recipe_no = bk.recipe.recipe_no;

                            // The plan flag is flipped locally and is not restored if the add or
                            // delete request fails.
                            if(!bk.flag) {
                                bk.flag = true;
                                mTextAddPlan.setText(TITLE_PLAN_CANCEL);
                                mPlanManager.addRecipe(recipe_no,mPlanDay,0);
                            } else {
                                bk.flag = false;
                                mTextAddPlan.setText(mPlanTitle + " " + TITLE_PLAN);
                                // recipe_no and plan_day are attached before delRecipe, where they
                                // travel with the request.
                                mPlanManager.attachObject("recipe_no", recipe_no)
                                        .attachObject("plan_day", mPlanDay)
                                        .delRecipe(recipe_no, mPlanDay);
                            }
                        }
                    }
                });

                // Chosen once per holder because mPlanDay is fixed for the fragment's lifetime:
                // the bookmark toggle shows without a plan day, the add-to-plan toggle with one.
                if(StringUtils.isEmpty(mPlanDay)) {
                    mLayoutBookCancel.setVisibility(View.VISIBLE);
                    mLayoutAddPlan.setVisibility(View.GONE);
                } else {
                    mLayoutBookCancel.setVisibility(View.GONE);
                    mLayoutAddPlan.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
