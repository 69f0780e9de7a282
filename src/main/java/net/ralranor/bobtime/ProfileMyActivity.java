/*
 * Shows the signed-in user's own recipes as one scrolling list, grouped under section headers and
 * loaded page by page. onCreate wires the views and starts the first load through ProfileManager.
 * Results come back as EventBus events: each page is sorted, headers are inserted, and the rows
 * are appended to the adapter's mixed list. Row buttons open a recipe, open the upload screen,
 * send a modification request or delete a recipe through UploadRecipeManager. The page counter and
 * the three header flags are shared state that every reload resets.
 */
package net.ralranor.bobtime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.ralranor.bobtime.profile.ProfileResource;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.manager.ProfileManager;
import net.ralranor.bobtime.util.manager.UploadRecipeManager;

import org.apache.commons.lang3.StringUtils;

public class ProfileMyActivity extends AppCompatActivity {

    /**
     * Passed to both managers via setFrom, so their requests carry this screen's tag.
     */
    private static final String FROM = "ProfileMyActivity | ";
    private static final String URL_REGIST_MY_RECIPE = "http://blog.example/my-recipe-guide/220684224163";
    /**
     * Page size sent with every list request. It is kept as a String because loadMyRecipeList
     * takes string arguments.
     */
    private static final String COUNT_PER_PAGE = "20";
    private Context mContext;
    private Tracker mTracker;

    private MyApplication mApp;
    private ProfileManager mProfileManager;
    private UploadRecipeManager mUploadRecipeManager;
    private ProfileResource mResource;

    /**
     * Page being requested, 1-based. The value 1 means a fresh load that clears the list; higher
     * values append to it.
     */
    private int dPage = 1;
    private int dTotalPage = 1;

    /**
     * These flags record whether each section header has already been added to the list. They stay
     * set across later pages so a group that continues onto page 2 does not get a second header.
     * createMyRecipeItemsForView resets them when dPage is 1.
     */
    boolean mVerifyTextAdded = false;
    boolean mIngTextAdded = false;
    boolean mDistributedTextAdded = false;

    private LinearLayout mLayoutActivity;
    private LinearLayout mLayoutEmpty;
    private ImageButton mBtnBack;
    private RecyclerView mRecyclerMyList;
    private FloatingActionButton mFabNewRecipe;
    private Button mBtnAddRecipe;

    private MyAdapter mAdapterMy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();

        mApp = (MyApplication) this.getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("ProfileMyActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Managers are built on the application context so they do not hold a reference to this
        // activity.
        mProfileManager = new ProfileManager(mContext).setFrom(FROM);
        mUploadRecipeManager = new UploadRecipeManager(mContext).setFrom(FROM);
        mResource = ProfileResource.getInstance(mContext);
        // Registered before any request is sent, so the first LoadMyRecipesEvent can reach the
        // @Subscribe handlers below. onDestroy undoes this.
        MyUtil.registerEventBus(this);
        setContentView(R.layout.activity_profile_my);

        mLayoutActivity = (LinearLayout) findViewById(R.id.layout_profile_my_activity);
        mBtnBack = (ImageButton) findViewById(R.id.btn_profile_my_back);
        mRecyclerMyList = (RecyclerView) findViewById(R.id.recycler_profile_my_list);
        mAdapterMy = new MyAdapter();

        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_profile_my_empty);
        mBtnAddRecipe = (Button) findViewById(R.id.btn_profile_my_add_recipe);
        mFabNewRecipe = (FloatingActionButton) findViewById(R.id.fab_profile_my_new_recipe);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        mRecyclerMyList.setAdapter(mAdapterMy);
        mRecyclerMyList.setLayoutManager(linearLayoutManager);

        // The endless-scroll helper calls onLoadMore with the next page number when the list nears
        // its end. That number is stored before requesting, because both the request and the
        // result handler read dPage.
        mRecyclerMyList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                dPage = current_page;
                requestLoadMyList();
            }
        });

        mRecyclerMyList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Swipe up
                if(dy > 0) {
                    mFabNewRecipe.hide();
                }
                // Swipe down
                else if(dy < 0) {
                    mFabNewRecipe.show();
                }
            }
        });

        mFabNewRecipe.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // Both the FAB and the empty-state button open the recipe guide page in an
                // external viewer instead of starting an in-app screen.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_REGIST_MY_RECIPE));
                startActivity(intent);
            }
        });

        mBtnAddRecipe.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // A login type equal to "n" shows the login dialog instead of opening the guide.
                if (StringUtils.equals(mApp.getLoginType(), "n") == false) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_REGIST_MY_RECIPE));
                    startActivity(intent);
                } else {
                    MyUtil.createLoginDialog(ProfileMyActivity.this).show();
                }
            }
        });

        // Load MyRecipes
        requestLoadMyList();
    }

    /**
     * On page 1 the adapter list is emptied and redrawn before the request goes out, so a reload
     * never shows stale rows mixed with new ones. Both branches send the same request; the only
     * difference is the clearing step.
     */
    private void requestLoadMyList() {
        if (dPage == 1) {
            mAdapterMy.mProfileMyItemsForView.clear();
            mAdapterMy.notifyDataSetChanged();
            mProfileManager.loadMyRecipeList(String.valueOf(dPage), COUNT_PER_PAGE);
        } else {
            mProfileManager.loadMyRecipeList(String.valueOf(dPage), COUNT_PER_PAGE);
        }
    }

    /**
     * Only status 0 is handled; any other status leaves the list unchanged and shows nothing.
     */
    @Subscribe
    public void onEvent(ProfileManager.LoadMyRecipesEvent event) {
        if (event.getStatus() == 0) {
            List<ProfileManager.Recipe> recipeList = event.mReceiveBody.recipes;
            if (recipeList.isEmpty() == false) {
                // A first page replaces the whole view and hides the empty layout. A later page is
                // announced as a range insert. The range counts headers as well as recipes: for
                // example, 42 existing entries plus 20 recipes and one new header give startIndex
                // 42 and count 21.
                if (dPage == 1) {
                    mLayoutEmpty.setVisibility(View.GONE);
                    mAdapterMy.setItems(recipeList);
                    mAdapterMy.notifyDataSetChanged();
                } else {
                    int startIndex = mAdapterMy.mProfileMyItemsForView.size();
                    mAdapterMy.setItems(recipeList);
                    int count = mAdapterMy.mProfileMyItemsForView.size() - startIndex;
                    mAdapterMy.notifyItemRangeInserted(startIndex, count);
                }
                // The total page count comes from the response string and is stored after every
                // non-empty page.
                dTotalPage = Integer.parseInt(event.mReceiveBody.total_page);
            } else {
                // An empty page after the first one just means the end of the list, so the empty
                // layout only appears when page 1 comes back empty.
                if (dPage == 1) {
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The result does not come back here. It arrives later as a BlindRecipeEvent handled below.
     */
    private void requestDeleteMy(ProfileManager.Recipe recipe) {
        mUploadRecipeManager.blindRecipe(recipe);
    }

    /**
     * Success means status 0 and a res of "BLIND" or "DELETE". Every other outcome falls through
     * to the failure toast, because only the success branch returns early.
     */
    @Subscribe
    public void onEvent(UploadRecipeManager.BlindRecipeEvent event) {
        if (event.getStatus() == 0) {
            String res = event.mReceiveBody.res;
            if (StringUtils.equals(res, "BLIND") || StringUtils.equals(res, "DELETE")) {
                // Gets the recipe object attached to the request, keyed by the event's transaction
                // id, then removes that row if it is still in the list. If the row is already
                // gone, nothing is redrawn.
                ProfileManager.Recipe recipe = (ProfileManager.Recipe) event.getAttach(String.valueOf(event.getTrid()));
                int index = mAdapterMy.mProfileMyItemsForView.indexOf(recipe);
                if (index != -1) {
                    mAdapterMy.mProfileMyItemsForView.remove(recipe);
                    mAdapterMy.notifyItemRemoved(index);
                }
                return;
            }
        }
        Toast.makeText(mContext, "삭제를 실패 했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
    }

    /**
     * After an upload update or end event succeeds, the list is reloaded from page 1, which clears
     * it and resets the section headers.
     */
    @Subscribe
    public void onEvent(UploadRecipeManager.UpdateEvent event) {
        if (event.getStatus() == 0) {
            dPage = 1;
            requestLoadMyList();
        }
    }

    @Subscribe
    public void onEvent(UploadRecipeManager.EndEvent event) {
        if (event.getStatus() == 0) {
            dPage = 1;
            requestLoadMyList();
        }
    }

    /**
     * Result of the send in SendModifyMessageDialog. A status of 0 confirms the request was sent;
     * anything else asks the user to retry.
     */
    @Subscribe
    public void onEvent(UploadRecipeManager.AddMsgEvent event) {
        if (event.getStatus() == 0) {
            Toast.makeText(this, "수정요청 메시지를 보냈습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "메시지 전송에 실패 했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a body with the recipe number and name lines followed by a prompt section, each line
     * ending in a newline.
     */
    private String getStringEmailText(String recipeNo, String recipeName) {
        StringBuilder sb = new StringBuilder();
        sb.append("- 레시피 번호 : " + recipeNo + "\n");
        sb.append("- 레시피 이름 : " + recipeName + "\n");
        sb.append("- 편집 요청사항\n");
        sb.append("(아래에 요청사항을 기입해 주세요.)\n");
        return sb.toString();
    }

    /**
     * Builds the subject as a bracketed tag followed by the recipe number in double quotes.
     */
    private String getStringEmailSubject(String recipeNo) {
        StringBuilder sb = new StringBuilder();
        sb.append("[레시피편집] ");
        sb.append("레시피번호 \"" + recipeNo + "\" 편집 요청");
        return sb.toString();
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons. The
     * positive button starts the delete request, and the row disappears only when the server's
     * BlindRecipeEvent confirms it.
     */
    private AlertDialog deleteConfirmDialog(final ProfileManager.Recipe recipe) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림");
        builder.setMessage("레시피를 삭제 하시겠습니까?");
        builder.setCancelable(false);
        builder.setIcon(ContextCompat.getDrawable(mContext, R.drawable.temp_icon_bi));
        builder.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        requestDeleteMy(recipe);
                    }
                });
        builder.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops events from reaching this activity after it is destroyed. This pairs with the
        // registration done in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Backs the RecyclerView with one list that mixes String section headers and
     * ProfileManager.Recipe rows. The runtime type of each entry chooses its view type.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final String TEXT_TITLE_EMPTY = "레시피 제목을 입력해주세요.";

        private static final int VIEW_TYPE_CATEGORY = 1;
        private static final int VIEW_TYPE_CONTENT = 2;

        /**
         * The activity reads this list directly for clearing, sizing, index lookups and removals,
         * so changes here must be followed by the matching notify call.
         */
        public List<Object> mProfileMyItemsForView = new ArrayList<>();

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            public TextView mTextCategoryTitle;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                this.mTextCategoryTitle = (TextView) itemView.findViewById(R.id.text_item_profile_my_category_title);
            }
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout mImageContainer;
            public SimpleDraweeView mImageMainPhoto;
            public TextView mTextEmptyImage;
            public TextView mTextCodiName;
            public TextView mTextName;
            public ImageView mImageIconHeart;
            public TextView mTextLikeCount;
            public ImageView mImageIconEye;
            public TextView mTextViewCount;
            public TextView mTextRegDate;
            public Button mBtnEditRecipe;
            public Button mBtnDeleteRecipe;
            public LinearLayout mIconContainer;

            public ContentViewHolder(View itemView) {
                super(itemView);
                this.mImageMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_profile_my_main_photo);
                this.mTextCodiName = (TextView) itemView.findViewById(R.id.text_item_profile_my_codi_name);
                this.mTextName = (TextView) itemView.findViewById(R.id.text_item_profile_my_name);
                this.mImageIconHeart = (ImageView) itemView.findViewById(R.id.image_item_profile_my_icon_heart);
                this.mTextLikeCount = (TextView) itemView.findViewById(R.id.text_item_profile_my_like_count);
                this.mImageIconEye = (ImageView) itemView.findViewById(R.id.image_item_profile_my_icon_eye);
                this.mTextViewCount = (TextView) itemView.findViewById(R.id.text_item_profile_my_view_count);
                this.mTextRegDate = (TextView) itemView.findViewById(R.id.text_item_profile_my_reg_date);
                this.mBtnEditRecipe = (Button) itemView.findViewById(R.id.btn_item_profile_my_edit_recipe);
                this.mBtnDeleteRecipe = (Button) itemView.findViewById(R.id.btn_item_profile_my_delete_recipe);
                this.mTextEmptyImage = (TextView) itemView.findViewById(R.id.text_item_profile_my_empty_image);
                this.mIconContainer = (LinearLayout) itemView.findViewById(R.id.layout_profile_my_icon_container);
                this.mImageContainer = (RelativeLayout) itemView.findViewById(R.id.layout_profile_my_image_container);
                this.mImageIconHeart.setImageDrawable(mResource.mDrawableIconGrayHeart);
                this.mImageIconEye.setImageDrawable(mResource.mDrawableIconEye);
                this.mImageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can return -1 while the list is being laid out or
                        // after a row is removed, so clicks outside the valid range are ignored.
                        // Content rows only ever bind Recipe entries, which makes the cast hold.
                        int index = ContentViewHolder.this.getAdapterPosition();
                        if (index < 0 || index >= mProfileMyItemsForView.size()) {
                            return;
                        }

                        ProfileManager.Recipe recipe
                                = (ProfileManager.Recipe) mProfileMyItemsForView.get(index);
                        if (recipe == null) {
                            return;
                        }

                        // Only recipes with check status "A" open the recipe screen. The first
                        // image's URL and background color are passed only when the recipe has
                        // images.
                        if (StringUtils.equals(recipe.check_status, "A")) {
                            Intent intent = new Intent(ProfileMyActivity.this, RecipeActivity.class);
                            intent.putExtra("recipe_no", recipe.recipe_no);
                            intent.putExtra("recipe_codi", recipe.codi_name);
                            intent.putExtra("recipe_name", recipe.name);
                            if (recipe.imgs != null && recipe.imgs.size() != 0) {
                                intent.putExtra("recipe_photo_bg", recipe.imgs.get(0).img_bgcolor);
                                intent.putExtra("recipe_photo", recipe.imgs.get(0).img_url);
                            }
                            ProfileMyActivity.this.startActivity(intent);
                        }
                    }
                });

                this.mBtnEditRecipe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int index = ContentViewHolder.this.getAdapterPosition();
                        if (index < 0 || index >= mProfileMyItemsForView.size()) {
                            return;
                        }

                        ProfileManager.Recipe recipe
                                = (ProfileManager.Recipe) mProfileMyItemsForView.get(index);

                        if (recipe != null) {
                            // Status "A" opens the modification-request dialog. Otherwise
                            // ucc_open_yn chooses between edit mode ("N") and read-only mode ("Y")
                            // on the upload screen. Any other value does nothing.
                            if (StringUtils.equals(recipe.check_status, "A")) {
                                SendModifyMessageDialog dialog
                                        = new SendModifyMessageDialog(ProfileMyActivity.this, recipe.recipe_no);
                                dialog.show();
                            } else {
                                if (StringUtils.equals(recipe.ucc_open_yn, "N")) {
                                    Intent intent
                                            = new Intent(ProfileMyActivity.this, RecipeUploadActivity.class);
                                    intent.putExtra("up_recipe_mode", "edit");
                                    intent.putExtra("start_from", "from_myrecipes");
                                    intent.putExtra("recipe_no", recipe.recipe_no);
                                    ProfileMyActivity.this.startActivity(intent);
                                } else if (StringUtils.equals(recipe.ucc_open_yn, "Y")) {
                                    Intent intent
                                            = new Intent(ProfileMyActivity.this, RecipeUploadActivity.class);
                                    intent.putExtra("up_recipe_mode", "read");
                                    intent.putExtra("start_from", "from_myrecipes");
                                    intent.putExtra("recipe_no", recipe.recipe_no);
                                    ProfileMyActivity.this.startActivity(intent);
                                }
                            }
                        }
                    }
                });

                this.mBtnDeleteRecipe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = ContentViewHolder.this.getAdapterPosition();
                        // The delete flow goes through the confirmation dialog first; the click
                        // itself never deletes.
                        if (index >= 0 && index < mProfileMyItemsForView.size()) {
                            ProfileManager.Recipe recipe
                                    = (ProfileManager.Recipe) mProfileMyItemsForView.get(index);
                            AlertDialog dialog = deleteConfirmDialog(recipe);
                            dialog.show();
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            // Headers inflate with the parent's context, while content rows inflate with the
            // application context. Any view type other than the two constants returns null.
            if (viewType == VIEW_TYPE_CATEGORY) {

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_profile_my_common_category, parent, false);
                viewHolder = new CategoryViewHolder(view);

            } else if (viewType == VIEW_TYPE_CONTENT) {

                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_profile_my, parent, false);
                viewHolder = new ContentViewHolder(view);

            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_CATEGORY) {
                CategoryViewHolder viewHolder = (CategoryViewHolder)holder;
                viewHolder.mTextCategoryTitle.setText((String) mProfileMyItemsForView.get(position));
            } else if (viewType == VIEW_TYPE_CONTENT) {

                ContentViewHolder viewHolder = (ContentViewHolder)holder;

                ProfileManager.Recipe dRecipe
                        = (ProfileManager.Recipe) mProfileMyItemsForView.get(position);

                // Status "A" recipes use server images and counts, show the icons and hide the
                // delete button. All other recipes take their title and image from the parsed
                // draft in recipe.data and hide the like and view icons.
                if (StringUtils.equals(dRecipe.check_status, "A")) {
                    if (dRecipe.imgs != null && dRecipe.imgs.size() != 0) {
                        viewHolder.mImageMainPhoto.setImageURI(Uri.parse(dRecipe.imgs.get(0).img_url));
                        viewHolder.mTextEmptyImage.setVisibility(View.INVISIBLE);
                        viewHolder.mImageMainPhoto.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mImageMainPhoto.setVisibility(View.INVISIBLE);
                        viewHolder.mTextEmptyImage.setVisibility(View.VISIBLE);
                    }

                    viewHolder.mTextCodiName.setText("배포완료 : " + MyUtil.getDate(dRecipe.regdt));
                    viewHolder.mTextName.setText(dRecipe.name);
                    viewHolder.mTextLikeCount.setText(dRecipe.loveit_count);
                    viewHolder.mTextViewCount.setText(dRecipe.view_cnt);
                    viewHolder.mTextRegDate.setText(MyUtil.getPassTime(dRecipe.regdt));

                    viewHolder.mIconContainer.setVisibility(View.VISIBLE);
                    viewHolder.mBtnDeleteRecipe.setVisibility(View.GONE);
                    viewHolder.mBtnEditRecipe.setText("수정요청");

                } else {
                    if (dRecipe.data != null && dRecipe.data.imgs != null && dRecipe.data.imgs.size() != 0) {
                        viewHolder.mImageMainPhoto.setVisibility(View.VISIBLE);
                        viewHolder.mImageMainPhoto.setImageURI(Uri.parse(dRecipe.data.imgs.get(0).url));
                        viewHolder.mTextEmptyImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.mImageMainPhoto.setVisibility(View.INVISIBLE);
                        viewHolder.mTextEmptyImage.setVisibility(View.VISIBLE);
                    }

                    // A draft with no parsed data or an empty title shows the placeholder title.
                    if (dRecipe.data == null || StringUtils.isEmpty(dRecipe.data.title)) {
                        viewHolder.mTextName.setText(TEXT_TITLE_EMPTY);
                    } else {
                        viewHolder.mTextName.setText(dRecipe.data.title);
                    }

                    viewHolder.mTextRegDate.setText(MyUtil.getPassTime(dRecipe.regdt));
                    viewHolder.mIconContainer.setVisibility(View.INVISIBLE);
                    viewHolder.mBtnEditRecipe.setVisibility(View.VISIBLE);

                    // A recipe with ucc_open_yn "Y" that is not yet status "A" can only be viewed,
                    // and its delete button is hidden. "N" drafts can be edited and deleted, and
                    // status "R" gets a different label.
                    if (StringUtils.equals(dRecipe.ucc_open_yn, "Y")) {
                        viewHolder.mBtnEditRecipe.setText("보기");
                        viewHolder.mBtnDeleteRecipe.setVisibility(View.GONE);
                        viewHolder.mTextCodiName.setText("검수중");
                    } else {

                        viewHolder.mBtnEditRecipe.setText("편집하기");
                        viewHolder.mBtnDeleteRecipe.setVisibility(View.VISIBLE);

                        if (StringUtils.equals(dRecipe.check_status, "R")) {
                            viewHolder.mTextCodiName.setText("수정요청");
                        } else {
                            viewHolder.mTextCodiName.setText("작성중");
                        }
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Headers are added as plain Strings and recipes as Recipe objects, so this instanceof
            // test is the only thing that separates the two row types.
            if (mProfileMyItemsForView.get(position) instanceof String) {
                return VIEW_TYPE_CATEGORY;
            } else {
                return VIEW_TYPE_CONTENT;
            }
        }

        @Override
        public int getItemCount() {
            return mProfileMyItemsForView == null ? 0 : mProfileMyItemsForView.size();
        }

        /**
         * Sorts the page in place, then appends headers and rows to the shared list. Nothing is
         * cleared here; clearing happens in requestLoadMyList.
         */
        public void setItems(List<ProfileManager.Recipe> myRecipeList) {
            sortByRecipeStateType(myRecipeList);
            createMyRecipeItemsForView(myRecipeList);
        }

        /**
         * Collections.sort is stable, so the second sort decides the final order and the first one
         * only breaks ties. For example, statuses R, P and A come out in that descending order,
         * and within one status "N" comes before "Y".
         */
        private void sortByRecipeStateType(List<ProfileManager.Recipe> myRecipeList) {
            Collections.sort(myRecipeList, new SortByUccOpenType());
            Collections.sort(myRecipeList, new SortByCheckStatusType());
        }

        private void createMyRecipeItemsForView(List<ProfileManager.Recipe> myRecipeList) {

            // Convert the recipe data from Json string to instance
            Gson gson = new Gson();

            // dPage is read from the activity, so a first page starts every header over.
            if (dPage == 1) {
                mIngTextAdded = false;
                mVerifyTextAdded = false;
                mDistributedTextAdded = false;
            }

            int size = myRecipeList.size();
            for (int i = 0; i < size; i++) {

                ProfileManager.Recipe recipe = myRecipeList.get(i);

                // The header checks are chained with else-if, so at most one header is added
                // before each recipe. Each header is added only once until the flags are reset.
                if (mIngTextAdded == false && StringUtils.equals(recipe.ucc_open_yn, "N")) {
                    mProfileMyItemsForView.add("작성중인 레시피");
                    mIngTextAdded = true;
                } else if (mVerifyTextAdded == false
                        && StringUtils.equals(recipe.ucc_open_yn, "Y")
                        && StringUtils.equals(recipe.check_status, "P")) {
                    mProfileMyItemsForView.add("검수중인 레시피");
                    mVerifyTextAdded = true;
                } else if (mDistributedTextAdded == false
                        && StringUtils.equals(recipe.ucc_open_yn, "Y")
                        && StringUtils.equals(recipe.check_status, "A")) {
                    mProfileMyItemsForView.add("배포 완료한 레시피");
                    mDistributedTextAdded = true;
                }
                // Parses the recipe's ucc_data JSON into the draft model that onBindViewHolder
                // reads for non-"A" rows.
                recipe.data = gson.fromJson(recipe.ucc_data, UploadRecipeManager.Recipe.class);
                mProfileMyItemsForView.add(recipe);
            }
        }

        private class SortByUccOpenType implements Comparator<ProfileManager.Recipe> {
            @Override
            public int compare(ProfileManager.Recipe lhs, ProfileManager.Recipe rhs) {
                // Ascending string order puts "N" before "Y".
                return lhs.ucc_open_yn.compareTo(rhs.ucc_open_yn);
            }
        }


        private class SortByCheckStatusType implements Comparator<ProfileManager.Recipe> {
            @Override
            public int compare(ProfileManager.Recipe lhs, ProfileManager.Recipe rhs) {
                // The arguments are swapped, so check_status is compared in descending order.
                return rhs.check_status.compareTo(lhs.check_status);
            }
        }
    }

    /**
     * Full-screen translucent dialog that collects a modification request for one published
     * recipe. The result reaches the activity as an AddMsgEvent.
     */
    private class SendModifyMessageDialog extends Dialog {

        public ImageButton mBtnBack;
        public EditText mEditInputModify;
        public RelativeLayout mLayoutClickableDone;

        public String mRecipeNo;

        public SendModifyMessageDialog(Context context, String recipeNo) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            mRecipeNo = recipeNo;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_up_recipe_modify_message);

            mBtnBack = (ImageButton) findViewById(R.id.btn_dialog_up_recipe_modify_back);
            mEditInputModify = (EditText) findViewById(R.id.edit_dialog_up_recipe_modify_message_input);
            mLayoutClickableDone = (RelativeLayout) findViewById(R.id.layout_clickable_dialog_up_recipe_modify_done);

            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendModifyMessageDialog.this.dismiss();
                }
            });

            mLayoutClickableDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = mEditInputModify.getText().toString();
                    // An empty message is rejected with a toast and the dialog stays open. A
                    // non-empty one is sent and the dialog closes right away, without waiting for
                    // the result.
                    if (StringUtils.isEmpty(message)) {
                        Toast.makeText(ProfileMyActivity.this, "수정이 필요한 사항을 적어주세요.", Toast.LENGTH_SHORT).show();
                    } else {
                        mUploadRecipeManager.addMessage(mRecipeNo, message);
                        SendModifyMessageDialog.this.dismiss();
                    }
                }
            });
            // Selects any existing text in the input field so typing replaces it.
            mEditInputModify.selectAll();
        }
    }
}
