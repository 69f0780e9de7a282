/*
 * Runs the app's main screen: a splash and logo animation, a left drawer menu, and then either a
 * four-tab pager of fragments or a first-run intro pager, chosen by the SessionManager.StartEvent
 * this activity receives over EventBus. onCreate wires the views, starts a session and schedules
 * timed logo changes; the start-event handler then builds the tabs and their floating buttons or
 * plays the intro with its start button. Push extras, read in onCreate and onNewIntent, open other
 * screens or pick a tab, and mStartPage holds a tab choice until the pager exists. Inner view
 * classes animate an icon flying between tab-flow labels.
 */
package net.ralranor.bobtime;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.facebook.share.Sharer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.IgawCommon;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;

import net.ralranor.bobtime.common.BTProgressBar;
import net.ralranor.bobtime.fragment.PlanFragment;
import net.ralranor.bobtime.fragment.RecipeFragment;
import net.ralranor.bobtime.fragment.RefrigeratorFragment;
import net.ralranor.bobtime.fragment.ShoppingFragment;
import net.ralranor.bobtime.fragment.SocialFragment;
import net.ralranor.bobtime.login.ChangeLoginStateEvent;
import net.ralranor.bobtime.social.BobStarAddButton;
import net.ralranor.bobtime.util.AppReviewDialog;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.SessionUtil;
import net.ralranor.bobtime.util.gcm.GetGcmTokenEvent;
import net.ralranor.bobtime.util.gcm.RegistrationIntentService;
import net.ralranor.bobtime.util.manager.SessionManager;
import net.ralranor.bobtime.util.manager.UserManager;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends AppCompatActivity {

	/**
	 * Caller tag handed to the session and user managers through setFrom.
	 */
	private static final String FROM = "MainActivity | ";

	/**
	 * Direction codes for moveSlow: MOVE_LEFT pans an intro image from +10% to -10% of its own
	 * width, and MOVE_RIGHT pans it the other way.
	 */
	public final int MOVE_LEFT = 0;
	public final int MOVE_RIGHT = 1;

	/**
	 * Page count of the main pager; positions 0 to 3 are the recommendation, meal-plan,
	 * shopping-memo and refrigerator tabs, matching the four flow labels.
	 */
	private static final int TAB_COUNT = 4;

	/**
	 * Created in onCreate; onActivityResult forwards every result to it so the Facebook SDK can
	 * complete its callbacks.
	 */
	public CallbackManager mCallbackManager;
	/**
	 * Set to true once a start event with status 0 arrives; a login-state change then only
	 * refreshes the drawer instead of restarting the session.
	 */
	private boolean isStarted = false;
	private final String TAG = "MainActivity | ";

	private EventBus mEventBus = EventBus.getDefault();

	private MyApplication mApp;

	private UserManager mUserMananger;
	private SessionManager mSessionManager;

	/**
	 * Full-screen splash overlay; after a status-0 start it fades to transparent and is then
	 * removed from layout.
	 */
	private RelativeLayout mSplahLayout;

	private ImageView mImageLoadingLogo0;
	private ImageView mImageLoadingLogo1;
	private ImageView mImageLoadingLogo2;
	private ImageView mImageLoadingLogo3;
	private ImageView mImageTitleLogo0;
	private ImageView mImageTitleLogo1;
	private ImageView mImageTitleLogo2;
	private ImageView mImageTitleLogo3;
	private ImageView mImageLogoTitle;

	/**
	 * Dimming layer behind the intro, looked up by id only when the intro plays or is dismissed.
	 */
	private RelativeLayout mLayoutAlphaScreen;
	private RelativeLayout mLayoutStartButton;
	private ViewPager mPagerIntro;

	private ViewPager mViewPager;
	private TabLayout mTabLayout;

	// sidemenu
	private ImageButton mBtnShowSideMenu;
	private ImageButton mBtnGoSearch;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mLayoutSideMenuContainer;
	private Bitmap mBitmapSideMenuBackground;
	private RelativeLayout mLayoutSideMenuBackground;
	private SimpleDraweeView mImageSideMenuBackground;
	private SimpleDraweeView mImageUserPhoto;
	private TextView mTextUserName; // 사용자닉네임
	private RelativeLayout mLayoutGoMyPage; // 로그인설정페이지
	private TextView mTextGoMyPageTitle; // 로그인상태에따른타이틀명
	private LinearLayout mLayoutGoMyRecipe;
	private LinearLayout mLayoutGoBookmark;
	private LinearLayout mLayoutGoReview;
	private LinearLayout mLayoutGoGoods;
	private LinearLayout mLayoutGoGoods00;
	private LinearLayout mLayoutGoGoods01;
	private LinearLayout mLayoutGoGoods10;
	private LinearLayout mLayoutGoGoods11;
	private LinearLayout mLayoutGoGoods20;
	private LinearLayout mLayoutGoGoods21;
	private LinearLayout mLayoutGoGoods30;
	private LinearLayout mLayoutGoGoods31;
	private LinearLayout mLayoutGoShare;
	private LinearLayout mLayoutGoSetting;

	/**
	 * Row of four TabFlowItemView labels drawn over the tab bar during the flow and arrow
	 * animations; child i lines up with tab i.
	 */
	private LinearLayout mLinearTabFlow;
    /**
     * Holds three 8dp arrow images that showArrowAnimation places at the right edges of the first
     * three flow labels.
     */
    private RelativeLayout mRelativeTabArrow;
	private RelativeLayout mRelativeTabContainer;
	/**
	 * Created and added to the tab container only after a status-0 start, so showFlowAnimation is
	 * usable only from then on.
	 */
	private FlyingIconView mFlyingIcon;
	private MainTabAdapter mTabAdapter;

	/**
	 * Add-item button for the shopping tab; visible only while page 2 is selected.
	 */
	private FloatingActionButton mFabShoppingAddItem;

	private BobStarAddButton mBtnBobStarAdd; // 밥스타추가버튼
	/**
	 * Title container whose top padding the intro animates; assigned only when the intro plays.
	 */
	public RelativeLayout mLayoutTitleContainer;
	/**
	 * Refrigerator button group; visible only while page 3 is selected.
	 */
	private RelativeLayout mLayoutRefriFabContainer;
	/**
	 * Filled in by MainTabAdapter when it creates the shopping fragment; null until then.
	 */
	private ShoppingFragment mShoppingFragment;
	/**
	 * Filled in by MainTabAdapter when it creates the planner fragment; null until then.
	 */
	private PlanFragment mPlannerFragment;
	private RelativeLayout mLayoutActivity;

	/**
	 * Read by onKeyDown: when true, back finishes the activity instead of showing the review
	 * dialog or the exit screen.
	 */
	private boolean mExitAble = false;
	/**
	 * Main-thread handler that runs every delayed splash and intro step.
	 */
	Handler mHandler;

	private Context mContext;
	private Tracker mTracker;
	private BTProgressBar mBTProgressBar;

	/**
	 * Tab to open once the main pager exists; push handling can write it before the pager is
	 * built, and it is applied right after the adapter is set.
	 */
	private int mStartPage = 0;
	/**
	 * Index of the selected main tab, updated on each page change.
	 */
	private int mCurrentPage = 0;
	/**
	 * Previously selected intro page, compared with the new one to choose the pan direction.
	 */
	private int mCurrentIntro = 0;

    private boolean mIsBlurSideBg = false;

	/** 백키가 동작은 하는데 이미 생성됐던 URL Intent 데이터가 다시 동작하는 현상을 무시하기 위한 플래그 */
	private boolean mIgnoreForceAction = false;

	/**
	 * The order of steps matters: application fields, the tracker and Fresco are set up before
	 * setContentView inflates drawee views, and the EventBus registration comes before the session
	 * starts so the StartEvent reaches this activity. Push extras are handled before the pager
	 * exists, so a tab choice is parked in mStartPage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		mApp = (MyApplication) getApplication();

		IgawCommon.startApplication(MainActivity.this);
		mTracker = mApp.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
		/** 배지 표시에 사용될 정보 */
		if(StringUtils.isEmpty(mApp.getBadgePackageName())) {
			// Badge package and class names are written only when empty, so a value already held
			// by the application is kept.
			mApp.setBadgePackageName(getComponentName().getPackageName());
		}
		if(StringUtils.isEmpty(mApp.getBadgeClassName())) {
			mApp.setBadgeClassName(getComponentName().getClassName());
		}

		// Fresco has to be initialised before setContentView inflates the SimpleDraweeView
		// instances in the layout.
		Fresco.initialize(mContext);

		// Registration precedes the session start below so the resulting StartEvent is delivered
		// here.
		mEventBus.register(this);

		mSessionManager = new SessionManager(mContext).setFrom(FROM);
		mUserMananger = new UserManager(mContext).setFrom(FROM);

		setContentView(R.layout.activity_main);

		Intent intent = getIntent();
		if (intent != null) {
			// Handles notification extras now; a non-empty cmd also sets mIgnoreForceAction before
			// the start event is processed.
			runGcmData(intent);
		}

		Log.d( "urlintent", "step 2");

		// Sets up the floating buttons; relies on mContext, already assigned above, for its dp
		// conversions.
		initFragemnetFooter();
		mLayoutActivity = (RelativeLayout) findViewById(R.id.layout_main_root);

		// 좌측사이드메뉴 버튼 셋팅
		mBtnShowSideMenu = (ImageButton) findViewById(R.id.btn_main_show_side_menu);
		// mDrawerLayout is assigned further down, which works because this listener only runs
		// after a tap, when onCreate has finished.
		mBtnShowSideMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(mLayoutSideMenuContainer);
			}
		});

		/** 검색하러가기 버튼 동작 */
		mBtnGoSearch = (ImageButton) findViewById(R.id.btn_main_go_search);
		mBtnGoSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SearchMainActivity.class);
				startActivity(intent);
			}
		});


		// 좌측사이드메뉴 뷰 레퍼런스 등록
		mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_main_drawer);

		mLayoutSideMenuContainer = (LinearLayout) findViewById(R.id.layout_side_menu_container);
		// Setting any listener, even null, marks the view clickable, so taps on empty parts of the
		// open menu are consumed instead of reaching the views behind the drawer.
		mLayoutSideMenuContainer.setOnClickListener(null);
		mLayoutSideMenuBackground = (RelativeLayout) findViewById(R.id.layout_side_menu_background);
		mImageSideMenuBackground = (SimpleDraweeView) findViewById(R.id.image_side_menu_background);

		// 사이드메뉴 기본 배경 이미지
		Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(
				String.valueOf(R.drawable.temp_image_side_menu_bg_00)).build();

		// Default drawer background loaded through Fresco's local-resource scheme; modifyLoginView
		// replaces it with a blurred profile photo when one exists.
		mImageSideMenuBackground.setImageURI(uri);

		mImageUserPhoto = (SimpleDraweeView) findViewById(R.id.image_side_menu_user_photo);
		mTextUserName = (TextView) findViewById(R.id.text_side_menu_user_name);

		mLayoutGoMyPage = (RelativeLayout) findViewById(R.id.layout_clickable_side_menu_go_my_page);
		// Opens the login screen until modifyLoginView replaces this listener with one opening the
		// profile page.
		mLayoutGoMyPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		mTextGoMyPageTitle = (TextView) findViewById(R.id.text_side_menu_go_my_page_title);

		mLayoutGoMyRecipe = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_my_recipe);
		mLayoutGoMyRecipe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ProfileMyActivity.class);
				startActivity(intent);
			}
		});

		mLayoutGoBookmark = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_bookmark_recipe);
		mLayoutGoBookmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ProfileBookActivity.class);
				startActivity(intent);
			}
		});

		mLayoutGoReview = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_review_recipe);
		mLayoutGoReview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ProfileReviewActivity.class);
				startActivity(intent);
			}
		});

		mImageUserPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Users whose stored login type is "n" get the login dialog; everyone else goes to
				// profile editing.
				if(StringUtils.equals(mApp.getLoginType(), "n")) {
					MyUtil.createLoginDialog(MainActivity.this).show();
				} else {
					Intent intent = new Intent(MainActivity.this, ProfileEditActivity.class);
					startActivity(intent);
				}
			}
		});

		// 스토어링크 부분
		mLayoutGoGoods = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_goods);
		// Each store entry opens MallActivity with a basket number and a title; the chart entries'
		// titles carry bold HTML tags that are passed along unchanged.
		mLayoutGoGoods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MallActivity.class);
				intent.putExtra("basket_no", "1000");
				intent.putExtra("basket_title", "밥타임 스토어");
				startActivity(intent);
			}
		});

		mLayoutGoGoods00 = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_goods_0_0);
		mLayoutGoGoods00.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MallActivity.class);
				intent.putExtra("basket_no", "1");
				intent.putExtra("basket_title", "대세차트 <b>#신선식품</b>");
				startActivity(intent);
			}
		});

		mLayoutGoGoods01 = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_goods_0_1);
		mLayoutGoGoods01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MallActivity.class);
				intent.putExtra("basket_no", "8");
				intent.putExtra("basket_title", "대세차트 <b>#가공식품</b>");
				startActivity(intent);
			}
		});

		mLayoutGoGoods10 = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_goods_1_0);
		mLayoutGoGoods10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MallActivity.class);
				intent.putExtra("basket_no", "40");
				intent.putExtra("basket_title", "대세차트 <b>#즉석식품</b>");
				startActivity(intent);
			}
		});

		mLayoutGoGoods11 = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_goods_1_1);
		mLayoutGoGoods11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MallActivity.class);
				intent.putExtra("basket_no", "50");
				intent.putExtra("basket_title", "대세차트 <b>#반찬/김치</b>");
				startActivity(intent);
			}
		});

		mLayoutGoGoods20 = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_goods_2_0);
		mLayoutGoGoods20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MallActivity.class);
				intent.putExtra("basket_no", "60");
				intent.putExtra("basket_title", "대세차트 <b>#맛집메뉴</b>");
				startActivity(intent);
			}
		});

		mLayoutGoGoods21 = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_goods_2_1);
		mLayoutGoGoods21.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MallActivity.class);
				intent.putExtra("basket_no", "27");
				intent.putExtra("basket_title", "대세차트 <b>#식기/용기</b>");
				startActivity(intent);
			}
		});

		mLayoutGoGoods30 = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_goods_3_0);
		mLayoutGoGoods30.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MallActivity.class);
				intent.putExtra("basket_no", "19");
				intent.putExtra("basket_title", "대세차트 <b>#주방도구</b>");
				startActivity(intent);
			}
		});

		mLayoutGoGoods31 = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_goods_3_1);
		mLayoutGoGoods31.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MallActivity.class);
				intent.putExtra("basket_no", "33");
				intent.putExtra("basket_title", "대세차트 <b>#가전/생활</b>");
				startActivity(intent);
			}
		});

		/** 공유 클릭시 카카오톡 연동 */
		mLayoutGoShare = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_share);
		mLayoutGoShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the tap with the member number as action, shows a toast, then sends a
				// KakaoTalk link message with text, a 300x300 image and an install button. A
				// KakaoParameterException while building the message is swallowed, so nothing is
				// sent and no error is shown.
				String member_no = mApp.getMemberNo();
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("CLK_BOBTIME_APP_SHARE_KAKAO")
						.setAction(member_no).build());
				Toast.makeText(mContext, "많이 많이 소문내 주세요!", Toast.LENGTH_SHORT).show();

				try {
					KakaoLink kakaoLink = KakaoLink.getKakaoLink(mContext);
					KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder =
							kakaoLink.createKakaoTalkLinkMessageBuilder();

					kakaoTalkLinkMessageBuilder.addText("냉장고 속 재료로 레시피를 찾아주는 신기한 어플")
							.addImage("http://m.shareapp.example/images/sharekakao.png", 300, 300)
							.addWebButton("앱 설치하기", "http://m.shareapp.example/onelink3.php?source=bobtime&medium=menubar");

					kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), MainActivity.this);
				} catch (KakaoParameterException e) {
					e.getMessage();
				}
			}
		});

		mLayoutGoSetting = (LinearLayout) findViewById(R.id.layout_clickable_side_menu_setting);
		mLayoutGoSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		// 로딩 셋팅 부분
		mSplahLayout = (RelativeLayout) findViewById(R.id.layout_main_splash);
		mImageLoadingLogo0 = (ImageView) findViewById(R.id.image_loading_0);
		mImageLoadingLogo1 = (ImageView) findViewById(R.id.image_loading_1);
		mImageLoadingLogo2 = (ImageView) findViewById(R.id.image_loading_2);
		mImageLoadingLogo3 = (ImageView) findViewById(R.id.image_loading_3);

		mImageTitleLogo0 = (ImageView) findViewById(R.id.image_title_logo_0);
		mImageTitleLogo1 = (ImageView) findViewById(R.id.image_title_logo_1);
		mImageTitleLogo2 = (ImageView) findViewById(R.id.image_title_logo_2);
		mImageTitleLogo3 = (ImageView) findViewById(R.id.image_title_logo_3);
		mImageLogoTitle = (ImageView) findViewById(R.id.image_loading_logo_title);

		// The four icon animations start together; only the end of the fourth one hides the icon
		// area.
		Animation aniLogo0 = AnimationUtils.loadAnimation(mContext, R.anim.logo_icon_loading_0);
		Animation aniLogo1 = AnimationUtils.loadAnimation(mContext, R.anim.logo_icon_loading_1);
		Animation aniLogo2 = AnimationUtils.loadAnimation(mContext, R.anim.logo_icon_loading_2);
		Animation aniLogo3 = AnimationUtils.loadAnimation(mContext, R.anim.logo_icon_loading_3);

		mImageLoadingLogo0.startAnimation(aniLogo0);
		mImageLoadingLogo1.startAnimation(aniLogo1);
		mImageLoadingLogo2.startAnimation(aniLogo2);
		mImageLoadingLogo3.startAnimation(aniLogo3);

		aniLogo3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 로딩 애니메이션이 끝나면 아이콘 영역을 숨김
				RelativeLayout relativeLogoIcon = (RelativeLayout) findViewById(R.id.layout_loading_logo_icon);
				relativeLogoIcon.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Created on the main thread during onCreate, so every posted runnable touches views on
		// the UI thread.
		mHandler = new Handler();

		// The outcome comes back as a SessionManager.StartEvent, handled further below.
		new SessionManager(mContext).startSession();

		mCallbackManager = CallbackManager.Factory.create();

		// Icons change image at 1200, 1300 and 1600 ms; the last two change together.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mImageLoadingLogo0.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_logo_fruit));
			}
		}, 1200);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mImageLoadingLogo1.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_logo_vegetable));
			}
		}, 1300);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mImageLoadingLogo3.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_logo_grain));
			}
		}, 1600);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mImageLoadingLogo2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_logo_meat));
			}
		}, 1600);
	}

	@Override
	public void onDestroy() {
		// Unregistering before super stops events reaching an activity being torn down.
		mEventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Back presses with repeat count 0 are handled in order: close an open drawer; otherwise, if a
	 * review is due and not yet written, show the review dialog; otherwise open the exit screen;
	 * finish only when mExitAble is set. Back always returns true, so the default back handling
	 * never runs; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			/** 메뉴가 열려 있을 경우 닫기 */
			if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawer(Gravity.START);
			} else if (!mExitAble) {
				if (!mApp.getWriteReview() && mApp.getReviewFlag()) {
					// Clearing the flag first means the dialog shows only once; the next back
					// press opens the exit screen.
					mApp.setReviewFlag(false);

					AppReviewDialog dialog = new AppReviewDialog(this, mApp);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
				} else {
					// 메인에서 뒤로가기 눌렀을 때 냉장고 지우기 유도 화면
					Intent newIntent = new Intent(this, ExitRefrigeratorActivity.class);
					String msg = "종료하기 전에 다 쓴 재료가 있으면 <b>꾹 눌러 지워 주세요!</b> 딱 맞는 레시피를 찾아 놓을께요~";
					newIntent.putExtra("clean_refri_notice", msg);
					startActivity(newIntent);
					// Zero transition animations make the exit screen appear at once over this
					// screen.
					overridePendingTransition(0, 0);
				}
			} else {
				finish();
			}
		}

		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 사용자 정보 초기화 이벤트
	 */
	@Subscribe
	public void onEvent(UserManager.InitProfileEvent event) {
		// When the response has no profile, empty nickname and photo path are saved, and
		// modifyLoginView then leaves the photo and background unchanged.
		String nickName = "";
		String photoPath = "";

		UserManager.Profile profile = event.mReceiveBody.profile;
		if(profile != null) {
			nickName = profile.nick;
			photoPath = profile.pic;
		}

		// Application 클래스에 유저의 정보를 보관
		mApp.saveProfileData(nickName, photoPath);

		modifyLoginView();
	}

	/**
	 * 회원상태변경 이벤트 처리
	 */
	@Subscribe
	public void onEvent(ChangeLoginStateEvent event) {
		// Before the session has started, a login-state change starts it again and hides the intro
		// layers; the new StartEvent decides what comes next.
		if(isStarted) {
			modifyLoginView();
		} else {
			new SessionManager(mContext).startSession();

			// 시작버튼 비활성화
			mLayoutAlphaScreen = (RelativeLayout) findViewById(R.id.relative_planner_start_alpha_screen);
			mLayoutAlphaScreen.setVisibility(View.GONE);
			RelativeLayout introContent = (RelativeLayout) findViewById(R.id.relative_intro_content);
			introContent.setVisibility(View.GONE);

			// 인터뷰영역 비활성화
			RelativeLayout starArea = (RelativeLayout) findViewById(R.id.relative_intro_start_area);
			starArea.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the drawer header from values held by MyApplication: the nickname always, the photo
	 * and blurred background only when a photo path exists. It also rewires the my-page entry from
	 * the login screen to MyProfileActivity.
	 */
	private void modifyLoginView() {
		// 사용자 닉네임 표시
		mTextUserName.setText(mApp.getNickName());


		if (!StringUtils.isEmpty(mApp.getProfilePhotoPath())) {
			mImageUserPhoto.setImageURI(Uri.parse(mApp.getProfilePhotoPath()));
			MyUtil.setBlur(mContext, mImageSideMenuBackground, mApp.getProfilePhotoPath(), 3);
		}

		mTextGoMyPageTitle.setText("마이페이지");
		mLayoutGoMyPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MyProfileActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * GCM 서비스 실행
	 */
	private void checkGcmRegistration() {
		// Starts the registration service only when MyUtil.checkPlayServices passes; the token
		// arrives later as a GetGcmTokenEvent.
		if (MyUtil.checkPlayServices(this)) {
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}

	/**
	 * 현재 디바이스의 GCM 등록토큰 이벤트 수신
	 */
	@Subscribe
	public void onEvent(GetGcmTokenEvent event) {
		Log.d("GetGcmTokenEvent", "mGcmToken:" + event.mGcmToken);
		// Each token delivered is forwarded to the user manager.
		mUserMananger.updateGcmToken(event.mGcmToken);
	}

	/**
	 * 세션매니저의 시작 이벤트 처리
	 */
	@Subscribe
	public void onEvent(SessionManager.StartEvent event) {
		// Status 0 marks the session started, stores the ingredient deletion-day setting, starts
		// push registration, asks for the profile unless login is "n", runs or skips the pending
		// forced action, removes the splash and builds the main pager. Status 1 plays the intro
		// after 800 ms; any other status does nothing here.
		if (event.getStatus() == 0) {
			isStarted = true;

			mApp.setRefriIgdDelDay(event.mReceiveBody.refri_igd_del_day);

			// start GCM
			checkGcmRegistration();

			// 로그인 상태면 프로필 정보 요청
			if(!StringUtils.equals(event.mReceiveBody.login, "n")) {
				mUserMananger.initProfile();
			}

			// 세션관리 시작 후 강제 활동이 있을 경우 그 동작을 실행함
			if(mIgnoreForceAction) { // 앱이 동작 중에 URL 인텐트 값이 다시 넘어올 경우 무시하기 위함
				// The flag is consumed here: a start following a push skips the forced action
				// once, and any later start runs it again.
				mIgnoreForceAction = false;
			} else {
				SessionUtil.setForceAction(this, event.mActionJsonString);
			}

			// Timeline from here: the title fades now, at 1000 ms the splash alpha runs from its
			// current value to 0 over 1000 ms, and at 2000 ms the splash is removed and the four
			// title bars animate in.
			Animation aniTitle = AnimationUtils.loadAnimation(mContext, R.anim.logo_text_loading_fade_out);
			mImageLogoTitle.startAnimation(aniTitle);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ValueAnimator anim = ValueAnimator.ofFloat(mSplahLayout.getAlpha(), 0f);
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							Float val = (Float) valueAnimator.getAnimatedValue();
							mSplahLayout.setAlpha(val);
						}
					});
					anim.setDuration(1000);
					anim.start();
				}
			}, 1000);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSplahLayout.setVisibility(View.GONE);

					Animation ani0 = AnimationUtils.loadAnimation(mContext, R.anim.logo_bar_enter_0);
					Animation ani1 = AnimationUtils.loadAnimation(mContext, R.anim.logo_bar_enter_1);
					Animation ani2 = AnimationUtils.loadAnimation(mContext, R.anim.logo_bar_enter_2);
					Animation ani3 = AnimationUtils.loadAnimation(mContext, R.anim.logo_bar_enter_3);

					mImageTitleLogo0.startAnimation(ani0);
					mImageTitleLogo1.startAnimation(ani1);
					mImageTitleLogo2.startAnimation(ani2);
					mImageTitleLogo3.startAnimation(ani3);

					LinearLayout lineraTitleBar = (LinearLayout) findViewById(R.id.linear_title_logo_bar);
					lineraTitleBar.setVisibility(View.VISIBLE);
				}
			}, 2000);

			// Because the pager is built here, mViewPager stays null until a status-0 start; push
			// handling and getCurrentFragmentPosition account for that.
			mViewPager = (ViewPager) findViewById(R.id.pager_main);
			mTabAdapter = new MainTabAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mTabAdapter);
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					mCurrentPage = position;
					// Pages 0 and 1 hide both floating controls, page 2 shows only the shopping
					// add button, and page 3 only the refrigerator group.
					if (position == 0) {
						mFabShoppingAddItem.setVisibility(View.GONE);
						mLayoutRefriFabContainer.setVisibility(View.GONE);
					} else if (position == 1) {
						mFabShoppingAddItem.setVisibility(View.GONE);
						mLayoutRefriFabContainer.setVisibility(View.GONE);
					} else if (position == 2) {
						mFabShoppingAddItem.setVisibility(View.VISIBLE);
						mLayoutRefriFabContainer.setVisibility(View.GONE);
					} else if (position == 3) {
						mFabShoppingAddItem.setVisibility(View.GONE);
						mLayoutRefriFabContainer.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			mTabLayout = (TabLayout) findViewById(R.id.tablayout_main);
			mTabLayout.setupWithViewPager(mViewPager);

			mRelativeTabContainer = (RelativeLayout) findViewById(R.id.layout_main_tab_container);
			mLinearTabFlow = (LinearLayout) findViewById(R.id.layout_main_tab_flow);

			mRelativeTabArrow = (RelativeLayout) findViewById(R.id.layout_main_tab_arrow);
			// Equal weight 1.0 gives the four labels equal widths, so each label sits over its
			// tab.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			mLinearTabFlow.addView(new TabFlowItemView(mContext, 0, "오늘의 추천"), params);
			mLinearTabFlow.addView(new TabFlowItemView(mContext, 1, "식단짜기"), params);
			mLinearTabFlow.addView(new TabFlowItemView(mContext, 2, "장보기 메모"), params);
			mLinearTabFlow.addView(new TabFlowItemView(mContext, 3, "냉장고 관리"), params);

			mTabLayout = (TabLayout) findViewById(R.id.tablayout_main);
			mTabLayout.setupWithViewPager(mViewPager);

			// Applies a tab chosen by a push that arrived before the pager existed; page 0 is
			// already the default.
			if (mStartPage != 0) {
				mViewPager.setCurrentItem(mStartPage);
			}

			mFlyingIcon = new FlyingIconView(mContext);
			mRelativeTabContainer.addView(mFlyingIcon);

			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
					MyUtil.dp2px(mContext, 8), MyUtil.dp2px(mContext, 8));
			// Three arrows, one per label gap, all 8dp square; showArrowAnimation positions them.
			mRelativeTabArrow.addView(new ImageView(mContext), rparams);
			mRelativeTabArrow.addView(new ImageView(mContext), rparams);
			mRelativeTabArrow.addView(new ImageView(mContext), rparams);

		} else if (event.getStatus() == 1) {

			// After 800 ms the title grows to 1.32x around its centre while its container's top
			// padding animates to 220dp over 1000 ms; the rest of the intro is chained off the end
			// of that padding animation.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation scale = new ScaleAnimation(
							1, 1.32f, 1, 1.32f,	Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scale.setDuration(1000);
					scale.setFillAfter(true);

					mImageLogoTitle.setAnimation(scale);

					mLayoutTitleContainer = (RelativeLayout) findViewById(R.id.relative_loading_logo_title_container);

					ValueAnimator anim3 = ValueAnimator.ofInt(
							mLayoutTitleContainer.getPaddingTop(), MyUtil.dp2px(mContext, 220));
					anim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
							int val = (int) valueAnimator.getAnimatedValue();
							mLayoutTitleContainer.setPadding(0, val, 0, 0);
						}
					});
					anim3.setInterpolator(new AccelerateDecelerateInterpolator());
					anim3.setDuration(1000);
					anim3.start();
					// Adding the listener after start still works because the animator ends on a
					// later frame.
					anim3.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Dims the screen from its current alpha to 0.2 and then fades in the
							// slogan; meanwhile the start button fades in over 2000 ms, after
							// which its ripple effect and the login prompt appear.
							mLayoutAlphaScreen = (RelativeLayout) findViewById(R.id.relative_planner_start_alpha_screen);
							mLayoutAlphaScreen.setVisibility(View.VISIBLE);

							ValueAnimator anim = ValueAnimator.ofFloat(mLayoutAlphaScreen.getAlpha(), 0.2f);
							anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator valueAnimator) {
									Float val = (Float) valueAnimator.getAnimatedValue();
									mLayoutAlphaScreen.setAlpha(val);
								}
							});
							anim.setDuration(1000);
							anim.start();
							anim.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									RelativeLayout introContent = (RelativeLayout) findViewById(R.id.relative_intro_content);
									introContent.setVisibility(View.VISIBLE);

									TextView textSlogan = (TextView) findViewById(R.id.text_intro_slogan_0);
									textSlogan.setText(Html.fromHtml("온 국민 식사준비 필수어플"));

									AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
									alpha.setDuration(1000);
									introContent.setAnimation(alpha);
								}
							});

							mLayoutStartButton = (RelativeLayout) findViewById(R.id.relative_planner_start_button);
							mLayoutStartButton.setVisibility(View.VISIBLE);

							ValueAnimator anim2 = ValueAnimator.ofFloat(0f, 1f);
							anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator valueAnimator) {
									Float val = (Float) valueAnimator.getAnimatedValue();
									mLayoutStartButton.setAlpha(val);
								}
							});
							anim2.setDuration(2000);
							anim2.start();
							anim2.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									RelativeLayout relativeButtonEffect
										= (RelativeLayout) findViewById(R.id.relative_planner_start_button_effect);
									relativeButtonEffect.setVisibility(View.VISIBLE);

									Animation effect = AnimationUtils.loadAnimation(mContext, R.anim.intro_start_btn_riffle);
									relativeButtonEffect.startAnimation(effect);

									TextView textLogin = (TextView) findViewById(R.id.text_main_start_login);
									textLogin.setVisibility(View.VISIBLE);
									textLogin.setText(Html.fromHtml("등록하신 계정이 있나요? <b>지금 로그인!</b>"));
									textLogin.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(MainActivity.this, LoginActivity.class);
											startActivity(intent);
										}
									});
								}
							});

							// Start shows a notice, opens ingredient setup, plays the selected
							// ripple and finishes this activity, so going back does not return to
							// the intro.
							mLayoutStartButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									TextView textStartButton = (TextView) findViewById(R.id.text_start_button);
									textStartButton.setText("기본설정으로 이동합니다.");
									textStartButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
									textStartButton.setTextColor(ContextCompat.getColor(mContext, R.color.gray));

									Intent intent =
										new Intent(MainActivity.this, IngredientSetupActivity.class);
									startActivity(intent);

									RelativeLayout relativeButtonEffect
										= (RelativeLayout) findViewById(R.id.relative_planner_start_button_effect);
									relativeButtonEffect.setBackgroundResource(R.drawable.background_intro_start_button_effect_selected);

									Animation effect = AnimationUtils.loadAnimation(mContext, R.anim.intro_start_btn_riffle_selected);
									relativeButtonEffect.startAnimation(effect);

									finish();
								}
							});
						}
					});

					// Intro pager; swiping pans the new page's image and updates the testimonial
					// text and page dots.
					mPagerIntro = (ViewPager) findViewById(R.id.pager_planner_start_main);
					mPagerIntro.setAdapter(new IntroPagerAdapter(mContext));
					mPagerIntro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

						@Override
						public void onPageSelected(int position) {
							// A higher page pans left, any other change pans right; mCurrentIntro
							// is updated only at the end, so here it still holds the previous
							// page.
							if(position > mCurrentIntro) {
								moveSlow(position, MOVE_LEFT);
							} else {
								moveSlow(position, MOVE_RIGHT);
							}

							TextView textInterviewComment = (TextView) findViewById(R.id.text_intro_interview_comment);
							TextView textInterviewWriter = (TextView) findViewById(R.id.text_intro_interview_writer);
							LinearLayout dot0 = (LinearLayout) findViewById(R.id.shape_intro_dot_0);
							LinearLayout dot1 = (LinearLayout) findViewById(R.id.shape_intro_dot_1);
							LinearLayout dot2 = (LinearLayout) findViewById(R.id.shape_intro_dot_2);
							LinearLayout dot3 = (LinearLayout) findViewById(R.id.shape_intro_dot_3);

							// Each page sets its testimonial and gives only its own dot the
							// highlighted drawable; default covers page 3, the last of four.
							switch (position) {
								case 0:
									textInterviewComment.setText(Html.fromHtml(""));
									textInterviewWriter.setText("");
									dot0.setBackgroundResource(R.drawable.background_soft_dot_1);
									dot1.setBackgroundResource(R.drawable.background_soft_dot_0);
									dot2.setBackgroundResource(R.drawable.background_soft_dot_0);
									dot3.setBackgroundResource(R.drawable.background_soft_dot_0);
									break;
								case 1:
									textInterviewComment.setText(Html.fromHtml("뭐해먹나 밥때마다 고민이었는데 집에 있는 재료로 메뉴를 추천해주니 정말 좋아요!"));
									textInterviewWriter.setText("하늘님 (32세, 전업주부)");
									dot0.setBackgroundResource(R.drawable.background_soft_dot_0);
									dot1.setBackgroundResource(R.drawable.background_soft_dot_1);
									dot2.setBackgroundResource(R.drawable.background_soft_dot_0);
									dot3.setBackgroundResource(R.drawable.background_soft_dot_0);
									break;
								case 2:
									textInterviewComment.setText(Html.fromHtml("마트에서 왕창 사다놓는편인데 미리 메모했다가 하나씩 체크하면서 장보수 있어 완전 편리해요."));
									textInterviewWriter.setText("한솔아빠 (42세, 회사원)");
									dot0.setBackgroundResource(R.drawable.background_soft_dot_0);
									dot1.setBackgroundResource(R.drawable.background_soft_dot_0);
									dot2.setBackgroundResource(R.drawable.background_soft_dot_1);
									dot3.setBackgroundResource(R.drawable.background_soft_dot_0);
									break;
								default:
									textInterviewComment.setText(Html.fromHtml("자취하는 학생인데 엄마가 보내주신 반찬들도 날짜관리를 할수 있어 너무 좋네요."));
									textInterviewWriter.setText("보라~ (28세, 학생)");
									dot0.setBackgroundResource(R.drawable.background_soft_dot_0);
									dot1.setBackgroundResource(R.drawable.background_soft_dot_0);
									dot2.setBackgroundResource(R.drawable.background_soft_dot_0);
									dot3.setBackgroundResource(R.drawable.background_soft_dot_1);
									break;
							}

							mCurrentIntro = position;
						}
						@Override
						public void onPageScrollStateChanged(int state) {}
					});

				}
			}, 800);
		}
	}

	public void hideBTProgressBar() {
	}

	/**
	 * Valid only after a status-0 start event, since mViewPager is created there.
	 */
	public int getCurrentFragmentPosition() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * 메인 프래그먼트 하단 버튼 컨트롤
	 */
	private void initFragemnetFooter() {

		mLayoutRefriFabContainer = (RelativeLayout) findViewById(R.id.layout_refrigerator_fab_container);

		// KitKat 이하인 경우 Fab 버튼 마진 제거
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			FloatingActionButton mFabAddIngredient = (FloatingActionButton) findViewById(R.id.fab_refrigerator_ingredient);
			RelativeLayout.LayoutParams ingredientParams = (RelativeLayout.LayoutParams) mFabAddIngredient.getLayoutParams();
			ingredientParams.setMargins(0, 0, 0, -MyUtil.dp2px(mContext, 15));
			mFabAddIngredient.setLayoutParams(ingredientParams);

			FloatingActionButton mFabAddPicTem = (FloatingActionButton) findViewById(R.id.fab_refrigerator_camera);
			RelativeLayout.LayoutParams pictemParams = (RelativeLayout.LayoutParams) mFabAddPicTem.getLayoutParams();
			pictemParams.setMargins(0, 0, 0, -MyUtil.dp2px(mContext, 15));
			mFabAddPicTem.setLayoutParams(pictemParams);
		} else {
			FloatingActionButton mFabMenu = (FloatingActionButton) findViewById(R.id.fab_refrigerator_menu);
			RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) mFabMenu.getLayoutParams();
			menuParams.setMargins(MyUtil.dp2px(mContext, 8), 0, MyUtil.dp2px(mContext, 20), MyUtil.dp2px(mContext, 20));
			mFabMenu.setLayoutParams(menuParams);

			FloatingActionButton mFabAddIngredient = (FloatingActionButton) findViewById(R.id.fab_refrigerator_ingredient);
			RelativeLayout.LayoutParams ingredientParams = (RelativeLayout.LayoutParams) mFabAddIngredient.getLayoutParams();
			ingredientParams.setMargins(MyUtil.dp2px(mContext, 8), 0, 0, MyUtil.dp2px(mContext, 20));
			mFabAddIngredient.setLayoutParams(ingredientParams);

			FloatingActionButton mFabAddPicTem = (FloatingActionButton) findViewById(R.id.fab_refrigerator_camera);
			RelativeLayout.LayoutParams pictemParams = (RelativeLayout.LayoutParams) mFabAddPicTem.getLayoutParams();
			pictemParams.setMargins(MyUtil.dp2px(mContext, 8), 0, 0, MyUtil.dp2px(mContext, 20));
			mFabAddPicTem.setLayoutParams(pictemParams);
		}

		// 장보기 메모 추가버튼
		mFabShoppingAddItem = (FloatingActionButton) findViewById(R.id.fab_shopping_add_item);

		// KitKat 초과인 경우 Fab 버튼 마진 설정
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFabShoppingAddItem.getLayoutParams();
			params.setMargins(0, 0, MyUtil.dp2px(mContext, 20), MyUtil.dp2px(mContext, 20));
			mFabShoppingAddItem.setLayoutParams(params);
		}

		// 밥스타 추가버튼

		mBtnBobStarAdd = (BobStarAddButton) findViewById(R.id.btn_bobstar_footer);
	}

	/**
	 * 사용자 사진을 사이드 메뉴 배경에 블러적용함
	 */
	private void setSideMenuBackground(String photoPath) {
		// Loads the photo through Fresco with a postprocessor that blurs the decoded bitmap in
		// place before it is shown; getName gives the postprocessor an identifying name.
		Postprocessor postprocessor = new BasePostprocessor() {

			@Override
			public String getName() {
				return "SideMenuUserPhotoPostProcessor";
			}

			@Override
			public void process(Bitmap bitmap) {
				// Each pass blurs the previous pass's output, so six passes at radius 25 spread
				// far wider than one.
				for(int i = 0; i < 6; i++) {
					getSideMenuBlurBackground(bitmap);
				}
			}
		};

		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoPath))
				.setPostprocessor(postprocessor)
				.build();

		PipelineDraweeController draweeController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
				.setImageRequest(imageRequest)
				.build();

		mImageSideMenuBackground.setController(draweeController);
	}

	/**
	 * Blurs the bitmap in place with RenderScript's intrinsic Gaussian blur at radius 25, the
	 * largest the intrinsic accepts. On Jelly Bean (API 16) and older the bitmap is returned
	 * untouched. The bitmap has to be 4 bytes per pixel to match the U8_4 element.
	 */
	private void getSideMenuBlurBackground(Bitmap sentBitmap) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			RenderScript rs = RenderScript.create(mContext);// 1. rs 생성
			Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);// 2. 입력파일(input)과 출력파일(output)
			Allocation output = Allocation.createTyped(rs, input.getType());

			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));// 3. 스크립트 생성, 코어 생성
			script.setRadius(25f);// 4. 블러 강도 설정
			script.setInput(input);// 5. script에 입력과 출력 설정
			script.forEach(output);

			output.copyTo(sentBitmap);// 6. output을 bitmap에 복사.
		}
	}

	/**
	 * Finds the intro image by the tag IntroPagerAdapter gave it; if attached, scales it to 1.2x
	 * at once and pans it over 5 s, and fillAfter keeps the end state. For a 1000px wide image,
	 * MOVE_LEFT moves it from +100px to -100px.
	 */
	public void moveSlow(int position, int direction) {
		SimpleDraweeView imageView
			= (SimpleDraweeView) mPagerIntro.findViewWithTag("INTRO_IMG_" + position);

		// Null when the page is not attached to the pager yet or has been removed, in which case
		// nothing happens.
		if(imageView != null) {
			AnimationSet aniSet = new AnimationSet(false);
			aniSet.setFillAfter(true);

			Animation scale = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(0);

			TranslateAnimation trans;

			if (direction == MOVE_LEFT) {
				trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, -0.1f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			} else {
				trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			}

			trans.setDuration(5000);

			aniSet.addAnimation(scale);
			aniSet.addAnimation(trans);
			aniSet.setStartOffset(0);

			imageView.startAnimation(aniSet);
		}
	}

	/**
	 * For each of the three arrows, fades it in over 500 ms while sliding it 25dp right, from 30dp
	 * to 5dp short of the right edge of flow label i, at that label's image height. Start offsets
	 * are 200, 400 and 600 ms for i = 0, 1, 2. Needs laid-out labels, since it reads getLeft and
	 * getWidth.
	 */
	public void showArrowAnimation() {
		mLinearTabFlow.setVisibility(View.VISIBLE);
		mRelativeTabArrow.setVisibility(View.VISIBLE);

		int arrowCnt = mRelativeTabArrow.getChildCount();

		for (int i = 0; i < arrowCnt; i++) {
			ImageView arrowView = (ImageView) mRelativeTabArrow.getChildAt(i);
			TabFlowItemView itemView = (TabFlowItemView) mLinearTabFlow.getChildAt(i);
			arrowView.setImageResource(R.drawable.icon_arrow_gray);

			AnimationSet aniSet = new AnimationSet(false);
			aniSet.setFillAfter(true);

			int fromX =
				itemView.getLeft() + itemView.getWidth() - MyUtil.dp2px(mContext, 30);
			int toX =
				itemView.getLeft() + itemView.getWidth() - MyUtil.dp2px(mContext, 5);
			int baseY =
				itemView.getImageY();

			Log.d("aaa", "fromX:" + fromX);
			Log.d("aaa", "toX:" + toX);
			Log.d("aaa", "baseY:" + baseY);

			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(500);

			TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, baseY, Animation.ABSOLUTE, baseY);
			trans.setInterpolator(new DecelerateInterpolator());
			trans.setDuration(500);

			aniSet.addAnimation(alpha);
			aniSet.addAnimation(trans);
			aniSet.setStartOffset((i*200) + 200);

			arrowView.startAnimation(aniSet);
		}
	}

	/**
	 * 노티 활성화 상태에서 인텐트가 들어올경우 처리부분
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 푸시 데이터 처리
		if (intent != null) {
			runGcmData(intent);
		}
	}

	/**
	 * Stores the callback extra on MyApplication, then dispatches on the cmd extra; an empty or
	 * missing cmd does nothing more. Each known command opens a screen or selects a tab and sends
	 * an analytics event, and unknown commands are ignored.
	 */
	private void runGcmData(Intent intent) {
		mApp.setNotiCallback(intent.getStringExtra("callback"));
		String cmd = intent.getStringExtra("cmd");

		if (!StringUtils.isEmpty(cmd)) {

			// Set before the branches, so even an unknown command makes the next start event skip
			// the forced action.
			mIgnoreForceAction = true; // 애플리케이션이 열려 있을 때는 무시하도록 설정함.

			if (StringUtils.equals(cmd, "VRCP")) {

				String recipeNo = intent.getStringExtra("recipe_no");
				if (!StringUtils.isEmpty(recipeNo)) {
					Intent newIntent = new Intent(this, RecipeActivity.class);
					newIntent.putExtra("recipe_no", recipeNo);
					startActivity(newIntent);
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("GCM_RECIPE")
							.setAction(recipeNo)
							.build());
				}

			} else if (StringUtils.equals(cmd, "LVRV")) {

				String recipeNo = intent.getStringExtra("recipe_no");
				String reviewNo = intent.getStringExtra("review_no");

				// Both numbers are needed; with either one missing nothing opens and no event is
				// sent.
				if (!StringUtils.isEmpty(recipeNo) && !StringUtils.isEmpty(reviewNo)) {
					Intent newIntent = new Intent(this, RecipeActivity.class);
					newIntent.putExtra("recipe_no", recipeNo);
					newIntent.putExtra("review_no", reviewNo);
					newIntent.putExtra("open_review", "Y");
					startActivity(newIntent);
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("GCM_LOVE_REVIEW")
							.setAction(recipeNo)
							.build());
				}

			} else if (StringUtils.equals(cmd, "VCMT")) {

				String recipeNo = intent.getStringExtra("recipe_no");
				if (!StringUtils.isEmpty(recipeNo)) {
					Intent newIntent = new Intent(this, CommentActivity.class);
					newIntent.putExtra("recipe_no", recipeNo);
					startActivity(newIntent);
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("GCM_COMMENT")
							.setAction(recipeNo)
							.build());
				}

			} else if (StringUtils.equals(cmd, "SRCH")) {

				String keywordString = intent.getStringExtra("keyword");
				// A missing keyword extra becomes an empty string, so split always gets a string;
				// "a,b" gives the list [a, b], handed to the search screen through the
				// application.
				String[] keywords = StringUtils.defaultString(keywordString).split(",");
				ArrayList<String> keywordList = new ArrayList<>(Arrays.asList(keywords));
				mApp.setTempReference(keywordList);

				Intent newIntent = new Intent(this, SearchMainActivity.class);
				startActivity(newIntent);

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("GCM_SEARCH")
						.setAction(keywordString)
						.build());

			} else if (StringUtils.equals(cmd, "VTAB")) {

				String tabNo = intent.getStringExtra("tab_no");
				Log.d("push", "tab_no:" + tabNo);
				// tab_no "2" gives index 2; null or non-numeric values give -1, and out-of-range
				// values such as 4 are ignored but still reported to analytics.
				int index = parseTabIndex(tabNo);
				// index중 밥스타는 없으므로 0이상 3까지만
				if (index >= 0 && index <= 3) {
					mStartPage = index;
					// Without a pager only mStartPage is set, and it is applied when the pager is
					// built.
					if (mViewPager != null) {
						mViewPager.setCurrentItem(index);
					}
				}
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("GCM_TAB")
						.setAction(String.format("%d", index))
						.build());

			} else if (StringUtils.equals(cmd, "VMLT")) {

				String tabNo = intent.getStringExtra("tab_no");
				String recipeNo = intent.getStringExtra("recipe_no");
				String reviewNo = intent.getStringExtra("review_no");
				String recipeNoForComment = intent.getStringExtra("recipe_no_for_comment");

				Log.d("push", "tab_no:" + tabNo);
				int index = parseTabIndex(tabNo);
				// index중 밥스타는 없으므로 0이상 3까지만
				if (index >= 0 && index <= 3) {
					mStartPage = index;
					if (mViewPager != null) {
						mViewPager.setCurrentItem(index);
					}
				}

				// Tab, recipe (with optional review) and comment screen are each handled on their
				// own, so one push can select a tab and open two screens.
				if (!StringUtils.isEmpty(recipeNo)) {
					Intent newIntent = new Intent(this, RecipeActivity.class);
					newIntent.putExtra("recipe_no", recipeNo);
					if (!StringUtils.isEmpty(reviewNo)) {
						newIntent.putExtra("review_no", reviewNo);
						newIntent.putExtra("open_review", "Y");
					}
					startActivity(newIntent);
				}

				if (!StringUtils.isEmpty(recipeNoForComment)) {
					Intent newIntent = new Intent(this, CommentActivity.class);
					newIntent.putExtra("recipe_no", recipeNoForComment);
					startActivity(newIntent);
				}

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("GCM_MULTI")
						.setAction(String.format("%d", index))
						.build());

			} else if (StringUtils.equals(cmd,"NOTI")) {
				String inLink = intent.getStringExtra("in_link");
				String outLink = intent.getStringExtra("out_link");
				String msg = intent.getStringExtra("msg");

				// Parsing or launching the out link may fail; any exception, including a missing
				// viewer, is only printed, and the analytics event is still sent.
				try {
					Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(outLink));
					startActivity(newIntent);
				} catch (ActivityNotFoundException error) {
					error.printStackTrace();
				} catch (Exception error) {
					error.printStackTrace();
				}

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("GCM_NOTICE")
						.setAction(outLink)
						.build());

			} else if (StringUtils.equals(cmd, "VRST")) {
				String type = intent.getStringExtra("type");
				String recipeNo = intent.getStringExtra("recipe_no");

				if (!StringUtils.isEmpty(recipeNo)) {
					// Type "A" opens the recipe and "R" opens it in the upload screen in edit
					// mode; other types open nothing but are still reported.
					if ("A".equals(type)) {
						Intent newIntent = new Intent(this, RecipeActivity.class);
						newIntent.putExtra("recipe_no", recipeNo);
						startActivity(newIntent);
					} else if ("R".equals(type)) {
						Intent newIntent = new Intent(this, RecipeUploadActivity.class);
						newIntent.putExtra("up_recipe_mode", "edit");
						newIntent.putExtra("start_from", "from_main");
						newIntent.putExtra("recipe_no", recipeNo);
						startActivity(newIntent);
					}
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("GCM_RESULT")
							.setAction(type)
							.build());
				}

			} else if (StringUtils.equals(cmd, "RCLN")) {

				String msg = intent.getStringExtra("clean_refri_notice");

				// Unlike VTAB, mStartPage is written only when the pager is absent.
				if (mViewPager != null) {
					mViewPager.setCurrentItem(3);
				} else {
					mStartPage = 3;
				}

				Intent newIntent = new Intent(this, CleanRefrigeratorActivity.class);
				newIntent.putExtra("clean_refri_notice", msg);
				startActivity(newIntent);

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("GCM_CLEAN")
						.setAction(msg)
						.build());

			} else if (StringUtils.equals(cmd, "VWPL")) {
				Intent newIntent = new Intent(this, WeekPlanActivity.class);
				startActivity(newIntent);
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("GCM_WEEKPLAN")
						.build());
			}
		}
	}

	/**
	 * Returns -1 for null or non-numeric text, since Integer.parseInt throws NumberFormatException
	 * for both; callers then range-check the result.
	 */
	private int parseTabIndex(String tabNo) {
		try {
			return Integer.parseInt(tabNo);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void showFlowAnimation(int from, int to, int resId, String title) {

		// Shows the flow row and arrows, labels the flying icon with resId and title, and flies it
		// from flow label 0 to label 1.
		mRelativeTabArrow.setVisibility(View.VISIBLE);
		mLinearTabFlow.setVisibility(View.VISIBLE);

		mFlyingIcon.setIcon(resId, title);
		mFlyingIcon.fly(0, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 페이스북 콜백 매니저에 콜백 이벤트 전송
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// IgawCommon sessions follow resume and pause, so each visible period counts as one
		// session.
		IgawCommon.startSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();
	}

	/**
	 * Creates a fresh fragment for each position the pager asks for and keeps the planner and
	 * shopping fragments in the activity's fields; the page titles match the flow-row labels.
	 */
	private class MainTabAdapter extends FragmentPagerAdapter {

		public MainTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = new RecipeFragment();
					break;
				case 1:
					fragment = new PlanFragment();
					mPlannerFragment = (PlanFragment) fragment;
					break;
				case 2:
					fragment = new ShoppingFragment();
					mShoppingFragment = (ShoppingFragment) fragment;
					break;
				case 3:
					fragment = new RefrigeratorFragment();
					break;
				case 4:
					fragment = new SocialFragment();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// With TAB_COUNT at 4, the pager asks only for positions 0 to 3.
			return TAB_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String s = "";
			switch (position) {
				case 0:
					s = "오늘의 추천";
					break;
				case 1:
					s = "식단짜기";
					break;
				case 2:
					s = "장보기 메모";
					break;
				case 3:
					s = "냉장고 관리";
					break;
				case 4:
					s = "밥스타";
					break;
				default:
					break;
			}
			return s;
		}
	}

	/**
	 * Label in the tab-flow row; getImageX and getImageY add the item's offset to its right
	 * image's offset within the image's parent, and the arrow and flying-icon animations use them
	 * as targets.
	 */
	public class TabFlowItemView extends LinearLayout {
		public ImageView mImageLeft;
		public ImageView mImageRight;

		public TabFlowItemView(Context context, int index, String title) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is true, so the layout becomes this view's content and the findViewById
			// calls below search it.
			inflater.inflate(R.layout.item_main_tab_flow, this, true);

			TextView textTeitle = (TextView) findViewById(R.id.text_tab_flow_title);
			textTeitle.setText(title);

			mImageLeft = (ImageView) findViewById(R.id.image_tab_flow_left);
			mImageRight = (ImageView) findViewById(R.id.image_tab_flow_right);
		}

		public int getImageX() {
			return getLeft() + mImageRight.getLeft();
		}

		public int getImageY() {
			return getTop() + mImageRight.getTop();
		}
	}

	/**
	 * Inflated arrow item; its icon is set only when index is below 4.
	 */
	public class TabArrowView extends LinearLayout {
		public ImageView mImageIcon;

		public TabArrowView(Context context, int index) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.item_main_tab_arrow, this, true);
			mImageIcon = (ImageView) findViewById(R.id.image_tab_arrow_icon);

			if (index < 4) {
				mImageIcon.setImageResource(R.drawable.icon_arrow_tini);
			}
		}
	}

	/**
	 * Plays a chained animation: an icon rises out of one flow label, grows to 2.5x while moving
	 * to the midpoint, shrinks back while landing on the target label, then gives way to the title
	 * text as the tab bar returns. mFrom, mTo and the two item fields carry the endpoints between
	 * the chained listeners.
	 */
	public class FlyingIconView extends RelativeLayout {
		int mFrom;
		int mTo;
		TabFlowItemView mFromItem;
		TabFlowItemView mToItem;

		private ImageView mImageIcon;
		private TextView mTextNumber;
		private RelativeLayout mContainer;

		public FlyingIconView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_main_tab_fly, this, true);

			mContainer = (RelativeLayout) findViewById(R.id.relative_fly_number_container);
			mImageIcon = (ImageView) findViewById(R.id.image_fly_icon);
			mTextNumber = (TextView) findViewById(R.id.text_fly_number);
		}

		public void setIcon(int resId, String title) {
			mImageIcon.setImageResource(resId);
			mTextNumber.setText(title);
		}

		/**
		 * First step cross-fades the tab bar out and the flow row in over 500 ms; every later step
		 * starts in the previous step's onAnimationEnd.
		 */
		public void fly(int from, int to) {

			mFrom = from;
			mTo = to;

			AlphaAnimation alpha1 = new AlphaAnimation(1f, 0f);
			alpha1.setFillAfter(true);
			alpha1.setDuration(500);
			alpha1.setStartOffset(0);
			mTabLayout.startAnimation(alpha1);

			AlphaAnimation alpha2 = new AlphaAnimation(0f, 1f);
			alpha2.setFillAfter(true);
			alpha2.setDuration(500);
			alpha2.setStartOffset(0);
			mLinearTabFlow.startAnimation(alpha2);
			alpha2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Shown only once the flow row is fully visible, so the labels' positions are
					// on screen.
					FlyingIconView.this.setVisibility(View.VISIBLE);

					mFromItem = (TabFlowItemView) mLinearTabFlow.getChildAt(mFrom);
					mToItem = (TabFlowItemView) mLinearTabFlow.getChildAt(mTo);

					AnimationSet readySet = new AnimationSet(false);
					readySet.setFillAfter(true);

					int startX = mFromItem.getImageX();
					int baseY = mFromItem.getImageY();

					Log.d("aaa", "startX:" + startX);
					Log.d("aaa", "baseY:" + baseY);

					// From and to are the same point, so this 100 ms step only parks the container
					// at the source label's image before the flight starts.
					TranslateAnimation transReady = new TranslateAnimation(
							Animation.ABSOLUTE, startX, Animation.ABSOLUTE, startX,
							Animation.ABSOLUTE, baseY, Animation.ABSOLUTE, baseY);
					transReady.setInterpolator(new AccelerateInterpolator());
					transReady.setDuration(100);

					readySet.addAnimation(transReady);
					readySet.setStartOffset(0);
					mContainer.startAnimation(readySet);

					readySet.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {

							// The title stays hidden while the icon travels.
							mTextNumber.setVisibility(View.GONE);
							TranslateAnimation inUp = new TranslateAnimation(
									Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
									Animation.RELATIVE_TO_SELF, 1f, Animation.ABSOLUTE, 0f);
							inUp.setInterpolator(new DecelerateInterpolator());
							inUp.setDuration(500);
							inUp.setFillAfter(true);
							mImageIcon.startAnimation(inUp);

							AlphaAnimation alphaReady = new AlphaAnimation(0f, 1f);
							alphaReady.setDuration(500);
							alphaReady.setStartOffset(0);
							mContainer.startAnimation(alphaReady);

							AnimationSet upSet = new AnimationSet(false);
							upSet.setFillAfter(true);

							ScaleAnimation scaleUp = new ScaleAnimation(
									1f, 2.5f, 1f, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							scaleUp.setDuration(500);
							scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());


							int startX = mFromItem.getImageX();
							int finishX = mToItem.getImageX();
							int baseY = mFromItem.getImageY();

							// Midpoint of the flight: startX 100 and finishX 300 give peakX 200; y
							// stays at the source label's level the whole way.
							int peakX = startX + ((finishX - startX) /2);

							TranslateAnimation transUp = new TranslateAnimation(
									Animation.ABSOLUTE, startX, Animation.ABSOLUTE, peakX, Animation.ABSOLUTE, baseY, Animation.ABSOLUTE, baseY);
							transUp.setInterpolator(new AccelerateInterpolator());
							transUp.setDuration(500);

							upSet.addAnimation(scaleUp);
							upSet.addAnimation(transUp);
							upSet.setStartOffset(0);

							mContainer.startAnimation(upSet);

							upSet.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {

									AnimationSet dnSet = new AnimationSet(false);
									dnSet.setFillAfter(true);

									// Positions are read again inside this listener; they match
									// the earlier values as long as the layout has not changed.
									int startX = mFromItem.getImageX();
									int finishX = mToItem.getImageX();
									int baseY = mFromItem.getImageY();

									int peakX = startX + ((finishX - startX) /2);

									ScaleAnimation scaleDn = new ScaleAnimation(
											2.5f, 1f, 2.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									scaleDn.setInterpolator(new AccelerateDecelerateInterpolator());
									scaleDn.setDuration(500);

									TranslateAnimation transDn = new TranslateAnimation(
											Animation.ABSOLUTE, peakX, Animation.ABSOLUTE, finishX, Animation.ABSOLUTE, baseY, Animation.ABSOLUTE, baseY);
									transDn.setInterpolator(new DecelerateInterpolator());
									transDn.setDuration(500);

									dnSet.addAnimation(scaleDn);
									dnSet.addAnimation(transDn);
									dnSet.setStartOffset(0);

									mContainer.startAnimation(dnSet);

									dnSet.setAnimationListener(new AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {}
										@Override
										public void onAnimationEnd(Animation animation) {

											FlyingIconView.this.setVisibility(View.INVISIBLE);

											int fromY = mFromItem.getImageY();

											TranslateAnimation outUp = new TranslateAnimation(
													Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
													Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, -1f);
											outUp.setInterpolator(new AccelerateInterpolator());
											// No fill after, so the icon snaps back, and the end
											// listener hides it.
											outUp.setFillAfter(false);
											outUp.setDuration(500);
											mImageIcon.startAnimation(outUp);

											outUp.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(Animation animation) {}

												@Override
												public void onAnimationEnd(Animation animation) {
													mImageIcon.setVisibility(View.INVISIBLE);
												}

												@Override
												public void onAnimationRepeat(Animation animation) {}
											});

											mTextNumber.setVisibility(View.VISIBLE);
											TranslateAnimation inUp = new TranslateAnimation(
													Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
													Animation.RELATIVE_TO_SELF, 1f, Animation.ABSOLUTE, 0f);
											inUp.setInterpolator(new DecelerateInterpolator());
											inUp.setDuration(500);
											inUp.setFillAfter(false);
											mTextNumber.startAnimation(inUp);

											inUp.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(Animation animation) {}

												@Override
												public void onAnimationEnd(Animation animation) {
												}

												@Override
												public void onAnimationRepeat(Animation animation) {}
											});

											// After a 500 ms delay the flow row fades out and the
											// tab bar fades back in; when that ends the row leaves
											// layout and, after another 1000 ms, the container
											// fades over 1000 ms and is hidden.
											AlphaAnimation alpha1 = new AlphaAnimation(1f, 0f);
											alpha1.setFillAfter(true);
											alpha1.setDuration(500);
											alpha1.setStartOffset(500);
											mLinearTabFlow.startAnimation(alpha1);

											AlphaAnimation alpha2 = new AlphaAnimation(0f, 1f);
											alpha2.setFillAfter(true);
											alpha2.setDuration(500);
											alpha2.setStartOffset(500);
											mTabLayout.startAnimation(alpha2);
											alpha2.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(Animation animation) {}
												@Override
												public void onAnimationEnd(Animation animation) {
													mLinearTabFlow.setVisibility(View.GONE);
													mTabLayout.setVisibility(View.VISIBLE);

													AlphaAnimation alpha1 = new AlphaAnimation(1f, 0f);
													alpha1.setFillAfter(true);
													alpha1.setDuration(1000);
													alpha1.setStartOffset(1000);
													mContainer.startAnimation(alpha1);
													alpha1.setAnimationListener(new AnimationListener() {
														@Override
														public void onAnimationStart(Animation animation) {}
														@Override
														public void onAnimationEnd(Animation animation) {
															mTextNumber.setVisibility(View.GONE);
															mContainer.setVisibility(View.GONE);
														}
														@Override
														public void onAnimationRepeat(Animation animation) {}
													});
												}
												@Override
												public void onAnimationRepeat(Animation animation) {}
											});
										}
										@Override
										public void onAnimationRepeat(Animation animation) {}
									});
								}
								@Override
								public void onAnimationRepeat(Animation animation) {}
							});
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}
					});
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
		}
	}

	/**
	 * Serves four intro pages, each a drawee image tagged INTRO_IMG_<position> so moveSlow can
	 * find it; pages are added when created and removed when destroyed.
	 */
	private class IntroPagerAdapter extends android.support.v4.view.PagerAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public IntroPagerAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object instantiateItem (ViewGroup container, int position) {
			View v = mInflater.inflate(R.layout.page_intro, null);
			SimpleDraweeView imageView
				= (SimpleDraweeView) v.findViewById(R.id.image_intro_page_main);

			if (position == 0) {
				Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(
						String.valueOf(R.drawable.image_intro_0)).build();
				imageView.setImageURI(uri);
			} else if (position == 1) {
				Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(
						String.valueOf(R.drawable.image_intro_1)).build();
				imageView.setImageURI(uri);
			} else if (position == 2) {
				Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(
						String.valueOf(R.drawable.image_intro_2)).build();
				imageView.setImageURI(uri);
			} else if (position == 3) {
				Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(
						String.valueOf(R.drawable.image_intro_3)).build();
				imageView.setImageURI(uri);
			}

			// Tagging and attaching come before moveSlow, which looks the image up through the
			// pager and does nothing if it is not found.
			imageView.setTag("INTRO_IMG_" + position);

			((ViewPager) container).addView(v, 0);

			moveSlow(position, MOVE_LEFT);

			return v;
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			// Each page's key object is its own root view.
			return (pager == obj);
		}

		@Override
		public void destroyItem(ViewGroup pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public void startUpdate(ViewGroup container) {}

		@Override
		public void finishUpdate(ViewGroup container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved and nothing is restored after
			// recreation.
			return null;
		}

	}

	/**
	 * Share result callback: a toast on success; cancel and error are ignored.
	 */
	public class FacebookCallBack implements FacebookCallback<Sharer.Result> {

		@Override
		public void onSuccess(Sharer.Result result) {
			Toast.makeText(mContext, "페이스북 페이지에 공유되었습니다.", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {}

		@Override
		public void onError(FacebookException error) {}
	}
}
