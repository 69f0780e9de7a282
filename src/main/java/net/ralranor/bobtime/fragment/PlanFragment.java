/*
 * Shows a scrollable set of plan days on one side and, on the other, either a paged list of
 * popular dishes for the selected day or a paged list of bookmarked recipes, plus a daily calorie
 * bar. Requests to PlanManager and ProfileManager start from lifecycle methods, clicks and scroll
 * listeners. Their results come back only as EventBus events, which the onEvent methods handle by
 * updating the three adapters. The selected day lives in mCurrentPlan, which the plan adapter,
 * both recipe adapters and the handlers all read and replace. Selecting a day recomputes its
 * calories and restarts its dish list at page 1, and footer buttons share the member's weekly page
 * through several apps.
 */
package net.ralranor.bobtime.fragment;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ralranor.bobtime.AddPlanSearchActivity;
import net.ralranor.bobtime.MainActivity;
import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.RecipeActivity;
import net.ralranor.bobtime.planner.CookInfoActivity;
import net.ralranor.bobtime.util.Const;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.imageProcessing.blur.OnBlurCompleteListener;
import net.ralranor.bobtime.util.manager.PlanManager;
import net.ralranor.bobtime.util.manager.ProfileManager;
import net.ralranor.bobtime.util.manager.RecipeManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment for the plan screen; its inner adapters, holders and views read and write the
 * fragment's fields directly, so mCurrentPlan, mFirstDay and both page counters are state shared
 * by all of them.
 */
public class PlanFragment extends Fragment {
    /**
     * Tag passed to both managers through setFrom; handlers compare event.getFrom() with it to
     * tell responses to this fragment's own requests from those started by other screens.
     */
    private static final String FROM = "PlanFragment | ";

    private Activity mActivity;
    private Context mContext;
    private MyApplication mApp;
    private Tracker mTracker;
    private EventBus mEventBus = EventBus.getDefault();
    private Button mBtnPopularMenu; // 인기요리 버튼
    private Button mBtnBookmarkMenu; // 즐겨찾기 버튼
    /**
     * Held in yyyyMMdd form and compared as a plain string with plan.day and cook.plan_day.
     */
    private String mToday; // 오늘날짜
    private RelativeLayout mLayoutNutrient; // 1일치 영양정보 영역
    private TextView mTextRecipeCalories; // 1일 먹은 칼로리
    private RelativeLayout mCaloriesBarContainer; // 나의 1일 칼로리 체크바 컨테이너
    private TextView mTextCaloriesPercent; // 나의 1일 칼로리 비율(%)

    /**
     * Page size for every popular-dish and bookmark request, 10 rows per page.
     */
    public static final int D_COOKS_COUNT = 10;

    /**
     * Replaced by every successful LoadBodyEvent; used as the start day for reloads after adds and
     * deletes, and as the input for the previous-week header button.
     */
    private String mFirstDay; // 요청한 날짜를 포함하는 1주일의 시작 날짜
    private PlanManager.DayPlan mDayPlan = null;
    private PlanManager.Cook mCurrentCook; // 현재 작업중인 cook
    /**
     * Body reloads deliver fresh Plan objects, so the LoadBodyEvent handler moves this field to
     * the new object with the same day; mIsCurrent marks it for the row highlight.
     */
    private PlanManager.Plan mCurrentPlan = null; // 현재 작업중인 plan

    private RecyclerView mRecyclerPlans;
    private PlansAdapter mAdapterPlans;
    private SwipeRefreshLayout mSwipePlans;

    private RecyclerView mRecyclerCooks; // recycler (인기요리목록)
    private CooksAdapter mAdapterCooks; // recycler adapter (인기요리목록)
    private RecyclerView mRecyclerBookmarks; // recycler(즐겨찾기목록)
    private BookmarksAdapter mAdapterBookmarks; // adapter(즐겨찾기목록)

    /**
     * Page number of the popular-dish list; a value of 1 makes the next response replace the list,
     * any higher value appends to it.
     */
    private int mCurrentPage = 1;
    /**
     * The same replace-or-append rule for the bookmark list.
     */
    private int mCurrentBookmarkPage = 1;
    private ShareDialog mShareDialog;  // 페이스북 공유하기
    private MyEndlessRecyclerOnScrollListener mMyEndlessRecyclerOnScrollListener;
    private BookmarkEndlessRecyclerOnScrollListener mBookmarkEndlessRecyclerOnScrollListener;

    private final int TYPE_POPULAR_COOKS = 1;
    private final int TYPE_BOOKMARK_COOKS = 2;
    /**
     * Tracks which right-hand list is active; changeCooksType keeps the tab buttons and list
     * visibility in line with it.
     */
    private int mCurrentCooksType = TYPE_POPULAR_COOKS;

    private PlanManager mPlanManager;
    private ProfileManager mProfileManager;

    /**
     * While true the plan list gets an extra row at position 0, so every plan row is shifted down
     * by one.
     */
    private boolean mIsPlanHeader = false; // 헤더(이전날짜로더 버튼)가 표시되어 있는가? - true:표시되어있음

    public PlanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate keeps the subscription for the fragment's whole life, paired
        // with unregister in onDestroy; it must precede the first loads in onActivityCreated
        // because replies arrive only as events.
        mEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan, container, false);

        mContext = getActivity();
        mActivity = getActivity();
        mApp = (MyApplication) getActivity().getApplication();
        // Each creation of the view sends one screen-view hit to the application's analytics
        // tracker.
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("PlanFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mBtnPopularMenu = (Button) view.findViewById(R.id.btn_plan_popular_menu);
        mBtnBookmarkMenu = (Button) view.findViewById(R.id.btn_plan_bookmark_menu);
        mBtnPopularMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCooksType(TYPE_POPULAR_COOKS);
            }
        });
        mBtnBookmarkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCooksType(TYPE_BOOKMARK_COOKS);
            }
        });
        // 오늘날짜
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        // The yyyyMMdd format matches the day strings in plan and dish data, so equals alone tells
        // whether a day is today.
        Date currentTime = new Date();
        mToday = mSimpleDateFormat.format(currentTime);

        mRecyclerPlans = (RecyclerView) view.findViewById(R.id.recycler_plan_left_body);
        mRecyclerPlans.setHasFixedSize(true);
        mRecyclerPlans.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Starts empty; rows appear only when the first LoadBodyEvent fills the adapter.
        mAdapterPlans = new PlansAdapter(mContext);
        mRecyclerPlans.setAdapter(mAdapterPlans);

        mSwipePlans = (SwipeRefreshLayout)view.findViewById(R.id.swipe_plan_left_body);
        // Pulling down does not reload anything: it turns on the header row with the previous-week
        // button and hides the spinner at once; the next LoadBodyEvent of any kind turns the
        // header off again.
        mSwipePlans.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsPlanHeader = true;
                mAdapterPlans.notifyDataSetChanged();
                mSwipePlans.setRefreshing(false);
            }
        });

        // 1일 요리정보 영역 표시
        mLayoutNutrient = (RelativeLayout) view.findViewById(R.id.layout_plan_nutrient);
        // 1일치 칼로리 표시
        mTextRecipeCalories = (TextView) view.findViewById(R.id.text_plan_nutrient_calories);
        // 1일 칼로리 Bar 컨테이너
        mCaloriesBarContainer = (RelativeLayout) view.findViewById(R.id.layout_plan_nutrient_progress_bar_container);
        // A right padding equal to the full bar width hides the fill, so the bar starts empty
        // until setNutrientInfo animates it; at a screen density of 3, 50dp is 150px.
        int maxBar = MyUtil.dp2px(mContext, 50);
        mCaloriesBarContainer.setPadding(0, 0, maxBar, 0);
        // 1일 칼로리 비율
        mTextCaloriesPercent = (TextView) view.findViewById(R.id.text_plan_nutrient_day_percent);

        // 인기요리목록 item recycler 초기화
		mRecyclerCooks = (RecyclerView) view.findViewById(R.id.recycler_plan_right_body);
		mRecyclerCooks.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		mRecyclerCooks.setLayoutManager(linearLayoutManager);
		mAdapterCooks = new CooksAdapter(mContext);
		mRecyclerCooks.setAdapter(mAdapterCooks);
		// Retain an instance so that you can call `clear()` for fresh searches
		mMyEndlessRecyclerOnScrollListener = new MyEndlessRecyclerOnScrollListener(linearLayoutManager);
		// The listener calls onLoadMore with the next page number as the user nears the end;
		// selectDay calls its clear() so a newly selected day counts again from page 1.
		mRecyclerCooks.addOnScrollListener(mMyEndlessRecyclerOnScrollListener);

        // 즐겨찾기목록 item recycler 초기화
        mRecyclerBookmarks = (RecyclerView) view.findViewById(R.id.recycler_plan_bookmark_body);
        mRecyclerBookmarks.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerBookmarks.setLayoutManager(linearLayoutManager2);
        mAdapterBookmarks = new BookmarksAdapter(mContext);
        mRecyclerBookmarks.setAdapter(mAdapterBookmarks);
        // Retain an instance so that you can call `clear()` for fresh searches
        mBookmarkEndlessRecyclerOnScrollListener = new BookmarkEndlessRecyclerOnScrollListener(linearLayoutManager2);
        // Kept in a field so every like and bookmark handler can reset its page counter before
        // asking for page 1 again.
        mRecyclerBookmarks.addOnScrollListener(mBookmarkEndlessRecyclerOnScrollListener);

		// Needs the host to be MainActivity, whose callback manager receives the share dialog's
		// result.
		initFacebookShare(); // 페이스북 공유하기

        // Both managers carry FROM so replies to this fragment's requests can be recognized; they
        // exist before onActivityCreated issues the first requests.
        mPlanManager = new PlanManager(mContext).setFrom(FROM);
        mProfileManager = new ProfileManager(mContext).setFrom(FROM);

		return view;
	}

    /**
     * type에 맞춰서 layout modify
     * @param selectedType
     */
    private void changeCooksType(int selectedType) {
        if( selectedType == TYPE_POPULAR_COOKS ) {
            mCurrentCooksType = TYPE_POPULAR_COOKS;
            mBtnPopularMenu.setBackgroundResource(R.drawable.background_choose_cook_left_selected);
            mBtnPopularMenu.setTextColor(Color.WHITE);
            mBtnBookmarkMenu.setBackgroundResource(R.drawable.background_choose_cook_right_unselected);
            mBtnBookmarkMenu.setTextColor(ContextCompat.getColor(mContext, R.color.dark));

            mRecyclerCooks.setVisibility(View.VISIBLE);
            mRecyclerBookmarks.setVisibility(View.GONE);
        } else if( selectedType == TYPE_BOOKMARK_COOKS ) {
            mCurrentCooksType = TYPE_BOOKMARK_COOKS;
            mBtnPopularMenu.setBackgroundResource(R.drawable.background_choose_cook_left_unselected);
            mBtnPopularMenu.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
            mBtnBookmarkMenu.setBackgroundResource(R.drawable.background_choose_cook_right_selected);
            mBtnBookmarkMenu.setTextColor(Color.WHITE);

            mRecyclerCooks.setVisibility(View.GONE);
            mRecyclerBookmarks.setVisibility(View.VISIBLE);
        }
    }

	// 페이스북 공유하기
	private void initFacebookShare() {
		// The SDK is initialized before the ShareDialog is built, since the dialog uses it.
		FacebookSdk.sdkInitialize(mContext);

		// The cast throws ClassCastException if the fragment is attached to any other activity.
		MainActivity activity = (MainActivity)getActivity();
		// 페이스북 공유하기
		mShareDialog = new ShareDialog(getActivity());
		mShareDialog.registerCallback(activity.mCallbackManager, activity.new FacebookCallBack());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Clears the plan adapter and requests the body with no start day or count, then page 1 of
		// the bookmarks with 10 rows; results arrive as LoadBodyEvent and LoadMyBookmarksEvent.
		super.onActivityCreated(savedInstanceState);
        // 1주일치 플랜 로딩
        mAdapterPlans.clearItemList();
        mPlanManager.loadBody(null, null);
		// 플랜 즐겨찾기 리스트 로딩
        mProfileManager.loadBookmarkList("1", String.valueOf(PlanFragment.D_COOKS_COUNT), "");
	}
	@Override
	public void onDestroy() {
		// Pairs with register in onCreate, so the bus no longer delivers events to a destroyed
		// fragment.
		mEventBus.unregister(this);
		super.onDestroy();
	}

    public void closeBottomBar(){
    }

	/**
	 * 1일치 영양정보(하단 좌측) 데이터 설정
	 * @param totalCalories
     */
    public void setNutrientInfo(int totalCalories) {
        // The bar's fill is set through the container's right padding: tarBar = maxBar * (2400 -
        // calories) / 2400, floored at 0. With maxBar 150px, 800 kcal gives 150*1600/2400 = 100px
        // of padding and 33%; 3000 kcal gives -37, raised to 0 (a full bar), and 125%.
        mLayoutNutrient.setVisibility(View.VISIBLE);

        mTextRecipeCalories.setText(String.valueOf(totalCalories));

        int calories = (int)Math.ceil(totalCalories);
        int maxBar = MyUtil.dp2px(mContext, 50);
        int dayMax = 2400;
        int tarBar = maxBar * (dayMax - calories) / dayMax;
        if( tarBar < 0 ) {
            tarBar = 0;
        }

        // Animates from whatever padding is set now, so each call moves the bar from its last
        // position, over 300 ms with ease in and out.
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
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        // Integer division truncates: 1199 kcal shows 49%.
        mTextCaloriesPercent.setText((calories * 100 / dayMax) + "%");
    }

    private void refreshCurrentCalories() {
        // Sums the current plan's dishes only; text items add nothing. Each calories string must
        // hold a number followed by a space: the part before the first space is parsed and rounded
        // up, so a string starting "120.3 " adds 121, and a string with no space throws
        // StringIndexOutOfBoundsException. mCurrentPlan must already be set.
        mCurrentPlan.mTotalCalories = 0;
        for( PlanManager.Cook cook : mCurrentPlan.cooks ) {
            mCurrentPlan.mTotalCalories += (int)Math.ceil(Float.parseFloat(cook.recipe.nutrient.calories.substring(0, cook.recipe.nutrient.calories.indexOf(' ', 0))));
        }
        setNutrientInfo(mCurrentPlan.mTotalCalories);
    }

    // ============================= EventBus 수신 ================================ //

    /**
     * 1일치 플랜 로딩 수신
     * @param event
     */
    @Subscribe
    public void onEvent(PlanManager.LoadBodyEvent event) {
        // Only successful replies tagged with FROM change data, but the header flag is cleared and
        // the list redrawn for every LoadBodyEvent, so any reply hides the previous-week row.
        if( event.getStatus() == 0 ) {
            if(FROM.equals(event.getFrom())) {
                PlanManager.LoadBodyEvent.ReceiveBody recvData = event.getRecvData();

                // mDayPlan is stored only when the first plan in the reply is today's.
                if( recvData.day_plan.plans.size() > 0 && recvData.day_plan.plans.get(0).day.equals(mToday) ) {
                    // 오늘 플랜이 포함된 경우
                    mDayPlan = recvData.day_plan;
                }

                // 1주일치 플랜의 시작날짜 보관
                mFirstDay = recvData.day_plan.sday;

                // 현재 플랜 설정
                for( PlanManager.Plan plan : recvData.day_plan.plans ) {
                    // On the first load mCurrentPlan is null, so the reply's first plan becomes
                    // current. On later loads the plan with the same day as the previous selection
                    // takes its place and gets mIsCurrent; if no day matches, the old object stays
                    // current.
                    if( mCurrentPlan == null ) {
                        mCurrentPlan = plan;
                        mCurrentPlan.mIsCurrent = true;
                        continue;
                    }
                    if( plan.day.equals(mCurrentPlan.day) ) {
                        mCurrentPlan = plan;
                        mCurrentPlan.mIsCurrent = true;
                    }
                }
                // A reply of at most 7 plans that does not begin with today is treated as an
                // earlier week and inserted at the top; anything else replaces the list. A reload
                // after an add asks for mPlanList.size() plans from mFirstDay, e.g. 14 after one
                // previous-week load, and so replaces the whole list.
                if( recvData.day_plan.plans.size() <= 7 && !recvData.day_plan.plans.get(0).day.equals(mToday) ) {
                    mAdapterPlans.addItemList(recvData.day_plan.plans);
                } else {
                    mAdapterPlans.swapItemList(recvData.day_plan.plans);
                }
                // The add and delete handlers attach "N" when only the calorie bar needs updating;
                // without it selectDay re-selects the current day, which also reloads page 1 of
                // its popular dishes.
                String refreshCooksYN = (String)event.getAttach("REFRESH_COOKS_YN");
                if( !"N".equals(refreshCooksYN) ) {
                    mAdapterPlans.selectDay(mCurrentPlan);
                } else {
                    refreshCurrentCalories();
                }
            }
        }
        mIsPlanHeader = false;
        mAdapterPlans.notifyDataSetChanged();
    }

    /**
     * recipe 목록 응답 이벤트 - event bus
     * @param event
     */
    @Subscribe
    public void onEvent(PlanManager.LoadCooksEvent event) {
        // Does not check FROM. Drops every received dish whose recipe_no is already among
        // mCurrentPlan's dishes, so a dish added from the list does not reappear; a null or empty
        // page leaves the adapter as it was.
        if( event.getStatus() == 0 ) {
            PlanManager.LoadCooksEvent.ReceiveBody recvData = event.getRecvData();
            if( recvData.cooks != null && recvData.cooks.size() > 0 ) {
                ArrayList<PlanManager.Cook> otherCooks = new ArrayList<PlanManager.Cook>();
                // 플랜리스트에 추가된 cooks 이면, remove
                for( PlanManager.Cook cook : recvData.cooks ) {
                    if( mCurrentPlan.cooks != null && mCurrentPlan.cooks.size() > 0 ) {
                        boolean has = false;
                        for( PlanManager.Cook myCook : mCurrentPlan.cooks ) {
                            if( myCook.recipe.recipe_no.equals(cook.recipe.recipe_no) ) {
                                has = true;
                                break;
                            }
                        }
                        if( !has ) {
                            otherCooks.add(cook);
                        }
                    } else {
                        otherCooks.add(cook);
                    }
                }

                // selectDay resets mCurrentPage to 1 and the scroll listener raises it, so it
                // tells whether this reply starts a fresh list or is a further page.
                if( mCurrentPage <= 1 ) {
                    mAdapterCooks.swapItemList(otherCooks);
                } else {
                    mAdapterCooks.addItemAll(otherCooks);
                }
            }
            // Records the popular list as the active type without changing which list is visible.
            mCurrentCooksType = TYPE_POPULAR_COOKS;
        }
    }

    /**
     * 즐겨찾기 레시피 목록 수신
     * @param event
     */
    @Subscribe
    public void onEvent(ProfileManager.LoadMyBookmarksEvent event) {
        // Same page rule as the dish list: page 1 or lower replaces, later pages append; bookmarks
        // are taken as they arrive, without comparing them with the current plan.
        if( event.getStatus() == 0 ) {
            if(FROM.equals(event.getFrom())) {
                List<ProfileManager.Bookmark> bookmarks = event.mReceiveBody.bookmarks;
                if( mCurrentBookmarkPage <= 1 ) {
                    mAdapterBookmarks.swapItemList(bookmarks);
                } else {
                    mAdapterBookmarks.addItemAll(bookmarks);
                }
            }
        }
    }

    /**
     * 좋아요/좋아요 취소 응답 수신(레시피 정보창에서) - EventBus
     * @param event
     */
    @Subscribe
    public void onEvent(RecipeManager.LikeInDetailEvent event) {
        // A like change made on the recipe detail screen reloads bookmarks from page 1. Unlike the
        // LikeEvent handlers further down, the scroll listener's page counter is reset here too.
        if( event.getStatus() == 0 ) {
            mCurrentBookmarkPage = 1;
            mBookmarkEndlessRecyclerOnScrollListener.clear();
            mProfileManager.loadBookmarkList(String.valueOf(mCurrentBookmarkPage), String.valueOf(D_COOKS_COUNT), "");
        }
    }
    /**
     * Same reload as for a like on the detail screen: the page counters are reset and page 1 of
     * the bookmarks is fetched.
     */
    @Subscribe
    public void onEvent(RecipeManager.CancelLikeInDetailEvent event) {
        if( event.getStatus() == 0 ) {
            mCurrentBookmarkPage = 1;
            mBookmarkEndlessRecyclerOnScrollListener.clear();
            mProfileManager.loadBookmarkList(String.valueOf(mCurrentBookmarkPage), String.valueOf(D_COOKS_COUNT), "");
        }
    }

    /**
     * 즐겨찾기 추가/삭제 응답 수신 - EventBus
     * @param event
     */
    @Subscribe
    public void onEvent(RecipeManager.LikeInBookEvent event) {
        if( event.getStatus() == 0 ) {
            mCurrentBookmarkPage = 1;
            mBookmarkEndlessRecyclerOnScrollListener.clear();
            mProfileManager.loadBookmarkList(String.valueOf(mCurrentBookmarkPage), String.valueOf(D_COOKS_COUNT), "");
        }
    }
    /**
     * Counterpart for removal, with the identical reload.
     */
    @Subscribe
    public void onEvent(RecipeManager.CancelLikeInBookEvent event) {
        if( event.getStatus() == 0 ) {
            mCurrentBookmarkPage = 1;
            mBookmarkEndlessRecyclerOnScrollListener.clear();
            mProfileManager.loadBookmarkList(String.valueOf(mCurrentBookmarkPage), String.valueOf(D_COOKS_COUNT), "");
        }
    }

    /**
     * 플랜 레시피 추가됨
     * @param event
     */
    @Subscribe
    public void onEvent(PlanManager.AddRecipeEvent event) {
        // Reloads every plan currently shown, from mFirstDay with a count equal to the adapter's
        // plan list size, tagged "N" so the reply only refreshes calories and leaves the popular
        // list, from which the added row was already removed, as it is.
        if( event.getStatus() == 0 ) {
            mPlanManager.attachObject("REFRESH_COOKS_YN", "N").loadBody(mFirstDay, String.valueOf(mAdapterPlans.mPlanList.size()));

			// 리뷰를 아직 쓰지 않았으면 별점 유도
			if( !mApp.getWriteReview() ) {
				// 별점주기 연동
				if (StringUtils.equals(event.mReceiveBody.s_popup, "starpoint")) {
					// The review flag is raised only when no review has been written yet and the
					// reply's s_popup equals "starpoint"; StringUtils.equals returns false for a
					// null s_popup.
					mApp.setReviewFlag(true);
				}
			}
        }
    }

	/**
	 * text item 추가 완료됨
	 * @param event
     */
	@Subscribe
	public void onEvent(PlanManager.AddTextItemEvent event) {
		if( event.getStatus() == 0 ) {
			// Unlike a dish add, this reload carries no "N", so its reply goes through selectDay
			// and the popular-dish list reloads from page 1.
			mPlanManager.loadBody(mFirstDay, String.valueOf(mAdapterPlans.mPlanList.size()));

			// 리뷰를 아직 쓰지 않았으면 별점 유도
			if( !mApp.getWriteReview() ) {
				// 별점주기 연동
				if (StringUtils.equals(event.mReceiveBody.s_popup, "starpoint")) {
					mApp.setReviewFlag(true);
				}
			}
		}
	}


    /**
     * 플랜 레시피 삭제
     * @param event
     */
    @Subscribe
    public void onEvent(PlanManager.DelRecipeEvent event) {
        // When this fragment sent the delete, the dish is removed from the current plan in memory
        // by plan_day and recipe_no, then calories and rows are refreshed with no network reload.
        // A delete from another screen reloads the shown plans instead, tagged "N". The break
        // right after remove stops the for-each loop from stepping over the changed list and
        // removes only the first match.
        if( event.getStatus() == 0 ) {
            String recipe_no = ((String)event.getAttach("recipe_no"));
            String plan_day = ((String)event.getAttach("plan_day"));

            if(FROM.equals(event.getFrom())) {
                for( PlanManager.Cook cook : mCurrentPlan.cooks )  {
                    if( cook.plan_day.equals(plan_day) && cook.recipe.recipe_no.equals(recipe_no) ) {
                        mCurrentPlan.cooks.remove(cook);
                        break;
                    }
                }
                refreshCurrentCalories();
                mAdapterPlans.notifyDataSetChanged();
            } else {
                mPlanManager.attachObject("REFRESH_COOKS_YN", "N").loadBody( mFirstDay, String.valueOf(mAdapterPlans.mPlanList.size()));
            }
        }
    }

	/**
	 * text item 삭제
	 * @param event
     */
	@Subscribe
	public void onEvent(PlanManager.DelTextItemEvent event) {
		// Removes the matching text item from the current plan in memory whichever screen sent the
		// delete; text items carry no calories, so the bar is left alone.
		if( event.getStatus() == 0 ) {
			String text_item_no = ((String)event.getAttach("text_item_no"));
			String plan_day = ((String)event.getAttach("plan_day"));

			for( PlanManager.TextItem textItem : mCurrentPlan.text_items ) {
				if( textItem.plan_day.equals(plan_day) && textItem.text_item.text_item_no.equals(text_item_no) ) {
					mCurrentPlan.text_items.remove(textItem);
					break;
				}
			}
			mAdapterPlans.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onEvent(PlanManager.UpdateRecipeEvent event) {
        // Only redraws the plan rows; nothing is reloaded.
        if( event.getStatus() == 0 ) {
			mAdapterPlans.notifyDataSetChanged();
		}
    }

	@Subscribe
	public void onEvent(PlanManager.UpdateTextItemEvent event) {
		if( event.getStatus() == 0 ) {
			mAdapterPlans.notifyDataSetChanged();
		}
	}

    /**
     * 레시피 좋아요 등록/취소 > 다시 즐겨찾기 목록 불러오기
     * @param event
     */
    @Subscribe
    public void onEvent(RecipeManager.LikeEvent event) {
        // A like or unlike changes the bookmarks, so the page counters are reset and page 1 is
        // fetched again.
        if( event.getStatus() == 0 ) {
            mCurrentBookmarkPage = 1;
            mBookmarkEndlessRecyclerOnScrollListener.clear();
            mProfileManager.loadBookmarkList(String.valueOf(mCurrentBookmarkPage), String.valueOf(D_COOKS_COUNT), "");
        }
    }

    @Subscribe
    public void onEvent(RecipeManager.CancelLikeEvent event) {
        if( event.getStatus() == 0 ) {
            mCurrentBookmarkPage = 1;
            mBookmarkEndlessRecyclerOnScrollListener.clear();
            mProfileManager.loadBookmarkList(String.valueOf(mCurrentBookmarkPage), String.valueOf(D_COOKS_COUNT), "");
        }
    }

    // =========================================================================================//

    /**
     * plan 목록 어댑터
     */
    public class PlansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Rows are an optional header with the previous-week button, one row per plan, and a
         * footer with share buttons; with no plans the adapter reports no rows at all, footer
         * included.
         */
        private Context mConext;
        private ArrayList<PlanManager.Plan> mPlanList;

		/**
		 * TYPE_HEADER is produced only while mIsPlanHeader is true.
		 */
		private static final int TYPE_PLAN = 1;
		private static final int TYPE_FOOTER = 2;
		private static final int TYPE_HEADER = 3;
        public PlansAdapter(Context context) {
            mConext = context;
            mPlanList = new ArrayList<PlanManager.Plan>();
        }
        public void addItem(PlanManager.Plan plan) {
            mPlanList.add(plan);
        }
        /**
         * Replaces the list reference without notifying; clearItemList, swapItemList and
         * addItemList keep the same list object and redraw.
         */
        public void setItemList(ArrayList<PlanManager.Plan> planList){
            mPlanList = planList;
        }
        public void clearItemList(){
            mPlanList.clear();
            notifyDataSetChanged();
        }
        public void swapItemList(ArrayList<PlanManager.Plan> planList){
            mPlanList.clear();
            mPlanList.addAll(planList);
            notifyDataSetChanged();
        }
		/**
		 * Inserting at index 0 places an earlier week above the plans already shown.
		 */
		public void addItemList(ArrayList<PlanManager.Plan> planList){
			mPlanList.addAll(0, planList);
			notifyDataSetChanged();
		}
        /**
         * Maps an adapter position to a plan index: with the header shown, position 1 is plan 0.
         */
        private PlanManager.Plan getPlanItem(int position){
            return mIsPlanHeader ? mPlanList.get(position-1) : mPlanList.get(position);
        }

		@Override
		public int getItemCount() {
			// With 7 plans and the header: 9 rows, header at 0, plans at 1 to 7, footer at 8;
			// without the header: 8 rows, plans at 0 to 6, footer at 7.
			if( mIsPlanHeader ) {
				return mPlanList == null || mPlanList.size() == 0 ? 0 : mPlanList.size()+2;
			} else {
				return mPlanList == null || mPlanList.size() == 0 ? 0 : mPlanList.size()+1;
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Any position that is neither the header nor the last row is a plan row; the last
			// row, size+1 with the header or size without, is the footer.
			if( mIsPlanHeader ) {
				if( position == 0 ) return TYPE_HEADER;
				if( position != mPlanList.size() + 1 ) return TYPE_PLAN;
			} else {
				if( position != mPlanList.size() ) return TYPE_PLAN;
			}
			return TYPE_FOOTER;
		}

        // 특정날짜를 선택했을 때
        public void selectDay(PlanManager.Plan selectPlan) {
            // Makes selectPlan the current day, recomputes its calories, clears mIsCurrent on
            // every plan with another day and redraws. It then sets mCurrentPage to 1 and clears
            // the scroll listener before asking for page 1 of that day's dishes, so the reply
            // replaces the list and later scrolling asks for page 2 onward.
            mCurrentPlan = selectPlan;
            mCurrentPlan.mIsCurrent = true;

            // 선택한 날짜의 총 칼로리 계산
            refreshCurrentCalories();

            for( PlanManager.Plan plan : mPlanList ) {
                if( !plan.day.equals(selectPlan.day) ) {
                    plan.mIsCurrent = false;
                }
            }

            notifyDataSetChanged();

            mCurrentPage = 1;
            mMyEndlessRecyclerOnScrollListener.clear();
            mPlanManager.loadCooks(mCurrentPlan.day, mCurrentPage, PlanFragment.D_COOKS_COUNT);
        }


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;

			// Each view type inflates its own layout: a plan day, the share footer or the
			// previous-week header.
			if( viewType == TYPE_PLAN ) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_day, parent, false);
				viewHolder = new ViewHolder(view);
			} else if( viewType == TYPE_FOOTER ) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_plan, parent, false);
				viewHolder = new FooterViewHolder(view);
			} else if( viewType == TYPE_HEADER ) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_previous_plan, parent, false);
				viewHolder = new HeaderViewHolder(view);
			}

			return viewHolder;
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Only plan rows need binding; header and footer content is fixed, with listeners set
			// in their holders.
			if( getItemViewType(position) == TYPE_PLAN ) {
				ViewHolder viewHolder = (ViewHolder) holder;
				PlanManager.Plan plan = getPlanItem(position);
				viewHolder.mPlan = plan;  // 뷰에 target plan 달라붙음

				viewHolder.mTextWeekName.setText(MyUtil.getWeekDay(plan.weeknum));
				// The label is "오늘" for today, else "M월 D일" from the yyyyMMdd string; the regex
				// ^0+(?!$) strips leading zeros but keeps a lone zero, so "03" becomes "3" and
				// "10" stays "10".
				if (mToday.equals(viewHolder.mPlan.day)) {
					viewHolder.mTextWeekDate.setText("오늘");
				} else {
					String month = plan.day.substring(4, 6);
					if (month != null) {
						month = month.replaceFirst("^0+(?!$)", "");
					}
					String day = plan.day.substring(6);
					if (day != null) {
						day = day.replaceFirst("^0+(?!$)", "");
					}
					viewHolder.mTextWeekDate.setText(month + "월 " + day + "일");
				}

				// 선택된 날짜를 백그라운드를 변경한다.
				if (plan.mIsCurrent) {
					// Only the selected day gets the highlighted background and the add button, so
					// the add button can rely on mCurrentPlan being this row's plan.
					viewHolder.mMyView.setBackgroundResource(R.drawable.background_plan_day_selected);
					// 등록버튼을 표시 한다.
					viewHolder.mLayoutAddPlan.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mMyView.setBackgroundResource(R.drawable.background_plan_day);
					viewHolder.mLayoutAddPlan.setVisibility(View.GONE);
				}

				// Recycled holders still contain the items of the day they showed before, so each
				// container is emptied and the all-day area hidden before this day's items are
				// added.
				viewHolder.mLayoutAllDayContainer.removeAllViews();
				viewHolder.mLayoutAllDay.setVisibility(View.GONE);

				viewHolder.mLayoutMorningContainer.removeAllViews();
				viewHolder.mLayoutNoonContainer.removeAllViews();
				viewHolder.mLayoutEveningContainer.removeAllViews();

				// 아침,점심,저녁 아이콘 
				viewHolder.mImageMornigIcon.setImageAlpha(50);
				// Meal icons start dimmed at alpha 50 out of 255 and are raised to 255 only when
				// that meal receives at least one dish or text item below.
				viewHolder.mImageNoonIcon.setImageAlpha(50);
				viewHolder.mImageEveningIcon.setImageAlpha(50);

				// plan_meal picks the container: 0 all-day, which also reveals that area, 1
				// morning, 2 noon, 4 evening; an item with any other value is not shown.
				for (PlanManager.Cook cook : plan.cooks) {
					CookView cookView = new CookView(mContext, cook, plan);
					if (cook.plan_meal == 0) {
						viewHolder.mLayoutAllDayContainer.addView(cookView);
						viewHolder.mLayoutAllDay.setVisibility(View.VISIBLE);
					} else if (cook.plan_meal == 4) {
						viewHolder.mLayoutEveningContainer.addView(cookView);
						viewHolder.mImageEveningIcon.setImageAlpha(255);
					} else if (cook.plan_meal == 2) {
						viewHolder.mLayoutNoonContainer.addView(cookView);
						viewHolder.mImageNoonIcon.setImageAlpha(255);
					} else if (cook.plan_meal == 1) {
						viewHolder.mLayoutMorningContainer.addView(cookView);
						viewHolder.mImageMornigIcon.setImageAlpha(255);
					}
				}

				// text item 도 adding 한다.
				if (plan.text_items != null) {
					// Text items follow the same plan_meal mapping and are placed after the dishes
					// in the same containers.
					for (PlanManager.TextItem textItem : plan.text_items) {
						TextCookView textCookView = new TextCookView(mContext, textItem, plan);
						if (textItem.plan_meal == 0) {
							viewHolder.mLayoutAllDayContainer.addView(textCookView);
							viewHolder.mLayoutAllDay.setVisibility(View.VISIBLE);
						} else if (textItem.plan_meal == 4) {
							viewHolder.mLayoutEveningContainer.addView(textCookView);
							viewHolder.mImageEveningIcon.setImageAlpha(255);
						} else if (textItem.plan_meal == 2) {
							viewHolder.mLayoutNoonContainer.addView(textCookView);
							viewHolder.mImageNoonIcon.setImageAlpha(255);
						} else if (textItem.plan_meal == 1) {
							viewHolder.mLayoutMorningContainer.addView(textCookView);
							viewHolder.mImageMornigIcon.setImageAlpha(255);
						}
					}
				}
			}
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            /**
             * Re-pointed at the row's plan on every bind, since holders are recycled across days.
             */
            private PlanManager.Plan mPlan; // plan data model
            protected View mMyView;
            private RelativeLayout mLayoutAllDay; // 전체메뉴영역
            private LinearLayout mLayoutAllDayContainer; // 전체메뉴목록
            private LinearLayout mLayoutMorningContainer; // 아침메뉴목록
            private LinearLayout mLayoutNoonContainer; // 점심메뉴목록
            private LinearLayout mLayoutEveningContainer; // 저녁메뉴목록
            private ImageView mImageMornigIcon; // 아침아이콘
            private ImageView mImageNoonIcon; // 점심아이콘
            private ImageView mImageEveningIcon; // 저녁아이콘
            private LinearLayout mLayoutAddPlan;
            private TextView mTextWeekDate; // 플랜 날짜
            private TextView mTextWeekName; // 플랜 요일

            public ViewHolder(View v) {
                super(v);
                mMyView = v;

                mLayoutAllDay = (RelativeLayout)v.findViewById(R.id.layout_plan_day_body_allday);
                mLayoutAllDayContainer = (LinearLayout)v.findViewById(R.id.layout_plan_day_allday_container);
                mLayoutMorningContainer = (LinearLayout)v.findViewById(R.id.layout_plan_day_morning_container);
                mLayoutNoonContainer = (LinearLayout)v.findViewById(R.id.layout_plan_day_noon_container);
                mLayoutEveningContainer = (LinearLayout)v.findViewById(R.id.layout_plan_day_evening_container);
                mImageMornigIcon = (ImageView)v.findViewById(R.id.image_plan_day_morning_icon);
                mImageNoonIcon = (ImageView)v.findViewById(R.id.image_plan_day_noon_icon);
                mImageEveningIcon = (ImageView)v.findViewById(R.id.image_plan_day_evening_icon);
                mLayoutAddPlan = (LinearLayout)v.findViewById(R.id.layout_clickable_plan_day_body_add);
                mLayoutAddPlan.setOnClickListener(this);
                mTextWeekDate = (TextView)v.findViewById(R.id.text_plan_day_date);
                mTextWeekName = (TextView)v.findViewById(R.id.text_plan_day_name);

                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The add button opens the recipe search for the current day; a tap anywhere else
                // on the row selects this row's day.
                if( view.getId() == mLayoutAddPlan.getId() ) {
                    Intent intent = new Intent(mConext, AddPlanSearchActivity.class);
                    intent.putExtra("plan_day", mCurrentPlan.day);
                    startActivity(intent);
                } else {
					// getAdapterPosition returns -1 while the layout is updating, which the bounds
					// check skips; getPlanItem then applies the header offset.
					int i = getAdapterPosition();
					if (i >= 0 && i <= mPlanList.size()) {
						PlanManager.Plan plan = getPlanItem(i);
						mAdapterPlans.selectDay(plan);
					}
                }
            }
        }

		// 이전 플랜 더 보기
		public class HeaderViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout mLayoutMorePlan;
			public HeaderViewHolder(View v) {
				super(v);
				mLayoutMorePlan = (RelativeLayout)v.findViewById(R.id.layout_clickable_plan_more);
				mLayoutMorePlan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The request is sent only when the computed start differs from mFirstDay;
						// the reply is then inserted at the top by the LoadBodyEvent handler,
						// which also moves mFirstDay back and hides this row.
						String startDay = MyUtil.getPreviousWeekFirstDay(mFirstDay);
						if( !StringUtils.equals(startDay, mFirstDay) ) {
                            mPlanManager.loadBody(startDay, null);
						}
					}
				});
			}
		}

		public class FooterViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Each of the five buttons forwards to one share method of the fragment; all of them
			 * share the member's weekly page link.
			 */
			private SimpleDraweeView mBtnShareFacebook;
			private SimpleDraweeView mBtnShareKakaoStory;
			private SimpleDraweeView mBtnShareKakaoTalk;
			private SimpleDraweeView mBtnShareBand;
			private SimpleDraweeView mBtnShareSns;
			public FooterViewHolder(View v) {
				super(v);
				mBtnShareFacebook = (SimpleDraweeView)v.findViewById(R.id.btn_plan_share_facebook);
				mBtnShareKakaoStory = (SimpleDraweeView)v.findViewById(R.id.btn_plan_share_kakao_story);
				mBtnShareKakaoTalk = (SimpleDraweeView)v.findViewById(R.id.btn_plan_share_kakao_talk);
				mBtnShareBand = (SimpleDraweeView)v.findViewById(R.id.btn_plan_share_band);
				mBtnShareSns = (SimpleDraweeView)v.findViewById(R.id.btn_plan_share_sns);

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
					public void onClick(View view) {
						shareWithSns();
					}
				});
			}
		}
    }


    /**
     * cook 목록 어댑터
     */
    public class CooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mConext;
        /**
         * Filled by the LoadCooksEvent handler; a row is removed locally as soon as its dish is
         * added to the plan.
         */
        private ArrayList<PlanManager.Cook> mCookList;

		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ITEM = 1;

        public CooksAdapter(Context context) {
            mConext = context;
            mCookList = new ArrayList<PlanManager.Cook>();
        }
        public void addItem(PlanManager.Cook cook) {
            mCookList.add(cook);
        }
        /**
         * Appends a further page and redraws the whole list.
         */
        public void addItemAll(ArrayList<PlanManager.Cook> cookList) {
            mCookList.addAll(cookList);
            notifyDataSetChanged();
        }
        public void setItemList(ArrayList<PlanManager.Cook> cookList){
            mCookList = cookList;
        }
        public void clearItemList(){
            mCookList.clear();
            notifyDataSetChanged();
        }
        public void swapItemList(ArrayList<PlanManager.Cook> cookList){
            mCookList.clear();
            mCookList.addAll(cookList);
            notifyDataSetChanged();
        }
		@Override
		public int getItemCount() {
			return mCookList.size();
		}
		@Override
		public int getItemViewType(int position) {
			return TYPE_ITEM;
		}
		private boolean isPositionHeader(int position) {
			return position == 0;
		}
		private PlanManager.Cook getItem(int position){
			return mCookList.get(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			RecyclerView.ViewHolder holder = null;

			if( viewType == TYPE_HEADER) {
				View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_plan_cook, viewGroup, false);
				holder = new HeaderHolder(itemView);
			} else {
				View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_plan_cook, viewGroup, false);
				holder = new ItemHolder(itemView);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

			// clearAnimation undoes a slide-out left on a recycled view, because addToMyPlan's
			// animation keeps its end state through fillAfter.
			if( viewHolder instanceof ItemHolder ){
				ItemHolder itemHolder = (ItemHolder)viewHolder;
				itemHolder.mMyView.clearAnimation();

				PlanManager.Cook cook = getItem(position);
				// refer to the item's data model
				PlanManager.Recipe recipe = cook.recipe;

				// 레시피 사진
				if( recipe.imgs != null && recipe.imgs.size() > 0 ) {
					// Only the first image is shown; with none, the view is cleared so a recycled
					// row keeps no old picture.
					PlanManager.Image image = recipe.imgs.get(0);
					itemHolder.mImageMain.setImageURI(Uri.parse(image.img_url));
				} else {
					itemHolder.mImageMain.setImageURI((Uri) null);
				}
				// 레시피 이름
				itemHolder.mTextTitle.setText(recipe.name);
				// 함께한 친구 사진
				if( cook.friends != null && cook.friends.size() > 0) {
					// The first friend's picture and nickname stand for the group. With one friend
					// the text reads "nick님의 <day> 메뉴"; with three it reads "nick님외 3명의 <day> 메뉴",
					// the count being the full list size including the named friend.
					PlanManager.Friend friend = cook.friends.get(0);
					itemHolder.mImageFriendPic.setImageURI(Uri.parse(friend.member_pic));

					// 함께한 친구 메뉴정보
					String day;
					// "오늘" when the dish's day is today, otherwise the weekday name followed by
					// 요일.
					if( mToday.equals(cook.plan_day) ) {
						day = "오늘";
					} else {
						day = MyUtil.getWeekDay(cook.weeknum) + "요일";
					}
					if( cook.friends.size() == 1 ) {
						itemHolder.mTextFriendDesc.setText(friend.member_nick + "님의 " + day + " 메뉴");
					} else {
						itemHolder.mTextFriendDesc.setText(friend.member_nick + "님외 " + (cook.friends.size()) + "명의 " + day + " 메뉴");
					}
				} else {
					// Without friends both fields are cleared, again so a recycled row shows
					// nothing from before.
					itemHolder.mImageFriendPic.setImageURI((Uri) null);
					itemHolder.mTextFriendDesc.setText("");
				}
			} else {
				HeaderHolder headerHolder = (HeaderHolder)viewHolder;

				if( getItemCount() > 0 ) {
					PlanManager.Cook cook = getItem(0);
					String week;
					if( mToday.equals(cook.plan_day) ) {
						week = "오늘";
					} else {
						week = MyUtil.getWeekDay(cook.weeknum) + "요일";
					}
					String month = cook.plan_day.substring(4, 6);
					if( month != null ) {
						month = month.replaceFirst("^0+(?!$)", "");
					}
					String day = cook.plan_day.substring(6);
					if( day != null ) {
						day = day.replaceFirst("^0+(?!$)", "");
					}
					headerHolder.mTextTitle.setText(Html.fromHtml("<b>"+week+"</b> ("+month+"월 "+day+"일) 인기메뉴를 담으세요"));
				}
			}

		}

		// 인기요리 item
        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            // Your holder should contain a member variable
            // for any view that will be set as you render a row
            protected View mMyView;
            protected RelativeLayout mRelativeCloseBtn;
            protected boolean mIsDeleted = false;
            int mIndex = 0;
            protected SimpleDraweeView mImageMain;  // 콘텐츠 이미지
            protected TextView mTextTitle;  // 콘텐츠 타이틀
            protected SimpleDraweeView mImageFriendPic;  // 함께한 친구 사진
            protected TextView mTextFriendDesc; // 함께한 친구가 추천하는 메뉴 설명글
            protected ImageView mIconPlus; // + 아이콘
            protected RelativeLayout mLayoutAddBtn; // 메뉴추가 버튼

            public ItemHolder(View v) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(v);

                mMyView = v;
				v.setOnClickListener(this);

                mImageMain = (SimpleDraweeView)v.findViewById(R.id.image_plan_cook_item_thumbnail);
                mTextTitle = (TextView)v.findViewById(R.id.text_plan_cook_item_title);
                mImageFriendPic = (SimpleDraweeView)v.findViewById(R.id.image_plan_cook_item_friend_pic);
                mTextFriendDesc = (TextView)v.findViewById(R.id.text_plan_cook_item_description);
                mIconPlus = (ImageView)v.findViewById(R.id.image_plan_cook_item_plus);
                mIconPlus.setBackgroundResource(R.drawable.icon_goto_left_b);
                mLayoutAddBtn = (RelativeLayout)v.findViewById(R.id.relative_plan_cook_item_add);
                // The whole row and the add button both lead to onClick, which tells them apart by
                // view id.
                mLayoutAddBtn.setOnClickListener(this);
            }

            //클릭했을 때
            @Override
            public void onClick(View view) {

				int position = getAdapterPosition(); // gets item position
				// A position of -1 or one past the end, possible while a removal is still
				// settling, makes the tap do nothing.
				if( position < 0 || position >= getItemCount() ) {
					return;
				}

				PlanManager.Cook cook = CooksAdapter.this.getItem(position);

				if( cook != null ) {

					if( view.getId() == mLayoutAddBtn.getId() ) {
						// 좌측 추가버튼
						addToMyPlan();
					} else {
						// 레시피 디테일 화면으로 이동
						Intent intent = new Intent( mContext, RecipeActivity.class );
						// The detail screen receives the recipe number, codi and name, plus the
						// first image's background colour and URL when an image exists.
						intent.putExtra("recipe_no", cook.recipe.recipe_no);
						intent.putExtra("recipe_codi", cook.recipe.codi_name);
						intent.putExtra("recipe_name", cook.recipe.name);
						if( cook.recipe.imgs != null && cook.recipe.imgs.size() > 0 ) {
							intent.putExtra("recipe_photo_bg", cook.recipe.imgs.get(0).img_bgcolor);
							intent.putExtra("recipe_photo", cook.recipe.imgs.get(0).img_url);
						}
						startActivity( intent );
					}
				}

            }

            /**
             * 좌측 추가 버튼
             * - 레시피를 현재 보고있는 플랜에 추가한다.
             * - 추가된 요리를 목록에서 제거한다.
             */
            public void addToMyPlan() {
                // Asks the manager to add this recipe to mCurrentPlan's day with 0 as the last
                // argument, then slides the row out and removes it without waiting for a reply;
                // the plan rows change only when AddRecipeEvent triggers the reload. mCurrentPlan
                // is set once the first LoadBodyEvent has arrived.
                mIndex = getAdapterPosition(); // gets item position
                if( mIndex < 0 || mIndex >= getItemCount() ) {
                    return;
                }

                PlanManager.Cook cook = CooksAdapter.this.getItem(mIndex);

                mPlanManager.addRecipe(cook.recipe.recipe_no, mCurrentPlan.day, 0);

                AnimationSet aniSet = new AnimationSet(false);
                aniSet.setFillAfter(true);
                // Moves the row from x 0 to minus one parent width over 300 ms, slowing at the
                // end; fillAfter keeps it off-screen until the next bind clears the animation.
                Animation trans = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                trans.setInterpolator(new DecelerateInterpolator());
                trans.setDuration(300);
                aniSet.addAnimation(trans);
                aniSet.setStartOffset(0);
                mMyView.startAnimation(aniSet);
                aniSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                    }
                });
                // Removal follows right after the animation starts, so the list closes the gap
                // while the row slides away.
                removeAt(mIndex);
            }

        }

        /**
         * notifyItemRemoved animates the gap and notifyItemRangeChanged rebinds the rows after it,
         * so their holders report their new positions; removing index 2 of 10 leaves 9 rows,
         * rebound from index 2 on.
         */
        public void removeAt(int position) {
            mCookList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount());
        }


		// 인기요리 헤더
		public class HeaderHolder extends RecyclerView.ViewHolder{
			protected TextView mTextTitle;
			public HeaderHolder(View v) {
				// Stores the itemView in a public final member variable that can be used
				// to access the context from any ViewHolder instance.
				super(v);
				mTextTitle = (TextView)v.findViewById(R.id.text_plan_header_title);
			}
		}

    }

    /**
     * 텍스트 아이템 보기
     */
    public class TextCookView extends LinearLayout {
        private View mDayView; // parent day view

        /**
         * The text item and its plan are kept so the click listener can open the item's detail or
         * select its day.
         */
        private PlanManager.TextItem mTextItem; // text item model
        private PlanManager.Plan mPlan; // target plan

        protected SimpleDraweeView mImageRecipe; // 레시피 사진
        private TextView mTextRecipeName; // 레시피 이름
        private TextView mTextCalories; // 레시피 Calories

        /**
         * 텍스트 아이템 보기 생성자
         * @param context
         * @param textItem
         * @param plan
         */
        public TextCookView( Context context, PlanManager.TextItem textItem, PlanManager.Plan plan ) {
            super(context);

            mTextItem = textItem;
            mPlan = plan;

            // Inflates the same row layout as CookView and attaches it to this LinearLayout.
            LayoutInflater mInflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.item_plan_day_cook, this, true);

            // 레시피 사진
            mImageRecipe = (SimpleDraweeView)findViewById(R.id.image_plan_day_cook_item_thumbnail);

            // Without an image URL the picture is hidden instead of left blank; the calories field
            // is always hidden for text items.
            if( !StringUtils.isEmpty(textItem.text_item.img_url) ) {
                mImageRecipe.setImageURI(Uri.parse(textItem.text_item.img_url));
            } else {
                mImageRecipe.setVisibility(View.GONE);
            }

            // 레시피 이름
            mTextRecipeName = (TextView)findViewById(R.id.text_plan_day_cook_item_title);
            mTextRecipeName.setText(textItem.text_item.title);

            // 레시피 Calories
            mTextCalories = (TextView)findViewById(R.id.text_plan_day_cook_item_calories);
            mTextCalories.setVisibility(View.GONE);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an item of the selected day opens its detail; on any other day it
                    // only selects that day, so a second tap is needed to open it.
                    if( mPlan.mIsCurrent ) {
                        // The screen is blurred first; only in the completion callback are the
                        // item and the plan list handed to the application's temp references and
                        // CookInfoActivity started with no transition animation.
                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                mApp.setTempReference(mTextItem);
                                mApp.setTempReference2(mAdapterPlans.mPlanList);

                                Intent intent = new Intent(getActivity(), CookInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        });
                    } else {
                        mAdapterPlans.selectDay(mPlan);
                    }
                }
            });
        }

    }

    /**
     * cook 보기
     */
    public class CookView extends LinearLayout{
        private View mDayView; // parent day view

        private PlanManager.Cook mCook; // cook model
        private PlanManager.Plan mPlan; // target plan

        protected SimpleDraweeView mImageRecipe; // 레시피 사진
        private TextView mTextRecipeName; // 레시피 이름
        private TextView mTextCalories; // 레시피 Calories

        public CookView( Context context, PlanManager.Cook cook, PlanManager.Plan plan ) {
            super(context);

            mCook = cook;
            mPlan = plan;

            LayoutInflater mInflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.item_plan_day_cook, this, true);

            // 레시피 사진
            mImageRecipe = (SimpleDraweeView)findViewById(R.id.image_plan_day_cook_item_thumbnail);
            // With no image the thumbnail keeps the state it was inflated with.
            if( cook.recipe.imgs != null && cook.recipe.imgs.size() > 0 ) {
                PlanManager.Image image = cook.recipe.imgs.get(0);
                mImageRecipe.setImageURI(Uri.parse(image.img_url));
            }
            // 레시피 이름
            mTextRecipeName = (TextView)findViewById(R.id.text_plan_day_cook_item_title);
            mTextRecipeName.setText(cook.recipe.name);
            // 레시피 Calories
            mTextCalories = (TextView)findViewById(R.id.text_plan_day_cook_item_calories);

            // calories 문자열에서 첫 공백 앞의 숫자를 올림하여 kcal로 표시
            mTextCalories.setText( (int)Math.ceil(Float.parseFloat(cook.recipe.nutrient.calories.substring(0, cook.recipe.nutrient.calories.indexOf(' ', 0)))) + " kcal" );

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same two-step behaviour as TextCookView: tapping a dish of the selected day
                    // opens its detail, tapping one on another day selects that day.
                    if( mPlan.mIsCurrent ) {
                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                // mCurrentCook records the dish being opened, next to the temp
                                // references that reach the detail screen.
                                mCurrentCook = mCook;

                                mApp.setTempReference(mCook);
                                mApp.setTempReference2(mAdapterPlans.mPlanList);

                                Intent intent = new Intent(getActivity(), CookInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }
                        });
                    } else {
                        mAdapterPlans.selectDay(mPlan);
                    }
                }
            });
        }

    }

    /**
     * 즐겨찾기 레시피 목록 무한 스크롤
     */
    class BookmarkEndlessRecyclerOnScrollListener extends EndlessRecyclerOnScrollListener {
        /**
         * Drives paging of the bookmark list; storing the page from the base class in
         * mCurrentBookmarkPage makes the reply append instead of replace.
         */
        public BookmarkEndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int current_page) {
            // 또 다른 페이지를 로딩하는 방법은 모든 데이터를 지우지 않고,
            // 파라미터의 current_page를 이용하면 된다.
            mCurrentBookmarkPage = current_page;

            Log.d("onLoadMore", "page:" + mCurrentBookmarkPage);

            mProfileManager.loadBookmarkList(String.valueOf(mCurrentBookmarkPage), String.valueOf(D_COOKS_COUNT), "");
        }

        /**
         * Resets the inherited counters to the values of an empty list, so after a page-1 reload
         * counting starts again from page 1.
         */
        public void clear() {
            this.previousTotal = 0;
            this.current_page = 1;
        }
    }

    /**
     * 무한 스크롤
     */
    class MyEndlessRecyclerOnScrollListener extends EndlessRecyclerOnScrollListener {
        public MyEndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int current_page) {
            // 또 다른 페이지를 로딩하는 방법은 모든 데이터를 지우지 않고,
            // 파라미터의 current_page를 이용하면 된다.
            mCurrentPage = current_page;

            Log.d("onLoadMore", "page:" + mCurrentPage);

            // Dishes are always requested for mCurrentPlan's day, so scrolling after a day change
            // continues that day's paging.
            mPlanManager.loadCooks(mCurrentPlan.day, mCurrentPage, D_COOKS_COUNT);
        }

        /**
         * Called by selectDay so a newly selected day's list counts pages again from 1.
         */
        public void clear() {
            this.previousTotal = 0;
            this.current_page = 1;
        }
    }

	/**
	 * Builds a link share for the member's weekly page with a title and description, adding the
	 * profile photo as the image when a path is set; nothing happens when the dialog cannot show
	 * link content.
	 */
	private void shareWithFacebook() {
		// 페이스북으로 공유하기
		if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent content;

            if( !StringUtils.isEmpty(mApp.getProfilePhotoPath()) ) {
                content = new ShareLinkContent.Builder()
                        .setContentDescription(mApp.getNickName() + "님의 이번주 식단")
                        .setContentTitle("BobTime")
                        .setContentUrl(Uri.parse("http://" + Const.getMWebHost() + "/wp/" + mApp.getMemberNo()))
                        .setImageUrl(Uri.parse(mApp.getProfilePhotoPath()))
                        .build();
            } else {
                content = new ShareLinkContent.Builder()
                        .setContentDescription(mApp.getNickName() + "님의 이번주 식단")
                        .setContentTitle("BobTime")
                        .setContentUrl(Uri.parse("http://" + Const.getMWebHost() + "/wp/" + mApp.getMemberNo()))
                        .build();
            }

			mShareDialog.show(content);
		}
	}

	void shareWithKakao() {
		// 카카오톡으로 공유하기
		try {
			// Builds a chat message with text, a web button that opens the weekly page and, when a
			// profile photo path exists, that image at 300 by 200; a KakaoParameterException ends
			// the share with nothing shown to the user.
			KakaoLink kakaoLink = KakaoLink.getKakaoLink(mContext);
			KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder =
					kakaoLink.createKakaoTalkLinkMessageBuilder();

			kakaoTalkLinkMessageBuilder.addText(mApp.getNickName() + "님의 이번주 식단")
                    .addWebButton("식단보기", "http://" + Const.getMWebHost() + "/wp/" + mApp.getMemberNo());

            if( !StringUtils.isEmpty(mApp.getProfilePhotoPath()) ) {
                kakaoTalkLinkMessageBuilder.addImage(mApp.getProfilePhotoPath(), 300, 200);
            }

			kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), mContext);


		} catch (KakaoParameterException e) {
			e.getMessage();
		}
	}

	void shareWithKakaoStory() {
		// 앱을 호출하는 Intent 설정.
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("text/plain");

		// Treats the story app as installed only if the package manager lists one of its
		// activities among those handling a text/plain ACTION_SEND.
		boolean isInstalled = false;
		// Package manager에게 ACTION_SEND intent를 처리할 수 있는
		// application을 모두 요청한다.
		List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(share, 0);
		if(!resInfos.isEmpty()){
			for(ResolveInfo resInfo : resInfos){
				// 처리할 수 있는 application 중에 카카오스토리 패키지명이 있는지 확인.
				if(resInfo.activityInfo.packageName.contains("com.kakao.story")){
					isInstalled = true;
					break;
				}
			}
		}

		if(isInstalled){
			// 카카오스토리가 설치되어 있다면 카카오스토리로 전송
			String shareBody = mApp.getNickName() + "님의 이번주 식단" +  "\n" + "http://" + Const.getMWebHost() + "/wp/" + mApp.getMemberNo();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// Naming both the component and the package sends the intent to that single activity,
			// with no chooser.
			sendIntent.setComponent(new ComponentName("com.kakao.story", "com.kakao.story.ShareToKakaoStory"));
			sendIntent.setPackage("com.kakao.story");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(sendIntent);
		} else {
			Toast.makeText(mContext, "카카오스토리가 설치되어 있어야 공유할 수 있습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareWithBand() {
		// 앱을 호출하는 Intent 설정.
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("text/plain");

		// Same installation check as shareWithKakaoStory, for the package name tested below; when
		// found, the app's post-creation URI is opened through ACTION_VIEW, otherwise a toast is
		// shown.
		boolean isInstalled = false;
		// Package manager에게 ACTION_SEND intent를 처리할 수 있는
		// application을 모두 요청한다.
		List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(share, 0);
		if(!resInfos.isEmpty()){
			for(ResolveInfo resInfo : resInfos){
				// 처리할 수 있는 application 중에 밴드 패키지명이 있는지 확인.
				if(resInfo.activityInfo.packageName.contains("com.nhn.android.band")){
					isInstalled = true;
					break;
				}
			}
		}

		if(isInstalled){
            String serviceDomain = "http://app.service.example";

            String encodedText = mApp.getNickName() + "님의 이번주 식단" +  "\n" + "http://" + Const.getMWebHost() + "/wp/" + mApp.getMemberNo();
            Uri uri = Uri.parse("bandapp://create/post?text=" + encodedText + "&route=" + serviceDomain);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

		} else {
			Toast.makeText(mContext, "밴드앱이 설치되어 있어야 공유할 수 있습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareWithSns() {
		// Sends the bare weekly-page link to any app that accepts plain text, always through a
		// chooser titled 공유하기.
		String shareBody = "http://" + Const.getMWebHost() + "/wp/" + mApp.getMemberNo();
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "공유하기"));
	}

    /**
     * 즐겨찾기 레시피 어댑터
     */
    public class BookmarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mConext;
        /**
         * Filled by the LoadMyBookmarksEvent handler; rows show image, name and codi and behave
         * like the popular list: a tap opens the recipe, the add button puts it into the current
         * day.
         */
        private ArrayList<ProfileManager.Bookmark> mBookmarkList;

        public BookmarksAdapter(Context context) {
            mConext = context;
            mBookmarkList = new ArrayList<ProfileManager.Bookmark>();
        }
        public void addItemAll(List<ProfileManager.Bookmark> bookmarkList) {
            mBookmarkList.addAll(bookmarkList);
            notifyDataSetChanged();
        }
        public void swapItemList(List<ProfileManager.Bookmark> bookmarkList){
            mBookmarkList.clear();
            mBookmarkList.addAll(bookmarkList);
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return mBookmarkList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_plan_bookmark, viewGroup, false);
            RecyclerView.ViewHolder holder = new ItemHolder(itemView);

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemHolder itemHolder = (ItemHolder)viewHolder;
            // Undoes a slide-out left on a recycled view by addToMyPlan.
            itemHolder.mMyView.clearAnimation();

            ProfileManager.Bookmark bookmark = mBookmarkList.get(position);
            // refer to the item's data model
            ProfileManager.Recipe recipe = bookmark.recipe;

            // 레시피 사진
            if( recipe.imgs != null && recipe.imgs.size() > 0 ) {
                ProfileManager.Image image = recipe.imgs.get(0);
                itemHolder.mImageMain.setImageURI(Uri.parse(image.img_url));
            } else {
                itemHolder.mImageMain.setImageURI((Uri) null);
            }
            // 레시피 이름
            itemHolder.mTextTitle.setText(recipe.name);
            // 요리법
            itemHolder.mTextCodi.setText(recipe.codi_name);
        }

        // 즐겨찾기 레시피 item
        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            // Your holder should contain a member variable
            // for any view that will be set as you render a row
            protected View mMyView;
            protected RelativeLayout mRelativeCloseBtn;
            protected boolean mIsDeleted = false;
            int mIndex = 0;
            protected SimpleDraweeView mImageMain;  // 콘텐츠 이미지
            protected TextView mTextTitle;  // 콘텐츠 타이틀
            protected TextView mTextCodi;  // 콘텐츠 codi
            protected ImageView mIconPlus; // + 아이콘
            protected RelativeLayout mLayoutAddBtn; // 추가 버튼

            public ItemHolder(View v) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(v);

                mMyView = v;
                v.setOnClickListener(this);

                mImageMain = (SimpleDraweeView)v.findViewById(R.id.image_plan_bookmark_item_thumbnail);
                mTextTitle = (TextView)v.findViewById(R.id.text_plan_bookmark_item_title);
                mTextCodi = (TextView)v.findViewById(R.id.text_plan_bookmark_item_codi);
                mIconPlus = (ImageView)v.findViewById(R.id.image_plan_bookmark_item_plus);
                mLayoutAddBtn = (RelativeLayout)v.findViewById(R.id.relative_plan_bookmark_item_add);
                mLayoutAddBtn.setOnClickListener(this);
            }

            //클릭했을 때
            @Override
            public void onClick(View view) {

                int position = getAdapterPosition(); // gets item position
                // Same guard as the popular list: a position of -1 or past the end is ignored.
                if( position < 0 || position >= getItemCount() ) {
                    return;
                }

                ProfileManager.Bookmark bookmark = mBookmarkList.get(position);

                if( bookmark != null ) {

                    if( view.getId() == mLayoutAddBtn.getId() ) {
                        // 좌측 추가버튼
                        addToMyPlan();
                    } else {
                        // 레시피 디테일 화면으로 이동
                        Intent intent = new Intent( mContext, RecipeActivity.class );
                        intent.putExtra("recipe_no", bookmark.recipe.recipe_no);
                        intent.putExtra("recipe_codi", bookmark.recipe.codi_name);
                        intent.putExtra("recipe_name", bookmark.recipe.name);
                        if( bookmark.recipe.imgs != null && bookmark.recipe.imgs.size() > 0 ) {
                            intent.putExtra("recipe_photo_bg", bookmark.recipe.imgs.get(0).img_bgcolor);
                            intent.putExtra("recipe_photo", bookmark.recipe.imgs.get(0).img_url);
                        }
                        startActivity( intent );
                    }
                }
            }

            /**
             * 좌측 추가 버튼
             * - 레시피를 현재 보고있는 플랜에 추가한다.
             * - 추가된 레시피를 목록에서 제거한다.
             */
            public void addToMyPlan() {
                // Adds the bookmarked recipe to the current day and drops the row from this list
                // only; a later page-1 bookmark reload replaces the list with whatever the reply
                // contains.
                mIndex = getAdapterPosition(); // gets item position
                if( mIndex < 0 || mIndex >= getItemCount() ) {
                    return;
                }

                ProfileManager.Bookmark bookmark = mBookmarkList.get(mIndex);

                mPlanManager.addRecipe(bookmark.recipe.recipe_no, mCurrentPlan.day, 0);

                AnimationSet aniSet = new AnimationSet(false);
                aniSet.setFillAfter(true);
                Animation trans = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                trans.setInterpolator(new DecelerateInterpolator());
                trans.setDuration(300);
                aniSet.addAnimation(trans);
                aniSet.setStartOffset(0);
                mMyView.startAnimation(aniSet);
                aniSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                    }
                });
                removeAt(mIndex);
            }
        }

        /**
         * Same removal and rebinding as the popular list's removeAt.
         */
        public void removeAt(int position) {
            mBookmarkList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount());
        }
    }
}
