/*
 * Shows the detail screen for one recipe. It reads the recipe number and preview fields from the
 * launching Intent, fills a placeholder header from them, and asks RecipeManager to load the full
 * recipe. Results come back as EventBus events handled by the onEvent methods, which fill the
 * header, tags, steps, ingredients, nutrition bar, reviews, latest comment, sponsor and banner
 * sections, then start follow-up loads for posts, goods and a banner. The inner adapters read the
 * activity's list fields directly, so each list field is replaced before its adapter is notified.
 * A CountDownTimer polls a connect notice while the screen is started, and a "cooking" reply makes
 * the back key open a clear-ingredient screen.
 */
package net.ralranor.bobtime;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.planner.SelectWeekDayActivity;
import net.ralranor.bobtime.recipe.IndicatorView;
import net.ralranor.bobtime.recipe.PhotoFragment;
import net.ralranor.bobtime.recipe.RecipeResource;
import net.ralranor.bobtime.recipe.RecipeScrollView;
import net.ralranor.bobtime.recipe.SpecialTagView;
import net.ralranor.bobtime.util.Const;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.RecyclerItemClickListener;
import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.etc.GridSpacingItemDecoration;
import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.imageProcessing.blur.OnBlurCompleteListener;
import net.ralranor.bobtime.util.manager.ADManager;
import net.ralranor.bobtime.util.manager.BasketManager;
import net.ralranor.bobtime.util.manager.CommentManager;
import net.ralranor.bobtime.util.manager.ConnectManager;
import net.ralranor.bobtime.util.manager.PlanManager;
import net.ralranor.bobtime.util.manager.RecipeManager;
import net.ralranor.bobtime.util.manager.ShoppingManager;
import net.ralranor.bobtime.util.manager.common.Comment;
import net.ralranor.bobtime.util.manager.common.Review;

import org.apache.commons.lang3.StringUtils;

/**
 * Fields are filled in two phases: view references and adapters in onCreate, and recipe data in
 * the LoadRecipeEvent handler. Code that reads mRecipe or the ingredient lists before that handler
 * has run sees null, which is why share, bookmark and add-all check first and show the loading
 * toast.
 */
public class RecipeActivity extends AppCompatActivity {

    /**
     * Tags every manager and the analytics screen name. LoadRecipeCommentEvent compares
     * event.getFrom() with the same literal, so comment loads requested by other screens on the
     * shared bus are ignored here.
     */
    private static final String FROM = "RecipeActivity";
    /**
     * Tick interval in milliseconds for the polling timer. With the 300000 ms run length in
     * startCountDown, one run gives roughly ten ticks, and each tick sends one connect notice.
     */
    private static final long TIMER_TICK = 30000;
    /**
     * Page size, kept as a string because the comment manager's load methods take string
     * arguments. Both review paging and the latest-comment reload request 5 items.
     */
    private static final String COUNT_PER_PAGE = "5";
    /**
     * Gap in dp used only to size goods cards. GoodListAdapter subtracts three of these gaps (two
     * outer edges and one between columns) from the screen width before halving it.
     */
    private static final int D_BASKET_ITEM_SPACING = 8;

    /**
     * Top of the photo container's visible rect seen on the previous scroll callback. The pager is
     * repositioned only when this value changes.
     */
    private int mLastTopValue = 0;
    // 목록에서 선택한 레시피의 기본정보
    private String mInfoRecipeNo;
    /**
     * Shortcut code taken from the Intent. requestRecipeData sends it with the first load and then
     * sets it to null, so it is sent at most once.
     */
    private String mRfCode;
    /**
     * Null until the first successful LoadRecipeEvent for this recipe number. Click handlers for
     * sharing, bookmarking, video and the sponsor card read its fields.
     */
    private RecipeManager.Recipe mRecipe = null;

    // all manager
    private MyApplication mApp;
    private Tracker mTracker;
    private Context mContext;
    private RecipeManager mRecipeManager;
    private CommentManager mCommentManager;
    private ShoppingManager mShoppingManager;
    private PlanManager mPlanManager;
    private ConnectManager mConnectManager;
    private ADManager mADManager;
    private BasketManager mBasketManager;
    /**
     * Shared drawables for the ingredient add-to-list states and the small step icons, obtained
     * through RecipeResource.getInstance.
     */
    private RecipeResource mResource;

    // view
    private RelativeLayout mLayoutActivity;
    private ImageButton mBtnGoBack;
    private ImageButton mBtnPlayVideo;
    private FrameLayout mLayoutPhotoContainer;
    private SimpleDraweeView mImageReadyPhoto;
    private TextView mTextRecipeCodiName;
    private TextView mTextRecipeName;
    private RecipeScrollView mScrollView;
    private TextView mTextRecipeCalories;
    private TextView mTextCaloriesPercent;
    private ViewPager mPagerRecipePhoto;
    private IndicatorView mIndicatorMainPhoto;
    private TextView mTextRecipeTags;
    private LinearLayout mLayoutSpecialTags;
    private RelativeLayout mLayoutNutrient;
    private RelativeLayout mCaloriesBarContainer;
    private SimpleDraweeView mImageUserPhoto;
    private TextView mTextUserName;
    private TextView mTextRecipeCookingTime;
    private TextView mTextRecipeServing;
    private TextView mTextRecipeDescription;
    private TextView mTextRecipeTip;
    private LinearLayout mLayoutClickableAddAllIngredeint;
    private LinearLayout mLayoutRecipeMainIngredientContainer;
    private LinearLayout mLayoutRecipeSubIngredientContainer;
    private RelativeLayout mLayoutRecipeSubIngredientCategory;
    private LinearLayout mLayoutClickableLightSwitch;
    private TextView mTextLightSwitchTitle;
    private LinearLayout mLayoutCookingStepContainer;
    private LinearLayout mLayoutReviewEmpty;
    private RecyclerView mRecyclerReviewList;
    private TextView mTextBasketTitle;
    private RecyclerView mRecyclerPostList;
    private RelativeLayout mLayoutGoodsHeader;
    private TextView mTextGoodsTitle;
    private RecyclerView mRecyclerGoodList;
    private LinearLayout mLayoutClickableWriteReview;
    private LinearLayout mLayoutRecentCommentEmptyContainer;
    private LinearLayout mLayoutRecentCommentContainer;
    private SimpleDraweeView mImageRecentCommentUserPhoto;
    private TextView mTextRecentCommentUserName;
    private TextView mTextRecentCommentUserLevel;
    private TextView mTextRecentComment;
    private SimpleDraweeView mBtnShareFacebook;
    private SimpleDraweeView mBtnShareKakaoStory;
    private SimpleDraweeView mBtnShareKakaoTalk;
    private SimpleDraweeView mBtnShareBand;
    private SimpleDraweeView mBtnShareSns;
    private LinearLayout mLayoutClickableAllComment;
    private RelativeLayout mLayoutMenuContainer;
    private LinearLayout mLayoutMenuAddToPlan;
    private TextView mTextMenuAddToPlanTitle;
    private LinearLayout mLayoutMenuBookmark;
    private TextView mTextMenuBookmarkTitle;
    private LinearLayout mLayoutMenuTalk;
    private TextView mTextCookTalkCount;
    private RecyclerView mRecyclerIngredientVideo;
    private LinearLayout mLayoutIngredientVideo;
    private LinearLayout mLayoutContentsContainer;
    private LinearLayout mLayoutGoodsContainer;
    private LinearLayout mLayoutSponsoredGoodsContainer;
    public SimpleDraweeView mImageSponsoredGoodsPhoto;
    public TextView mTextSponsoredGoodsIntro;
    public TextView mTextSponsoredGoodsTitle;
    public TextView mTextSponsoredGoodsReviewInfo;
    public TextView mTextSponsoredGoodsPrice;
    public SimpleDraweeView mImageSponsoredGoodsShop;
    private RelativeLayout mLayoutWriterPrContainer;
    private SimpleDraweeView mImageWriterPrUserPhoto;
    private TextView mTextWriterPrUserName;
    private TextView mTextWriterPrBlog;
    private SimpleDraweeView mImageWriterPrContent;
    private TextView mTextWriterPrContent;
    private SimpleDraweeView mImageInfoBanner;
    private SimpleDraweeView mImageIngredientBanner;
    private SimpleDraweeView mImageStepBanner;
    private SimpleDraweeView mImageReviewBanner;
    private SimpleDraweeView mImageCookTalkBanner;


    /**
     * Created in initFacebookShare. It receives share results only because onActivityResult
     * forwards them.
     */
    private CallbackManager mCallbackManager;

    // adapter
    private ViewPagerAdapter mAdapterRecipePhoto;
    /**
     * Each of these adapters binds from an activity list field (mRecipeReviews, mRecipePosts,
     * mRecipeGoods, mIngredientVideos) and reports a count of 0 while that field is null.
     */
    private ReviewListAdapter mAdapterReviewList;
    private PostListAdapter mAdapterPostList;
    private GoodListAdapter mAdapterGoodList;
    private IngredientVideosAdapter mAdapterIngredientVideos;

    // data
    private BasketManager.Basket mBasketGoods;
    /**
     * Comments delivered with the recipe load. Only the first entry is displayed, as the latest
     * comment.
     */
    private List<Comment> mRecipeComments;
    private List<BasketManager.Post> mRecipePosts;
    private List<BasketManager.Good> mRecipeGoods;
    private List<RecipeManager.Skill> mIngredientVideos;
    private List<RecipeManager.Ingredient> mRecipeMainIngredients;
    private List<RecipeManager.Ingredient> mRecipeSubIngredients;
    private ADManager.ImageBanner mImageBanner;

    /**
     * Whole body of the recipe load. It is kept so that a step photo click can hand
     * mRecipeDataSet.recipe to the step screen through the application object.
     */
    private RecipeManager.LoadRecipeEvent.ReceiveBody mRecipeDataSet;
    private List<RecipeManager.Tag> mRecipeTags;
    private List<RecipeManager.SpecialTag> mRecipeSpecialTags;
    private List<RecipeManager.Step> mRecipeSteps;
    /**
     * Starts as the reviews bundled with the recipe load. A page-1 review load replaces it, and
     * later pages are appended to it in place.
     */
    private List<Review> mRecipeReviews;

    /**
     * Toggled by the light switch row. dStateLight follows it and is what gets passed to the step
     * screen and to analytics.
     */
    private boolean mIsKeepScreenOn = false;
    private boolean dStateLight = false;
    /**
     * False until a RecipeConnectEvent reports status "cooking". Only that handler assigns it, and
     * only to true. It decides whether the back key opens the clear-ingredient screen.
     */
    private boolean dStateCooking = false;
    /**
     * Page number of the last review request. The review handler replaces the list when this is 1
     * and appends otherwise, so reloads must reset it to 1 before requesting.
     */
    private int dReviewPage = 1;

    /**
     * Created by startCountDown after each recipe load, restarted in onStart and cancelled in
     * onStop.
     */
    private CountDownTimer mTimer;
    private ShareDialog mShareDialog;

    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;
    private LinearLayout mLayoutNativeAd;

    /**
     * One Toast reused through setText for short status messages such as loading, bookmark and
     * shopping-list results. onCreate centers it on screen.
     */
    private Toast mToastCommon;

    /**
     * Binds views and listeners first, then reads the Intent and sends the recipe load. The event
     * handlers write straight into the views and adapters, so the request is made only after all
     * of them exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // global 변수 초기화
        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();
        // The tracker is configured here, before the screen-view hit and the recipe-view event
        // sent at the end of onCreate.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName(FROM);
        mRecipeManager = new RecipeManager(mContext).setFrom(FROM);
        mCommentManager = new CommentManager(mContext).setFrom(FROM);
        mShoppingManager = new ShoppingManager(mContext).setFrom(FROM);
        mPlanManager = new PlanManager(mContext).setFrom(FROM);
        mConnectManager = new ConnectManager(mContext).setFrom(FROM);
        mADManager = new ADManager(mContext).setFrom(FROM);
        mBasketManager = new BasketManager(mContext).setFrom(FROM);
        mResource = RecipeResource.getInstance(mContext);
        // Registers this activity so its @Subscribe methods receive manager events. onDestroy
        // unregisters it from the default EventBus.
        MyUtil.registerEventBus(this);
        setContentView(R.layout.activity_recipe);

        // 공통 토스트메세지
        mToastCommon = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        // Centers the shared toast once, so every later setText and show reuses this position.
        mToastCommon.setGravity(Gravity.CENTER, 0, 0);

        // view 참조 및 초기화
        mLayoutActivity = (RelativeLayout) findViewById(R.id.layout_recipe_detail_activity);
        mScrollView = (RecipeScrollView) findViewById(R.id.scroll_recipe);
        mScrollView.setEnabled(false);  // 레시피 정보 로딩 후 사용가능하도록 변경 loadRecipeEvent
        // Parallax for the photo pager. On each scroll, the top of the photo container's visible
        // rect equals the number of pixels scrolled off above. The pager is moved down by half
        // that, so it appears to scroll at half speed. For example, 300 px scrolled off gives top
        // 300 and pager Y 150.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mScrollView.getScrollX();
                mScrollView.getScrollY();

                Rect bounds = new Rect();
                mLayoutPhotoContainer.getLocalVisibleRect(bounds);

                // Repeated scroll callbacks that leave the container's visible top unchanged do
                // not reposition the pager.
                if (mLastTopValue != bounds.top) {
                    mLastTopValue = bounds.top;
                    // Translate the image
                    mPagerRecipePhoto.setY((float) (bounds.top / 2.0));
                }
            }
        });
        mLayoutPhotoContainer = (FrameLayout) findViewById(R.id.layout_photo_container);
        mBtnGoBack = (ImageButton) findViewById(R.id.btn_recipe_back);
        mBtnPlayVideo = (ImageButton) findViewById(R.id.btn_recipe_play_video);
        mImageReadyPhoto = (SimpleDraweeView) findViewById(R.id.image_recipe_ready);
        mAdapterRecipePhoto = new ViewPagerAdapter(getSupportFragmentManager());
        mPagerRecipePhoto = (ViewPager) findViewById(R.id.pager_recipe_photo);
        mPagerRecipePhoto.setAdapter(mAdapterRecipePhoto);
        // Sets the pager height to the screen width, so the photo area is square.
        mPagerRecipePhoto.getLayoutParams().height = MyUtil.getScreenWidth(mContext);
        mIndicatorMainPhoto = (IndicatorView) findViewById(R.id.indicator_recipe_main_photo);
        mTextRecipeCodiName = (TextView) findViewById(R.id.text_recipe_codi_name);
        mTextRecipeName = (TextView) findViewById(R.id.text_recipe_name);
        mTextRecipeCalories = (TextView) findViewById(R.id.text_recipe_nutrient_calories);
        mLayoutSpecialTags = (LinearLayout) findViewById(R.id.layout_recipe_special_tags);
        mLayoutNutrient = (RelativeLayout) findViewById(R.id.layout_recipe_nutrient);
        mCaloriesBarContainer = (RelativeLayout) findViewById(R.id.layout_recipe_nutrient_progress_bar_container);
        // 60 dp is the full length of the calorie bar. Right padding equal to maxBar shows an
        // empty bar, and the recipe handler later animates that padding down toward a value based
        // on calories.
        int maxBar = MyUtil.dp2px(mContext, 60);
        mCaloriesBarContainer.setPadding(0, 0, maxBar, 0);
        mTextCaloriesPercent = (TextView) findViewById(R.id.text_recipe_nutrient_day_percent);
        mTextRecipeTags = (TextView) findViewById(R.id.text_recipe_tags);
        mImageUserPhoto = (SimpleDraweeView) findViewById(R.id.image_recipe_user_photo);
        mTextUserName = (TextView) findViewById(R.id.text_recipe_user_name);
        mTextRecipeCookingTime = (TextView) findViewById(R.id.text_recipe_cooking_time);
        mTextRecipeServing = (TextView) findViewById(R.id.text_recipe_serving);
        mTextRecipeDescription = (TextView) findViewById(R.id.text_recipe_description);
        mTextRecipeTip = (TextView) findViewById(R.id.text_recipe_tip);
        mLayoutClickableAddAllIngredeint = (LinearLayout) findViewById(R.id.layout_clickable_recipe_addall_ingredient);
        mLayoutRecipeMainIngredientContainer = (LinearLayout) findViewById(R.id.layout_recipe_detail_main_ingredient_container);
        mLayoutRecipeSubIngredientContainer = (LinearLayout) findViewById(R.id.layout_recipe_detail_sub_ingredient_container);
        mLayoutRecipeSubIngredientCategory = (RelativeLayout) findViewById(R.id.layout_recipe_detail_sub_ingredient_category);
        mLayoutClickableLightSwitch = (LinearLayout) findViewById(R.id.layout_clickable_recipe_light_switch);
        mTextLightSwitchTitle = (TextView) mLayoutClickableLightSwitch.findViewById(R.id.text_recipe_light_title);
        mLayoutCookingStepContainer = (LinearLayout) findViewById(R.id.layout_recipe_steps_container);
        mLayoutReviewEmpty = (LinearLayout) findViewById(R.id.layout_recipe_review_empty);
        mRecyclerReviewList = (RecyclerView) findViewById(R.id.recycler_recipe_review_list);
        mTextBasketTitle = (TextView) findViewById(R.id.text_recipe_basket_title);
        mRecyclerPostList = (RecyclerView) findViewById(R.id.recycler_recipe_basket_posts);
        mLayoutGoodsHeader = (RelativeLayout) findViewById(R.id.layout_recipe_basket_goods_header);
        mTextGoodsTitle = (TextView) findViewById(R.id.text_recipe_goods_title);
        mRecyclerGoodList = (RecyclerView) findViewById(R.id.recycler_recipe_goods_item);
        mLayoutClickableWriteReview = (LinearLayout) findViewById(R.id.layout_clickable_recipe_write_review);
        mLayoutRecentCommentEmptyContainer = (LinearLayout) findViewById(R.id.layout_recipe_comment_empty_container);
        mLayoutRecentCommentContainer = (LinearLayout) findViewById(R.id.layout_recipe_recent_comment_container);
        mImageRecentCommentUserPhoto = (SimpleDraweeView) findViewById(R.id.image_recipe_recent_comment_user_photo);
        mTextRecentCommentUserName = (TextView) findViewById(R.id.text_recipe_recent_comment_user_name);
        mTextRecentCommentUserLevel = (TextView) findViewById(R.id.text_recipe_recent_comment_user_level);
        mTextRecentComment = (TextView) findViewById(R.id.text_recipe_recent_comment);
        mLayoutClickableAllComment = (LinearLayout) findViewById(R.id.layout_clickable_recipe_show_all_comment);
        mLayoutMenuContainer = (RelativeLayout) findViewById(R.id.layout_recipe_bottom_menu_container);
        mRecyclerIngredientVideo = (RecyclerView) findViewById(R.id.recycler_recipe_ingredient_video);
        mLayoutIngredientVideo = (LinearLayout) findViewById(R.id.layout_recipe_ingredient_video);
        mLayoutContentsContainer = (LinearLayout) findViewById(R.id.layout_contents_container);
        mLayoutGoodsContainer = (LinearLayout) findViewById(R.id.layout_goods_container);

        mTextCookTalkCount = (TextView) findViewById(R.id.text_menu_talk_title);
        mLayoutMenuAddToPlan = (LinearLayout) findViewById(R.id.layout_clickable_recipe_detail_menu_add_to_plan);
        mTextMenuAddToPlanTitle = (TextView) findViewById(R.id.text_menu_add_to_plan_title);
        mLayoutMenuBookmark = (LinearLayout) findViewById(R.id.layout_clickable_recipe_detail_menu_bookmark);
        mTextMenuBookmarkTitle = (TextView) findViewById(R.id.text_menu_bookmark_title);
        mLayoutMenuTalk = (LinearLayout) findViewById(R.id.layout_clickable_recipe_detail_menu_talk);

        // 광고 배너
        mImageInfoBanner = (SimpleDraweeView) findViewById(R.id.image_recipe_info_banner);
        mImageIngredientBanner = (SimpleDraweeView) findViewById(R.id.image_recipe_ingredient_banner);
        mImageStepBanner = (SimpleDraweeView) findViewById(R.id.image_recipe_step_banner);
        mImageReviewBanner = (SimpleDraweeView) findViewById(R.id.image_recipe_review_banner);
        mImageCookTalkBanner = (SimpleDraweeView) findViewById(R.id.image_recipe_cooktalk_banner);

        // writer pr
        mLayoutWriterPrContainer = (RelativeLayout) findViewById(R.id.layout_recipe_writer_pr);
        mImageWriterPrUserPhoto = (SimpleDraweeView) findViewById(R.id.image_recipe_writer_pr_user_photo);
        mTextWriterPrUserName = (TextView) findViewById(R.id.text_recipe_writer_pr_nick);
        mTextWriterPrBlog = (TextView) findViewById(R.id.text_recipe_writer_pr_blog);
        mImageWriterPrContent = (SimpleDraweeView) findViewById(R.id.image_recipe_writer_pr_content);
        mTextWriterPrContent = (TextView) findViewById(R.id.text_recipe_writer_pr_content);

        // sponsored goods
        mLayoutSponsoredGoodsContainer = (LinearLayout) findViewById(R.id.layout_recipe_sponsored_goods);
        mImageSponsoredGoodsPhoto = (SimpleDraweeView) findViewById(R.id.image_recipe_sponsored_goods_main_photo);
        mImageSponsoredGoodsShop = (SimpleDraweeView) findViewById(R.id.image_recipe_sponsored_goods_shop);
        mTextSponsoredGoodsIntro = (TextView) findViewById(R.id.text_recipe_sponsored_goods_intro);
        mTextSponsoredGoodsTitle = (TextView) findViewById(R.id.text_recipe_sponsored_goods_title);
        mTextSponsoredGoodsReviewInfo = (TextView) findViewById(R.id.text_recipe_sponsored_goods_review_info);
        mTextSponsoredGoodsPrice = (TextView) findViewById(R.id.text_recipe_sponsored_goods_price);
        // Reads mRecipe.goods. The container is only made visible by the recipe handler when goods
        // exist and have an image URL.
        mLayoutSponsoredGoodsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRecipe.goods.goods_linkurl));
                startActivity(goIntent);
                Toast.makeText(mContext, mRecipe.goods.shop_title + " 쇼핑몰로 이동합니다.", Toast.LENGTH_SHORT).show();
                mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_RECIPE_SPONSORED_GOODS").setAction(mRecipe.goods.goods_title).build());
            }
        });

        mBtnShareFacebook = (SimpleDraweeView) findViewById(R.id.btn_recipe_share_facebook);
        mBtnShareKakaoStory = (SimpleDraweeView) findViewById(R.id.btn_recipe_share_kakao_story);
        mBtnShareKakaoTalk = (SimpleDraweeView) findViewById(R.id.btn_recipe_share_kakao_talk);
        mBtnShareBand = (SimpleDraweeView) findViewById(R.id.btn_recipe_share_band);
        mBtnShareSns = (SimpleDraweeView) findViewById(R.id.btn_recipe_share_sns);

        // event
        mBtnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This button is only made visible by the recipe handler when movie_url is non-empty. The
        // URL and the recipe name go to VideoPlayActivity as extras.
        mBtnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecipeActivity.this, VideoPlayActivity.class);
                intent.putExtra("video_url", mRecipe.movie_url);
                intent.putExtra("video_title", mRecipe.name);
                startActivity(intent);
            }
        });
        // Keeps the indicator dot in step with the selected photo page. The scroll callbacks are
        // left empty.
        mPagerRecipePhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mIndicatorMainPhoto.setCurrentIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBtnShareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWithFacebook();
            }
        });

        mBtnShareKakaoTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWithKakao();
            }
        });

        mBtnShareKakaoStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWithKakaoStory();
            }
        });

        mBtnShareBand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWithBand();
            }
        });

        mBtnShareSns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithSns();
            }
        });

        // Marks every unmarked ingredient at once. See requestAddAllToCart for how rows and model
        // entries are kept in step.
        mLayoutClickableAddAllIngredeint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAddAllToCart();
            }
        });

        // Toggles whether the screen is kept on, updates the row label, and shows a toast for the
        // new state.
        mLayoutClickableLightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsKeepScreenOn = !mIsKeepScreenOn; // 반대값으로 토글
                if (mIsKeepScreenOn) {  // 화면밝기 유지 on
                    dStateLight = true;
                    MyUtil.keepScreenOn(RecipeActivity.this);
                    mTextLightSwitchTitle.setText("화면유지 해제");
                    MyUtil.showToast(RecipeActivity.this, "화면 밝기가 유지 됩니다.");
                } else {
                    dStateLight = false;
                    MyUtil.keepScreenOff(RecipeActivity.this);
                    mTextLightSwitchTitle.setText("화면꺼짐 방지");
                    MyUtil.showToast(RecipeActivity.this, "밝기 조정이 원래 상태로 변경 됩니다.");
                }
                // Sends "Screen on" or "Screen off" as the action, using dStateLight after the
                // toggle.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Recipe").setAction("Screen " + (dStateLight ? "on" : "off")).build());
            }
        });

        // recyclerView 설정
        // review
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        // Horizontal review strip. The same layout manager is handed to the endless scroll
        // listener so it can tell when the end is near.
        mAdapterReviewList = new ReviewListAdapter();
        mRecyclerReviewList.setLayoutManager(linearLayoutManager);
        mRecyclerReviewList.setAdapter(mAdapterReviewList);
        // The clicked position indexes mRecipeReviews, the same list the adapter binds from. The
        // recipe fields and that review's number, photo, text and writer fields go to
        // RecipeReviewActivity.
        mRecyclerReviewList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // 클릭 했을때 리뷰 페이지로 이동
                Intent intent = new Intent(RecipeActivity.this, RecipeReviewActivity.class);
                intent.putExtra("recipe_no", mRecipe.recipe_no);
                intent.putExtra("recipe_codi", mRecipe.codi_name);
                intent.putExtra("recipe_name", mRecipe.name);

                Review review = mRecipeReviews.get(position);
                intent.putExtra("review_no", review.recipe_comment_no);
                intent.putExtra("review_photo", review.img_url);
                intent.putExtra("review_description", review.description);
                intent.putExtra("review_writer_no", review.writer.member_no);
                intent.putExtra("review_writer_name", review.writer.member_nick);
                intent.putExtra("review_writer_photo", review.writer.member_pic);

                startActivity(intent);
            }
        }));
        // The listener supplies the next page number as the user nears the end. Storing it in
        // dReviewPage makes the review handler append rather than replace.
        mRecyclerReviewList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                dReviewPage = current_page;
                requestLoadRecipeReview();
            }
        });

        // post
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        // Two-column grid of posts with a 6 dp item decoration. PostListAdapter binds from
        // mRecipePosts.
        mAdapterPostList = new PostListAdapter();
        mRecyclerPostList.setLayoutManager(gridLayoutManager);
        mRecyclerPostList.addItemDecoration(new GridSpacingItemDecoration(2, MyUtil.dp2px(mContext, 6), true));
        mRecyclerPostList.setAdapter(mAdapterPostList);
        // Opens the post URL with an ACTION_VIEW intent, so whatever app handles the URL shows it.
        // The post title is sent as the analytics action.
        mRecyclerPostList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // 클릭 했을때 해당 링크로 이동
                BasketManager.Post post = mRecipePosts.get(position);
                Intent goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.url));
                startActivity(goIntent);
                mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_RECIPE").setAction(post.title).build());
            }
        }));

        // good
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(mContext, 2);
        mAdapterGoodList = new GoodListAdapter();
        mRecyclerGoodList.setLayoutManager(gridLayoutManager2);
        mRecyclerGoodList.addItemDecoration(new GridSpacingItemDecoration(2, MyUtil.dp2px(mContext, 6), true));
        mRecyclerGoodList.setAdapter(mAdapterGoodList);
        // Like the post click, but for goods: it also shows a toast naming the shop and logs the
        // goods title under its own category.
        mRecyclerGoodList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // 클릭 했을때 해당 링크로 이동
                BasketManager.Good good = mRecipeGoods.get(position);
                Intent goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(good.goods_linkurl));
                startActivity(goIntent);
                Toast.makeText(mContext, good.shop_title + " 쇼핑몰로 이동합니다.", Toast.LENGTH_SHORT).show();
                mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_RECIPE_RECOMMEND_GOODS").setAction(good.goods_title).build());
            }
        }));

        // ingredient video
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mAdapterIngredientVideos = new IngredientVideosAdapter();
        mRecyclerIngredientVideo.setLayoutManager(linearLayoutManager2);
        mRecyclerIngredientVideo.setAdapter(mAdapterIngredientVideos);
        // Plays the skill video at the clicked position. An empty movie_url shows a toast instead
        // of starting the player.
        mRecyclerIngredientVideo.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(RecipeActivity.this, VideoPlayActivity.class);
                if (!StringUtils.isEmpty(mIngredientVideos.get(position).movie_url)) {
                    intent.putExtra("video_url", mIngredientVideos.get(position).movie_url);
                    intent.putExtra("video_title", mIngredientVideos.get(position).name);
                    startActivity(intent);
                } else {
                    Toast.makeText(RecipeActivity.this, "동영상을 재생 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }));

        mLayoutClickableWriteReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login type of "n" is treated as not logged in and shows the login dialog. Any
                // other value opens the review writer with the recipe number.
                if (StringUtils.equals(mApp.getLoginType(), "n")) {
                    MyUtil.createLoginDialog(RecipeActivity.this).show();
                }else {
                    // 리뷰 쓰기 Activity 로 이동
                    Intent intent = new Intent(RecipeActivity.this, RecipeAddReviewActivity.class);
                    intent.putExtra("recipe_no", mInfoRecipeNo);
                    startActivity(intent);
                }
            }
        });

        // The all-comments row and the talk menu item both open CommentActivity with only the
        // recipe number.
        mLayoutClickableAllComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 코멘트 쓰기 Activity 로 이동
                Intent intent = new Intent(RecipeActivity.this, CommentActivity.class);
                intent.putExtra("recipe_no", mInfoRecipeNo);
                startActivity(intent);
            }
        });

        // bottom menu
        mLayoutMenuAddToPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAddToPlan();
            }
        });

        mLayoutMenuBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRecipeLike(mInfoRecipeNo);
            }
        });

        mLayoutMenuTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 코멘트 쓰기 Activity 로 이동
                Intent intent = new Intent(RecipeActivity.this, CommentActivity.class);
                intent.putExtra("recipe_no", mInfoRecipeNo);
                startActivity(intent);
            }
        });

        // 초기항목 setting
        Intent intent = getIntent();
        // This number is the key for every request made here and for the stale-response checks in
        // the recipe and comment handlers.
        mInfoRecipeNo = intent.getStringExtra("recipe_no");
        String recipeReadyCodiName = intent.getStringExtra("recipe_codi");
        String recipeReadyName = intent.getStringExtra("recipe_name");
        String recipeReadyPhotoBg = intent.getStringExtra("recipe_photo_bg");
        String recipeReadyPhoto = intent.getStringExtra("recipe_photo");
        String recipeReadyTag = intent.getStringExtra("recipe_tag");
        String reviewNo = intent.getStringExtra("review_no");
        String openReviewYN = intent.getStringExtra("open_review");

        // Deep link into a review. When open_review is "Y" and a review number is present, the
        // review screen is started on top right away, while this screen still loads the recipe
        // underneath.
        if ("Y".equals(openReviewYN) && !StringUtils.isEmpty(reviewNo)) {
            Intent intent2 = new Intent(this, RecipeReviewActivity.class);
            intent2.putExtra("recipe_no", mInfoRecipeNo);
            intent2.putExtra("review_no", reviewNo);
            startActivity(intent2);
        }

        // 바로가기 코드 여부 확인
        mRfCode = intent.getStringExtra("rf_code");

        // request
        requestRecipeData(mInfoRecipeNo);

        // setting readying view
        if (!StringUtils.isEmpty(recipeReadyCodiName)) {
            // Each preview field from the Intent is applied only when non-empty, so the header
            // shows something before the load finishes. The load result later overwrites the codi
            // name, name and tags.
            mTextRecipeCodiName.setText(recipeReadyCodiName);
        }
        if (!StringUtils.isEmpty(recipeReadyName)) {
            mTextRecipeName.setText(recipeReadyName);
        }
        // The background hierarchy is set before the image URI, so the colored background can show
        // while the preview photo loads.
        if (!StringUtils.isEmpty(recipeReadyPhotoBg)) {
            // 배경색상 설정을 위해 사용
            // 자바에서 지원하지 못하는 argb String 처리를 위한 함수
            mImageReadyPhoto.setHierarchy(MyUtil.getBgHierarchy(this, recipeReadyPhotoBg));
        }
        if (!StringUtils.isEmpty(recipeReadyPhoto)) {
            mImageReadyPhoto.setImageURI(Uri.parse(recipeReadyPhoto));
        }
        if (!StringUtils.isEmpty(recipeReadyTag)) {
            mTextRecipeTags.setText(recipeReadyTag);
        }

        // facebook share
        initFacebookShare();

        // ad
        showNativeAd();

        // 구글 애널리틱스 트랙커
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Logs the recipe view with the recipe number as the action, once per onCreate.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_RECIPE_VIEW").setAction(mInfoRecipeNo).build());
    }

    /**
     * The SDK is initialized before the CallbackManager and ShareDialog are created. The dialog's
     * callback is registered against that manager, which onActivityResult feeds.
     */
    private void initFacebookShare() {
        FacebookSdk.sdkInitialize(mContext);
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(this);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallBack());
    }

    /**
     * Scrolling is disabled until a LoadRecipeEvent arrives. If a shortcut code is present, the
     * load goes through setRfCode, and the code is cleared so any later call loads without it.
     */
    private void requestRecipeData(String recipeNo) {
        mScrollView.setEnabled(false);
        if (!StringUtils.isEmpty(mRfCode)) {
            mRecipeManager.setRfCode(mRfCode).loadRecipe(recipeNo);
            mRfCode = null;
        } else {
            mRecipeManager.loadRecipe(recipeNo);
        }
    }

    /**
     * Handles the main recipe load. Scrolling is re-enabled and the polling timer restarted at the
     * end even when the status is non-zero. A status-0 response for another recipe number returns
     * early, which skips both. On a match, every recipe section is filled and the follow-up loads
     * are sent.
     */
    @Subscribe
    public void onEvent(RecipeManager.LoadRecipeEvent event) {
        mScrollView.setEnabled(true); // 어떠한 상태에서도 스크롤을 무조건 활성화 시켜준다.
        if (event.getStatus() == 0) {
            // Returning here also skips startCountDown, so a stale response neither restarts the
            // timer nor touches any view apart from re-enabling scroll.
            if (!mInfoRecipeNo.equals(event.mRecipeNo)) {    // 요청이 2개 이상갔을때를 처리하기 위해...
                return;
            }

            // The body, recipe and per-section lists are stored in fields first, because click
            // handlers and adapters registered earlier read those fields later.
            mRecipeDataSet = event.mReceiveBody;

            mRecipe = mRecipeDataSet.recipe;

            mRecipeTags = mRecipeDataSet.recipe.tags;

            mRecipeSpecialTags = mRecipeDataSet.recipe.special_tags;
            // setSpecialTags clears the container before adding views, so a repeated load does not
            // duplicate tags.
            setSpecialTags(mRecipeSpecialTags);

            mRecipeSteps = mRecipeDataSet.recipe.steps;

            mRecipeReviews = mRecipeDataSet.recipe.recipe_reviews;

            mRecipeComments = mRecipe.recipe_comments;

            // main photo setting
            mAdapterRecipePhoto.loadRecipePhotos(mRecipe.imgs);
            // Rebuilds the indicator with one dot per recipe image, matching the page count the
            // pager adapter now reports.
            mIndicatorMainPhoto.removeAllViews();
            mIndicatorMainPhoto.initIndicator(mRecipe.imgs.size());

            // codi name, recipe name
            mTextRecipeCodiName.setText(mRecipe.codi_name);
            mTextRecipeName.setText(mRecipe.name);

            // tags
            mTextRecipeTags.setText(getStringTags(mRecipeTags));

            // userinfo
            mImageUserPhoto.setImageURI(Uri.parse(mRecipe.writer.member_pic));
            // Tapping the writer's photo opens their profile, using the writer number read at
            // click time from mRecipe.
            mImageUserPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FriendProfileActivity.class);
                    intent.putExtra("friend_no", mRecipe.writer.member_no);
                    startActivity(intent);
                }
            });
            mTextUserName.setText(mRecipe.writer.member_nick);

            // 요리시간, 서빙처리
            mTextRecipeCookingTime.setText(mRecipe.cooking_time + "분");
            mTextRecipeServing.setText("약 " + mRecipe.serving + "인분");

            // 요리 설명
            if (!StringUtils.isEmpty(mRecipe.org_url)) {
                // When an original-post link exists, the description gets a see-all suffix and the
                // click listener below opens the link. Without a link, tapping does nothing.
                mTextRecipeDescription.setText(mRecipe.description + "... 전체보기");
            } else {
                mTextRecipeDescription.setText(mRecipe.description);
            }
            mTextRecipeDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(mRecipe.org_url)) { // 원본글 링크가 있는 경우
                        Intent goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRecipe.org_url));
                        startActivity(goIntent);
                    }
                }
            });

            // The tip is shown only when non-empty. Otherwise its visibility is left as the layout
            // defines it.
            if (!StringUtils.isEmpty(mRecipe.cooking_tip)) {
                mTextRecipeTip.setText("TIP! " + mRecipe.cooking_tip);
                mTextRecipeTip.setVisibility(View.VISIBLE);
            }

            // 동영상 처리
            if (!StringUtils.isEmpty(mRecipe.movie_url)) {
                mBtnPlayVideo.setVisibility(View.VISIBLE);
            }

            // init steps
            setSteps(mRecipeSteps);

            // init ingredients
            setIngredients(mRecipeDataSet.recipe.ingredients);

            // 레시피 기본 정보는 여기서 마무리 됨

            // 리뷰 데이터 처리
            if (mRecipeReviews != null) {
                // A null review list leaves both views as the layout defines them. A non-empty
                // list shows the strip and rebinds it. An empty list shows the empty-state layout.
                if (mRecipeReviews.size() > 0) {
                    mRecyclerReviewList.setVisibility(View.VISIBLE);
                    mAdapterReviewList.notifyDataSetChanged();
                } else if (mRecipeReviews.size() == 0) {
                    mLayoutReviewEmpty.setVisibility(View.VISIBLE);
                }
            }

            // 코멘트 데이터 처리
            if (mRecipeComments != null && mRecipeComments.size() > 0) {
                mLayoutRecentCommentEmptyContainer.setVisibility(View.GONE);
                mLayoutRecentCommentContainer.setVisibility(View.VISIBLE);
                // Only the first comment is shown. MyUtil.getParsedComment returns two parts, and
                // the first part is rendered bold ahead of the second.
                Comment comment = mRecipeComments.get(0);
                // Copied to a final local so the photo listener opens this comment writer's
                // profile even if mRecipeComments changes later.
                final String commentMemberNo = comment.writer.member_no;
                mImageRecentCommentUserPhoto.setImageURI(Uri.parse(comment.writer.member_pic));
                mImageRecentCommentUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FriendProfileActivity.class);
                        intent.putExtra("friend_no", commentMemberNo);
                        startActivity(intent);
                    }
                });
                mTextRecentCommentUserName.setText(comment.writer.member_nick);
                mTextRecentCommentUserLevel.setText(comment.writer.member_level_title);

                String[] displayInfo = MyUtil.getParsedComment(comment.description);
                mTextRecentComment.setText(Html.fromHtml("<b>" + displayInfo[0] + "</b>" + displayInfo[1]));
            }

            // setting menu text
            if (StringUtils.equals(mRecipe.iloveit_yn, "Y")) {  // 북마크 해제 text 변경
                // The bookmark label comes from iloveit_yn: "Y" shows the cancel label and any
                // other value shows the bookmark label.
                mTextMenuBookmarkTitle.setText("취소");
            } else {
                mTextMenuBookmarkTitle.setText("북마크");
            }

            // 오늘 요리한 사람 수
            if (mRecipe.today_cook_count != null && !StringUtils.equals(mRecipe.today_cook_count, "1")) {
                // Shows the count in parentheses unless it is null or exactly "1". In those cases
                // only the plain label is shown.
                mTextCookTalkCount.setText("쿡톡 (" + mRecipe.today_cook_count + "명)");
            } else {
                mTextCookTalkCount.setText("쿡톡");
            }

            // nutrient
            mLayoutNutrient.setVisibility(View.VISIBLE);
            // Takes the first space-separated token of the calories string, parses it as a float
            // and rounds it up. For example, "412.3 kcal" gives "412.3" and then 413.
            int calories = (int) Math.ceil(Float.parseFloat(StringUtils.split(mRecipe.nutrient.calories, " ")[0]));

            int maxBar = MyUtil.dp2px(mContext, 60);
            int dayMax = 2400;
            // Remaining right padding is the unfilled part of the bar, based on a 2400 daily
            // amount. With maxBar 180 px and 600 calories, (2400 - 600) * 180 / 2400 = 135 px, so
            // a quarter of the bar is filled. Values above 2400 go negative and are clamped to 0,
            // a full bar.
            int tarBar = (dayMax - calories) * maxBar / dayMax;

            if (tarBar < 0) {
                tarBar = 0;
            }

            // Animates from the current right padding (maxBar on the first load) to tarBar over
            // 500 ms. Each update reapplies the padding and invalidates the container.
            PropertyValuesHolder moveBar = PropertyValuesHolder.ofInt("moveBar", mCaloriesBarContainer.getPaddingRight(), tarBar);
            ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(moveBar);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int moveBar = (int) animation.getAnimatedValue("moveBar");
                    mCaloriesBarContainer.setPadding(0, 0, moveBar, 0);
                    mCaloriesBarContainer.invalidate();
                }
            });
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();

            NumberFormat nf = NumberFormat.getInstance();
            mTextRecipeCalories.setText(nf.format(calories));
            // Integer percent of the 2400 daily amount. For example, 600 gives 25% and 1000 gives
            // 41%, because the division truncates.
            mTextCaloriesPercent.setText((calories * 100 / dayMax) + "%");

            // writer pr
            if (StringUtils.isEmpty(mRecipe.writer_pr.ment) && StringUtils.isEmpty(mRecipe.writer_pr.img_url)) {
                // The writer promo block is hidden when both its message and its image are empty.
                // Otherwise each part is shown or hidden on its own below.
                mLayoutWriterPrContainer.setVisibility(View.GONE);
            } else {
                mLayoutWriterPrContainer.setVisibility(View.VISIBLE);
                mImageWriterPrUserPhoto.setImageURI(Uri.parse(mRecipe.writer.member_pic));
                mTextWriterPrUserName.setText(mRecipe.writer.member_nick);
                // The blog text is set only when a link exists. The container click checks the
                // link again, so it does nothing without one.
                if (!StringUtils.isEmpty(mRecipe.writer_pr.link_url)) {
                    mTextWriterPrBlog.setText(mRecipe.writer_pr.link_url);
                }
                mLayoutWriterPrContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!StringUtils.isEmpty(mRecipe.writer_pr.link_url)) {
                            Intent goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRecipe.writer_pr.link_url));
                            startActivity(goIntent);
                        }
                    }
                });
                if (StringUtils.isEmpty(mRecipe.writer_pr.ment)) {
                    mTextWriterPrContent.setVisibility(View.GONE);
                } else {
                    mTextWriterPrContent.setText(mRecipe.writer_pr.ment);
                }
                if (StringUtils.isEmpty(mRecipe.writer_pr.img_url)) {
                    mImageWriterPrContent.setVisibility(View.GONE);
                } else {
                    // The URI is set for display, and a separate pipeline fetch of the same image
                    // is used only to read its size.
                    mImageWriterPrContent.setImageURI(Uri.parse(mRecipe.writer_pr.img_url));
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(mRecipe.writer_pr.img_url))
                            .setProgressiveRenderingEnabled(true)
                            .build();

                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    DataSource<CloseableReference<CloseableImage>>
                            dataSource = imagePipeline.fetchDecodedImage(imageRequest, mContext);


                    // CallerThreadExecutor runs the callback on whichever thread delivers the
                    // result, so the view change is posted to the main looper. The view ratio
                    // follows the bitmap: 800x600 gives 1.333. Failures leave the view's default
                    // ratio.
                    dataSource.subscribe(
                            new BaseBitmapDataSubscriber() {
                                @Override
                                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                    // 이미지 비율에 맞게 view 비율 설정 (main thread)
                                    new Handler(Looper.getMainLooper()).postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    mImageWriterPrContent.setAspectRatio((float)bitmap.getWidth() / bitmap.getHeight());
                                                }
                                            }, 0);
                                }

                                @Override
                                public void onFailureImpl(DataSource dataSource) {
                                }
                            },
                            CallerThreadExecutor.getInstance());
                }
            }

            // sponsored goods
            if (mRecipe.goods != null && !StringUtils.isEmpty(mRecipe.goods.goods_imgurl)) {
                // The sponsor card is shown only when goods exist and have a non-empty image URL.
                // Otherwise it is hidden.
                mLayoutSponsoredGoodsContainer.setVisibility(View.VISIBLE);
                mTextSponsoredGoodsIntro.setText(mRecipe.goods.goods_intro);
                mTextSponsoredGoodsTitle.setText(mRecipe.goods.goods_title);
                mTextSponsoredGoodsPrice.setText(mRecipe.goods.goods_price_title);
                mImageSponsoredGoodsPhoto.setImageURI(Uri.parse(mRecipe.goods.goods_imgurl));
                mImageSponsoredGoodsShop.setImageURI(Uri.parse(mRecipe.goods.shop_imgurl));
                // The review line is set only when the review count is not "0". Otherwise the text
                // keeps whatever the layout holds.
                if (!"0".equals(mRecipe.goods.goods_review_count)) {
                    mTextSponsoredGoodsReviewInfo.setText(Html.fromHtml("<b>" + mRecipe.goods.goods_review_count + "</b>명이 리뷰한 상품"));
                }
            } else {
                mLayoutSponsoredGoodsContainer.setVisibility(View.GONE);
            }

            // 데이터 요청
            mBasketManager.loadPosts();
            // Follow-up requests are sent only after a matching recipe load. Their results arrive
            // in the LoadPostsEvent, LoadGoodsEvent and GetRecipeBannerEvent handlers.
            mBasketManager.loadGoods();
            mADManager.getRecipeBanner(mInfoRecipeNo);

            // 관련 영상
            if (mRecipe.skills != null && mRecipe.skills.size() > 0) {
                // The video strip is shown only when skills exist. Assigning mIngredientVideos
                // before notifying lets the adapter see the new list.
                mLayoutIngredientVideo.setVisibility(View.VISIBLE);
                mIngredientVideos = mRecipe.skills;
                mAdapterIngredientVideos.notifyDataSetChanged();
            }

        }

        // 레시피 데이터 불러오고 scroll 활성화시킨다.
        mScrollView.setEnabled(true);

        // timer
        startCountDown();
    }

    /**
     * Posts are shown only when the request succeeded and the body code is 1. In that case the
     * section becomes visible and the adapter rebinds from mRecipePosts.
     */
    @Subscribe
    public void onEvent(BasketManager.LoadPostsEvent event) {
        if (event.getStatus() == 0) {
            if (event.mReceiveBody.code == 1) {
                mLayoutContentsContainer.setVisibility(View.VISIBLE);
                mTextBasketTitle.setText(event.mReceiveBody.basket.basket_title);

                mRecipePosts = event.mReceiveBody.basket.bobposts;
                mAdapterPostList.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same success rule as posts. The goods basket is also kept in mBasketGoods so the header
     * click can pass its fields to MallActivity.
     */
    @Subscribe
    public void onEvent(BasketManager.LoadGoodsEvent event) {
        if (event.getStatus() == 0) {
            if (event.mReceiveBody.code == 1) {
                Log.d("LoadGoodsEvent", "basket_codi:" + event.mReceiveBody.basket.basket_codi);
                mLayoutGoodsContainer.setVisibility(View.VISIBLE);
                mBasketGoods = event.mReceiveBody.basket;
                // The basket codi text is rendered as HTML for the title, but passed raw as the
                // basket title extra.
                mTextGoodsTitle.setText(Html.fromHtml(mBasketGoods.basket_codi));

                mRecipeGoods = mBasketGoods.bobgoods;
                mAdapterGoodList.notifyDataSetChanged();

                mLayoutGoodsHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, MallActivity.class);
                        intent.putExtra("basket_no", mBasketGoods.tag_nos);
                        intent.putExtra("basket_title", mBasketGoods.basket_codi);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Places at most one image banner. target_id picks one of five slots, and all three of target
     * id, image URL and link URL must be non-empty.
     */
    @Subscribe
    public void onEvent(ADManager.GetRecipeBannerEvent event) {
        if (event.getStatus() == 0) {
            mImageBanner = event.mReceiveBody.img_banner;

            if (mImageBanner != null) {
                Log.d("GetBannerEvent", "target_id:" + mImageBanner.target_id);
                Log.d("GetBannerEvent", "img_url:" + mImageBanner.img_url);
                Log.d("GetBannerEvent", "link_url:" + mImageBanner.link_url);

                if (!StringUtils.isEmpty(mImageBanner.target_id) && !StringUtils.isEmpty(mImageBanner.img_url) && !StringUtils.isEmpty(mImageBanner.link_url)) {
                    SimpleDraweeView imageBanner = null;
                    // Each recognized target id maps to the banner view under that section. An
                    // unrecognized id leaves imageBanner null, so nothing is shown.
                    if ("INFO_BOTTOM".equals(mImageBanner.target_id)) {
                        imageBanner = mImageInfoBanner;
                    } else if ("INGREDIENT_BOTTOM".equals(mImageBanner.target_id)) {
                        imageBanner = mImageIngredientBanner;
                    } else if ("STEP_BOTTOM".equals(mImageBanner.target_id)) {
                        imageBanner = mImageStepBanner;
                    } else if ("REVIEW_BOTTOM".equals(mImageBanner.target_id)) {
                        imageBanner = mImageReviewBanner;
                    } else if ("COOKTALK_BOTTOM".equals(mImageBanner.target_id)) {
                        imageBanner = mImageCookTalkBanner;
                    }

                    if (imageBanner != null) {
                        imageBanner.setImageURI(Uri.parse(mImageBanner.img_url));
                        Point size = new Point();
                        getWindowManager().getDefaultDisplay().getSize(size);
                        // Scales the banner to the screen width while keeping its aspect ratio.
                        // For example, a 1080 px wide screen with a 720x240 banner gives (1080 *
                        // 240) / 720 = 360 px.
                        imageBanner.getLayoutParams().height = (size.x * mImageBanner.height) / mImageBanner.width;  // height 계산
                        imageBanner.setVisibility(View.VISIBLE);
                        imageBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mImageBanner.link_url));
                                startActivity(goIntent);
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_BANNER_RECIPE").setAction(mImageBanner.link_url).build());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Bookmark toggle. The label and iloveit_yn are flipped before the request is sent, so the UI
     * changes immediately. An empty iloveit_yn, or any value other than "Y" or "N", does nothing.
     */
    private void requestRecipeLike(String recipeNo) {
        if (mRecipe == null) {  // null 처리
            mToastCommon.setText("로딩중입니다.");
            mToastCommon.show();
        } else if (!StringUtils.isEmpty(mRecipe.iloveit_yn)) {
            // "Y" means already bookmarked, so this branch cancels. The "N" branch below registers
            // the bookmark.
            if (StringUtils.equals(mRecipe.iloveit_yn, "Y")) { // 등록 해지
                mTextMenuBookmarkTitle.setText("북마크");
                mRecipe.iloveit_yn = "N";
                mRecipeManager.cancelLikeRecipeInDetail(recipeNo);
            } else if (StringUtils.equals(mRecipe.iloveit_yn, "N")) { // 등록
                mTextMenuBookmarkTitle.setText("취소");
                mRecipe.iloveit_yn = "Y";
                mRecipeManager.likeRecipeInDetail(recipeNo);
            }
        }
    }

    /**
     * Only a successful result shows a toast. A failure shows nothing and leaves the label that
     * was flipped in advance.
     */
    @Subscribe
    public void onEvent(RecipeManager.LikeInDetailEvent event) {
        if (event.getStatus() == 0) {
            mToastCommon.setText("북마크 등록 되었습니다.");
            mToastCommon.show();
        }
    }

    @Subscribe
    public void onEvent(RecipeManager.CancelLikeInDetailEvent event) {
        if (event.getStatus() == 0) {
            mToastCommon.setText("북마크가 취소 되었습니다.");
            mToastCommon.show();
        }
    }

    /**
     * Blurs the current screen first, then starts the weekday picker without a transition
     * animation, with the recipe number.
     */
    private void requestAddToPlan() {
        BlurBehind.getInstance()
                .execute(this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(RecipeActivity.this, SelectWeekDayActivity.class);
                        intent.putExtra("recipe_no", mInfoRecipeNo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Adds one ingredient to the shopping list. The caller has already switched the row to its
     * checked state.
     */
    private void requestAddToCart(String ingredientNo) {
        mShoppingManager.addIngredientFromRecipe(ingredientNo);
    }

    /**
     * Marks every ingredient not yet on the shopping list, in both the main and sub lists, then
     * sends their numbers in one request.
     */
    private void requestAddAllToCart() {
        // The lists stay null until setIngredients runs from a matching recipe load.
        if (mRecipeMainIngredients == null) {
            mToastCommon.setText("로딩중입니다.");
            mToastCommon.show();
            return;
        }
        // 모든 재료 백그라운드로 장보기에 담기
        List<String> ingredientNos = new ArrayList<>();
        int size = mRecipeMainIngredients.size();
        View view;
        ImageView imageIngredientAddToCart;
        TextView textIngredientAddToCart;
        for (int i = 0; i < size; i++) {
            RecipeManager.Ingredient ingredient = mRecipeMainIngredients.get(i);
            // Only rows whose value is "N" are changed and collected. Rows already at "Y", or with
            // any other value, are skipped and not re-sent.
            if (StringUtils.equals(ingredient.shoppinglist_yn, "N")) {
                // Child i of the container matches list entry i because setIngredients adds each
                // main ingredient to the list and to the container in the same step.
                view = mLayoutRecipeMainIngredientContainer.getChildAt(i);
                imageIngredientAddToCart = (ImageView) view.findViewById(R.id.image_item_recipe_detail_ingredient_add_to_cart);
                imageIngredientAddToCart.setImageDrawable(mResource.mDrawableIconAddListChecked);
                textIngredientAddToCart = (TextView) view.findViewById(R.id.text_item_recipe_detail_ingredient_add_to_cart);
                textIngredientAddToCart.setText("삭제");
                ingredient.shoppinglist_yn = "Y";
                ingredientNos.add(ingredient.ingredient_no);
            }
        }
        // The sub list is non-null here because setIngredients creates both lists together.
        size = mRecipeSubIngredients.size();
        for (int i = 0; i < size; i++) {
            RecipeManager.Ingredient ingredient = mRecipeSubIngredients.get(i);
            if (StringUtils.equals(ingredient.shoppinglist_yn, "N")) {
                view = mLayoutRecipeSubIngredientContainer.getChildAt(i);
                imageIngredientAddToCart = (ImageView) view.findViewById(R.id.image_item_recipe_detail_ingredient_add_to_cart);
                imageIngredientAddToCart.setImageDrawable(mResource.mDrawableIconAddListChecked);
                textIngredientAddToCart = (TextView) view.findViewById(R.id.text_item_recipe_detail_ingredient_add_to_cart);
                textIngredientAddToCart.setText("삭제");
                ingredient.shoppinglist_yn = "Y";
                ingredientNos.add(ingredient.ingredient_no);
            }
        }

        // Sends one batched request. For example, with 3 of 5 ingredients still at "N", three
        // numbers are sent. If none are left, only a toast is shown.
        if (ingredientNos.size() > 0) {
            mShoppingManager.addIngredientFromRecipe(ingredientNos);
        } else {
            MyUtil.showToast(this, "모든 재료가 리스트에 있습니다.");
        }
    }

    /**
     * Shows a confirmation toast when a single or batched add succeeds.
     */
    @Subscribe
    public void onEvent(ShoppingManager.AddFromRecipe event) {
        if (event.getStatus() == 0) {
            mToastCommon.setText("장보기 메모에 넣었습니다");
            mToastCommon.show();
        }
    }

    /**
     * Removes one ingredient from the shopping list. The row was already switched to its unchecked
     * state by the caller.
     */
    private void requestDelFromCart(String ingredientNo) {
        mShoppingManager.delIngredientFromRecipe(ingredientNo);
    }

    @Subscribe
    public void onEvent(ShoppingManager.DelFromRecipe event) {
        if (event.getStatus() == 0) {
            mToastCommon.setText("장보기 메모에서 뺐습니다");
            mToastCommon.show();
        }
    }

    /**
     * Requests the page in dReviewPage with the fixed page size. The result goes to the
     * LoadRecipeReviewEvent handler.
     */
    private void requestLoadRecipeReview() {
        mCommentManager.loadRecipeReview(mInfoRecipeNo, String.valueOf(dReviewPage), COUNT_PER_PAGE);
    }

    @Subscribe
    public void onEvent(CommentManager.LoadRecipeReviewEvent event) {
        if (event.getStatus() == 0) {
            List<Review> reviewList = event.mReceiveBody.recipe_comments;
            // An empty result on page 1 shows the empty-state layout. On a later page it means no
            // more reviews, and the list is left as it is.
            if (!reviewList.isEmpty()) {
                mLayoutReviewEmpty.setVisibility(View.GONE);
                mRecyclerReviewList.setVisibility(View.VISIBLE);

                // Page 1 replaces the list outright, which is how reloads after adding, editing or
                // deleting a review show fresh data.
                if (dReviewPage == 1) {
                    mRecipeReviews = reviewList;
                    mAdapterReviewList.notifyDataSetChanged();
                } else {
                    // Appends in place and notifies only the new range. For example, with 5
                    // reviews shown and 5 more on page 2, it notifies positions 5 to 9 (start 5,
                    // count 5).
                    int startIndex = mRecipeReviews.size();
                    int count = reviewList.size();
                    mRecipeReviews.addAll(reviewList);
                    mAdapterReviewList.notifyItemRangeInserted(startIndex, count);
                }
            } else {
                if (dReviewPage == 1) {
                    mRecyclerReviewList.setVisibility(View.GONE);
                    mLayoutReviewEmpty.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * After a review is added, the page is reset to 1 so the reload replaces the whole list.
     */
    @Subscribe
    public void onEvent(CommentManager.AddRecipeReviewEvent event) {
        if (event.getStatus() == 0) {
            // 레시피 리뷰 다시 로딩
            dReviewPage = 1;    // init
            requestLoadRecipeReview();
        }
    }

    /**
     * Delete and update reloads also require body code 1, besides a successful status.
     */
    @Subscribe
    public void onEvent(CommentManager.DelRecipeReviewEvent event) {
        if (event.getStatus() == 0 && event.mReceiveBody.code == 1) {
            // 레시피 리뷰 다시 로딩
            dReviewPage = 1;    // init
            requestLoadRecipeReview();
        }
    }

    @Subscribe
    public void onEvent(CommentManager.UpdateRecipeReviewEvent event) {
        if (event.getStatus() == 0 && event.mReceiveBody.code == 1) {
            // 레시피 리뷰 다시 로딩
            dReviewPage = 1;    // init
            requestLoadRecipeReview();
        }
    }

    /**
     * Only a comment added to this recipe triggers a reload of the first comment page.
     */
    @Subscribe
    public void onEvent(CommentManager.AddRecipeCommentEvent event) {
        if (event.getStatus() == 0) {
            // 댓글 새로 로딩
            if (mInfoRecipeNo.equals(event.mRecipeNo)) {
                requestLoadRecipeComment();
            }
        }
    }

    private void requestLoadRecipeComment() {
        // Always page 1, because only the first returned comment is displayed.
        mCommentManager.loadRecipeComment(mInfoRecipeNo, String.valueOf(1), COUNT_PER_PAGE);
    }

    @Subscribe
    public void onEvent(CommentManager.LoadRecipeCommentEvent event) {
        // Accepts only successful results for this recipe number that were requested from this
        // screen.
        if (event.getStatus() == 0 && mInfoRecipeNo.equals(event.mRecipeNo) && "RecipeActivity".equals(event.getFrom())) {
            // UI 업데이트 -> 첫번째 댓글만 불러와서 처리
            List<Comment> recipeComments = event.mReceiveBody.recipe_comments;
            if (recipeComments != null && recipeComments.size() > 0) {
                mLayoutRecentCommentEmptyContainer.setVisibility(View.GONE);
                mLayoutRecentCommentContainer.setVisibility(View.VISIBLE);
                Comment comment = recipeComments.get(0);
                mImageRecentCommentUserPhoto.setImageURI(Uri.parse(comment.writer.member_pic));
                mTextRecentCommentUserName.setText(comment.writer.member_nick);
                mTextRecentCommentUserLevel.setText(comment.writer.member_level_title);

                // A description shaped like "{{id,Name}}text" is split once at the first "}}". The
                // part after the first comma becomes the bold name, giving "<b>Name</b> text".
                // Anything else is shown as plain text.
                if (comment.description.startsWith("{{") && comment.description.contains("}}")) {
                    String[] elements = comment.description.split("\\}\\}", 2);
                    String pickedName = elements[0].split(",")[1];
                    String description = elements[1];
                    mTextRecentComment.setText(Html.fromHtml("<b>" + pickedName + "</b> " + description));
                } else {
                    mTextRecentComment.setText(comment.description);
                }
            }
        }
    }

    /**
     * Sends a connect notice for this recipe. The reply is handled by the RecipeConnectEvent
     * handler.
     */
    private void requestNoticeConnect() {
        mConnectManager.noticeInRecipePage(mInfoRecipeNo);
    }

    @Subscribe
    public void onEvent(ConnectManager.RecipeConnectEvent event) {
        // Requires a successful status, body code 1 and status "cooking" before setting
        // dStateCooking.
        if (event.getStatus() == 0 && event.mReceiveBody.code == 1 && StringUtils.equals(event.mReceiveBody.status, "cooking")) {
            dStateCooking = true;
        }
    }

    /**
     * Called after each recipe load. Any previous timer is cancelled first, so only one polling
     * timer runs at a time.
     */
    private void startCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // A 300000 ms run with a 30000 ms tick, sending a connect notice on each tick.
        mTimer = new CountDownTimer(300000, TIMER_TICK) {
            @Override
            public void onTick(long millisUntilFinished) {
                requestNoticeConnect();
            }

            @Override
            public void onFinish() {
                // Restarting in onFinish makes the polling repeat until onStop or the next
                // startCountDown cancels it.
                mTimer.start();
            }
        }.start();
    }

    /**
     * Joins tag titles with ", ". For example, titles A, B and C give "A, B, C". An empty list
     * gives an empty string.
     */
    private String getStringTags(List<RecipeManager.Tag> recipeTags) {
        StringBuilder stringTags = new StringBuilder();
        int size = recipeTags.size();
        for (int i = 0; i < size; i++) {
            RecipeManager.Tag tag = recipeTags.get(i);
            stringTags.append(tag.title);
            if (i != (size - 1)) {  // last item
                stringTags.append(", ");
            }
        }

        return stringTags.toString();
    }

    /**
     * Clears old tag views, then adds one SpecialTagView per tag. A null or empty list hides the
     * container.
     */
    private void setSpecialTags(List<RecipeManager.SpecialTag> tags) {
        mLayoutSpecialTags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            for (RecipeManager.SpecialTag tag : tags) {
                SpecialTagView view = new SpecialTagView(mContext, tag);
                mLayoutSpecialTags.addView(view);
            }
        } else {
            mLayoutSpecialTags.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the step list. Each step gets an inflated row with its number, first photo,
     * description, ingredients and utensils, and a photo click that opens the step screen. A null
     * list leaves the existing rows untouched.
     */
    private void setSteps(List<RecipeManager.Step> recipeSteps) {
        if (recipeSteps != null) {
            String stepNo;
            String photoPath;
            // Holds the background color of the photo chosen for the current step. It is read only
            // when photoPath was set in that same step.
            String bgColor = "";
            String stepDesc;
            String ingredientDesc;
            StringBuilder utensilDesc;
            boolean haveGif;

            mLayoutCookingStepContainer.removeAllViews();

            int sizeOfStep = recipeSteps.size();
            for (int i = 0; i < sizeOfStep; i++) {
                RecipeManager.Step step = recipeSteps.get(i);

                // 초기화
                haveGif = false;

                // Step numbers are 1-based positions in the list, not values from the data.
                stepNo = String.valueOf(i + 1);
                photoPath = "";
                List<RecipeManager.Image> stepImages = step.imgs;
                if (stepImages != null && !stepImages.isEmpty()) {
                    int size = stepImages.size();
                    for (int j = 0; j < size; j++) {
                        RecipeManager.Image image = stepImages.get(j);
                        // For images marked "D", the first one in the step supplies the photo and
                        // its background color. Any image marked "G" only sets the flag that shows
                        // the play notice.
                        if (StringUtils.equals(image.img_prop, "D")) {   // photo 처리
                            if (StringUtils.isEmpty(photoPath)) {
                                bgColor = image.img_bgcolor;
                                photoPath = image.img_url;  // 처음것만 사용
                            }
                        } else if (StringUtils.equals(image.img_prop, "G")) {    // gif 처리
                            haveGif = true;
                        }
                    }
                }

                stepDesc = "";
                if (!StringUtils.isEmpty(step.description)) {
                    stepDesc = step.description;
                }

                // 재료정보 처리
                ingredientDesc = "";
                if (!StringUtils.isEmpty(step.ingredient_desc)) {
                    ingredientDesc = step.ingredient_desc;
                    // Square brackets are stripped from the ingredient text, so "[soy sauce] 1
                    // spoon" becomes "soy sauce 1 spoon".
                    ingredientDesc = StringUtils.remove(ingredientDesc, '[');
                    ingredientDesc = StringUtils.remove(ingredientDesc, ']');
                }

                // 도구 정보 처리
                utensilDesc = new StringBuilder("");
                List<RecipeManager.Utensil> utensils = step.utensils;
                if (utensils != null) {
                    int sizeOfUtensil = utensils.size();
                    for (int j = 0; j < sizeOfUtensil; j++) {
                        RecipeManager.Utensil utensil = utensils.get(j);
                        // Utensil titles are joined with ", " in list order. A null list leaves
                        // the text empty, which keeps that section hidden.
                        utensilDesc.append(utensil.title);
                        if (j != (sizeOfUtensil - 1)) {
                            utensilDesc.append(", ");
                        }
                    }
                }

                // setting inflate view
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_recipe_detail_step, mLayoutCookingStepContainer, false);

                // The photo view is looked up even when there is no photo, because its click
                // listener is attached to every row.
                SimpleDraweeView imageStepPhoto = (SimpleDraweeView) view.findViewById(R.id.image_item_recipe_detail_step_photo);

                // setting step no
                if (!StringUtils.isEmpty(stepNo)) {
                    TextView textStepNo = (TextView) view.findViewById(R.id.text_item_recipe_detail_step_no);
                    textStepNo.setText(stepNo);
                }

                // setting photo
                if (!StringUtils.isEmpty(photoPath)) {
                    // The photo container is made visible only when the step has a photo.
                    FrameLayout layoutStepPhotoContainer = (FrameLayout) view.findViewById(R.id.layout_item_recipe_detail_step_photo_container);
                    layoutStepPhotoContainer.setVisibility(View.VISIBLE);

                    // 배경색상 설정
                    GenericDraweeHierarchyBuilder imageHierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
                    // Uses the chosen photo's background color behind the image and rounds its
                    // corners with a radius of 10.
                    GenericDraweeHierarchy hierarchy = imageHierarchyBuilder.setBackground(MyUtil.getColorDrawable(bgColor))
                            .setRoundingParams(new RoundingParams().setCornersRadius(10))
                            .build();
                    imageStepPhoto.setHierarchy(hierarchy);
                    imageStepPhoto.setImageURI(Uri.parse(photoPath));

                    // setting gif play noti
                    if (haveGif) {
                        // The play notice appears only when the step also has a photo, because it
                        // sits inside the photo branch.
                        ImageView imagePlayNotice = (ImageView) view.findViewById(R.id.image_item_recipe_detail_step_play_notice);
                        imagePlayNotice.setVisibility(View.VISIBLE);
                    }
                }

                // setting step description
                if (!StringUtils.isEmpty(stepDesc)) {
                    TextView textStepDesc = (TextView) view.findViewById(R.id.text_item_recipe_detail_step_desc);
                    textStepDesc.setText(stepDesc);
                    textStepDesc.setVisibility(View.VISIBLE);
                }

                // setting ingredients info
                if (!StringUtils.isEmpty(ingredientDesc)) {
                    LinearLayout container = (LinearLayout) view.findViewById(R.id.layout_item_recipe_detail_step_ingredient_container);
                    container.setVisibility(View.VISIBLE);
                    ImageView imageIngredientIcon = (ImageView) view.findViewById(R.id.image_item_recipe_detail_step_ingredient_icon);
                    imageIngredientIcon.setImageDrawable(mResource.mDrawableIconIngredientSmall);
                    TextView textIngredientDesc = (TextView) view.findViewById(R.id.text_item_recipe_detail_step_ingredient_desc);
                    textIngredientDesc.setText(ingredientDesc);
                }

                // setting utensil info
                if (!StringUtils.isEmpty(utensilDesc.toString())) {
                    LinearLayout container = (LinearLayout) view.findViewById(R.id.layout_item_recipe_detail_step_utensil_container);
                    container.setVisibility(View.VISIBLE);
                    ImageView imageUtensilIcon = (ImageView) view.findViewById(R.id.image_item_recipe_detail_step_utensil_icon);
                    imageUtensilIcon.setImageDrawable(mResource.mDrawableIconUtensilSmall);
                    TextView textUtensilDesc = (TextView) view.findViewById(R.id.text_item_recipe_detail_step_utensil_desc);
                    textUtensilDesc.setText(utensilDesc.toString());
                }

                // The index is captured per row so each photo click opens the step screen at its
                // own step.
                final int index = i;
                imageStepPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 임시 참조
                        mApp.setTempReference(mRecipeDataSet.recipe);
                        // The recipe object is handed over through the application's temporary
                        // reference rather than as an extra. Only the step index and the light
                        // state travel in the Intent.
                        Intent intent = new Intent(RecipeActivity.this, RecipeStepActivity.class);
                        intent.putExtra("index", index);
                        intent.putExtra("state_light", dStateLight);
                        startActivity(intent);
                    }
                });

                // main container 에 붙임
                mLayoutCookingStepContainer.addView(view);
            }
        }
    }

    /**
     * Rebuilds both ingredient lists and containers from scratch. Each row's memo toggle updates
     * its own Ingredient object and sends an add or delete request.
     */
    private void setIngredients(List<RecipeManager.Ingredient> recipeIngredients) {
        mRecipeMainIngredients = new ArrayList<>();
        mRecipeSubIngredients = new ArrayList<>();
        mLayoutRecipeMainIngredientContainer.removeAllViews();
        mLayoutRecipeSubIngredientContainer.removeAllViews();

        View view;
        TextView textIngredientTitle;
        RelativeLayout layoutIngredientAddToCart;
        int size = recipeIngredients.size();
        for (int i = 0; i < size; i++) {
            // Inflated with a null parent and added to one of the containers further down.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_recipe_detail_ingredient, null, false);

            textIngredientTitle = (TextView) view.findViewById(R.id.text_item_recipe_detail_ingredient_title);
            layoutIngredientAddToCart = (RelativeLayout) view.findViewById(R.id.layout_item_recipe_detail_ingredient_add_to_cart);
            final ImageView imageIngredientAddToCart = (ImageView) view.findViewById(R.id.image_item_recipe_detail_ingredient_add_to_cart);
            final RecipeManager.Ingredient ingredient = recipeIngredients.get(i);

            final TextView textIngredientAddToCart = (TextView) view.findViewById(R.id.text_item_recipe_detail_ingredient_add_to_cart);

            // The display title is edited_title with square brackets removed.
            String ingredientQuantity = StringUtils.remove(ingredient.edited_title, '[');
            ingredientQuantity = StringUtils.remove(ingredientQuantity, ']');
            textIngredientTitle.setText(ingredientQuantity);

            // The icon and label follow shoppinglist_yn. A value other than "Y" or "N" leaves the
            // layout's defaults.
            if (StringUtils.equals(ingredient.shoppinglist_yn, "Y")) {
                imageIngredientAddToCart.setImageDrawable(mResource.mDrawableIconAddListChecked);
                textIngredientAddToCart.setText("삭제");
            } else if (StringUtils.equals(ingredient.shoppinglist_yn, "N")) {
                imageIngredientAddToCart.setImageDrawable(mResource.mDrawableIconAddListDefault);
                textIngredientAddToCart.setText("메모");
            }

            ImageView imageRefriIcon = (ImageView) view.findViewById(R.id.image_item_recipe_detail_ingredient_refri);
            // The fridge icon is visible for "Y" and invisible (keeping its space) for "N". Other
            // values leave the layout default.
            if (StringUtils.equals(ingredient.refrigerator_yn, "Y")) {
                // 냉장고 아이콘 표시
                imageRefriIcon.setVisibility(View.VISIBLE);
            } else if (StringUtils.equals(ingredient.refrigerator_yn, "N")) {
                // 냉장고 아이콘 비표시
                imageRefriIcon.setVisibility(View.INVISIBLE);
            }

            // Flips the row's state and writes shoppinglist_yn back into the shared Ingredient
            // object, so requestAddAllToCart sees the current state.
            layoutIngredientAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.equals(ingredient.shoppinglist_yn, "Y")) {
                        imageIngredientAddToCart.setImageDrawable(mResource.mDrawableIconAddListDefault);
                        textIngredientAddToCart.setText("메모");
                        ingredient.shoppinglist_yn = "N";
                        requestDelFromCart(ingredient.ingredient_no);
                    } else if (StringUtils.equals(ingredient.shoppinglist_yn, "N")) {
                        imageIngredientAddToCart.setImageDrawable(mResource.mDrawableIconAddListChecked);
                        textIngredientAddToCart.setText("삭제");
                        ingredient.shoppinglist_yn = "Y";
                        requestAddToCart(ingredient.ingredient_no);
                    }
                }
            });

            // main_yn 에 따라서 재료 분류
            if (StringUtils.equals(ingredient.main_yn, "Y")) {   // main ingredient
                // main_yn sorts rows into the two lists and containers. A value other than "Y" or
                // "N" puts the ingredient in neither, so it is not shown.
                mRecipeMainIngredients.add(ingredient);
                mLayoutRecipeMainIngredientContainer.addView(view);
            } else if (StringUtils.equals(ingredient.main_yn, "N")) {  // sub ingredient
                mRecipeSubIngredients.add(ingredient);
                mLayoutRecipeSubIngredientContainer.addView(view);
            }

            // Stores the row's add-to-list icon as the view tag.
            view.setTag(imageIngredientAddToCart);
        }

        // sub ingredient layout 설정
        if (mLayoutRecipeSubIngredientContainer.getChildCount() == 0) {
            // Hides the sub-ingredient heading when no sub ingredient was added.
            mLayoutRecipeSubIngredientCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from onBackPressed. Only when a connect reply reported cooking does it open
     * ClearIngredientActivity with both ingredient lists serialized, using custom enter and exit
     * animations.
     */
    private void startClearIngredient() {
        if (dStateCooking) {
            Intent intent = new Intent(this, ClearIngredientActivity.class);
            intent.putExtra("recipe_no", mInfoRecipeNo);
            intent.putExtra("recipe_main_ingre", parsingIngredientToString(mRecipeMainIngredients));
            intent.putExtra("recipe_sub_ingre", parsingIngredientToString(mRecipeSubIngredients));
            startActivity(intent);
            overridePendingTransition(R.anim.clear_ingredient_in, R.anim.clear_ingredient_out);
        }
    }

    /**
     * Serializes the ingredient list to a JSON array with Gson, so it can travel as a string
     * extra.
     */
    private String parsingIngredientToString(List<RecipeManager.Ingredient> ingredientList) {
        Gson gson = new Gson();
        return gson.toJson(ingredientList);
    }

    /**
     * Before the recipe has loaded there is nothing to share: shows the loading message and
     * returns true.
     */
    private boolean showLoadingUntilLoaded() {
        if (mRecipe != null) {
            return false;
        }
        mToastCommon.setText("로딩중입니다.");
        mToastCommon.show();
        return true;
    }

    // facebook share
    private void shareWithFacebook() {
        // The share click is logged before the loading check, so clicks made before the recipe
        // loads are counted too.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_RECIPE_SHARE_FB").setAction(mInfoRecipeNo).build());
        if (showLoadingUntilLoaded()) {
            return;
        }

        // Builds link content only if the dialog reports it can show it. Otherwise nothing
        // happens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Uses the recipe name and description, a link built from the mobile web host and
            // recipe number, and the first recipe image.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(mRecipe.name)
                    .setContentDescription(mRecipe.description)
                    .setContentUrl(Uri.parse("http://" + Const.getMWebHost() + "/rc/" + mInfoRecipeNo))
                    .setImageUrl(Uri.parse(mRecipe.imgs.get(0).img_url))
                    .build();

            mShareDialog.show(content);
        }
    }

    // KaKao share
    void shareWithKakao() {
        // Sends a message with the recipe name, the first image at 300x200, and a web button
        // linking to the recipe's mobile web page.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_RECIPE_SHARE_KAKAO").setAction(mInfoRecipeNo).build());
        if (showLoadingUntilLoaded()) {
            return;
        }

        KakaoLink kakaoLink;
        try {
            kakaoLink = KakaoLink.getKakaoLink(mContext);
            KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();

            kakaoTalkLinkMessageBuilder.addText(mRecipe.name + "\n식사준비 필수어플 밥타임 추천 레시피")
                    .addImage(mRecipe.imgs.get(0).img_url, 300, 200)
                    .addWebButton("레시피 보기", "http://" + Const.getMWebHost() + "/rc/" + mInfoRecipeNo);

            kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), this);
        } catch (KakaoParameterException e) {
            e.getMessage();
        }
    }

    // KakaoStory share
    void shareWithKakaoStory() {
        // Shares to KakaoStory only if a matching app is installed. Otherwise a toast says it must
        // be installed.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_RECIPE_SHARE_KSTORY").setAction(mInfoRecipeNo).build());
        if (showLoadingUntilLoaded()) {
            return;
        }

        Intent kakaoStoryIntent = null;
        boolean kakaoStoryAvailable = false;
        kakaoStoryIntent = new Intent();
        kakaoStoryIntent.setAction(Intent.ACTION_SEND);
        kakaoStoryIntent.setType("text/plain");
        PackageManager pacMgr = getPackageManager();

        // Lists every activity that accepts plain-text ACTION_SEND and looks for one whose package
        // name contains the story app's package.
        List<ResolveInfo> pacList = pacMgr.queryIntentActivities(kakaoStoryIntent, 0);
        if (pacList.isEmpty()) {
            kakaoStoryAvailable = false;
        } else {
            for (ResolveInfo res : pacList) {
                if (res.activityInfo.packageName.contains("com.kakao.story")) {
                    kakaoStoryAvailable = true;
                    break;
                }
            }
        }

        if (kakaoStoryAvailable) {
            // finded kakaostory
            String shareBody = mRecipe.name + "\n식사준비 필수어플 밥타임 추천 레시피\nhttp://" + Const.getMWebHost() + "/rc/" + mInfoRecipeNo;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Targets the story app's share activity directly by component and package, with the
            // name, tagline and link as EXTRA_TEXT.
            intent.setComponent(new ComponentName("com.kakao.story", "com.kakao.story.ShareToKakaoStory"));
            intent.setPackage("com.kakao.story");
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(intent);
        } else {
            // not finded kakaostory
            Toast.makeText(RecipeActivity.this, "카카오스토리가 설치되어 있어야 공유할 수 있습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same availability check as the story share, but looks for the band app's package.
     * It then opens a bandapp create-post URI.
     */
    private void shareWithBand() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_RECIPE_SHARE_BAND").setAction(mInfoRecipeNo).build());
        if (showLoadingUntilLoaded()) {
            return;
        }

        Intent bandIntent = null;
        boolean bandAppAvailable = false;
        bandIntent = new Intent();
        bandIntent.setAction(Intent.ACTION_SEND);
        bandIntent.setType("text/plain");
        PackageManager pacMgr = getPackageManager();

        List<ResolveInfo> pacList = pacMgr.queryIntentActivities(bandIntent, 0);

        if (pacList.isEmpty()) {
            bandAppAvailable = false;
        } else {
            for (ResolveInfo res : pacList) {
                if (res.activityInfo.packageName.contains("com.nhn.android.band")) {
                    bandAppAvailable = true;
                    break;
                }
            }
        }

        if (bandAppAvailable) {
            // finded bandapp
            String serviceDomain = "http://app.example";
            String encodedText = mRecipe.name + "\n식사준비 필수어플 밥타임 추천 레시피\nhttp://" + Const.getMWebHost() + "/rc/" + mInfoRecipeNo;
            // The post text is escaped with Uri.encode so newlines and spaces survive in the query
            // string.
            Uri uri = Uri.parse("bandapp://create/post?text=" + Uri.encode(encodedText) + "&route=" + serviceDomain);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            // not finded bandapp
            Toast.makeText(RecipeActivity.this, "밴드앱이 설치되어 있어야 공유할 수 있습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs only the recipe number, so it works before the recipe has loaded. A system chooser
     * lets the user pick any app that handles plain-text ACTION_SEND.
     */
    private void shareWithSns() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("CLK_RECIPE_SHARE_ETC").setAction(mInfoRecipeNo).build());

        String shareBody = "http://" + Const.getMWebHost() + "/rc/" + mInfoRecipeNo;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent, "공유하기"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook callback manager. Without this, FacebookCallBack would
        // never receive the share outcome.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restarts the polling timer, if one exists, when the screen becomes visible again.
     * CountDownTimer.start begins a fresh 300000 ms run.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mTimer != null) {
            mTimer.start();
        }
    }

    /**
     * Cancels polling while the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, so the clear-ingredient screen is started while this
        // activity is finishing.
        startClearIngredient();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate through MyUtil.registerEventBus.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static pager adapter that creates one PhotoFragment per recipe image from its background
     * color and URL. It reports zero pages until loadRecipePhotos supplies a list.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<RecipeManager.Image> mRecipePhotos;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            RecipeManager.Image image = mRecipePhotos.get(position);
            return PhotoFragment.newInstance(image.img_bgcolor, image.img_url);
        }

        @Override
        public int getCount() {
            return mRecipePhotos == null ? 0 : mRecipePhotos.size();
        }

        /**
         * Replaces the photo list and notifies the pager, so getCount and getItem use the new
         * images.
         */
        public void loadRecipePhotos(List<RecipeManager.Image> recipePhotos) {
            mRecipePhotos = recipePhotos;
            notifyDataSetChanged();
        }
    }

    /**
     * Binds each post's image and title from mRecipePosts at the given position.
     */
    private class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recipe_post, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            BasketManager.Post post = mRecipePosts.get(position);
            holder.mImagePhoto.setImageURI(Uri.parse(post.image_url));
            holder.mTextComment.setText(post.title);
        }

        @Override
        public int getItemCount() {
            return mRecipePosts == null ? 0 : mRecipePosts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImagePhoto;
            public TextView mTextComment;

            public ViewHolder(View itemView) {
                super(itemView);
                mImagePhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_recipe_post_photo);
                mTextComment = (TextView) itemView.findViewById(R.id.text_item_recipe_post_comment);
            }
        }
    }

    /**
     * Binds goods cards from mRecipeGoods: photo, shop logo, title, price and review line.
     */
    private class GoodListAdapter extends RecyclerView.Adapter<GoodListAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recipe_good, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            BasketManager.Good good = mRecipeGoods.get(position);
            holder.mImagePhoto.setImageURI(Uri.parse(good.goods_imgurl));
            holder.mImageShop.setImageURI(Uri.parse(good.shop_imgurl));
            holder.mTextComment.setText(good.goods_title);
            holder.mTextPrice.setText(good.goods_price_title);

            // A non-"0" count shows a bold-count review line. "0" clears the text, so a recycled
            // card does not keep a previous item's line.
            if (!"0".equals(good.goods_review_count)) {
                holder.mTextReviewInfo.setText(Html.fromHtml("<b>" + good.goods_review_count + "</b>명이 상품평 등록"));
            } else {
                holder.mTextReviewInfo.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return mRecipeGoods == null ? 0 : mRecipeGoods.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImagePhoto;
            public TextView mTextComment;
            public SimpleDraweeView mImageShop;
            public TextView mTextPrice;
            public TextView mTextReviewInfo;

            public ViewHolder(View itemView) {
                super(itemView);
                mImagePhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_recipe_good_photo);
                mImageShop = (SimpleDraweeView) itemView.findViewById(R.id.image_item_recipe_good_shop);
                mTextComment = (TextView) itemView.findViewById(R.id.text_item_recipe_good_comment);
                mTextPrice = (TextView) itemView.findViewById(R.id.text_item_recipe_good_price);
                mTextReviewInfo = (TextView) itemView.findViewById(R.id.text_item_recipe_good_review_info);


                // initialize
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                // Card photo height fills half of the width left after three gaps. For example, a
                // 1080 px screen with 8 dp equal to 24 px gives (1080 - 72) / 2 = 504 px.
                mImagePhoto.getLayoutParams().height = (size.x - (MyUtil.dp2px(mContext, D_BASKET_ITEM_SPACING) * 3)) / 2; // 카드 사이즈 설정
            }
        }
    }

    /**
     * Binds each skill's name, and its first image as the thumbnail, from mIngredientVideos.
     */
    private class IngredientVideosAdapter extends RecyclerView.Adapter<IngredientVideosAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recipe_ingredient_video, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RecipeManager.Skill skill = mIngredientVideos.get(position);
            holder.mTextVideoTitle.setText(skill.name);
            holder.mImageVideoThumbnail.setImageURI(Uri.parse(skill.imgs.get(0).img_url));
        }

        @Override
        public int getItemCount() {
            return mIngredientVideos == null ? 0 : mIngredientVideos.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImageVideoThumbnail;
            public TextView mTextVideoTitle;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageVideoThumbnail = (SimpleDraweeView) itemView.findViewById(R.id.image_item_recipe_ingredient_video_thumbnail);
                mTextVideoTitle = (TextView) itemView.findViewById(R.id.text_item_recipe_ingredient_title);
            }
        }
    }

    /**
     * Binds each review's photo, writer photo, nickname, level, text and elapsed time from
     * mRecipeReviews.
     */
    private class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recipe_review, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Review review = mRecipeReviews.get(position);
            holder.mImageMainPhoto.setImageURI(Uri.parse(review.img_url));
            holder.mImageUserPhoto.setImageURI(Uri.parse(review.writer.member_pic));
            holder.mTextUserNickName.setText(review.writer.member_nick);
            holder.mTextUserLevelTitle.setText(review.writer.member_level_title);
            holder.mTextUserComment.setText(review.description);
            // MyUtil.getPassTime turns the registration time into the elapsed-time text shown on
            // the card.
            holder.mTextRegDate.setText(MyUtil.getPassTime(review.regdt));
        }

        @Override
        public int getItemCount() {
            return mRecipeReviews == null ? 0 : mRecipeReviews.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImageMainPhoto;
            public SimpleDraweeView mImageUserPhoto;
            public TextView mTextUserNickName;
            public TextView mTextUserLevelTitle;
            public TextView mTextUserComment;
            public TextView mTextRegDate;

            public ViewHolder(View itemView) {
                super(itemView);
                mImageMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_recipe_review_main_photo);
                mImageUserPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_recipe_review_user_photo);
                mTextUserNickName = (TextView) itemView.findViewById(R.id.text_item_recipe_review_user_nickname);
                mTextUserLevelTitle = (TextView) itemView.findViewById(R.id.text_item_recipe_review_user_level);
                mTextUserComment = (TextView) itemView.findViewById(R.id.text_item_recipe_review_user_comment);
                mTextRegDate = (TextView) itemView.findViewById(R.id.text_item_recipe_review_reg_date);
            }
        }
    }

    // share callback
    private class FacebookCallBack implements FacebookCallback<Sharer.Result> {
        /**
         * Only a successful share shows a toast. Cancel and error are ignored.
         */
        @Override
        public void onSuccess(Sharer.Result result) {
            Toast.makeText(RecipeActivity.this, "페이스북 페이지에 공유되었습니다.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    }

    /**
     * Requests one native ad. When it loads, a view is inflated into the ad container, filled from
     * the ad's title, social context, body, call-to-action, icon and media, and the title, button
     * and media are registered as click targets. Errors are only logged.
     */
    private void showNativeAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Log.d("NativeAD", "onError");
                Log.d("NativeAD", error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Log.d("NativeAD", "onAdLoaded");
                Log.d("NativeAD", "title:" + nativeAd.getAdTitle());

                // The container is shown only once an ad has loaded, so the section stays hidden
                // when no ad arrives.
                nativeAdContainer = (LinearLayout) findViewById(R.id.layout_recipe_native_ad_container);
                nativeAdContainer.setVisibility(View.VISIBLE);

                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(RecipeActivity.this);
                adView = (LinearLayout) inflater.inflate(R.layout.view_recipe_native_ad, nativeAdContainer, false);
                nativeAdContainer.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add adChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(RecipeActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the title, CTA button and media to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdMedia);
                // Registers the whole container for impressions, with only the three listed views
                // handling clicks.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);

                Log.d("NativeAD", "body:" + nativeAd.getAdBody());
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("NativeAD", "onLoggingImpression");
            }
        });

        // Request an ad
        nativeAd.loadAd();
        // Logged after loadAd is called. The result comes back later through the listener set
        // above.
        Log.d("NativeAD", "request");
    }
}
