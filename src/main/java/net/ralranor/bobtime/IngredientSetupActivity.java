/*
 * Shows the sign-up ingredient picker: three ViewPager pages of ingredient tiles from a fixed
 * list, where tapping a tile toggles its isChecked flag and drives a bottom bar that opens a login
 * fragment offering Kakao, Facebook, email, or skipping. Each path first makes sure a server
 * session exists, using SessionManager.initSession guarded by mInitialized, with mLoginType
 * choosing the follow-up once the InitEvent arrives over EventBus. Known SNS or email members are
 * saved, their profile is fetched and MainActivity opens. New SNS or email users go through
 * ProfileRegisterActivity, whose result leads to startBobtime. startBobtime animates the checked
 * items and uploads their numbers through RefrigeratorManager, and a successful AddEvent opens
 * MainActivity. Manager results arrive asynchronously as EventBus events, so the onEvent handlers,
 * not the request methods, decide each next step.
 */
package net.ralranor.bobtime;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ralranor.bobtime.login.ChangeLoginStateEvent;
import net.ralranor.bobtime.login.KakaoLoginButtonManager;
import net.ralranor.bobtime.login.KakaoSDKAdapter;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.RefrigeratorManager;
import net.ralranor.bobtime.util.manager.SessionManager;
import net.ralranor.bobtime.util.manager.UserManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class IngredientSetupActivity extends AppCompatActivity {
    /**
     * Passed to every manager through setFrom and compared with event.getFrom() in the session and
     * profile handlers, so those handlers act only on requests that this screen started.
     */
    private final static String FROM = "IngredientSetupActivity | ";

    private Context mContext;
    private MyApplication mApp;

    private UserManager mUserManager;
    private EventBus mEventBus = EventBus.getDefault();

    private Tracker mTracker;

    /**
     * The single source of selection state: type picks the pager page (0 to 2), index sets the
     * tile's fade-in delay, and isChecked is written by IngredientView.toggleCheck and read by
     * startBobtime, requestAddIngredient and getCheckedItemCount.
     */
    private ArrayList<Ingredient> mIngredientList;

    private RelativeLayout mHeader;
    private RelativeLayout mBody;
    private RelativeLayout mLoading;

    private RelativeLayout mRelativeBattomBar;
    private TextView mTextBottomTitle;

    private FrameLayout mLayoutLoginContainer;

    /**
     * Updated in onPageSelected; clearCurrentPage uses it to find the visible page's grid by its
     * "START_VIEW_" tag.
     */
    private int mCurrentPage = 0;
    private ViewPager mPager;

    private LinearLayout mDot0, mDot1, mDot2;

    /**
     * Set to "n" by startBobtime, "e" by doEmailLogin, or the SNS login type ("k" or "f") by
     * requestCheckRegisterSns, and read in onEvent(SessionManager.InitEvent) to choose what
     * happens once the session exists.
     */
    private String mLoginType;

    /**
     * True while a session init started here is pending, so repeated taps do not start a second
     * initSession; onEvent(SessionManager.InitEvent) resets it to false when an init fails or
     * yields no session key.
     */
    private boolean mInitialized = false;

    private KakaoSessionCallBack mKakaoSessionCallBack;
    private CallbackManager mFacebookCallBackManager;

    private FindPasswordDialog mFindPasswordDialog;

    /**
     * Profile of the latest SNS login, filled by the Kakao or Facebook callback before
     * requestCheckRegisterSns; read when the server answers code 250 to prefill
     * ProfileRegisterActivity.
     */
    private UserData mUserData;

    /**
     * Created in onCreate on the main thread, so postDelayed runnables in startBobtime run there
     * after the loading animation delay.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();

        // Enables advertising id collection and sends one screen view hit for this screen on each
        // onCreate.
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("IngredientSetupActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Tagged with FROM so its events can be matched; EmailStartFragment reaches this same
        // instance through getActivity() for email checks and login.
        mUserManager = new UserManager(mContext).setFrom(FROM);
        // Registered before any request is made, so no result event can be missed.
        mEventBus.register(this);

        mHandler = new Handler();

        // Entry transition; finish() applies the matching exit transition.
        overridePendingTransition(R.anim.transition_start_enter, R.anim.transition_start_exit);

        setContentView(R.layout.activity_ingredient_setup);

        // Filled before setAdapter below, because MyPagerAdapter.instantiateItem reads this list
        // to build each page.
        mIngredientList = new ArrayList<>();

        // Page 0 entries carry index 0 to 15, so with the 100 ms per index stagger in flipImage
        // the last tile starts fading in at 1500 ms.
        mIngredientList.add(new Ingredient(0, "1072", "계란", R.drawable.image_igd_1072, 0));
        mIngredientList.add(new Ingredient(0, "1064", "닭볶음용", R.drawable.image_igd_1064, 1));
        mIngredientList.add(new Ingredient(0, "1055", "닭가슴살", R.drawable.image_igd_1055, 2));
        mIngredientList.add(new Ingredient(0, "1050", "소불고기용", R.drawable.image_igd_1050, 3));


        mIngredientList.add(new Ingredient(0, "1043", "소국거리용", R.drawable.image_igd_1043, 4));
        mIngredientList.add(new Ingredient(0, "1023", "돼지장조림", R.drawable.image_igd_1023, 5));
        mIngredientList.add(new Ingredient(0, "1019", "돼지국거리", R.drawable.image_igd_1019, 6));
        mIngredientList.add(new Ingredient(0, "1017", "돼지구이용", R.drawable.image_igd_1017, 7));


        mIngredientList.add(new Ingredient(0, "1109", "연어", R.drawable.image_igd_1109, 8));
        mIngredientList.add(new Ingredient(0, "1101", "삼치", R.drawable.image_igd_1101, 9));
        mIngredientList.add(new Ingredient(0, "1081", "고등어", R.drawable.image_igd_1081, 10));
        mIngredientList.add(new Ingredient(0, "1164", "새우", R.drawable.image_igd_1164, 11));


        mIngredientList.add(new Ingredient(0, "1110", "오징어", R.drawable.image_igd_1110, 12));
        mIngredientList.add(new Ingredient(0, "1115", "잔멸치", R.drawable.image_igd_1209, 13));
        mIngredientList.add(new Ingredient(0, "1188", "미역", R.drawable.image_igd_1188, 14));
        mIngredientList.add(new Ingredient(0, "1189", "김", R.drawable.image_igd_1189, 15));


        // Page 1 entries, again with index 0 to 15 in display order.
        mIngredientList.add(new Ingredient(1, "1382", "파프리카", R.drawable.image_igd_1382, 0));
        mIngredientList.add(new Ingredient(1, "1405", "양파", R.drawable.image_igd_1405, 1));
        mIngredientList.add(new Ingredient(1, "1375", "애호박", R.drawable.image_igd_1375, 2));
        mIngredientList.add(new Ingredient(1, "1454", "콩나물", R.drawable.image_igd_1454, 3));


        mIngredientList.add(new Ingredient(1, "1397", "당근", R.drawable.image_igd_1397, 4));
        mIngredientList.add(new Ingredient(1, "1395", "감자", R.drawable.image_igd_1395, 5));
        mIngredientList.add(new Ingredient(1, "1396", "고구마", R.drawable.image_igd_1396, 6));
        mIngredientList.add(new Ingredient(1, "1377", "오이", R.drawable.image_igd_1377, 7));


        mIngredientList.add(new Ingredient(1, "1402", "무", R.drawable.image_igd_1402, 8));
        mIngredientList.add(new Ingredient(1, "1432", "새송이버섯", R.drawable.image_igd_1432, 9));
        mIngredientList.add(new Ingredient(1, "1430", "느타리버섯", R.drawable.image_igd_1430, 10));
        mIngredientList.add(new Ingredient(1, "1434", "팽이버섯", R.drawable.image_igd_1434, 11));


        mIngredientList.add(new Ingredient(1, "1321", "브로콜리", R.drawable.image_igd_1321, 12));
        mIngredientList.add(new Ingredient(1, "1330", "양배추", R.drawable.image_igd_1330, 13));
        mIngredientList.add(new Ingredient(1, "1313", "대파", R.drawable.image_igd_1313, 14));
        mIngredientList.add(new Ingredient(1, "1325", "시금치", R.drawable.image_igd_1325, 15));


        // Page 2 indexes repeat in runs of four (0,0,0,0,1,1,...), so tiles fade in as groups at
        // 0, 100, 200 and 300 ms instead of one at a time.
        mIngredientList.add(new Ingredient(2, "1799", "우유", R.drawable.image_igd_1799, 0));
        mIngredientList.add(new Ingredient(2, "1852", "두부", R.drawable.image_igd_1852, 0));


        mIngredientList.add(new Ingredient(2, "1853", "순두부", R.drawable.image_igd_1853, 0));
        mIngredientList.add(new Ingredient(2, "1900", "소세지", R.drawable.image_igd_1900, 0));
        mIngredientList.add(new Ingredient(2, "1898", "햄", R.drawable.image_igd_1898, 1));
        mIngredientList.add(new Ingredient(2, "1828", "배추김치", R.drawable.image_igd_1828, 1));


        mIngredientList.add(new Ingredient(2, "1908", "어묵", R.drawable.image_igd_1908, 1));
        mIngredientList.add(new Ingredient(2, "1912", "꽁치캔", R.drawable.image_igd_1912, 1));
        mIngredientList.add(new Ingredient(2, "1774", "스파게티면", R.drawable.image_igd_1774, 2));
        mIngredientList.add(new Ingredient(2, "1770", "국수", R.drawable.image_igd_1770, 2));


        mIngredientList.add(new Ingredient(2, "1809", "체다슬라이스", R.drawable.image_igd_1809, 2));
        mIngredientList.add(new Ingredient(2, "1810", "모짜렐라치즈", R.drawable.image_igd_1810, 2));
        mIngredientList.add(new Ingredient(2, "1697", "카레가루", R.drawable.image_igd_1697, 3));
        mIngredientList.add(new Ingredient(2, "1514", "밀가루", R.drawable.image_igd_1514, 3));


        mIngredientList.add(new Ingredient(2, "1911", "참치캔", R.drawable.image_igd_1911, 3));
        mIngredientList.add(new Ingredient(2, "1902", "게맛살", R.drawable.image_igd_1902, 3));

        mHeader = (RelativeLayout) findViewById(R.id.layout_start_header);
        mBody = (RelativeLayout) findViewById(R.id.layout_start_body);
        mLoading = (RelativeLayout) findViewById(R.id.layout_start_loading);

        mTextBottomTitle = (TextView) findViewById(R.id.text_start_bottom_title);
        mLayoutLoginContainer = (FrameLayout) findViewById(R.id.layout_fragment_container);

        mRelativeBattomBar = (RelativeLayout) findViewById(R.id.relative_start_bottom_bar);
        // Tapping the bar that showBottomBar reveals after the first check opens the login choice
        // fragment.
        mRelativeBattomBar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only with an empty back stack, so repeated taps cannot stack several
                        // login fragments; pressing back pops the entry and allows the bar to open
                        // it again.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            // Added under the tag "login" with a back stack entry of the same
                            // name, so back removes it and the pager beneath stays in place.
                            fragmentTransaction.add(R.id.layout_fragment_container, new LoginFragment(), "login");
                            fragmentTransaction.addToBackStack("login");
                            fragmentTransaction.commit();
                        }
                    }
                }
        );

        // Instantiate a ViewPager and a PagerAdapter.
        mDot0 = (LinearLayout) findViewById(R.id.shape_start_dot_0);
        mDot1 = (LinearLayout) findViewById(R.id.shape_start_dot_1);
        mDot2 = (LinearLayout) findViewById(R.id.shape_start_dot_2);


        mPager = (ViewPager) findViewById(R.id.pager_start_container);
        // With three pages and a limit of two, all pages stay attached, so findViewWithTag in
        // flipAll and clearCurrentPage can reach any page's grid.
        mPager.setOffscreenPageLimit(2);
        // Built with the application context, which MyPagerAdapter hands to each IngredientView it
        // creates.
        mPager.setAdapter(new MyPagerAdapter(getApplicationContext()));
        mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                switch (position) {
                    case 0:
                        mDot0.setBackgroundResource(R.drawable.background_gray_dot_1);
                        mDot1.setBackgroundResource(R.drawable.background_gray_dot_0);
                        mDot2.setBackgroundResource(R.drawable.background_gray_dot_0);
                        break;

                    case 1:
                        mDot0.setBackgroundResource(R.drawable.background_gray_dot_0);
                        mDot1.setBackgroundResource(R.drawable.background_gray_dot_1);
                        mDot2.setBackgroundResource(R.drawable.background_gray_dot_0);
                        break;

                    case 2:
                        mDot0.setBackgroundResource(R.drawable.background_gray_dot_0);
                        mDot1.setBackgroundResource(R.drawable.background_gray_dot_0);
                        mDot2.setBackgroundResource(R.drawable.background_gray_dot_1);
                        break;

                    default:
                        mDot0.setBackgroundResource(R.drawable.background_gray_dot_1);
                        mDot1.setBackgroundResource(R.drawable.background_gray_dot_0);
                        mDot2.setBackgroundResource(R.drawable.background_gray_dot_0);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the three pages, building each one fresh from mIngredientList; since selection lives
     * in Ingredient objects, a rebuilt page shows the same checks.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public MyPagerAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            // Inflated without a parent and attached to the pager explicitly below, then returned
            // as the page key for isViewFromObject.
            View v = mInflater.inflate(R.layout.page_ingredient_setup, null);

            GridLayout gridLayout = ((GridLayout) v.findViewById(R.id.grid_start_page_container));

            // Scans the whole list and keeps only entries whose type equals the position, so page
            // 1 receives the sixteen type 1 items in list order.
            for (Ingredient ingredient : mIngredientList) {
                if (ingredient.type == position) {
                    IngredientView iv = new IngredientView(this.mContext, ingredient);
                    gridLayout.addView(iv);
                }
            }

            // The tag lets flipAll and clearCurrentPage locate this page's grid by page number
            // without holding view references.
            gridLayout.setTag("START_VIEW_" + position);

            ((ViewPager) pager).addView(v, 0);

            // The returned view itself is the page object, which destroyItem later removes from
            // the pager.
            return v;
        }

        /**
         * Removes the page view that instantiateItem added; the tiles are dropped with it and are
         * recreated on the next instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // Matches by identity because instantiateItem returns the page view as its key.
            return pager == obj;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null saves no adapter state; pages are rebuilt from mIngredientList, which is
         * what keeps the checks.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }
    }

    /**
     * Switches to the loading screen, animates the checked tiles, then after a bounded delay
     * either starts a session or uploads the ingredients directly, depending on whether a session
     * key exists.
     */
    private void startBobtime() {
        // Hides the login fragment container so the loading layout is not covered when this runs
        // from the skip button or after profile registration.
        mLayoutLoginContainer.setVisibility(View.GONE);

        mBody.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);

        TextView textTitle = (TextView) findViewById(R.id.text_start_header_main_title);
        textTitle.setText("선택한 재료들을 등록하고 있습니다.");

        TextView textSub = (TextView) findViewById(R.id.text_start_header_sub_title);
        textSub.setText("잠시만 기다려 주세요!");

        // Grows by 100 ms for each checked item, so five checked items get offsets 0, 100, 200,
        // 300 and 400 ms and leave delay at 500.
        int delay = 0;

        for (int i = 0; i < mIngredientList.size(); i++) {
            Ingredient ingredient = mIngredientList.get(i);

            if (ingredient.isChecked) {
                // Each checked item's image gets a new 80 dp view added to the loading layout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MyUtil.dp2px(mContext, 80), MyUtil.dp2px(mContext, 80));
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(ingredient.main_res_id);
                mLoading.addView(imageView, params);

                // AnimationSet(false) lets each child keep its own interpolator, and fillAfter
                // keeps the final frame once the animation ends.
                AnimationSet aniSet = new AnimationSet(false);
                aniSet.setFillAfter(true);

                Animation scaleAnimation = new ScaleAnimation(2.0f, 0.0f, 2.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimation.setDuration(300);

                Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setStartOffset(0);

                aniSet.addAnimation(alphaAnimation);

                // Staggers this icon behind the previous one by the running delay.
                aniSet.setStartOffset(delay);

                delay += 100;

                imageView.startAnimation(aniSet);
            }
        }

        // The spinner is added after the icons, so in the RelativeLayout it is drawn above them.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MyUtil.dp2px(mContext, 80), MyUtil.dp2px(mContext, 80));
        ImageView imageSpinner = new ImageView(mContext);
        imageSpinner.setImageResource(R.drawable.icon_loading_spinner_red);
        mLoading.addView(imageSpinner, params);

        Animation spinAnimation = AnimationUtils.loadAnimation(mContext, R.anim.recommend_spinner_loading);
        imageSpinner.startAnimation(spinAnimation);

        // 최소 0.5 초 최대 2초간의 딜레이 시간을 제공한다.
        int netDelay = delay > 2000 ? 2000 : delay;
        // Clamps the wait to 500 to 2000 ms: two checked items give 200, raised to 500;
        // twenty-five give 2500, cut to 2000.
        netDelay = netDelay < 500 ? 500 : netDelay;

        // Without a session and with no init pending, marks the login type "n" and starts a
        // session; onEvent(InitEvent) then reaches its final else branch and uploads. If an init
        // is already pending, nothing is scheduled here.
        if(StringUtils.isEmpty(mApp.getSessionKey()) && !mInitialized) {
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            mLoginType = "n";
                            mInitialized = true;
                            new SessionManager(mContext).setFrom(FROM).initSession();
                        }
                    }, netDelay
            );
        } else if (!StringUtils.isEmpty(mApp.getSessionKey())) {
            // With a session already present, uploads the checked ingredients once the animation
            // delay has passed.
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            requestAddIngredient();
                        }
                    }, netDelay
            );
        }
    }


    /**
     * Replays the fade-in on each tile of the given page; it does nothing when that page's grid is
     * not attached, and the cast relies on instantiateItem adding only IngredientViews to the
     * grid.
     */
    public void flipAll(int pageId) {
        GridLayout gridLayout = (GridLayout) mPager.findViewWithTag("START_VIEW_" + pageId);
        if (gridLayout != null) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                IngredientView iv = (IngredientView) gridLayout.getChildAt(i);
                iv.flipImage();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ingredient_setup, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Blanks the number label of every tile on the visible page; each tile's click calls this
     * before toggling its check.
     */
    public void clearCurrentPage() {
        GridLayout gridLayout = (GridLayout) mPager.findViewWithTag("START_VIEW_" + mCurrentPage);
        if (gridLayout != null) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                IngredientView iv = (IngredientView) gridLayout.getChildAt(i);
                iv.clearNumber();
            }
        }
    }

    @Subscribe
    public void onEvent(SessionManager.InitEvent event) {
        if (event.getStatus() == 0 && !StringUtils.isEmpty(mApp.getSessionKey())) {
            if (StringUtils.equals(event.getFrom(), FROM)) {
                if (StringUtils.equals(mLoginType, "f") || StringUtils.equals(mLoginType, "k")) {
                    // The credentials map that requestCheckRegisterSns attached under "obj" to the
                    // init request, read back now that the session exists.
                    Map<String, String> obj = (Map<String, String>) event.getAttach("obj");
                    mUserManager.checkRegisterSns(obj.get("id"), obj.get("loginType"), obj.get("refreshToken"), obj.get("accessToken"));
                } else if(StringUtils.equals(mLoginType, "e")) {
                    // Email login that had to wait for a session now opens the email fragment, the
                    // same way doEmailLogin does when a session already exists.
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    fragmentTransaction.add(R.id.layout_fragment_container, new EmailStartFragment(), "email_login");
                    fragmentTransaction.addToBackStack("email_login");
                    fragmentTransaction.commit();
                } else {
                    // Any other login type, including the "n" set by startBobtime, goes straight
                    // to the ingredient upload.
                    requestAddIngredient();
                }


            }
        } else {
            mInitialized = false;
        }
    }

    /**
     * Collects the ingredient_no of each checked item in list order and sends them in one call;
     * the result arrives as RefrigeratorManager.AddEvent. With nothing checked the list sent is
     * empty.
     */
    private void requestAddIngredient() {
        List<String> ingredientList = new ArrayList<>();

        for (int i = 0; i < mIngredientList.size(); i++) {
            Ingredient ingredient = mIngredientList.get(i);

            if (ingredient.isChecked) {
                Log.d("checked", ingredient.title);
                ingredientList.add(ingredient.ingredient_no);
            }
        }

        new RefrigeratorManager(mContext).addIngredientList(ingredientList, "D");

        // Hides the bottom bar so it cannot be tapped again while the upload is pending.
        hideBottomBar();
    }

    @Subscribe
    public void onEvent(RefrigeratorManager.AddEvent event) {
        // A successful upload opens MainActivity and closes this screen; other statuses are not
        // handled here, and there is no FROM check.
        if (event.getStatus() == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same gating as doEmailLogin: with no session and no init pending, the SNS credentials travel
     * with the session init and are checked in the InitEvent handler; with a session, the check
     * runs now; with an init already pending, the call is dropped.
     */
    private void requestCheckRegisterSns(String id, String loginType, String refreshToken, String accessToken) {
        if(StringUtils.isEmpty(mApp.getSessionKey()) && !mInitialized) {
            mInitialized = true;

            SessionManager sm = new SessionManager(mContext).setFrom(FROM);

            Map<String, String> obj = new HashMap<>();
            obj.put("id", id);
            obj.put("loginType", loginType);
            obj.put("refreshToken", refreshToken);
            obj.put("accessToken", accessToken);

            // Stored so onEvent(InitEvent) takes the SNS branch for "k" or "f".
            mLoginType = loginType;

            sm.attachObject("obj", obj).initSession();
        } else if (!StringUtils.isEmpty(mApp.getSessionKey())) {
            mUserManager.checkRegisterSns(id, loginType, refreshToken, accessToken);
        }
    }

    @Subscribe
    public void onEvent(UserManager.CheckRegisterSnsEvent event) {
        if (event.getStatus() == 0) {
            if (event.mReceiveBody.code == 1) {
                mApp.saveUserData(event.mReceiveBody.member_no, event.mReceiveBody.login_type, event.mReceiveBody.session_key);

                requestProfile();
            } else if (event.mReceiveBody.code == 250) {
                String loginType = mUserData.mLoginType;

                Intent intent = new Intent(this, ProfileRegisterActivity.class);
                intent.putExtra("login_type", loginType);
                intent.putExtra("id", mUserData.mId);
                intent.putExtra("nickname", mUserData.mNickName);
                intent.putExtra("photo_path", mUserData.mProfilePhotoPath);
                intent.putExtra("access_token", mUserData.mAccessToken);

                if (StringUtils.equals(loginType, "k")) {
                    // Only the Kakao path carries a refresh token; the Facebook path passes an
                    // empty one.
                    intent.putExtra("refresh_token", mUserData.mRefreshToken);
                }

                // Request code 10 is matched in onActivityResult, where result code 11 resumes
                // with startBobtime.
                startActivityForResult(intent, 10);
            }
        }
    }

    @Subscribe
    public void onEvent(UserManager.GetProfileEvent event) {
        if (event.getStatus() == 0 && FROM.equals(event.getFrom())) {
            String nickName = "";
            String profilePhotoPath = "";

            UserManager.Profile profile = event.mReceiveBody.profile;

            // StringUtils.isEmpty covers both null and empty, so a missing nickname or photo is
            // stored as an empty string.
            if(!StringUtils.isEmpty(profile.nick)) {
                nickName = profile.nick;
            }
            if(!StringUtils.isEmpty(profile.pic)) {
                profilePhotoPath = profile.pic;
            }

            mApp.saveProfileData(nickName, profilePhotoPath);
            mApp.savePushOptsState(event.mReceiveBody.pushopts);

            EventBus.getDefault().post(new ChangeLoginStateEvent());

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            finish();
        }
    }

    /**
     * The result arrives as UserManager.GetProfileEvent; that handler proceeds only when the
     * event's from matches FROM.
     */
    private void requestProfile() {
        mUserManager.getProfile();
    }

    @Override
    public void onDestroy() {
        // Removes the callback from the process-wide Kakao session so a later session change does
        // not call into this destroyed activity.
        if (mKakaoSessionCallBack != null) {
            Session.getCurrentSession().removeCallback(mKakaoSessionCallBack);
            mKakaoSessionCallBack = null;
        }

        // Unregistered before super.onDestroy so no result event reaches this screen after it is
        // destroyed.
        mEventBus.unregister(this);

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Exit transition, applied after super.finish so it replaces the default one.
        overridePendingTransition(R.anim.transition_end_enter, R.anim.transition_end_exit);
    }

    /**
     * Counts checks across all three pages, not only the visible one; the bottom bar logic in
     * toggleCheck relies on this total.
     */
    public int getCheckedItemCount() {
        int count = 0;

        for (Ingredient ingredient : mIngredientList) {
            if (ingredient.isChecked)
                count++;
        }

        return count;
    }

    /**
     * Slides the bar up from one bar height below and fades it in over 200 ms; VISIBLE is set only
     * when the animation ends.
     */
    public void showBottomBar() {
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.setFillAfter(true);

        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(200);

        // From Y is 1.0 relative to the bar's own height and To Y is 0, so the bar rises into
        // place with no horizontal motion.
        Animation trans = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.ABSOLUTE, 0.0f
        );
        trans.setInterpolator(new DecelerateInterpolator());
        trans.setDuration(200);

        aniSet.addAnimation(alpha);
        aniSet.addAnimation(trans);

        aniSet.setStartOffset(0);

        mRelativeBattomBar.startAnimation(aniSet);

        aniSet.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRelativeBattomBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
        );
    }

    /**
     * Reverse of showBottomBar: fades and slides down by its own height over 200 ms, then becomes
     * INVISIBLE, which keeps its layout space.
     */
    public void hideBottomBar() {
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.setFillAfter(true);

        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(200);

        Animation trans = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f
        );
        trans.setInterpolator(new DecelerateInterpolator());
        trans.setDuration(200);

        aniSet.addAnimation(alpha);
        aniSet.addAnimation(trans);

        aniSet.setStartOffset(0);

        mRelativeBattomBar.startAnimation(aniSet);

        aniSet.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRelativeBattomBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
        );
    }

    /**
     * The type "e" is set first so that a session init started here makes onEvent(InitEvent) open
     * the email fragment; with a session already present the fragment opens directly.
     */
    public void doEmailLogin() {
        mLoginType = "e";

        if(StringUtils.isEmpty(mApp.getSessionKey()) && !mInitialized) {
            mInitialized = true;
            new SessionManager(mContext).setFrom(FROM).initSession();
        } else if (!StringUtils.isEmpty(mApp.getSessionKey())) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.add(R.id.layout_fragment_container, new EmailStartFragment(), "email_login");
            fragmentTransaction.addToBackStack("email_login");
            fragmentTransaction.commit();
        }
    }

    /**
     * Login choice sheet; each button calls back into the host activity through a cast, so it can
     * only be hosted by IngredientSetupActivity.
     */
    @SuppressLint("ValidFragment")
    public static class LoginFragment extends Fragment {
        private RelativeLayout mLayoutKakaoLogin;
        private RelativeLayout mLayoutFacebookLogin;
        private RelativeLayout mLayoutEmailLogin;
        private TextView mTextKakaoLogin, mTextLoginSkip;

        public LoginFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_login, container, false);

            mLayoutKakaoLogin = (RelativeLayout) view.findViewById(R.id.layout_clickable_login_fragment_start_select_kakao);
            mLayoutKakaoLogin.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disables the Kakao button to block repeated taps during connection;
                            // mTextKakaoLogin is assigned just below, which is enough because a
                            // click can only arrive after onCreateView returns.
                            mLayoutKakaoLogin.setEnabled(false);
                            mTextKakaoLogin.setText("카카오톡 연결중...");
                            ((IngredientSetupActivity) getActivity()).initKakaoSDK();
                        }
                    }
            );
            mTextKakaoLogin = (TextView) view.findViewById(R.id.text_login_fragment_start_select_kakao);

            mLayoutFacebookLogin = (RelativeLayout) view.findViewById(R.id.layout_clickable_login_fragment_start_select_facebook);
            mLayoutFacebookLogin.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((IngredientSetupActivity) getActivity()).initFacebookSDK();
                        }
                    }
            );

            mLayoutEmailLogin = (RelativeLayout) view.findViewById(R.id.layout_clickable_login_fragment_start_select_email);
            mLayoutEmailLogin.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((IngredientSetupActivity) getActivity()).doEmailLogin();
                        }
                    }
            );

            mTextLoginSkip = (TextView) view.findViewById(R.id.text_login_fragment_start_skip);
            // Skip skips login: startBobtime runs with no session key, so it starts one itself
            // with type "n".
            mTextLoginSkip.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((IngredientSetupActivity) getActivity()).startBobtime();
                        }
                    }
            );

            return view;
        }

        /**
         * Re-enables only the button; the connecting label set on click stays.
         */
        public void enableKakaoLogin() {
            mLayoutKakaoLogin.setEnabled(true);
        }
    }

    /**
     * Email login and sign-up form; a toggle switches modes, text watchers keep three completeness
     * flags current, and the done button either hands email and password to profile registration
     * or requests a login.
     */
    @SuppressLint("ValidFragment")
    public static class EmailStartFragment extends Fragment {
        /**
         * Color.parseColor reads these as #AARRGGBB, so the leading byte is the alpha of the
         * notice colors.
         */
        private static final String COLOR_GREEN = "#A06B9900";
        private static final String COLOR_RED = "#A0CC3D3D";

        /**
         * Inclusive length bounds: 3 characters fail as too short, 4 to 20 pass, 21 fail as too
         * long.
         */
        private static final int PASS_MIN = 4;
        private static final int PASS_MAX = 20;

        private static final String NOTCIE_INVALID_PASS_SHORT = "4자 이상 입력 하세요.";
        private static final String NOTCIE_INVALID_PASS_LONG = "20자 이하로 입력 하세요.";

        private static final String NOTICE_IMPOSSIBLE_EMAIL = "등록 불가능한 이메일 입니다.";
        private static final String NOTICE_POSSIBLE_EMAIL = "등록 가능한 이메일 입니다.";

        private static final String NOTICE_INVALID_EMAIL = "유효하지 않은 이메일 형식 입니다.";
        private static final String NOTICE_VALID_EMAIL = "유효한 이메일 형식 입니다.";

        private static final String NOTICE_INVALID_REPASS = "비밀 번호가 일치 하지 않습니다.";
        private static final String NOTICE_INVALID_EMAIL_FIND_PASSWORD = "유효하지 않은 이메일 입니다.";

        /**
         * Starts in register mode; the three flags below are set by the watchers and the server
         * email check and read by checkComplete.
         */
        private boolean mIsRegister = true;
        private boolean mIsCompleteEmail = false;
        private boolean mIsCompletePass = false;
        private boolean mIsCompleteRePass = false;

        private TextView mTextEmailLoginTitle, mTextNotice, mTextPassNotice, mTextRegisterNotice;

        private ImageButton mBtnBack;

        private EditText mEditInputEmail, mEditInputPass, mEditInputRePass;
        private ImageButton mBtnClearEmail, mBtnClearPass, mBtnClearRePass;

        private View mViewEmailNotice, mViewPassNotice, mViewRePassNotice;
        private RelativeLayout mLayoutRePassContainer;

        private LinearLayout mLayoutFindPasswordContainer;
        private Button mBtnStartEmailDone, mBtnRegisterEmail, mBtnFindPassword;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Registers only when not already registered, so onCreate running again for this
            // instance cannot register it twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_login_email_start, container, false);

            mTextEmailLoginTitle = (TextView) view.findViewById(R.id.text_fragment_login_email_title);

            mBtnBack = (ImageButton) view.findViewById(R.id.btn_fragment_login_email_back);

            mTextNotice = (TextView) view.findViewById(R.id.text_fragment_login_email_notice);
            mEditInputEmail = (EditText) view.findViewById(R.id.edit_fragment_login_email_input_email);
            mBtnClearEmail = (ImageButton) view.findViewById(R.id.btn_fragment_login_email_clear);
            mViewEmailNotice = view.findViewById(R.id.view_fragment_login_email_notice);

            mTextPassNotice = (TextView) view.findViewById(R.id.text_fragment_login_email_pass_notice);
            mEditInputPass = (EditText) view.findViewById(R.id.edit_fragment_login_email_input_pass);
            mBtnClearPass = (ImageButton) view.findViewById(R.id.btn_fragment_login_email_pass_clear);
            mViewPassNotice = view.findViewById(R.id.view_fragment_login_email_pass_notice);

            mLayoutRePassContainer = (RelativeLayout) view.findViewById(R.id.layout_fragment_login_email_re_pass_container);
            mEditInputRePass = (EditText) view.findViewById(R.id.edit_fragment_login_email_input_re_pass);
            mBtnClearRePass = (ImageButton) view.findViewById(R.id.btn_fragment_login_email_re_pass_clear);
            mViewRePassNotice = view.findViewById(R.id.view_fragment_login_email_re_pass_notice);

            mTextRegisterNotice = (TextView) view.findViewById(R.id.text_fragment_login_email_register_notice);
            mBtnRegisterEmail = (Button) view.findViewById(R.id.btn_fragment_login_email_register);
            mBtnStartEmailDone = (Button) view.findViewById(R.id.btn_fragment_login_email_done);

            mLayoutFindPasswordContainer = (LinearLayout) view.findViewById(R.id.layout_fragment_login_email_find_password_container);
            mBtnFindPassword = (Button) view.findViewById(R.id.btn_fragment_login_email_find_password);


            // Hides the keyboard before the activity's back press pops this fragment from the back
            // stack.
            mBtnBack.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((IngredientSetupActivity) getActivity()).hideKeyboard();
                            ((IngredientSetupActivity) getActivity()).onBackPressed();
                        }
                    }
            );

            // EMAIL
            mEditInputEmail.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // An emptied field clears the notice and the flag; any other text is
                            // checked by checkEmailValid on every edit.
                            String inputEmail = s.toString();

                            if (StringUtils.isEmpty(inputEmail)) {
                                clearEmailNotice();
                                mIsCompleteEmail = false;
                            } else {
                                checkEmailValid(inputEmail);
                            }
                        }
                    }
            );

            mBtnClearEmail.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting empty text fires the watcher above, which resets the email
                            // notice and flag.
                            mEditInputEmail.setText("");
                        }
                    }
            );

            mBtnRegisterEmail.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switching modes resets all flags and clears the fields, whose
                            // watchers also reset their notices, so no result from the previous
                            // mode carries over.
                            mIsRegister = !mIsRegister;
                            mIsCompleteEmail = false;
                            mIsCompletePass = false;
                            mIsCompleteRePass = false;

                            mEditInputEmail.setText("");
                            mEditInputPass.setText("");
                            mEditInputRePass.setText("");
                            modifyInputMode();
                        }
                    }
            );

            // Password
            mEditInputPass.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Any password change clears the confirmation when it is shown, so a
                            // stale match cannot stay marked complete.
                            String inputPass = s.toString();

                            if (mLayoutRePassContainer.getVisibility() == View.VISIBLE) {
                                mEditInputRePass.setText("");
                                mIsCompleteRePass = false;
                            }

                            if (StringUtils.isEmpty(inputPass)) {
                                clearPassNotice();
                                mIsCompletePass = false;
                            } else {
                                checkPassLengthValid(inputPass);
                            }
                        }
                    }
            );

            mBtnClearPass.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mEditInputPass.setText("");
                        }
                    }
            );

            // Re Password
            mEditInputRePass.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // An empty confirmation only greys its underline and clears its flag;
                            // otherwise it is compared with the current password.
                            String inputRePass = s.toString();

                            if (StringUtils.isEmpty(inputRePass)) {
                                clearRePassNotice();
                                mIsCompleteRePass = false;
                            } else {
                                checkRePassValid(inputRePass);
                            }
                        }
                    }
            );

            mBtnClearRePass.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mEditInputRePass.setText("");
                        }
                    }
            );

            mBtnFindPassword.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((IngredientSetupActivity) getActivity()).showFindPasswordDialog();
                        }
                    }
            );

            mBtnStartEmailDone.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In register mode no server call is made here; the email and password
                            // go to ProfileRegisterActivity. In login mode a complete form sends
                            // the login request, and checkComplete shows a toast otherwise.
                            if (mIsRegister) {
                                if (checkComplete()) {
                                    String email = mEditInputEmail.getText().toString();
                                    String password = mEditInputPass.getText().toString();

                                    ((IngredientSetupActivity) getActivity()).startProfileRegister(email, password);
                                }
                            } else {
                                if (checkComplete()) {
                                    requestEmailLogin();
                                }
                            }
                        }
                    }
            );

            return view;
        }

        /**
         * Hides the email notice and greys the underline.
         */
        private void clearEmailNotice() {
            if (mTextNotice.getVisibility() == View.VISIBLE)
                mTextNotice.setVisibility(View.INVISIBLE);

            mViewEmailNotice.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }

        /**
         * A bad format fails at once in both modes. In register mode a well-formed address stays
         * incomplete until the server's CheckValidEmailEvent answers; in login mode format alone
         * marks it complete.
         */
        private void checkEmailValid(String inputEmail) {
            if (MyUtil.isValidEmail(inputEmail)) {
                if (mIsRegister) {
                    mIsCompleteEmail = false;
                    requestCheckValidEmail(inputEmail);
                } else {
                    modifyEmailNotice(Color.parseColor(COLOR_GREEN), NOTICE_VALID_EMAIL);
                    mIsCompleteEmail = true;
                }
            } else {
                modifyEmailNotice(Color.parseColor(COLOR_RED), NOTICE_INVALID_EMAIL);
                mIsCompleteEmail = false;
            }
        }

        /**
         * Shows the email notice and uses one color for both its text and the underline.
         */
        private void modifyEmailNotice(int color, String notice) {
            if (mTextNotice.getVisibility() == View.INVISIBLE) {
                mTextNotice.setVisibility(View.VISIBLE);
            }

            mTextNotice.setTextColor(color);
            mTextNotice.setText(notice);
            mViewEmailNotice.setBackgroundColor(color);
        }

        private void modifyInputMode() {
            // Register mode grows the confirmation container from zero height with an overshoot
            // over 220 ms and swaps labels when the animation starts; login mode shrinks it over
            // 100 ms and hides it, then swaps labels when the animation ends.
            Animation animation;

            if (mIsRegister) {
                animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE, 0.5f, Animation.ABSOLUTE, 0.5f);
                animation.setInterpolator(new OvershootInterpolator());
                animation.setDuration(220);

                animation.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Register container
                                mLayoutRePassContainer.setVisibility(View.VISIBLE);
                                // Find Password container
                                mLayoutFindPasswordContainer.setVisibility(View.GONE);

                                mTextEmailLoginTitle.setText("이메일로 가입하기");
                                mBtnStartEmailDone.setText("다음");

                                mBtnRegisterEmail.setText("이메일로 시작하기");
                                mTextRegisterNotice.setText("가입한 메일이 있으신가요 ?");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        }
                );
            } else {
                // register container
                animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.ABSOLUTE, 1.0f, Animation.ABSOLUTE, 0.5f);
                animation.setDuration(100);

                animation.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Register container
                                mLayoutRePassContainer.setVisibility(View.GONE);
                                // Find Password container
                                mLayoutFindPasswordContainer.setVisibility(View.VISIBLE);

                                mTextEmailLoginTitle.setText("이메일로 시작하기");
                                mBtnStartEmailDone.setText("시작하기");

                                mBtnRegisterEmail.setText("이메일로 가입하기");
                                mTextRegisterNotice.setText("가입한 메일이 없으신가요 ?");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        }
                );
            }

            mLayoutRePassContainer.startAnimation(animation);
        }

        /**
         * Hides the password notice and greys its underline.
         */
        private void clearPassNotice() {
            if (mTextPassNotice.getVisibility() == View.VISIBLE)
                mTextPassNotice.setVisibility(View.INVISIBLE);

            mViewPassNotice.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }

        /**
         * Sets mIsCompletePass from the length alone: "abc" shows the short notice in red, "abcd"
         * turns the underline green with an empty message.
         */
        private void checkPassLengthValid(String inputPass) {
            int passLength = inputPass.length();

            if (passLength < PASS_MIN) {
                mIsCompletePass = false;
                modifyPassNotice(Color.parseColor(COLOR_RED), NOTCIE_INVALID_PASS_SHORT);
            } else if (passLength > PASS_MAX) {
                mIsCompletePass = false;
                modifyPassNotice(Color.parseColor(COLOR_RED), NOTCIE_INVALID_PASS_LONG);
            } else {
                mIsCompletePass = true;
                modifyPassNotice(Color.parseColor(COLOR_GREEN), "");
            }
        }

        private void modifyPassNotice(int color, String notice) {
            if (mTextPassNotice.getVisibility() == View.INVISIBLE) {
                mTextPassNotice.setVisibility(View.VISIBLE);
            }

            mTextPassNotice.setTextColor(color);
            mTextPassNotice.setText(notice);
            mViewPassNotice.setBackgroundColor(color);
        }

        /**
         * Only greys the underline; the shared notice text set by earlier checks stays as it was.
         */
        private void clearRePassNotice() {
            mViewRePassNotice.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }

        /**
         * Compares with the password field at the moment of typing; later password edits clear
         * this field through the password watcher.
         */
        private void checkRePassValid(String inputRePass) {
            String inputPass = mEditInputPass.getText().toString();

            if (StringUtils.equals(inputRePass, inputPass)) {
                mIsCompleteRePass = true;
                modifyRePassNotice(Color.parseColor(COLOR_GREEN), "");
            } else {
                mIsCompleteRePass = false;
                modifyRePassNotice(Color.parseColor(COLOR_RED), NOTICE_INVALID_REPASS);
            }
        }

        /**
         * Writes its message into the same text view as the password check, while coloring the
         * confirmation's own underline.
         */
        private void modifyRePassNotice(int color, String notice) {
            if (mTextPassNotice.getVisibility() == View.INVISIBLE) {
                mTextPassNotice.setVisibility(View.VISIBLE);
            }

            mTextPassNotice.setTextColor(color);
            mTextPassNotice.setText(notice);
            mViewRePassNotice.setBackgroundColor(color);
        }

        /**
         * Register mode needs all three flags, login mode email and password. The toast names the
         * email first: valid email and password with a mismatched confirmation gives the password
         * toast.
         */
        private boolean checkComplete() {
            boolean isComplete = false;

            if (mIsRegister) {
                if (mIsCompleteEmail && mIsCompletePass && mIsCompleteRePass) {
                    isComplete = true;
                } else {
                    if (!mIsCompleteEmail) {
                        MyUtil.showToast(getActivity(), "이메일을 확인해 주세요.");
                    } else {
                        MyUtil.showToast(getActivity(), "비밀번호를 확인해 주세요.");
                    }
                }
            } else {
                if (mIsCompleteEmail && mIsCompletePass) {
                    isComplete = true;
                } else {
                    if (!mIsCompleteEmail) {
                        MyUtil.showToast(getActivity(), "이메일을 확인해 주세요.");
                    } else {
                        MyUtil.showToast(getActivity(), "비밀번호를 확인해 주세요.");
                    }
                }
            }

            return isComplete;
        }

        /**
         * Uses the activity's UserManager; the answer arrives as UserManager.CheckValidEmailEvent
         * in this fragment.
         */
        private void requestCheckValidEmail(String email) {
            ((IngredientSetupActivity) getActivity()).mUserManager.checkValidEmail(email);
        }

        @Subscribe
        public void onEvent(UserManager.CheckValidEmailEvent event) {
            if (event.getStatus() == 0) {
                if (!StringUtils.isEmpty(mEditInputEmail.getText().toString())) {
                    if(event.mReceiveBody.code == 1 && (((IngredientSetupActivity) getActivity()).mUserManager).isValidEmailTrid(event.getTrid())) {
                        mIsCompleteEmail = true;
                        modifyEmailNotice(Color.parseColor(COLOR_GREEN), NOTICE_POSSIBLE_EMAIL);
                    } else {
                        String notice = NOTICE_IMPOSSIBLE_EMAIL;

                        if (!StringUtils.isEmpty(event.mReceiveBody.reason)) {
                            notice = event.mReceiveBody.reason;
                        }

                        mIsCompleteEmail = false;
                        modifyEmailNotice(Color.parseColor(COLOR_RED), notice);
                    }
                }

                return;
            }

            Log.d("error", "check valid email error");
        }

        /**
         * Sends the current field values; the answer arrives as UserManager.EmailLoginEvent in the
         * activity.
         */
        private void requestEmailLogin() {
            String email = mEditInputEmail.getText().toString();
            String pass = mEditInputPass.getText().toString();

            ((IngredientSetupActivity) getActivity()).mUserManager.loginEmail(email, pass);
        }

        @Override
        public void onDestroy() {
            // Unregisters so no email check result reaches a fragment that has been destroyed.
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }
    }

    /**
     * Inner class holding one selectable item; isChecked starts false and is the only field
     * changed after construction.
     */
    public class Ingredient {
        boolean isChecked = false;

        String ingredient_no;
        String title;

        int main_res_id;
        /**
         * type selects the page (0 to 2) and index the fade-in stagger of 100 ms per step.
         */
        int type;
        int index;

        public Ingredient(int type, String no, String t, int resId, int _index) {
            ingredient_no = no;

            title = t;

            main_res_id = resId;
            this.type = type;

            index = _index;
        }
    }

    /**
     * Tile for one Ingredient; as an inner class it calls the activity's getCheckedItemCount,
     * showBottomBar, hideBottomBar and clearCurrentPage and writes mTextBottomTitle.
     */
    public class IngredientView extends RelativeLayout {
        private int no;
        private String title;
        private Context mContext;
        private Ingredient mIngredient;

        private SimpleDraweeView mMainImage;
        private ImageView mCheckImage;
        private TextView mTextTitle, mTextNum;
        private LinearLayout mLayoutCheck;
        private SimpleDraweeView mSplashImage;


        public IngredientView(Context context, Ingredient ingredient) {
            super(context);

            mContext = context;

            LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(R.layout.item_page_ingredient_setup, this, true);

            mIngredient = ingredient;

            mCheckImage = (ImageView) findViewById(R.id.image_start_page_item_check);

            mMainImage = (SimpleDraweeView) findViewById(R.id.image_start_page_item_main);

            // A "res" URI whose path is the drawable id, letting the SimpleDraweeView load a local
            // resource.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(ingredient.main_res_id))
                    .build();
            mMainImage.setImageURI(uri);

            mTextTitle = (TextView) findViewById(R.id.text_start_page_item_title);
            mTextTitle.setText(ingredient.title);

            mLayoutCheck = (LinearLayout) findViewById(R.id.layout_start_page_item_check);

            mTextNum = (TextView) findViewById(R.id.text_start_page_item_number);

            // Every newly built tile fades in, and a checked one shows its check again, so a page
            // rebuilt by the adapter keeps its selection visible.
            flipImage();

            mMainImage.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the number labels on the visible page before the check
                            // toggles.
                            clearCurrentPage();
                            toggleCheck();
                        }
                    }
            );
        }

        /**
         * Both views start the same fade-in with offset index * 100 ms, so index 5 begins at 500
         * ms; checked items replay the check-in with the same offset and show the check image.
         */
        public void flipImage() {
            Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.ingredient_setup_item_fade_in);
            fadeIn.setStartOffset(mIngredient.index * 100 + 0);

            mMainImage.startAnimation(fadeIn);
            mTextTitle.startAnimation(fadeIn);


            if (mIngredient.isChecked) {
                Animation checkIn = AnimationUtils.loadAnimation(mContext, R.anim.ingredient_setup_item_check_in);
                checkIn.setStartOffset(mIngredient.index * 100 + 0);
                mLayoutCheck.startAnimation(checkIn);
                mCheckImage.setVisibility(View.VISIBLE);
            }
        }

        public void toggleCheck() {
            // Counted before the flip so transitions can be detected: going from 0 to 1 shows the
            // bar, and from 1 to 0 hides it.
            int preCheckCount = getCheckedItemCount();

            if (mIngredient.isChecked) {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.ingredient_setup_item_check_out);
                mLayoutCheck.startAnimation(anim);
                mCheckImage.setVisibility(View.INVISIBLE);
            } else {
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.ingredient_setup_item_check_in);
                mLayoutCheck.startAnimation(anim);
                mCheckImage.setVisibility(View.VISIBLE);
            }

            mIngredient.isChecked = !mIngredient.isChecked;

            if (preCheckCount == 0 && mIngredient.isChecked) {
                // 하단 바 보여준다.
                showBottomBar();
            } else if (preCheckCount == 1 && !mIngredient.isChecked) {
                // 하단 바 숨긴다.
                hideBottomBar();
            }

            // Fewer than three checked items add the three-or-more recommendation to the bar
            // title: two items give "선택한 2개의 재료 등록하기 (3개이상 권장)".
            if (getCheckedItemCount() < 3) {
                mTextBottomTitle.setText("선택한 " + getCheckedItemCount() + "개의 재료 등록하기 (3개이상 권장)");
            } else {
                mTextBottomTitle.setText("선택한 " + getCheckedItemCount() + "개의 재료 등록하기");
            }
        }

        /**
         * Blanks the number label only; the check state is untouched.
         */
        public void clearNumber() {
            mTextNum.setText("");
        }
    }

    /**
     * SNS profile handed from the Kakao or Facebook callback to requestCheckRegisterSns and, on
     * code 250, to ProfileRegisterActivity.
     */
    private class UserData {
        public String mLoginType;

        public String mId;
        public String mEmail;
        public String mNickName;
        public String mRefreshToken;
        public String mAccessToken;
        public String mProfilePhotoPath;
    }

    /**
     * Listens to the global Kakao session: an opened session triggers the profile request, and a
     * failure shows a retry toast.
     */
    private class KakaoSessionCallBack implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            getUserInformation();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if (exception != null) {
                exception.printStackTrace();
            }

            Toast.makeText(mContext, "카카오 로그인 관련 오류가 발생하였습니다. 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }

        private void getUserInformation() {
            // Only onSuccess continues the flow: it stores the profile with login type "k" and the
            // session's tokens, email left empty, then requests the registration check. The other
            // outcomes are only logged.
            UserManagement.requestMe(new MeResponseCallback() {
                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    Log.d("login", "Kakao requestUserInformation onSessionClosed : " + errorResult.getErrorMessage());
                }

                @Override
                public void onNotSignedUp() {
                    Log.d("login", "Kakao requestUserInformation onNotSignedUp");
                }

                @Override
                public void onSuccess(UserProfile userProfile) {
                    UserData ud = new UserData();

                    ud.mId = String.valueOf(userProfile.getId());
                    ud.mEmail = "";
                    ud.mNickName = userProfile.getNickname();
                    ud.mProfilePhotoPath = userProfile.getProfileImagePath();
                    ud.mRefreshToken = Session.getCurrentSession().getRefreshToken();
                    ud.mAccessToken = Session.getCurrentSession().getAccessToken();
                    ud.mLoginType = "k";

                    mUserData = ud;

                    Log.d("login", "kakao user data \n"
                            + " id : " + ud.mId + "\n"
                            + " email : " + ud.mEmail + "\n"
                            + " nickname : " + ud.mNickName + "\n"
                            + " profile photo path : " + ud.mProfilePhotoPath + "\n"
                            + " login type " + ud.mLoginType
                    );

                    requestCheckRegisterSns(mUserData.mId, mUserData.mLoginType, mUserData.mRefreshToken, mUserData.mAccessToken);
                }
            });
        }
    }

    /**
     * Result of the Facebook login started in initFacebookSDK; success fetches the user through a
     * Graph "me" request, while cancel and error show a retry toast.
     */
    public class FacebookCallBack implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            getUserData();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("login", "facebook call back error : " + error.getMessage());
            Toast.makeText(mContext, "다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }

        public void getUserData() {
            Log.d("FacebookCallBack", "getUserData start");
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (response.getError() != null) {
                                Log.d("login", "facebook get email error : " + response.getError().getErrorMessage());
                            } else {
                                UserData ud = new UserData();

                                // optLong returns 0 when "id" is absent, and optString returns an
                                // empty string for missing fields; the picture path is built from
                                // this id.
                                ud.mId = String.valueOf(object.optLong("id"));
                                ud.mEmail = object.optString("email");
                                ud.mNickName = object.optString("name");
                                ud.mAccessToken = AccessToken.getCurrentAccessToken().getToken();
                                ud.mProfilePhotoPath = "http://graph.facebook.com/" + ud.mId + "/picture?type=large";
                                ud.mLoginType = "f";

                                mUserData = ud;

                                Log.d("login", "fb user data \n"
                                        + " id : " + ud.mId + "\n"
                                        + " email : " + ud.mEmail + "\n"
                                        + " nickname : " + ud.mNickName + "\n"
                                        + " profile photo path : " + ud.mProfilePhotoPath + "\n"
                                        + " login type " + ud.mLoginType
                                );

                                // Facebook gives no refresh token here, so an empty string is
                                // passed.
                                requestCheckRegisterSns(mUserData.mId, mUserData.mLoginType, "", mUserData.mAccessToken);
                            }
                        }
                    }
            );

            request.executeAsync();
        }
    }

    /**
     * A second tap finds the SDK already initialized; that exception is caught and printed, so the
     * session steps still run. The callback object is created once and reused.
     */
    private void initKakaoSDK() {
        try {
            KakaoSDK.init(new KakaoSDKAdapter(mContext, this));
        } catch (KakaoSDK.AlreadyInitializedException e) {
            e.printStackTrace();
        }

        if (mKakaoSessionCallBack == null) {
            mKakaoSessionCallBack = new KakaoSessionCallBack();
        }

        Session.getCurrentSession().addCallback(mKakaoSessionCallBack);   //콜백 등록
        // Asks the Kakao session to open implicitly; an opened session reaches
        // KakaoSessionCallBack.onSessionOpened.
        Session.getCurrentSession().checkAndImplicitOpen();

        new KakaoLoginButtonManager(mContext, this);
    }

    /**
     * Creates a new CallbackManager on each call and starts login with public_profile and email
     * read permissions; the result returns through onActivityResult.
     */
    private void initFacebookSDK() {
        FacebookSdk.sdkInitialize(mContext);

        mFacebookCallBackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallBackManager, new FacebookCallBack());

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 프로필 등록이 끝나면 재료 등록을 시작한다.
        if (requestCode == 10 && resultCode == 11) {
            // Request code 10 with result code 11 comes back from ProfileRegisterActivity, and the
            // flow resumes with the ingredient upload screen.
            startBobtime();
        }

        // With a Kakao callback registered, the Kakao session gets the result first; only results
        // it does not handle reach super and the Facebook CallbackManager.
        if (mKakaoSessionCallBack == null || !Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);

            if (mFacebookCallBackManager != null) {
                mFacebookCallBackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Full-screen translucent dialog that takes an email and requests a password reset; the
     * PasswordResetEvent handler dismisses it on success.
     */
    private class FindPasswordDialog extends Dialog {
        public Context dContext;
        public ImageButton mBtnBack;
        public String mRecipeNo;

        public EditText mEditFindPasswordInput;
        public RelativeLayout mLayoutClickableDone;

        public FindPasswordDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            dContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_find_password);

            mBtnBack = (ImageButton) findViewById(R.id.btn_dialog_find_password_back);

            mEditFindPasswordInput = (EditText) findViewById(R.id.edit_dialog_find_password_input);

            mLayoutClickableDone = (RelativeLayout) findViewById(R.id.layout_clickable_dialog_find_password_done);

            mBtnBack.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    }
            );

            mLayoutClickableDone.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a well-formed address is sent; the answer arrives as
                            // UserManager.PasswordResetEvent in the activity.
                            if (MyUtil.isValidEmail(mEditFindPasswordInput.getText().toString())) {
                                mUserManager.passwordReset(mEditFindPasswordInput.getText().toString());
                            } else {
                                MyUtil.showToast(IngredientSetupActivity.this, "유효하지 않은 이메일 형식 입니다.");
                            }
                        }
                    }
            );
        }
    }

    public void showFindPasswordDialog() {
        // A new dialog per call; the field keeps the latest one so the reset result can dismiss
        // it.
        mFindPasswordDialog = new FindPasswordDialog(this);
        mFindPasswordDialog.show();
    }

    @Subscribe
    public void onEvent(UserManager.PasswordResetEvent event) {
        UserManager.PasswordResetEvent.ReceiveBody body = event.mReceiveBody;

        if (event.getStatus() == 0) {
            if (body.code == 1) {
                MyUtil.showToast(this, "이메일을 통해서 패스워드를 변경하실 수 있습니다.");
                if (mFindPasswordDialog != null) {
                    mFindPasswordDialog.dismiss();
                }
            } else {
                String reasen = "유효하지 않은 이메일 입니다.";

                if (!StringUtils.isEmpty(event.mReceiveBody.reason)) {
                    reasen = event.mReceiveBody.reason;
                }

                MyUtil.showToast(this, reasen);
            }
        }
    }

    /**
     * Sign-up by email: ProfileRegisterActivity receives the credentials with login type "e", and
     * returning result code 11 for request code 10 runs startBobtime.
     */
    private void startProfileRegister(String email, String password) {
        Intent intent = new Intent(this, ProfileRegisterActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("login_type", "e");

        startActivityForResult(intent, 10);
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to use, so nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Subscribe
    public void onEvent(UserManager.EmailLoginEvent event) {
        UserManager.EmailLoginEvent.ReceiveBody body = event.mReceiveBody;

        if (event.getStatus() == 0) {
            if (body.code == 1) {
                mApp.saveUserData(body.member_no, "e", body.session_key);
                mApp.savePushOptsState(event.mReceiveBody.pushopts);

                requestProfile();
            } else {
                if (body.code == 401) {
                    String reasen = event.mReceiveBody.reason;
                    MyUtil.showToast(IngredientSetupActivity.this, reasen);
                }
            }
        } else {
            MyUtil.showToast(IngredientSetupActivity.this, "다시 시도해 주시기 바랍니다.");
        }
    }
}
