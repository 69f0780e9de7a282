/*
 * Drives a recommendation screen: a vertical list whose first row is a header with a
 * refrigerator-based recommendation area and a horizontal list of week plans, followed by basket
 * rows that each hold a two-column grid of recipe logs, posts or goods. Data arrives through
 * EventBus events posted in answer to manager requests, and each handler builds adapters and views
 * from what it receives. The chain runs like this: loadBody; LoadBodyEvent builds the list
 * adapter; the header holder posts BuldBodyEvent once its views exist; that calls loadRefriBody,
 * whose result adds tabs and calls selectTag; selectTag then calls loadRefriRecommend for the
 * cards. The inner view and holder classes read and write the fragment's fields directly, so the
 * header views, selected tag, current page and checked ingredient keywords are state shared among
 * them.
 */
package net.ralranor.bobtime.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.ralranor.bobtime.BasketActivity;
import net.ralranor.bobtime.CommentActivity;
import net.ralranor.bobtime.FriendProfileActivity;
import net.ralranor.bobtime.MallActivity;
import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.RecipeActivity;
import net.ralranor.bobtime.SearchMainActivity;
import net.ralranor.bobtime.WeekPlanActivity;
import net.ralranor.bobtime.planner.SelectWeekDayActivity;
import net.ralranor.bobtime.recipe.IndicatorView;
import net.ralranor.bobtime.recipe.RecipeCardLikeButton;
import net.ralranor.bobtime.recipe.RecipeFeedLikeButton;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.etc.GridSpacingItemDecoration;
import net.ralranor.bobtime.util.etc.MySnackBar;
import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.imageProcessing.blur.OnBlurCompleteListener;
import net.ralranor.bobtime.util.manager.ADManager;
import net.ralranor.bobtime.util.manager.BasketManager;
import net.ralranor.bobtime.util.manager.PlanManager;
import net.ralranor.bobtime.util.manager.RecipeManager;
import net.ralranor.bobtime.util.manager.RecommendManager;
import net.ralranor.bobtime.util.manager.WeekManager;

import org.apache.commons.lang3.StringUtils;

public class RecipeFragment extends Fragment {

    //결과 데이터
    private RecommendManager.LoadRefriBodyEvent.ReceiveBody						mRefriBodyData;
    /**
     * Last refrigerator recommendation result; its recommends list backs the recommend pager and
     * the indicator thumbnails.
     */
    private RecommendManager.LoadRefriRecommendEvent.ReceiveBody                mRefriRecommendData;

    //매니져 클래스
    private RecipeManager						                                mRecipeManager;
    private RecommendManager						                            mRecommendManager;
    private    PlanManager 							                            mPlanManager;
    private    ADManager 							                                mADManager;
    private WeekManager                                                         mWeekManager;

    /**
     * mAdapterBody is replaced whenever a LoadBodyEvent succeeds; mAdapterWeekPlan is created by
     * the header holder, so the plan handlers rely on the header row having been built.
     */
    private BodyRecyclerAdapter												mAdapterBody;
    private WeekPlanAdapter									    			mAdapterWeekPlan;
    private RecommendPagerAdapter											mAdapterRecommend;
    private SelectPagerAdapter												mAdapterSelect;



    /**
     * Gap in dp between basket grid cards. Card image height is (screen width − 3 gaps) / 2,
     * because two columns have a gap on each side and one between them.
     */
    private final	static	int					D_BASKET_ITEM_SPACING	= 8;
    /**
     * Columns in each ingredient selection page; with ten options per page this gives two rows.
     */
    private final	static	int					D_REFRI_COLUMN_CNT		= 5;
    /**
     * Tag whose selection shows the ingredient picker on the spot instead of requesting
     * recommendations.
     */
    private final	static	String				D_REFRI_FIRST_TAG		= "재료조합";


    //Animation
    private static Animation 												mAniAphaMax = null;

    private    Tracker 															mTracker;

    private Context mContext;
    private MyApplication mApp;
    private Handler                                                             mHandler;
    public String																mBoblog_key;
    public String																mBoblog_pos;
    public String																mBoblog_lasts;
    /**
     * Default bus instance, the same one the header holder posts BuldBodyEvent to.
     */
    private EventBus                                                            mEventBus = EventBus.getDefault();
    private SwipeRefreshLayout													mSwipeBody;
    private RecyclerView 														mRecyclerBody;

    /**
     * Index of the selected card among the real cards (0 to count − 1), not the pager position;
     * thumbnails compare their own index with it.
     */
    private	int	mCurrentPage = 0;
    private ArrayList<RecommendManager.Tab>										mTabs;
    private ArrayList<RecommendManager.Option>									mIngredients;
    /**
     * Keyword of the tab last passed to selectTag; pull to refresh repeats it.
     */
    private	String				                                                mCurrentRecommendTag = "";
    private	String				                                                mCurrentRecommendKey = "";
    /**
     * Question and answer numbers are set by AnswerView clicks and sent with mCurrentRecommendKey
     * to loadSubject.
     */
    private	String 			                                                    mCurrentQuestionNo = "";
    private	String			                                                    mCurrentAnswerNo = "";
    /**
     * Recipe number from the last successful like made on this screen; the snack bar listener
     * passes it to the weekday picker.
     */
    private	String                                                              mCurrentRecipeNo = "";

    public	int 															    mBlogCount = 20;
    /**
     * Paging cursor for more baskets. After each load it holds basket_sort of the last basket
     * received, and onLoadMore sends it with mBasketCount (3) to loadBasket.
     */
    public	int 															    mBasketCurrent = 0;
    public	int 															    mBasketCount = 3;

    private boolean  															mReload = true;



    /**
     * Subjects of the ingredient options the user has checked. OptionView reads it to restore its
     * check mark, and the search button hands it to the application.
     */
    private ArrayList<String>											        mKeywordList = new ArrayList<String>();
    /**
     * Each OptionView built by the select pager is appended here; only the S card constructor
     * clears it.
     */
    private ArrayList<OptionView>                                               mOptionViewList = new ArrayList<OptionView>();

    /**
     * Number of real recommendation cards; the recommend pager's listener takes positions modulo
     * this value.
     */
    private	int	mCurrentRecommendCnt = 0;


    private RelativeLayout 													mLayoutRefriContainer;
    private RelativeLayout 													mLayoutRefriRecommend;
    private RelativeLayout 													mLayoutRefriIngredient;
    private   RelativeLayout 													mLayoutHeaderBg;
    private   SimpleDraweeView 													mImageLoader;
    private   ImageView 														mImageSpinner;
    private   TextView 															mTextLoader;
    private LinearLayout														mLayoutTagBar;
    private SimpleDraweeView													mImageHotBanner;

    private RelativeLayout 														mLayoutLoading;

    private ViewPager 															mPagerRecommend;
    private IndicatorView 														mIndicatorSelect;
    private ViewPager 															mPagerSelect;

    private LinearLayout 														mLayoutIndicator;
    private View																mHeader;
    /**
     * Card view found by tag for the selected page; it is null when no pager child carries that
     * tag.
     */
    private CardView															mCurrentCardView;
    private RecyclerView 														mRecyclerWeekPlan;

    private TextView															mTextCookBang;
    private TextView															mTextWeekPlan;



    private RelativeLayout 														mLayoutSelectSearchBar;

    private TextView															mTextSelectSearchBtn;
    private RelativeLayout														mLayoutSelectSearchBtn;


    private MySnackBar                                                          mPlanSnackBar;

    /**
     * Last S type card built, set in the CardView constructor.
     */
    private RecommendManager.Card                                               mCardSelect;

    /**
     * Latest recommend banner. The banner click listener reads this field at click time, so a
     * later banner event changes what an earlier listener opens.
     */
    private ADManager.ImageBanner                                               mImageBanner;

    private boolean  															mIsHeaderBuilded = false;



    /**
     * Registering here, before onActivityCreated calls loadBody, means the fragment is already
     * subscribed when the LoadBodyEvent answer is posted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mEventBus.register(this);

    }

    /**
     * Records a screen view, creates the handler and managers, and inflates the layout. Most
     * header views are looked up later, because they only exist once the list adapter builds its
     * first row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity();
        mApp = (MyApplication) getActivity().getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("RecipeFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //핸들러 생성
        mHandler          = new Handler();

        //매니져 클래스 생성
        mRecommendManager = new RecommendManager(mContext).setFrom("RecipeFragment");
        mRecipeManager    = new RecipeManager(mContext).setFrom("RecipeFragment");
        mPlanManager      = new PlanManager(mContext).setFrom("RecipeFragment");
        mADManager        = new ADManager(mContext).setFrom("RecipeFragment");


        // Loaded into a static field, so a single Animation object is shared by every instance of
        // this fragment.
        mAniAphaMax 	= AnimationUtils.loadAnimation(mContext, R.anim.boblog_tip_enter);

        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    /**
     * Wires the list and its paging, then requests the body; the rest of the screen is built as
     * the chain of events answers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        //컴포넌트 생성
        mSwipeBody = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_fragment_recipe_boblog);
        // Pull to refresh re-runs the current tag with the loading animation, and hides the
        // refresh indicator at once instead of waiting for the answer. If no tag has been chosen
        // yet, selectTag returns without doing anything.
        mSwipeBody.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){

                selectTag(mCurrentRecommendTag, true);
                mSwipeBody.setRefreshing(false);

            }
        });

        //오늘 식단 담기 스낵바
        mPlanSnackBar = (MySnackBar)getActivity().findViewById(R.id.bar_recipe_footer_add_to_planner);


        //보블랭킹 전체 목록
        mRecyclerBody = (RecyclerView) getView().findViewById(R.id.recycler_fragment_recipe_boblog);
        mRecyclerBody.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerBody.setLayoutManager(layoutManager);
        // Endless scroll asks for the next mBasketCount baskets after mBasketCurrent, ignoring
        // current_page; the results come back through LoadBasketEvent and are appended to the
        // list.
        mRecyclerBody.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager){
            @Override
            public void onLoadMore(int current_page) {

                Log.d("onLoadMore", "mBasketCurrent:"+mBasketCurrent);
                mRecommendManager.loadBasket(mBasketCurrent, mBasketCount);

            }
        });


        //스낵바 클릭
        mSnackbarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blurs the activity first and opens the weekday picker only in the completion
                // callback, passing mCurrentRecipeNo and turning off the transition animation.
                BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(getActivity(), SelectWeekDayActivity.class);
                        intent.putExtra("recipe_no", mCurrentRecipeNo);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                });
            }
        };
        //추천 받기
        mRecommendManager.loadBody();

    }

    /**
     * Pairs with the register call in onCreate. Without it the bus keeps a reference to this
     * fragment and keeps delivering events to it after it is destroyed.
     */
    @Override
    public void onDestroy() {

        mEventBus.unregister(this);

        super.onDestroy();
    }

    View.OnClickListener																mSnackbarListener;

    /**
     * On success, replaces the list adapter with one built from the received week hots and
     * baskets, then requests the bottom banner. The header row the new adapter creates triggers
     * the refrigerator request. Any other status is ignored.
     */
    @Subscribe
    public void onEvent(RecommendManager.LoadBodyEvent event) {
        if(event.getStatus() == 0 ){

            RecommendManager.LoadBodyEvent.ReceiveBody recvData = event.getRecvData();

            mAdapterBody 				= new BodyRecyclerAdapter(recvData);
            mRecyclerBody.setAdapter(mAdapterBody);

            // Only the last iteration's value survives; for example, baskets with sorts 1, 2, 3
            // leave 3 as the cursor for the next page.
            for (RecommendManager.Basket basket : recvData.baskets) {
                mBasketCurrent = basket.basket_sort;
            }

            //하단 배너 설정
            mADManager.getRecommendBanner();
        }
    }


    /**
     * Posted by HeaderHolder once the header views are assigned, so the refrigerator data is
     * requested only after the tag bar, pagers and loader it fills exist.
     */
    @Subscribe
    public void onEvent(BuldBodyEvent event) {
        mRecommendManager.loadRefriBody();

    }

    /**
     * Appends the next page of baskets to the existing adapter and notifies only the inserted
     * range. It requires mAdapterBody from an earlier LoadBodyEvent.
     */
    @Subscribe
    public void onEvent(RecommendManager.LoadBasketEvent event) {
        if(event.getStatus() == 0 ) {

            RecommendManager.LoadBasketEvent.ReceiveBody recvData = event.getRecvData();

            Log.d("recvData.current", ":"+recvData.current);

            // Old count includes the header row; for example, a header plus 3 baskets gives nIdx
            // 4, and 3 new baskets then notify positions 4 to 6.
            int nIdx = mAdapterBody.getItemCount();
            int nCnt = 0;
            for ( RecommendManager.Basket basket : recvData.baskets) {
                mBasketCurrent = basket.basket_sort;
                mAdapterBody.addItem(basket);
                nCnt++;
            }
            mAdapterBody.notifyItemRangeInserted(nIdx,nCnt);
        }
    }

    /**
     * Code 1 carries tabs and owned ingredients: the handler builds the ingredient selection
     * pager, appends one TabView per tab, then selects the server's chosen tab without restarting
     * the loading animation. Code 250 hides the spinner and shows the server's reason, or a
     * default text when the reason is empty, leaving the loading layer in place. Other codes and
     * statuses change nothing.
     */
    @Subscribe
    public void onEvent(RecommendManager.LoadRefriBodyEvent event) {

        Log.d("refri", "LoadRefriBodyEvent");

        if(event.getStatus() == 0 ){

            if (event.mReceiveBody.code == 1) {
                Log.d("refri", "LoadRefriBodyEvent2");

                mRefriBodyData = event.getRecvData();
                mTabs = mRefriBodyData.tabs;
                mIngredients = mRefriBodyData.ingredients;

                // A new adapter is needed because its page count depends on mIngredients, which
                // was just replaced. The indicator is then given the same count, so the dots match
                // the pages.
                mAdapterSelect  = new SelectPagerAdapter(mContext);
                mPagerSelect.setAdapter(mAdapterSelect);//ViewPager
                mIndicatorSelect.initIndicator(mAdapterSelect.getCount());

                if (mTabs != null && mTabs.size() > 0) {
                    for (RecommendManager.Tab tab : mTabs) {
                        Log.d("refri", "tab name:"+tab.display_name);

                        TabView v = new TabView(mContext, tab);
                        // Tabs are appended to whatever the tag bar already holds.
                        mLayoutTagBar.addView(v);
                    }
                }

                selectTag(mRefriBodyData.selected_tab, false);

            }
            else if (event.mReceiveBody.code == 250) {

                mImageSpinner.setVisibility(View.GONE);
                if(StringUtils.isEmpty(event.mReceiveBody.reason)) {
                    mTextLoader.setText(Html.fromHtml("냉장고에 등록된 재료가 없습니다.<br>냉장고 관리에서 재료를 넣어 주세요!"));
                }
                else {
                    mTextLoader.setText(Html.fromHtml(event.mReceiveBody.reason));
                }
            }
        }

    }


    /**
     * Rebuilds the recommendation area. With cards, it adds one 34dp thumbnail per card with a 3dp
     * margin and sets a pager over the cards; after 1.5 s it reveals the tag bar and content with
     * animations, and when the content animation ends it hides the loading layer and switches
     * thumbnails to a white border and their active or normal animation. With no cards, it
     * restores the tag bar after 1.5 s and shows a message in the loader instead.
     */
    @Subscribe
    public void onEvent(RecommendManager.LoadRefriRecommendEvent event) {

        Log.d("subject", "LoadRefriRecommendEvent");

        if(event.getStatus() == 0 ){

            mRefriRecommendData = event.getRecvData();
            // Stored before the pager is set, so the page listener can take positions modulo the
            // real count.
            mCurrentRecommendCnt = mRefriRecommendData.recommends.size();

            if (mRefriRecommendData.recommends.size() > 0) {
                //A.인디케이터 설정
                int index = 0;
                for ( RecommendManager.Card card : mRefriRecommendData.recommends ) {
                    // The index matches the card's position in recommends, which is the value a
                    // thumbnail click passes to the pager.
                    IndicatorThumbnail v = new IndicatorThumbnail(mContext, card, index++);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            MyUtil.dp2px(mContext, 34.0f),
                            MyUtil.dp2px(mContext, 34.0f));
                    int margin = MyUtil.dp2px(mContext, 3);
                    layoutParams.setMargins(margin, margin, margin, margin);
                    mLayoutIndicator.addView(v, layoutParams);
                }

                //B.레시피 설정
                mAdapterRecommend  = new RecommendPagerAdapter(mContext, mRefriRecommendData.recommends);
                mPagerRecommend.setAdapter(mAdapterRecommend);//ViewPager

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mLayoutTagBar.setVisibility(View.VISIBLE);
                        Animation aniTagbar = AnimationUtils.loadAnimation(mContext, R.anim.recommend_tagbar_in);
                        mLayoutTagBar.startAnimation(aniTagbar);

                        mLayoutRefriRecommend.setVisibility(View.VISIBLE);
                        Animation aniPagerIn = AnimationUtils.loadAnimation(mContext, R.anim.recommend_content_in);
                        mPagerRecommend.startAnimation(aniPagerIn);
                        aniPagerIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                mLayoutLoading.setVisibility(View.GONE);

                                // Runs after the entrance finishes, so the highlight for
                                // mCurrentPage replaces the drop-bounce animation each thumbnail
                                // started in its constructor.
                                for (int i = 0 ; i < mLayoutIndicator.getChildCount() ; i++) {
                                    IndicatorThumbnail thumbnail = (IndicatorThumbnail)mLayoutIndicator.getChildAt(i);
                                    thumbnail.setWhiteBorder();
                                    thumbnail.toggleAnimation();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }, 1500);

            }
            else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mLayoutTagBar.setVisibility(View.VISIBLE);
                        Animation aniTagbar = AnimationUtils.loadAnimation(mContext, R.anim.recommend_tagbar_in);
                        mLayoutTagBar.startAnimation(aniTagbar);

                        mImageSpinner.setVisibility(View.GONE);
                        mTextLoader.setText(Html.fromHtml("<b>적당한 메뉴를 못 찾겠네요 ㅠㅠ</b><br>다른 분류로 다시 시도해 보세요!"));
                    }
                }, 1500);
            }
        }


    }

    /**
     * Handles only events whose from is this screen, so likes sent through other screens' managers
     * do not touch these buttons. The button and recipe number come from objects attached to the
     * manager before the like request, and the recipe number becomes mCurrentRecipeNo.
     */
    @Subscribe
    public void onEvent(RecipeManager.LikeEvent event) {
        if(event.getStatus() == 0 ){

            if ("RecipeFragment".equals(event.getFrom())) {

                Object like_button = event.getAttach("like_button");
                if (like_button instanceof RecipeFeedLikeButton) {
                    RecipeFeedLikeButton feedLikeButton = (RecipeFeedLikeButton)like_button;
                    feedLikeButton.setLikeOk();
                }
                else if (like_button instanceof RecipeCardLikeButton) {
                    RecipeCardLikeButton cardLikeButton = (RecipeCardLikeButton)like_button;
                    cardLikeButton.setLikeOk();
                }

                String recipe_no = (String) event.getAttach("recipe_no");
                if(!StringUtils.isEmpty(recipe_no)) {
                    mCurrentRecipeNo = recipe_no;
                }
            }
        }
    }

    /**
     * Uses the same source filter as the like handler. The attached button is updated through
     * setLikeOk as for a like, and mCurrentRecipeNo is left unchanged.
     */
    @Subscribe
    public void onEvent(RecipeManager.CancelLikeEvent event) {
        if(event.getStatus() == 0 ){

            if ("RecipeFragment".equals(event.getFrom())) {

                Object like_button = event.getAttach("like_button");
                if (like_button instanceof RecipeFeedLikeButton) {
                    RecipeFeedLikeButton feedLikeButton = (RecipeFeedLikeButton)like_button;
                    feedLikeButton.setLikeOk();
                }
                else if (like_button instanceof RecipeCardLikeButton) {
                    RecipeCardLikeButton cardLikeButton = (RecipeCardLikeButton)like_button;
                    cardLikeButton.setLikeOk();
                }
            }
        }
    }

    /**
     * Shows the header banner only when the event carries a banner with both an image URL and a
     * link URL; otherwise the banner view keeps its previous state.
     */
    @Subscribe
    public void onEvent(ADManager.GetRecommendBannerEvent event) {
        if(event.getStatus() == 0 ){
            mImageBanner = event.mReceiveBody.img_banner;
            if(mImageBanner != null) {
                Log.d("GetRecommendBannerEvent", "img_url:"+mImageBanner.img_url);
                Log.d("GetRecommendBannerEvent", "link_url:" + mImageBanner.link_url);

                if (!StringUtils.isEmpty(mImageBanner.img_url) && !StringUtils.isEmpty(mImageBanner.link_url)) {
                    mImageHotBanner.setImageURI(Uri.parse(mImageBanner.img_url));

                    Point size = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                    // Keeps the banner's aspect ratio at full screen width with integer
                    // arithmetic; for example, a 720×240 banner on a 1080 pixel wide screen gets
                    // 1080 × 240 / 720 = 360 pixels.
                    mImageHotBanner.getLayoutParams().height = size.x * mImageBanner.height / mImageBanner.width;
                    mImageHotBanner.setVisibility(View.VISIBLE);

                    mImageHotBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The SHARE action offers the link as plain text through a share
                            // chooser; any other action opens the link with ACTION_VIEW.
                            if ("SHARE".equals(mImageBanner.action)) {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, mImageBanner.link_url);

                                startActivity(Intent.createChooser(sharingIntent, "공유하기"));
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mImageBanner.link_url));
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * If this screen added the recipe, refreshes the week plan list and moves to CommentActivity
     * for the attached recipe_no. If another screen added it, each week entry with that recipe_no
     * is marked current_planner_yn "Y" before the refresh. Both paths need mAdapterWeekPlan from
     * the header.
     */
    @Subscribe
    public void onEvent(PlanManager.AddRecipeEvent event) {
        if(event.getStatus() == 0 ){

            if ("RecipeFragment".equals(event.getFrom())) {
                // 쿡톡으로 이동
                mAdapterWeekPlan.notifyDataSetChanged();
                Toast.makeText(mContext, "오늘 식단에 등록되었습니다. 쿡톡으로 이동합니다.", Toast.LENGTH_SHORT).show();

                String recipe_no = (String)event.getAttach("recipe_no");
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("recipe_no", recipe_no);
                startActivity(intent);
            }
            else {
                String recipe_no = (String)event.getAttach("recipe_no");
                for (RecommendManager.Week week : mAdapterWeekPlan.mWeekList) {
                    if (week.recipe_no.equals(recipe_no)) {
                        week.current_planner_yn = "Y";
                    }
                }
                mAdapterWeekPlan.notifyDataSetChanged();
            }

        }
    }

    /**
     * Mirror of the add handler without navigation: entries for a recipe removed by another screen
     * are marked "N", then the list is refreshed.
     */
    @Subscribe
    public void onEvent(PlanManager.DelRecipeEvent event) {
        if(event.getStatus() == 0 ){

            if ("RecipeFragment".equals(event.getFrom())) {
                mAdapterWeekPlan.notifyDataSetChanged();
            }
            else {
                String recipe_no = (String) event.getAttach("recipe_no");
                for (RecommendManager.Week week : mAdapterWeekPlan.mWeekList) {
                    if (week.recipe_no.equals(recipe_no)) {
                        week.current_planner_yn = "N";
                    }
                }
                mAdapterWeekPlan.notifyDataSetChanged();
            }

        }
    }



    /**
     * 식단 추천, 냉장고 재료조합을 클릭할 때 마다 호출된다
     * @param keyword
     */
    public void selectTag(String keyword, boolean loading) {
        // Ignores an empty keyword, so a refresh before any tag has been chosen does nothing.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        mCurrentRecommendTag = keyword;

        // step 1. 탭 선택 표시
        for (int i = 0 ; i < mLayoutTagBar.getChildCount() ; i++) {
            TabView view = (TabView)mLayoutTagBar.getChildAt(i);
            view.setTagSelection();
        }

        // The ingredient tag needs no request: it hides the indicator, cards and loader and shows
        // the ingredient picker.
        if (D_REFRI_FIRST_TAG.equals(keyword)) {
            mLayoutIndicator.setVisibility(View.GONE);
            mLayoutRefriRecommend.setVisibility(View.GONE);
            mLayoutRefriIngredient.setVisibility(View.VISIBLE);
            mLayoutLoading.setVisibility(View.GONE);
        }
        else {
            // step 2. 레시피 로딩 화면으로 전환
            prepareLoadingRecommend();
            mLayoutRefriRecommend.setVisibility(View.GONE);
            mLayoutRefriIngredient.setVisibility(View.GONE);
            mLayoutLoading.setVisibility(View.VISIBLE);
            mImageSpinner.setVisibility(View.VISIBLE);
            mTextLoader.setText(Html.fromHtml(mCurrentTab.display_comment));

            // loading is false for the first automatic selection, where the header holder has
            // already started these animations.
            if (loading) {
                Animation aniSubjectLoading = AnimationUtils.loadAnimation(mContext, R.anim.recommend_subject_loading);
                mImageLoader.startAnimation(aniSubjectLoading);
                Animation aniSpinLoading = AnimationUtils.loadAnimation(mContext, R.anim.recommend_spinner_loading);
                mImageSpinner.startAnimation(aniSpinLoading);
            }

            // The tag bar slides out while loading and is shown again by the recommendation
            // handler after its delay.
            if (mLayoutTagBar.getVisibility() == View.VISIBLE)
            {
                Animation aniTagbarOut = AnimationUtils.loadAnimation(mContext, R.anim.recommend_tagbar_out);
                mLayoutTagBar.startAnimation(aniTagbarOut);
            }


            // The answer arrives as LoadRefriRecommendEvent, which fills the pager and thumbnails
            // that were just cleared.
            mRecommendManager.loadRefriRecommend(mCurrentRecommendTag);
        }

    }

    /**
     * Tab whose keyword equals mCurrentRecommendTag, set by TabView.setTagSelection; its
     * display_comment is the loading text.
     */
    private RecommendManager.Tab mCurrentTab;
    /**
     * One chip in the tag bar for a server tab; clicking it selects the tab's keyword with the
     * loading animation.
     */
    public class TabView extends RelativeLayout {

        private RelativeLayout mLayoutItem;
        private TextView mTextName;
        protected SimpleDraweeView mImagePic;
        private RecommendManager.Tab mTab;

        public TabView(Context context, RecommendManager.Tab tab) {
            super(context);

            mTab = tab;

            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.item_recommend_tagbar, this, true);


            mLayoutItem = (RelativeLayout)findViewById(R.id.layout_recommend_tagbar_item);

            mTextName = (TextView)findViewById(R.id.text_recommend_tagbar_name);
            mTextName.setText(mTab.display_name);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectTag(mTab.keyword, true);
                }
            });
        }

        /**
         * Called for every chip by selectTag. The matching chip gets the selected background and
         * white text and records itself as mCurrentTab; the rest get the normal style.
         */
        public void setTagSelection() {

            if (mCurrentRecommendTag.equals(mTab.keyword)) {
                mCurrentTab = mTab;
                mLayoutItem.setBackgroundResource(R.drawable.background_recommend_tag_select);
                mTextName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }
            else {
                mLayoutItem.setBackgroundResource(R.drawable.background_recommend_tag_normal);
                mTextName.setTextColor(ContextCompat.getColor(mContext, R.color.dark5a));
            }
        }
    }

    /**
     * 추천 레시피 로딩시 모든 인디케이터와 레시피를 제거
     */
    public void prepareLoadingRecommend() {
        // Resets the selected page to the first card and empties the thumbnails and pager
        // children; new ones are added when the recommendation answer arrives.
        mCurrentPage = 0;

        mLayoutIndicator.setVisibility(View.VISIBLE);

        mPagerRecommend.removeAllViews();
        mLayoutIndicator.removeAllViews();
    }

    /**
     * Opens the recipe screen with the recipe's number, codi and name. rf_code is added only when
     * it is non-empty, and the photo and background color only when the recipe has at least one
     * image, taken from the first.
     */
    public void startRecipeActivity(RecommendManager.Recipe recipe, String rfCode) {

        Intent intent = new Intent(mContext, RecipeActivity.class);
        if (!StringUtils.isEmpty(rfCode)) {
            intent.putExtra("rf_code", rfCode);
        }
        intent.putExtra("recipe_no", recipe.recipe_no);
        intent.putExtra("recipe_codi", recipe.codi_name);
        intent.putExtra("recipe_name", recipe.name);
        if (recipe.imgs != null && recipe.imgs.size() > 0) {
            intent.putExtra("recipe_photo_bg", recipe.imgs.get(0).img_bgcolor);
            intent.putExtra("recipe_photo", recipe.imgs.get(0).img_url);
        }
        startActivity(intent);
    }

    /**
     * Joins ingredient titles with ", " and no trailing separator; for example, three titles a, b,
     * c give "a, b, c", and an empty list gives an empty string.
     */
    private String convertIngredientsToString(List<RecommendManager.Ingredient> ingredients) {

        StringBuilder builder = new StringBuilder();
        int size = ingredients.size();
        for (int i = 0; i < size; i++)
        {
            builder.append(ingredients.get(i).ingredient_title);
            if (i != size - 1) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }


    /**
     * One answer in a question card. Its image size comes from img_width and img_height, which the
     * caller sets before construction; the image is hidden when there is no URL.
     */
    public class AnswerView extends RelativeLayout implements View.OnClickListener {

        private SimpleDraweeView 													mMainImage;
        RecommendManager.Answer                                                     mAnswer;

        String                                                                      mQuestionNo;

        public AnswerView(Context context, RecommendManager.Answer answer) {
            super(context);

            mAnswer = answer;
            setOnClickListener(this);

            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.item_recommend_card_question_answer, this, true);


            mMainImage = (SimpleDraweeView)findViewById(R.id.image_question_answer);
            TextView tvTitle = (TextView)findViewById(R.id.text_question_answer);

            if(!StringUtils.isEmpty(answer.img_url)) {

                mMainImage.setImageURI(Uri.parse(answer.img_url));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(answer.img_width, answer.img_height);
                mMainImage.setLayoutParams(layoutParams);
            }
            else {
                mMainImage.setVisibility(View.GONE);

            }

            if (!StringUtils.isEmpty(answer.subject)) {
                Log.d("answer subject:", answer.subject);
                tvTitle.setText(answer.subject);
            }
        }

        /**
         * Records this answer with the question number its card gave it, then asks for the subject
         * for the current key, question and answer.
         */
        @Override
        public void onClick(View view) {
            Log.d("aaa", "onClick answer");

            mCurrentQuestionNo = mQuestionNo;
            mCurrentAnswerNo = mAnswer.answer_sheet_no;
            mRecommendManager.loadSubject(mCurrentRecommendKey, mCurrentQuestionNo, mCurrentAnswerNo);

        }
    }


    /**
     * Page content for one recommendation card, built from card.type: R shows a recipe, Q a grid
     * of answers, S an ingredient selection pager; any other type leaves the view empty.
     */
    public class CardView extends RelativeLayout {


        public SimpleDraweeView 													mMainImage;
        public RecipeFeedLikeButton                                                 mFeedLikeButton;
        public RecommendManager.Card 												mCard;

        public CardView(Context context, RecommendManager.Card card) {
            super(context);

            mCard = card;
            if ("R".equals(card.type)) {

                LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutInflater.inflate(R.layout.item_recommend_card_recipe, this, true);

                mMainImage = (SimpleDraweeView) findViewById(R.id.image_recommend_card_recipe_main);
                // Uses the first recipe image, so an R card must carry at least one image.
                RecommendManager.Image image = card.recipe.imgs.get(0);
                mMainImage.setImageURI(Uri.parse(image.img_url));

                TextView tvCodi = (TextView) findViewById(R.id.text_recommend_card_recipe_codi);
                tvCodi.setText(Html.fromHtml(card.recipe.codi_name));

                TextView tvTitle = (TextView)findViewById(R.id.text_recommend_card_recipe_title);
                tvTitle.setText(Html.fromHtml(card.recipe.name));

                TextView textIngredients = (TextView)findViewById(R.id.text_recommend_card_recipe_sub);
                textIngredients.setText(convertIngredientsToString(card.recipe.ingredients));

                mFeedLikeButton = (RecipeFeedLikeButton) findViewById(R.id.btn_recommend_card_recipe_like);
                mFeedLikeButton.initLikeCount(card.recipe.loveit_count);
                if (StringUtils.equals(card.recipe.iloveit_yn, "Y")) {
                    mFeedLikeButton.initLikeState("Y");
                }
                else {
                    mFeedLikeButton.initLikeState("N");
                }

                // The like state is flipped locally before the request. The button and recipe
                // number are attached to the manager first, so the resulting LikeEvent or
                // CancelLikeEvent can find them.
                mFeedLikeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mRecipeManager.attachObject("like_button", mFeedLikeButton);
                        mRecipeManager.attachObject("recipe_no", mCard.recipe.recipe_no);

                        if (StringUtils.equals(mCard.recipe.iloveit_yn, "Y")) {
                            mCard.recipe.iloveit_yn = "N";
                            mRecipeManager.cancelLikeRecipe(mCard.recipe.recipe_no);
                        }
                        else {
                            mCard.recipe.iloveit_yn = "Y";
                            mRecipeManager.likeRecipe(mCard.recipe.recipe_no);
                        }
                    }
                });

                mMainImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startRecipeActivity(mCard.recipe, "A00,B00,C01");

                    }
                });

            }
            else if ("Q".equals(card.type)) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutInflater.inflate(R.layout.item_recommend_card_question, this, true);

                GridLayout answerLayout 	= (GridLayout)findViewById(R.id.grid_card_question_general);

                // With zero columns no answers are added. Each answer cell is square with side
                // (screen width − 2 × 20dp) / columns; for example, a 1080 pixel screen where 20dp
                // is 60 pixels, with 3 columns, gives 320 pixels.
                if (card.question.column_cnt > 0) {

                    answerLayout.setColumnCount(card.question.column_cnt);

                    Point size = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                    int width = (size.x - (MyUtil.dp2px(mContext, 20) * 2)) / card.question.column_cnt;


                    for (RecommendManager.Answer answer : card.question.answer_sheets) {

                        answer.img_width = width;
                        answer.img_height = width;

                        AnswerView answerView = new AnswerView(mContext, answer);
                        // Each answer keeps its own card's question number, which its onClick sends.
                        answerView.mQuestionNo = card.question.question_no;
                        answerLayout.addView(answerView);
                    }

                    // The vs label appears only for a two-column question with exactly two
                    // answers.
                    if(card.question.column_cnt == 2 && card.question.answer_sheets.size() == 2) {
                        TextView tvVs = (TextView)findViewById(R.id.text_card_question_vs);
                        tvVs.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if ("S".equals(card.type)) {
                // Reassigns the shared mPagerSelect and mIndicatorSelect to this card's views,
                // replacing the ones the header holder set, and clears the option list before the
                // new pager fills it.
                mCardSelect = card;

                mOptionViewList.clear();

                LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutInflater.inflate(R.layout.item_recommend_card_select, this, true);


                mPagerSelect 		= (ViewPager)findViewById(R.id.pager_card_select_general);
                mAdapterSelect 		= new SelectPagerAdapter(mContext);
                mPagerSelect.setAdapter(mAdapterSelect);//ViewPager

                mIndicatorSelect 	= (IndicatorView)findViewById(R.id.indicator_card_select_general);
                mIndicatorSelect.setColor("#5A5A5A");
                mIndicatorSelect.initIndicator(mAdapterSelect.getCount());
                // The listener captures this local rather than the field, so it keeps updating
                // this card's indicator after the field is reassigned.
                final IndicatorView cardIndicator = mIndicatorSelect;

                // Asking the parent not to intercept lets horizontal swipes reach this inner pager
                // instead of the enclosing pager or list; returning false lets the pager handle
                // the touch as usual.
                mPagerSelect.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });

                mPagerSelect.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        cardIndicator.setCurrentIndicator(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

            }

        }
    }

    /**
     * One selectable ingredient. Its checked state lives in mKeywordList by subject, so a view
     * recreated when its page is instantiated again shows the same check. The check overlay takes
     * the image's size.
     */
    public class OptionView extends RelativeLayout implements View.OnClickListener {

        private SimpleDraweeView 													mMainImage;
        RecommendManager.Option mOption;


        private ImageView mImageCheck;

        private boolean                                                             mIsSelected = false;

        public OptionView(Context context, RecommendManager.Option option) {
            super(context);

            mOption = option;
            setOnClickListener(this);

            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.item_recommend_card_select_option, this, true);

            mMainImage = (SimpleDraweeView)findViewById(R.id.image_select_option);
            TextView tvTitle = (TextView)findViewById(R.id.text_select_option);
            mImageCheck = (ImageView) findViewById(R.id.image_select_option_check);


            if(!StringUtils.isEmpty(option.img_url)) {

                mMainImage.setImageURI(Uri.parse(option.img_url));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(option.img_width, option.img_height);
                mMainImage.setLayoutParams(layoutParams);

                mImageCheck.setImageResource(R.drawable.icon_select);
                mImageCheck.setLayoutParams(layoutParams);

                setCheckState();

            }
            else {
                mMainImage.setVisibility(View.GONE);

            }

            if (!StringUtils.isEmpty(option.subject)) {
                Log.d("answer subject:", option.subject);
                tvTitle.setText(option.subject);
            }

        }

        /**
         * Syncs mIsSelected and the overlay with mKeywordList.
         */
        public void setCheckState() {
            if (mKeywordList.contains(mOption.subject)) {
                mIsSelected = true;
                mImageCheck.setVisibility(View.VISIBLE);
            }
            else {
                mIsSelected = false;
                mImageCheck.setVisibility(View.GONE);
            }
        }

        /**
         * Toggles the local flag and the keyword together, so one view adds its subject once per
         * selection and removes it on the next tap.
         */
        @Override
        public void onClick(View view) {
            Log.d("aaa", "onClick answer");


            if (mIsSelected) {
                mIsSelected = false;

                mImageCheck.setVisibility(View.GONE);
                removeKeyword(mOption.subject);
            }
            else {
                mIsSelected = true;

                mImageCheck.setVisibility(View.VISIBLE);
                addKeyword(mOption.subject);
            }



        }
    }

    /**
     * Presents the cards three times over; for example, 4 cards give 12 positions, and position 6
     * shows card 6 % 4 = 2. The page listener in HeaderHolder moves the pager into the middle
     * copy.
     */
    private class RecommendPagerAdapter extends PagerAdapter {

        private Context mContext;
        private ArrayList<RecommendManager.Card> mDatas;

        public RecommendPagerAdapter(Context c, ArrayList<RecommendManager.Card> datas){
            mContext = c; 
            mDatas = datas;
        }

        /**
         * Number of distinct cards; instantiateItem divides positions by it.
         */
        public int getRealCount() {
            return mDatas.size();
        }

        @Override
        public int getCount(){

            return mDatas.size() * 3;

        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position){

            int idx = position % getRealCount();
            CardView view = new CardView(mContext, mDatas.get(idx));
            // The tag carries the card index, not the position, so copies of the same card share a
            // tag, and findViewWithTag returns the first matching child it reaches.
            view.setTag("RECOMMEND_VIEW_" + idx);
            ((ViewPager)pager).addView(view, 0);

            return view;
        }

        /**
         * Each page object is its view itself.
         */
        @Override 
        public boolean isViewFromObject(View pager, Object obj){

            return pager == obj;

        }

        
        @Override 
        public void destroyItem(ViewGroup pager, int position, Object view){

            ((ViewPager)pager).removeView((View)view); 

        }

        /**
         * No state is kept: saveState returns null and restoreState ignores its input.
         */
        @Override 
        public void restoreState(Parcelable arg0, ClassLoader arg1){}
        
        @Override 
        public Parcelable saveState(){return null;} 
        
        @Override 
        public void startUpdate(ViewGroup arg0){} 
        
        @Override 
        public void finishUpdate(ViewGroup arg0){} 

    }

    /**
     * Splits mIngredients into pages of ten OptionViews in a five-column grid. It reads
     * mIngredients when counting and building pages, so it must be created after that list is set.
     */
    private class SelectPagerAdapter extends PagerAdapter {

        private LayoutInflater  mInflater;

        private Context mContext;

        public SelectPagerAdapter(Context c){
            mContext = c;
            mInflater = LayoutInflater.from(c);
        }
        
        /**
         * Rounds up; for example, 23 ingredients give ceil(2.3) = 3 pages, the last holding 3
         * options.
         */
        @Override 
        public int getCount(){return (int)Math.ceil(mIngredients.size() / 10.0f);}

        @Override 
        public Object instantiateItem(ViewGroup pager, int position){ 
            
            View v = mInflater.inflate(R.layout.page_recommend_card_select, null);

            int totalCnt = 10;

            GridLayout gridLayout 	= (GridLayout)v.findViewById(R.id.grid_card_select_general);
            gridLayout.setColumnCount(D_REFRI_COLUMN_CNT);

            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);

            // Same width formula as the question answers, with five columns; for example, 1080
            // pixels minus 120 gives 192 per cell.
            int width = (size.x - (MyUtil.dp2px(mContext, 20) * 2)) / D_REFRI_COLUMN_CNT;


            int index = 0;

            // Walks the whole list and keeps indices from 10 × position to 10 × position + 9; page
            // 2 of 23 ingredients takes indices 20 to 22.
            for (RecommendManager.Option option : mIngredients) {

                if (index >= totalCnt * position && index < totalCnt * (position+1))
                {
                    option.img_width = width;
                    option.img_height = width;

                    OptionView optionView = new OptionView(mContext, option);
                    gridLayout.addView(optionView);

                    // Views are appended on every instantiation, so a page built again adds its
                    // views again.
                    mOptionViewList.add(optionView);
                }
                index++;
            }

            gridLayout.setTag("SELECT_VIEW_" + position);

            ((ViewPager)pager).addView(v, 0); 
            
            return v; 
        }
        
        @Override 
        public boolean isViewFromObject(View pager, Object obj){

            return pager == obj; 

        } 

        @Override 
        public void destroyItem(ViewGroup pager, int position, Object view){


            ((ViewPager) pager).removeView((View) view);

        } 

        @Override 
        public void restoreState(Parcelable arg0, ClassLoader arg1){} 
        
        @Override 
        public Parcelable saveState(){return null;} 
        
        @Override 
        public void startUpdate(ViewGroup arg0){} 
        
        @Override 
        public void finishUpdate(ViewGroup arg0){} 
    }

    /**
     * Small image above the pager that stands for one card: the first recipe image for R, a
     * bundled icon for Q and S. It starts with a gray border and a drop-bounce animation delayed
     * by a random 0 to 999 ms, and tapping it moves the pager to its index.
     */
    public class IndicatorThumbnail extends SimpleDraweeView {

        private Context mContext;
        RecommendManager.Card mCard;

        private int mIndex;

        public IndicatorThumbnail(Context context, RecommendManager.Card card, int index) {

            super(context);

            mContext = context;
            mIndex = index;

            if ("R".equals(card.type)) {
                RecommendManager.Image image = card.recipe.imgs.get(0);
                setImageURI(Uri.parse(image.img_url));
            }
            else if ("Q".equals(card.type)) {
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.icon_question)).build();
                setImageURI(uri);
            }
            else if ("S".equals(card.type)) {
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.icon_select_search)).build();
                setImageURI(uri);
            }
            setGrayBorder();


            int offset = new Random().nextInt(1000);

            // The startAnimation call below replaces this one. The active or normal state shows
            // only when the recommendation handler calls toggleAnimation again after the content
            // appears.
            toggleAnimation();

            Animation aniImage = AnimationUtils.loadAnimation(mContext, R.anim.recommend_indicator_drop_bounce);
            aniImage.setStartOffset(offset);
            startAnimation(aniImage);


            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Selects a position in the first copy; the pager listener then moves to the
                    // middle copy, so index 2 with 4 cards goes to 2, then 6.
                    mPagerRecommend.setCurrentItem(mIndex);
                }
            });
        }

        /**
         * Both border methods build fresh rounding params with 5-pixel corners and a 2-pixel
         * border; they differ only in the gray or near-white color.
         */
        public void setGrayBorder() {
            final RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setBorder(Color.rgb(150, 150, 150), 2.0f);
            roundingParams.setRoundAsCircle(false);
            GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy)getHierarchy();
            hierarchy.setRoundingParams(roundingParams);
        }
        public void setWhiteBorder() {
            final RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setBorder(Color.rgb(250, 250, 250), 2.0f);
            roundingParams.setRoundAsCircle(false);
            GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy)getHierarchy();
            hierarchy.setRoundingParams(roundingParams);
        }

        /**
         * Plays the active animation for the thumbnail whose index equals mCurrentPage and the
         * normal one for the rest; callers loop over all thumbnails after changing mCurrentPage.
         */
        public void toggleAnimation() {

            if (mIndex == mCurrentPage) {
                Animation aniImage = AnimationUtils.loadAnimation(mContext, R.anim.recommend_indicator_active);
                startAnimation(aniImage);
            }
            else {
                Animation aniNormal = AnimationUtils.loadAnimation(mContext, R.anim.recommend_indicator_normal);
                startAnimation(aniNormal);
            }
        }
    }

    /**
     * Inflates a basket cook layout and looks up its image and title without filling them; a click
     * only logs.
     */
    public class CookView extends RelativeLayout implements View.OnClickListener {

        RecommendManager.Answer                                                     mAnswer;
        private SimpleDraweeView 													mMainImage;

        public CookView(Context context, RecommendManager.Answer answer) {
            super(context);

            mAnswer = answer;
            setOnClickListener(this);

            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.item_recommend_basket_cook, this, true);

            mMainImage = (SimpleDraweeView)findViewById(R.id.image_recommend_basket_cook_main);
            TextView tvTitle = (TextView)findViewById(R.id.text_recommend_basket_cook_title);
        }

        @Override
        public void onClick(View view) {
            Log.d("aaa", "onClick answer");
        }
    }

    /**
     * addKeyword appends even a subject that is already present, and removeKeyword drops only the
     * first match; OptionView's flag keeps the two calls paired.
     */
    public void addKeyword(String item) {
        mKeywordList.add(item);
    }
    public void removeKeyword(String item) {
        mKeywordList.remove(item);
    }


    /**
     * Marker event with no data, posted on the default bus by HeaderHolder.
     */
    public class BuldBodyEvent {
    }


    /**
     * Main list: position 0 is the header, and each later position is one basket. The header
     * holder both creates the recommendation header and triggers the refrigerator request, so that
     * part of the screen loads only once the first row is laid out.
     */
    public class BodyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private ArrayList<RecommendManager.Week>    						mHotList = null;
        private ArrayList<RecommendManager.Basket>    						mBasketList = null;

        private static final int TYPE_HEADER = 0; //header
        private static final int TYPE_RECIPE = 1; //body
        private static final int TYPE_REVIEW = 2; //body
        private static final int TYPE_COMMENT = 3; //body
        private static final int TYPE_COOKING = 4; //body
        private static final int TYPE_BASKET = 5; //body


        public BodyRecyclerAdapter(RecommendManager.LoadBodyEvent.ReceiveBody v){

            mHotList = v.week_hots;
            mBasketList = v.baskets;
        }

        @Override
        public int getItemCount() {

            // One extra row for the header; for example, 3 baskets give 4 items, and with no
            // basket list only the header remains.
            return mBasketList != null ? mBasketList.size() + 1  : 1;

        }

        @Override
        public int getItemViewType(int position) {

            return isPositionHeader(position) ? TYPE_HEADER : TYPE_BASKET;
        }

        private boolean isPositionHeader(int position) {
            return position == 0 ;
        }

        private RecommendManager.Basket getItem(int position) {
            // Shifts by one for the header, so position 1 is basket 0.
            return mBasketList.get(position - 1);
        }

        /**
         * Callers must notify the change themselves, as the basket event handler does with
         * notifyItemRangeInserted.
         */
        public void addItem(RecommendManager.Basket i) {
            mBasketList.add(i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;

            switch(viewType) {

                case TYPE_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_recommend, parent, false);
                    // Stored before HeaderHolder runs, because its constructor looks up the
                    // recommend pager, week plan list and texts through mHeader.
                    mHeader    = view;
                    return new HeaderHolder(view);
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_basket, parent, false);
                    return new BasketHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof BasketHolder) {
                BasketHolder itemHolder = (BasketHolder)holder;
                RecommendManager.Basket basket = getItem(position);

                itemHolder.mTextTitle.setText(Html.fromHtml(basket.basket_codi));
                // Each basket row owns one card adapter that is reused as the row is recycled, so
                // it gets the new basket and a full refresh here.
                itemHolder.mAdapterCards.setBasket(basket);
                itemHolder.mAdapterCards.notifyDataSetChanged();

                if (basket.img_banner != null) {
                    itemHolder.mImageBanner.setImageURI(Uri.parse(basket.img_banner.img_url));

                    Point size = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                    // Same aspect-ratio scaling as the header banner: screen width × banner height
                    // / banner width, in integer pixels.
                    itemHolder.mImageBanner.getLayoutParams().height = size.x * basket.img_banner.height / basket.img_banner.width;
                    itemHolder.mImageBanner.setVisibility(View.VISIBLE);
                }
                else {
                    itemHolder.mImageBanner.setVisibility(View.GONE);
                }

                // A recycled row may still hold the previous basket's ad, so the container is
                // hidden and the ad released before a new one is requested for baskets flagged
                // "Y".
                itemHolder.mNativeAdContainer.setVisibility(View.GONE);
                itemHolder.releaseNativeAd();
                if ("Y".equals(basket.native_ad_yn)) {
                    itemHolder.showNativeAd();
                }
            }
            else if (holder instanceof HeaderHolder) {
            }
        }

        /**
         * Assigns the fragment's header fields from the inflated row and wires the pagers, search
         * button and week plan list. It then posts BuldBodyEvent and starts the loading
         * animations. It runs whenever the list creates a header view holder.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {

            public HeaderHolder(View itemView) {
                super(itemView);

                mLayoutRefriContainer 	= (RelativeLayout)itemView.findViewById(R.id.relative_recipe_recommend_container);
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Height equals the screen width, which makes the recommendation area square.
                mLayoutRefriContainer.getLayoutParams().height = size.x;


                mLayoutRefriRecommend 	        = (RelativeLayout)itemView.findViewById(R.id.frame_fragment_recipe_content);
                mLayoutRefriIngredient	        = (RelativeLayout)itemView.findViewById(R.id.frame_fragment_refri_content);

                mLayoutLoading 	                = (RelativeLayout)itemView.findViewById(R.id.layout_fragment_recipe_loading);
                mLayoutHeaderBg 	            = (RelativeLayout)itemView.findViewById(R.id.relative_recipe_recommend_blured_bg);

                mImageSpinner                   = (ImageView)itemView.findViewById(R.id.image_recipe_spinner);
                mImageLoader = (SimpleDraweeView)itemView.findViewById(R.id.image_recipe_loader_thumbnail);
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.image_refrigerator)).build();
                mImageLoader.setImageURI(uri);
                mTextLoader = (TextView)itemView.findViewById(R.id.text_fragment_recipe_loading_loader);


                mLayoutTagBar 		            = (LinearLayout)itemView.findViewById(R.id.layout_recipe_recommand_content_header_tagbar);

                mImageHotBanner = (SimpleDraweeView)itemView.findViewById(R.id.image_recipe_hot_banner);

                // Looked up through mHeader, which onCreateViewHolder set to this same row just
                // before this constructor.
                mPagerRecommend 		        = (ViewPager)mHeader.findViewById(R.id.pager_recipe_recommend_container);
                mLayoutIndicator 	            = (LinearLayout)itemView.findViewById(R.id.linear_fragment_recipe_stack_indicator);

                mPagerSelect 		= (ViewPager)itemView.findViewById(R.id.pager_card_select_general);

                mIndicatorSelect 	= (IndicatorView)itemView.findViewById(R.id.indicator_card_select_general);
                mIndicatorSelect.setColor("#5A5A5A");
                final IndicatorView headerIndicator = mIndicatorSelect;

                // Same touch handling as the card pager, so swipes on the ingredient pager are not
                // taken by the list.
                mPagerSelect.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });

                mPagerSelect.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        headerIndicator.setCurrentIndicator(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                mLayoutSelectSearchBar      = (RelativeLayout)itemView.findViewById(R.id.layout_recipe_recommand_select_bar);


                mLayoutSelectSearchBtn      = (RelativeLayout)itemView.findViewById(R.id.layout_recipe_recommand_select_search);
                mLayoutSelectSearchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Search needs at least one checked ingredient; with none, a toast asks
                        // for one.
                        if (mKeywordList.size() == 0) {
                            Toast.makeText(mContext, "사용하고 싶은 재료를 하나 이상 선택하세요!", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // The keywords reach the search screen through the application object,
                            // not the intent; only rf_code goes in the intent.
                            mApp.setTempReference(mKeywordList);

                            Intent intent = new Intent(getActivity(),SearchMainActivity.class);
                            intent.putExtra("rf_code", "A00,B00,C04");
                            startActivity(intent);


                        }
                    }
                });






                // Keeps the parent from intercepting, so horizontal swipes move the recommend
                // pager instead of scrolling the list.
                mPagerRecommend.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });

                mPagerRecommend.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {

                        Log.d("recommend", String.format("addOnPageChangeListener positon : %d, mCurrentRecommendCnt : %d ", position, mCurrentRecommendCnt));
                        // idx is the real card index of the position. Since a remainder is below
                        // the count, the first branch runs and moves the pager without animation
                        // to the middle copy; for example, 4 cards and position 9 give idx 1 and
                        // item 5.
                        int idx = position % mCurrentRecommendCnt;

                        if (idx < mCurrentRecommendCnt) {
                            mPagerRecommend.setCurrentItem(mCurrentRecommendCnt + idx, false);
                        }
                        else if (idx >= mCurrentRecommendCnt * 2) {
                            mPagerRecommend.setCurrentItem(idx - mCurrentRecommendCnt, false);
                        }

                        // Thumbnails are then re-animated against the new page, and the card view
                        // for that index is looked up by tag.
                        mCurrentPage = idx;

                        for (int i = 0 ; i < mLayoutIndicator.getChildCount() ; i++) {
                            IndicatorThumbnail thumbnail = (IndicatorThumbnail)mLayoutIndicator.getChildAt(i);
                            thumbnail.toggleAnimation();
                        }

                        mCurrentCardView = (CardView)mPagerRecommend.findViewWithTag("RECOMMEND_VIEW_" + idx);
                        Log.d("recommend", String.format("mCurrentCardView : %s", (mCurrentCardView == null) ? "null" : "not null"));
                    }

                    @Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
                    @Override public void onPageScrollStateChanged(int arg0) {}
                });


                mRecyclerWeekPlan      = (RecyclerView)mHeader.findViewById(R.id.recycler_recipe_hot_container);
                mRecyclerWeekPlan.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                mRecyclerWeekPlan.setLayoutManager(layoutManager);

                // Uses the week hots from the body result held by this adapter.
                mAdapterWeekPlan   = new WeekPlanAdapter(mContext, mHotList);
                mRecyclerWeekPlan.setAdapter(mAdapterWeekPlan);


                mTextCookBang      = (TextView)mHeader.findViewById(R.id.text_recipe_hot_container_left);
                mTextCookBang.setText(Html.fromHtml("같이 준비해요 <b>#오늘식단</b>"));


                mTextWeekPlan      = (TextView)mHeader.findViewById(R.id.text_recipe_hot_container_right);
                mTextWeekPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, WeekPlanActivity.class);
                        startActivity(intent);
                    }
                });


                mIsHeaderBuilded = true;


                // Triggers loadRefriBody through the fragment's BuldBodyEvent handler; the
                // refrigerator result then fills the views assigned above.
                EventBus.getDefault().post(new BuldBodyEvent());



                //로딩중 표시.
                mLayoutLoading.setVisibility(View.VISIBLE);
                // The loading layer and its two animations start here; the first selectTag call
                // passes loading false, so they are not restarted.
                Animation aniSubjectLoading = AnimationUtils.loadAnimation(mContext, R.anim.recommend_subject_loading);
                mImageLoader.startAnimation(aniSubjectLoading);

                Animation aniSpinLoading = AnimationUtils.loadAnimation(mContext, R.anim.recommend_spinner_loading);
                mImageSpinner.startAnimation(aniSpinLoading);
            }
        }

        /**
         * One basket row with a title header, a two-column card grid, an optional image banner and
         * a native ad container.
         */
        public class BasketHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            //공통
            protected RelativeLayout                                   mLayoutHeader;
            protected TextView                                         mTextTitle;
            protected RecyclerView                                     mRecyclerCards;
            protected SimpleDraweeView                                 mImageBanner;


            protected BasketCardAdapter                                mAdapterCards;

            protected NativeAd                                         mNativeAd;
            protected LinearLayout                                     mNativeAdContainer;
            protected LinearLayout                                     mAdView;

            public BasketHolder(View v) {
                super(v);

                v.setOnClickListener(this);

                mTextTitle           	= (TextView)v.findViewById(R.id.text_recommend_basket_title);

                mLayoutHeader           = (RelativeLayout) v.findViewById(R.id.text_recommend_basket_header);
                mLayoutHeader.setOnClickListener(this);



                mRecyclerCards      = (RecyclerView)v.findViewById(R.id.recycler_recommend_basket_cards);
                mRecyclerCards.setHasFixedSize(true);
                // Two columns with 8dp spacing, matching the width formula the card holders use
                // for image height.
                GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
                mRecyclerCards.setLayoutManager(layoutManager);
                mRecyclerCards.addItemDecoration(new GridSpacingItemDecoration(2, MyUtil.dp2px(mContext, 8), true));

                mAdapterCards      = new BasketCardAdapter(mContext);
                mRecyclerCards.setAdapter(mAdapterCards);

                mImageBanner           	= (SimpleDraweeView)v.findViewById(R.id.image_recommend_basket_banner);
                mImageBanner.setOnClickListener(this);


                mNativeAdContainer = (LinearLayout)v.findViewById(R.id.layout_recommend_basket_native_ad_container);

            }

            /**
             * Resolves the basket from the adapter position. A banner tap opens its link and
             * records a CLK_BANNER_RECOMMEND event. A header tap opens BasketActivity for type B,
             * or MallActivity for type G with tag_nos passed under the basket_no key; other types
             * do nothing.
             */
            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();
                RecommendManager.Basket basket = getItem(position);

                if (basket != null) {
                    if (v.getId() == mImageBanner.getId()) {

                        // 이미지 클릭시 처리
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(basket.img_banner.link_url));
                        startActivity(intent);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("CLK_BANNER_RECOMMEND")
                                .setAction(basket.img_banner.link_url)
                                .build());




                    }
                    else if (v.getId() == mLayoutHeader.getId()) {

                        if ("B".equals(basket.basket_type)) {
                            Intent intent = new Intent(mContext, BasketActivity.class);
                            intent.putExtra("basket_no", basket.basket_no);
                            intent.putExtra("basket_title", basket.basket_codi);
                            startActivity(intent);

                        }
                        else if ("G".equals(basket.basket_type)) {

                            Intent intent = new Intent(mContext, MallActivity.class);
                            intent.putExtra("basket_no", basket.tag_nos);
                            intent.putExtra("basket_title", basket.basket_codi);
                            startActivity(intent);
                        }
                    }




                }
            }

            /**
             * Unregisters and destroys any loaded ad and clears the field, so a late callback for
             * that ad fails the identity check in onAdLoaded.
             */
            private void releaseNativeAd() {
                if (mNativeAd != null) {
                    mNativeAd.unregisterView();
                    mNativeAd.destroy();
                    mNativeAd = null;
                }
            }

            /**
             * Requests a native ad. The container stays hidden until onAdLoaded fills it, and an
             * error only logs.
             */
            private void showNativeAd() {
                // Create a NativeAd instance
                mNativeAd = new NativeAd(mContext, "YOUR_PLACEMENT_ID");

    // Set an AdListener
                mNativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        Log.d("NativeAD", "onError");
                        Log.d("NativeAD", error.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d("NativeAD", "onAdLoaded");
                        // Ignores a callback for an ad that is no longer this holder's current
                        // one, for example after the row was rebound and its ad released.
                        if (ad != mNativeAd) {
                            return;
                        }
                        Log.d("NativeAD", "title:"+mNativeAd.getAdTitle());

                        mNativeAdContainer.setVisibility(View.VISIBLE);
                        // Cleared first, so a reused container does not stack ad views.
                        mNativeAdContainer.removeAllViews();

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        // Add the Native Ad View to your ad container
                        mAdView = (LinearLayout) inflater.inflate(R.layout.view_recipe_native_ad, mNativeAdContainer, false);
                        mNativeAdContainer.addView(mAdView);

                        // Create native UI using the ad metadata.
                        ImageView nativeAdIcon = (ImageView) mAdView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = (TextView) mAdView.findViewById(R.id.native_ad_title);
                        MediaView nativeAdMedia = (MediaView) mAdView.findViewById(R.id.native_ad_media);
                        TextView nativeAdSocialContext = (TextView) mAdView.findViewById(R.id.native_ad_social_context);
                        TextView nativeAdBody = (TextView) mAdView.findViewById(R.id.native_ad_body);
                        Button nativeAdCallToAction = (Button) mAdView.findViewById(R.id.native_ad_call_to_action);

                        // Set the Text.
                        nativeAdTitle.setText(mNativeAd.getAdTitle());
                        nativeAdSocialContext.setText(mNativeAd.getAdSocialContext());
                        nativeAdBody.setText(mNativeAd.getAdBody());
                        nativeAdCallToAction.setText(mNativeAd.getAdCallToAction());

                        // Download and display the ad icon.
                        NativeAd.Image adIcon = mNativeAd.getAdIcon();
                        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                        // Download and display the cover image.
                        nativeAdMedia.setNativeAd(mNativeAd);

                        // Add the AdChoices icon
                        LinearLayout adChoicesContainer = (LinearLayout) mAdView.findViewById(R.id.ad_choices_container);
                        AdChoicesView adChoicesView = new AdChoicesView(mContext, mNativeAd, true);
                        adChoicesContainer.addView(adChoicesView);

                        // Register the title, media and CTA button to listen for clicks.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdCallToAction);
                        // Only the title, media and call-to-action views react as ad clicks.
                        mNativeAd.registerViewForInteraction(mNativeAdContainer, clickableViews);




                        Log.d("NativeAD", "body:"+mNativeAd.getAdBody());

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d("NativeAD", "onLoggingImpression");

                    }
                });

    // Request the ad
                mNativeAd.loadAd();

                Log.d("NativeAD", "request");
            }
        }
    }

    /**
     * Grid of cards for one basket: boblogs for type B, bobposts for V and bobgoods for G, each
     * with its own holder.
     */
    public class BasketCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private static final int TYPE_COOKING = 0; //body
        private static final int TYPE_POSTING = 1; //body
        private static final int TYPE_SHOPPING = 2; //body

        private Context mContext;
        private RecommendManager.Basket    mBasket = null;
        private ArrayList<RecommendManager.BobLog>    mLogList = null;

        public BasketCardAdapter(Context context){

            mContext = context;
        }
        public void setBasket(RecommendManager.Basket i) {
            mBasket = i;
        }

        @Override
        public int getItemCount() {

            // Zero for a missing basket, a missing list or any other type.
            int nCnt = 0;
            if (mBasket != null) {
                if ("B".equals(mBasket.basket_type)) {
                    nCnt = mBasket.boblogs != null ? mBasket.boblogs.size() : 0;
                }
                else if ("V".equals(mBasket.basket_type)) {
                    nCnt = mBasket.bobposts != null ? mBasket.bobposts.size() : 0;
                }
                else if ("G".equals(mBasket.basket_type)) {
                    nCnt = mBasket.bobgoods != null ? mBasket.bobgoods.size() : 0;
                }
            }

            return nCnt;

        }

        @Override
        public int getItemViewType(int position) {

            // Every position in a basket shares one type: a null basket or B maps to cooking, G to
            // shopping, and anything else to posting.
            return (mBasket == null || "B".equals(mBasket.basket_type)) ? TYPE_COOKING : "G".equals(mBasket.basket_type) ? TYPE_SHOPPING : TYPE_POSTING;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;

            if(viewType == TYPE_COOKING) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_boblog_cooking, parent, false);
                return new CookingHolder(view);
            }
            else if(viewType == TYPE_SHOPPING) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_good, parent, false);
                return new ShoppingHolder(view);
            }
            else if (viewType == TYPE_POSTING) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_post, parent, false);
                return new PostingHolder(view);
            }
            else
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if(holder instanceof CookingHolder) {
                CookingHolder itemHolder = (CookingHolder)holder ;
                //레시피
                RecommendManager.BobLog boblog = mBasket.boblogs.get(position);

                itemHolder.mCardLikeButton.initLikeCount(boblog.recipe.loveit_count);
                if (StringUtils.equals(boblog.recipe.iloveit_yn, "Y")) {
                    itemHolder.mCardLikeButton.initLikeState("Y");
                }
                else {
                    itemHolder.mCardLikeButton.initLikeState("N");
                }

                itemHolder.mTextTitle.setText(boblog.recipe.name);
                itemHolder.mTextCodi.setText(boblog.recipe.codi_name);
                MyUtil.setRecipeImage(itemHolder.mImageMain, boblog.recipe);


                // 재료여부표시
                int needEssentialCnt = 0;
                // The lightbulb and its text appear only when the recipe has at least one
                // essential ingredient and each one matches a refrigerator ingredient by number.
                // For example, 3 essentials with 2 matches hide them, and so does a missing
                // mIngredients.
                int hasEssentialCnt = 0;
                if (boblog.recipe.ingredients != null) {

                    if (mIngredients != null) {
                        for (RecommendManager.Ingredient ingredient : boblog.recipe.ingredients) {
                            if ("Y".equals(ingredient.essential_yn)) {
                                needEssentialCnt++;
                                // Stops at the first match, so an ingredient counts once.
                                for (RecommendManager.Option myigd : mIngredients) {
                                    if (ingredient.ingredient_no.equals(myigd.no)) {
                                        hasEssentialCnt++;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (needEssentialCnt > 0 && needEssentialCnt == hasEssentialCnt) {
                    itemHolder.mIconIngredient.setVisibility(View.VISIBLE);
                    itemHolder.mTextIngredientComment.setVisibility(View.VISIBLE);
                }
                else {
                    itemHolder.mIconIngredient.setVisibility(View.GONE);
                    itemHolder.mTextIngredientComment.setVisibility(View.GONE);
                }


                if (!StringUtils.isEmpty(boblog.friend.member_pic)) {
                    itemHolder.mImageCookingHost.setImageURI(Uri.parse(boblog.friend.member_pic));
                } else {
                    itemHolder.mImageCookingHost.setImageURI((Uri) null);
                }

                // boblog_type picks the sentence after the nickname: RV, CM, and CK or PM each get
                // their own, and any other type gets a default one.
                if ("RV".equals(boblog.boblog_type)) {
                    itemHolder.mTextCookingDescription.setText(Html.fromHtml("<b>"+boblog.friend.member_nick + "</b>님이 완성리뷰 등록"));
                }
                else if ("CM".equals(boblog.boblog_type)) {
                    itemHolder.mTextCookingDescription.setText(Html.fromHtml("<b>"+boblog.friend.member_nick + "</b>님이 이야기중"));
                }
                else if ("CK".equals(boblog.boblog_type) ||
                        "PM".equals(boblog.boblog_type) ){
                    itemHolder.mTextCookingDescription.setText(Html.fromHtml("<b>"+boblog.friend.member_nick + "</b>님이 요리중"));
                }
                else {
                    itemHolder.mTextCookingDescription.setText(Html.fromHtml("<b>"+boblog.friend.member_nick + "</b>님의 관심 메뉴입니다."));
                }
            }
            else if(holder instanceof ShoppingHolder)
            {
                ShoppingHolder itemHolder = (ShoppingHolder)holder ;

                BasketManager.Good good = mBasket.bobgoods.get(position);

                itemHolder.mImagePhoto.setImageURI(Uri.parse(good.goods_imgurl));
                itemHolder.mImageShop.setImageURI(Uri.parse(good.shop_imgurl));
                itemHolder.mTextComment.setText(good.goods_title);
                itemHolder.mTextPrice.setText(good.goods_price_title);
                // The review text is cleared when the count string is "0".
                if(!"0".equals(good.goods_review_count)) {

                    itemHolder.mTextReviewInfo.setText(Html.fromHtml("<b>" + good.goods_review_count + "</b>명이 상품평 등록"));
                }
                else {
                    itemHolder.mTextReviewInfo.setText("");
                }

            }
            else if(holder instanceof PostingHolder)
            {
                PostingHolder itemHolder = (PostingHolder)holder ;

                RecommendManager.Post post = mBasket.bobposts.get(position);

                itemHolder.mImagePhoto.setImageURI(Uri.parse(post.image_url));
                itemHolder.mTextComment.setText(post.title);

            }
        }

        /**
         * Goods card whose photo height fills one of two columns: (screen width − 3 × 8dp) / 2.
         */
        public class ShoppingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public SimpleDraweeView mImagePhoto;
            public SimpleDraweeView mImageShop;
            public TextView mTextComment;

            public TextView mTextPrice;
            public TextView mTextReviewInfo;


            public ShoppingHolder(View v) {
                super(v);

                v.setOnClickListener(this);

                mImagePhoto       = (SimpleDraweeView)itemView.findViewById(R.id.image_item_recommend_good_photo);
                mImageShop       = (SimpleDraweeView)itemView.findViewById(R.id.image_item_recommend_good_shop);
                mTextComment          = (TextView)itemView.findViewById(R.id.text_item_recommend_good_title);
                mTextPrice          = (TextView)itemView.findViewById(R.id.text_item_recommend_good_price);
                mTextReviewInfo          = (TextView)itemView.findViewById(R.id.text_item_recommend_good_review_info);

                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                int borderSpacing = (MyUtil.dp2px(mContext, D_BASKET_ITEM_SPACING) * 3);

                // For example, 1080 pixels with 8dp as 24 pixels gives (1080 − 72) / 2 = 504.
                mImagePhoto.getLayoutParams().height = ((size.x - borderSpacing) / 2);

            }

            /**
             * Bounds are checked because the adapter position can be NO_POSITION or outside the
             * list. A valid tap opens the goods link, shows the shop name in a toast and tracks
             * the goods title.
             */
            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();

                if (position >= 0 && mBasket.bobgoods != null && position < mBasket.bobgoods.size()) {

                    BasketManager.Good good = mBasket.bobgoods.get(position);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(good.goods_linkurl));
                    startActivity(intent);
                    Toast.makeText(mContext, good.shop_title + " 쇼핑몰로 이동합니다.", Toast.LENGTH_SHORT).show();

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("CLK_MAIN_RECOMMEND_GOODS")
                            .setAction(good.goods_title)
                            .build());
                }
            }
        }

        public class PostingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public SimpleDraweeView mImagePhoto;
            public TextView mTextComment;

            public PostingHolder(View v) {
                super(v);

                v.setOnClickListener(this);

                mImagePhoto       = (SimpleDraweeView)itemView.findViewById(R.id.image_item_recommend_post_photo);
                mTextComment          = (TextView)itemView.findViewById(R.id.text_item_recommend_post_comment);

            }

            /**
             * Opens the post URL and tracks the tap under a category built from the basket title.
             */
            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();

                if (position >= 0 && mBasket.bobposts != null && position < mBasket.bobposts.size()) {

                    RecommendManager.Post post = mBasket.bobposts.get(position);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.url));
                    startActivity(intent);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("CLK_MAIN_" + mBasket.basket_title)
                            .setAction(post.title)
                            .build());
                }
            }
        }

        /**
         * Recipe log card. The image height uses the same two-column formula as goods, and the
         * ingredient icon and text are bound per item.
         */
        public class CookingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            //레시피
            protected SimpleDraweeView                                   mImageMain;
            protected TextView                                          mTextTitle;
            protected TextView                                          mTextCodi;
            protected TextView                                          mTextTime;
            protected ImageView                                         mImageTypeIcon;
            protected TextView                                          mTextDoing;
            protected TextView                                          mTextWho;

            protected ImageView                                         mIconArrow;

            //보블랭크
            protected SimpleDraweeView                                  mImageProfile;

            protected SimpleDraweeView                                  mImageCookingHost;
            protected TextView                                          mTextCookingDescription;
            protected RelativeLayout                                    mLayoutCooking;
            protected ImageView                                         mIconIngredient;
            protected TextView                                          mTextIngredientComment;

            protected RecipeCardLikeButton                                    mCardLikeButton;


            public CookingHolder(View v) {
                super(v);

                    //레시피
                v.setOnClickListener(this);

                mImageMain           	= (SimpleDraweeView)v.findViewById(R.id.image_recommend_boblog_main_ck);
                mTextTitle = (TextView) v.findViewById(R.id.text_recommend_boblog_title_ck);
                mTextCodi = (TextView) v.findViewById(R.id.text_recommend_boblog_codi_ck);

                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                int borderSpacing = (MyUtil.dp2px(mContext, D_BASKET_ITEM_SPACING) * 3);

                mImageMain.getLayoutParams().height = ((size.x - borderSpacing) / 2);

                mImageCookingHost = (SimpleDraweeView)v.findViewById(R.id.image_recommend_boblog_cooking_host_ck);
                mTextCookingDescription = (TextView)v.findViewById(R.id.text_recommend_cooking_description_ck);
                mLayoutCooking = (RelativeLayout)v.findViewById(R.id.layout_recommend_boblog_cooking_ck);
                mLayoutCooking.setOnClickListener(this);

                mIconIngredient = (ImageView)v.findViewById(R.id.image_recommend_boblog_ingredient_icon_ck);
                mIconIngredient.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_lightbulb));
                mIconIngredient.setOnClickListener(this);

                mTextIngredientComment = (TextView)v.findViewById(R.id.text_recommend_boblog_ingredient_comment_ck);
                mTextIngredientComment.setText(Html.fromHtml("필수재료 <b>OK</b>"));


                mIconArrow = (ImageView)v.findViewById(R.id.image_recommend_cooking_arrow);
                mIconArrow.setBackgroundResource(R.drawable.icon_arrow_gray);

                mCardLikeButton = (RecipeCardLikeButton)v.findViewById(R.id.btn_recommend_boblog_like_ck);
                mCardLikeButton.setOnClickListener(this);
            }

            /**
             * The like button toggles the recipe's like state as the recommendation card does, and
             * the cooking area opens the comment screen. Any other registered view, the item
             * itself or the ingredient icon, opens the recipe. Every valid tap is tracked under
             * the basket title.
             */
            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();

                if (position >= 0 && mBasket.boblogs != null && position < mBasket.boblogs.size()) {

                    RecommendManager.BobLog boblog = mBasket.boblogs.get(position);

                    if (v.getId() == mCardLikeButton.getId()) {

                        mRecipeManager.attachObject("like_button", mCardLikeButton);
                        mRecipeManager.attachObject("recipe_no", boblog.recipe.recipe_no);

                        if (StringUtils.equals(boblog.recipe.iloveit_yn, "Y")) {
                            boblog.recipe.iloveit_yn = "N";
                            mRecipeManager.cancelLikeRecipe(boblog.recipe.recipe_no);
                        }
                        else {
                            boblog.recipe.iloveit_yn = "Y";
                            mRecipeManager.likeRecipe(boblog.recipe.recipe_no);
                        }

                    } else if (v.getId() == mLayoutCooking.getId()) {
                            Intent intent = new Intent(mContext, CommentActivity.class);
                            intent.putExtra("recipe_no", boblog.recipe.recipe_no);
                            startActivity(intent);


                    } else {
                        startRecipeActivity(boblog.recipe, "A00,B02,C00");
                    }

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("CLK_MAIN_" + mBasket.basket_title)
                            .setAction(boblog.recipe.name)
                            .build());
                }
            }
        }
    }


    /**
     * Horizontal list of week hot items in the header; the plan event handlers edit mWeekList
     * directly and then call notifyDataSetChanged.
     */
    public class WeekPlanAdapter extends RecyclerView.Adapter<WeekPlanAdapter.ViewHolder>{

        private Context mContext;
        private ArrayList<RecommendManager.Week> mWeekList = null;
        public WeekPlanAdapter(Context context, ArrayList<RecommendManager.Week> list){
            mContext = context ;
            mWeekList = list ;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_recommend_hot, parent, false);
            return new ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Rows with a null list or a null item are left unbound.
            if (mWeekList != null)
            {
                RecommendManager.Week item =  mWeekList.get(position);
                if (item != null)
                {
                    if ( item.imgs != null && !item.imgs.isEmpty() )
                    {
                        RecommendManager.Image image = item.imgs.get(0) ;
                        holder.mMainImage.setImageURI(Uri.parse(image.img_url));
                    }
                    else
                    {
                        holder.mMainImage.setImageURI((Uri) null);
                    }

                    holder.mTextName.setText(Html.fromHtml(item.name));
                    holder.mTextCodi.setText(Html.fromHtml(item.codi_name));

                    if (!StringUtils.isEmpty(item.friend.member_pic)) {
                        holder.mHostImage.setImageURI(Uri.parse(item.friend.member_pic));
                    } else {
                        holder.mHostImage.setImageURI((Uri) null);
                    }

                    holder.mTextHostName.setText(Html.fromHtml("<b>"+item.friend.member_nick+"</b>"));
                    holder.mTextHostDesc.setText(Html.fromHtml("<b>"+item.hot_title+"</b> 매니저"));

                    holder.mTextCookCount.setText(""+item.today_cook_count);


                    Log.d("plan_yn", item.current_planner_yn);



                    // The join area gets the same gray style and label for every item;
                    // current_planner_yn only reaches the log above.
                    holder.mLayoutJoin.setBackgroundResource(R.drawable.background_gray_round_12);
                    holder.mIconJoin.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_talk_g));
                    holder.mTextJoin.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
                    holder.mTextJoin.setText("쿡톡");


                }
            }
        }

        @Override
        public int getItemCount() {

            return mWeekList != null ? mWeekList.size()  : 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private SimpleDraweeView mMainImage;

            private TextView mTextName;
            private TextView mTextCodi;
            private TextView mTextHostName;
            private TextView mTextHostDesc;
            private TextView mTextCookCount;

            private SimpleDraweeView mHostImage;

            private RelativeLayout mLayoutHeader;
            private RelativeLayout mLayoutCookTalk;
            private RelativeLayout mLayoutJoin;
            private TextView mTextJoin;
            private ImageView mIconJoin;


            public ViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);


                mMainImage         = (SimpleDraweeView)itemView.findViewById(R.id.image_recommend_hot_main);
                mTextName               = (TextView)itemView.findViewById(R.id.text_recommend_hot_title);

                mTextHostName               = (TextView)itemView.findViewById(R.id.text_recommend_hot_host_name);
                mTextHostDesc               = (TextView)itemView.findViewById(R.id.text_recommend_hot_host_desc);

                mHostImage    = (SimpleDraweeView)itemView.findViewById(R.id.image_recommend_hot_host);

                mTextCodi          = (TextView)itemView.findViewById(R.id.text_recommend_hot_codi);
                mTextCookCount          = (TextView)itemView.findViewById(R.id.text_recommend_hot_today_cook_count);

                mLayoutHeader          = (RelativeLayout)itemView.findViewById(R.id.layout_recommend_hot_header);
                mLayoutHeader.setOnClickListener(this);

                mLayoutCookTalk          = (RelativeLayout)itemView.findViewById(R.id.layout_recommend_hot_body);
                mLayoutCookTalk.setOnClickListener(this);

                mLayoutJoin          = (RelativeLayout)itemView.findViewById(R.id.layout_recommend_hot_today_join);
                mLayoutJoin.setOnClickListener(this);

                mTextJoin          = (TextView)itemView.findViewById(R.id.text_recommend_hot_today_join);

                mIconJoin          = (ImageView)itemView.findViewById(R.id.image_recommend_hot_today_join);



            }

            /**
             * The header opens the host's profile, and the body or join area opens the comment
             * screen. Anything else, the item itself, opens the recipe with rf_code A00,B01,C00.
             */
            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();

                if (position >= 0 && position < mWeekList.size()) {

                    RecommendManager.Week week = mWeekList.get(position);

                    if(v.getId() == mLayoutHeader.getId()) {
                        // 호스트 클릭시 처리
                        Intent intent = new Intent(mContext, FriendProfileActivity.class);
                        intent.putExtra("friend_no", week.friend.member_no);
                        startActivity(intent);
                    }
                    else if (v.getId() == mLayoutCookTalk.getId() || v.getId() == mLayoutJoin.getId()) {

                        // 바디 클릭시 쿡톡으로 이동
                        Intent intent = new Intent(mContext, CommentActivity.class);
                        intent.putExtra("recipe_no", week.recipe_no);
                        startActivity(intent);
                    }
                    else {
                        // 이미지 클릭시 레시피로 이동

                        Intent intent = new Intent(mContext, RecipeActivity.class);
                        intent.putExtra("recipe_no", week.recipe_no);
                        intent.putExtra("recipe_codi", week.codi_name);
                        intent.putExtra("recipe_name", week.name);
                        intent.putExtra("rf_code", "A00,B01,C00");
                        if (week.imgs != null && week.imgs.size() > 0) {
                            intent.putExtra("recipe_photo_bg", week.imgs.get(0).img_bgcolor);
                            intent.putExtra("recipe_photo", week.imgs.get(0).img_url);

                        }

                        startActivity(intent);

                    }


                }

            }
        }
    }

    /**
     * Shows a friend's picture and nickname; its click listener does nothing.
     */
    public class FriendView extends RelativeLayout {

        private RecommendManager.Friend mFriend;
        private TextView mTextNick;
        protected SimpleDraweeView mImagePic;

        public FriendView(Context context, RecommendManager.Friend friend) {
            super(context);

            mFriend = friend;

            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.item_recommend_friend, this, true);


            mImagePic           = (SimpleDraweeView)findViewById(R.id.image_recommend_friend_pic);
            mImagePic.setImageURI(Uri.parse(mFriend.member_pic));

            mTextNick           = (TextView)findViewById(R.id.text_recommend_friend_nick);
            mTextNick.setText(mFriend.member_nick);


            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }



}
