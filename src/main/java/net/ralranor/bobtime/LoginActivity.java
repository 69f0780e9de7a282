/*
 * Runs the login screen, which offers social login through Kakao or Facebook and email login or
 * sign-up in an embedded fragment. Each social path builds a UserData from the provider's profile
 * and passes its credentials to requestCheckRegisterSns. That method either asks SessionManager to
 * start a server session first, with the credentials attached, or calls
 * UserManager.checkRegisterSns directly when a session key already exists. Replies arrive as
 * EventBus events in the onEvent subscribers: a registered account is saved and its profile
 * fetched before the activity finishes, and an unknown one is sent to ProfileRegisterActivity.
 * mLoginType and mInitialized are shared between the click handlers and the session-init
 * subscriber, so the subscriber knows which flow to resume and session init is not requested twice
 * while one is pending.
 */
package net.ralranor.bobtime;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.ralranor.bobtime.login.ChangeLoginStateEvent;
import net.ralranor.bobtime.login.KakaoLoginButtonManager;
import net.ralranor.bobtime.login.KakaoSDKAdapter;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.gcm.GcmTopicsSubscribe;
import net.ralranor.bobtime.util.manager.SessionManager;
import net.ralranor.bobtime.util.manager.UserManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Tag handed to every SessionManager and UserManager created here via setFrom; the InitEvent
     * and GetProfileEvent subscribers compare event.getFrom() against it so work started by other
     * screens is not treated as this screen's.
     */
    private static final String FROM = "LoginActivity | ";

    /**
     * Only one of these two layouts is visible at a time: opening the email fragment hides the
     * main screen, and onBackPressed shows it again.
     */
    private LinearLayout mLayoutMainScreen;
    private FrameLayout mLayoutFragmentContainer;

    private RelativeLayout mBtnKakao;
    private TextView mTextKakao;
    private RelativeLayout mBtnFacebook;
    private RelativeLayout mBtnEmailLogin;

    /**
     * Created on the first Kakao click and reused after that. Its being non-null also decides
     * whether onActivityResult offers results to the Kakao Session and whether onDestroy removes
     * it from that Session.
     */
    private KakaoSessionCallBack mKakaoSessionCallBack;
    /**
     * Stays null until the Facebook button is clicked, so onActivityResult skips it for the Kakao
     * and email flows.
     */
    private CallbackManager mFacebookCallBackManager;

    private Context mContext;
    private UserManager mUserManager;
    /**
     * Profile from the most recent successful social login; the CheckRegisterSnsEvent subscriber
     * reads it to fill the registration intent when the server reports code 250.
     */
    private UserData mUserData;
    private MyApplication mApp;
    private Tracker mTracker;

    /**
     * Set true when a session init is requested and set back to false only by an InitEvent that
     * failed or arrived without a session key. While it is true and no key exists, new requests
     * from the email button or requestCheckRegisterSns do nothing, which keeps a second
     * initSession from starting.
     */
    private boolean mInitialized = false;

    /**
     * One of "k", "f" or "e"; the InitEvent subscriber uses it to choose between replaying the
     * social registration check and opening the email fragment.
     */
    private String mLoginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        mApp = (MyApplication) getApplication();
        // A screen-view hit is sent once per onCreate, so a recreated activity reports the screen
        // again.
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("LoginActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mUserManager = new UserManager(mContext).setFrom(FROM);

        // EventBus rejects a second registration of the same subscriber with an exception, so it
        // registers only when not yet registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.activity_login);

        mLayoutMainScreen = (LinearLayout) findViewById(R.id.layout_login_activity_main);
        mLayoutFragmentContainer = (FrameLayout) findViewById(R.id.layout_email_login_container);

        mBtnKakao = (RelativeLayout) findViewById(R.id.layout_clickable_fragment_start_select_kakao);
        // Disables the Kakao button and shows a connecting label until KakaoSessionCallBack
        // reports the session opened or failed; both outcomes enable it again. mTextKakao is
        // assigned just below, before any click can run this code.
        mBtnKakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initKakaoSDK();
                mBtnKakao.setEnabled(false);
                mTextKakao.setText("카카오톡 연결중...");
            }
        });
        mTextKakao = (TextView) findViewById(R.id.text_fragment_start_select_kakao);

        mBtnFacebook = (RelativeLayout) findViewById(R.id.layout_clickable_fragment_start_select_facebook);
        // Unlike the Kakao button, this one stays enabled, and each click runs the whole Facebook
        // setup again, creating a new CallbackManager.
        mBtnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFacebookSDK();
            }
        });

        mBtnEmailLogin = (RelativeLayout) findViewById(R.id.layout_clickable_fragment_start_select_email);
        mBtnEmailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a session key the click only starts a session, and the InitEvent
                // subscriber opens the fragment because mLoginType is "e". With a key it opens the
                // fragment at once. If the key is empty but an init is already pending, the click
                // does nothing.
                mLoginType = "e";

                if (StringUtils.isEmpty(mApp.getSessionKey()) && !mInitialized) {
                    mInitialized = true;
                    new SessionManager(mContext).setFrom(FROM).initSession();
                } else if (!StringUtils.isEmpty(mApp.getSessionKey())) {
                    // The fragment is added, not replaced, and put on the back stack so that Back
                    // pops it; onBackPressed then brings the main layout back.
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    fragmentTransaction.add(R.id.layout_email_login_container, new EmailStartFragment(), "email_login");
                    fragmentTransaction.addToBackStack("email_login");
                    fragmentTransaction.commit();

                    mLayoutFragmentContainer.setVisibility(View.VISIBLE);
                    mLayoutMainScreen.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The credentials are put in a map attached to the session request so the InitEvent subscriber
     * can replay checkRegisterSns with them once the session key exists. Facebook passes an empty
     * refresh token here.
     */
    private void requestCheckRegisterSns(String id, String loginType, String refreshToken, String accessToken) {
        // session key 확인하고
        // 없으면 session key 요청하고
        // 있으면 등록여부 요청하기
        // 등록여부에 따라 start activity 변화주기
        if (StringUtils.isEmpty(mApp.getSessionKey()) && !mInitialized) {
            mInitialized = true;
            SessionManager sm = new SessionManager(mContext).setFrom(FROM);

            Map<String, String> obj = new HashMap<String, String>();
            obj.put("id", id);
            obj.put("loginType", loginType);
            obj.put("refreshToken", refreshToken);
            obj.put("accessToken", accessToken);

            // Recorded only on the session path, because only the InitEvent subscriber reads it to
            // pick the social branch.
            mLoginType = loginType;

            sm.attachObject("obj", obj).initSession();
        } else if (!StringUtils.isEmpty(mApp.getSessionKey())) {
            // The session key already exists, so the registration check goes straight to the
            // server; the CheckRegisterSnsEvent subscriber handles the reply.
            mUserManager.checkRegisterSns(id, loginType, refreshToken, accessToken);
        }
    }

    /**
     * Initializes the SDK and requests the public_profile and email read permissions. The login
     * result comes back through onActivityResult, which forwards it to mFacebookCallBackManager
     * and from there to FacebookCallBack.
     */
    private void initFacebookSDK() {
        FacebookSdk.sdkInitialize(mContext);

        mFacebookCallBackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallBackManager, new FacebookCallBack());
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * On success, fetches the user's Graph profile before the server check; cancel and error both
     * show the same retry toast and leave the screen as it is.
     */
    public class FacebookCallBack implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            getUserData();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this.mContext, "다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("login", "facebook call back error : " + error.getMessage());
            Toast.makeText(LoginActivity.this.mContext, "다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }

        public void getUserData() {
            Log.d("FacebookCallBack", "getUserData start");

            // Runs asynchronously; when the response has an error, it is only logged, so the user
            // sees no message and no server check follows.
            GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (response.getError() != null) {
                                Log.d("login", "facebook get email error : " + response.getError().getErrorMessage());
                            } else {
                                UserData data = new UserData();
                                // optLong returns 0 for a missing id, giving "0", and optString
                                // returns "" for a missing field, so a declined email permission
                                // leaves mEmail empty instead of null.
                                data.mId = String.valueOf(object.optLong("id"));
                                data.mEmail = object.optString("email");
                                data.mNickName = object.optString("name");
                                data.mAccessToken = AccessToken.getCurrentAccessToken().getToken();
                                // Picture URL built from the numeric id, e.g. id 123 gives
                                // .../123/picture?type=large.
                                data.mProfilePhotoPath = "http://graph.facebook.com/" + data.mId + "/picture?type=large";
                                data.mLoginType = "f";

                                mUserData = data;

                                Log.d("login", "fb user data "
                                        + "\n id : " + data.mId
                                        + "\n email : " + data.mEmail
                                        + "\n nickname : " + data.mNickName
                                        + "\n profile photo path : " + data.mProfilePhotoPath
                                        + "\n login type " + data.mLoginType);

                                // Facebook provides no refresh token here, so an empty string is
                                // sent in its place.
                                requestCheckRegisterSns(
                                        mUserData.mId,
                                        mUserData.mLoginType,
                                        "",
                                        mUserData.mAccessToken
                                );
                            }
                        }
                    }).executeAsync();
        }
    }

    private void initKakaoSDK() {
        // Repeated Kakao clicks call init again; the AlreadyInitializedException from those calls
        // is caught and printed so the session steps below still run.
        try {
            KakaoSDK.init(new KakaoSDKAdapter(mContext, LoginActivity.this));
        } catch (KakaoSDK.AlreadyInitializedException e) {
            e.printStackTrace();
        }

        if (mKakaoSessionCallBack == null) {
            mKakaoSessionCallBack = new KakaoSessionCallBack();
        }

        // Adds the callback before checkAndImplicitOpen so an implicit open from stored tokens is
        // still reported to it.
        Session.getCurrentSession().addCallback(mKakaoSessionCallBack);
        Session.getCurrentSession().checkAndImplicitOpen();

        new KakaoLoginButtonManager(mContext, LoginActivity.this);
    }

    /**
     * Both outcomes restore the button's enabled state and label, which the click listener
     * changed.
     */
    private class KakaoSessionCallBack implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            getUserInformation();
            mBtnKakao.setEnabled(true);
            mTextKakao.setText("카카오톡으로 시작하기");
        }

        @Override
        public void onSessionOpenFailed(KakaoException e) {
            if (e != null) {
                e.printStackTrace();
            }

            Toast.makeText(mContext, "카카오 로그인 관련 오류가 발생하였습니다. 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
            mBtnKakao.setEnabled(true);
            mTextKakao.setText("카카오톡으로 시작하기");
        }

        private void getUserInformation() {
            UserManagement.requestMe(new MeResponseCallback() {
                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    // A closed session or a user who has not signed up is only logged; the button
                    // was already re-enabled in onSessionOpened, so the user can try again.
                    Log.d("login", "Kakao requestUserInformation onSessionClosed : " + errorResult.getErrorMessage());
                }

                @Override
                public void onNotSignedUp() {
                    Log.d("login", "Kakao requestUserInformation onNotSignedUp");
                }

                @Override
                public void onSuccess(UserProfile result) {
                    // Email is set to "" on the Kakao path. Refresh and access tokens are read
                    // from the current Session, which is open at this point because
                    // onSessionOpened triggered this request.
                    UserData data = new UserData();
                    data.mId = String.valueOf(result.getId());
                    data.mEmail = "";
                    data.mNickName = result.getNickname();
                    data.mProfilePhotoPath = result.getProfileImagePath();
                    // The Kakao path is the only one that fills mRefreshToken; the code 250 branch
                    // forwards it only when the login type is "k".
                    data.mRefreshToken = Session.getCurrentSession().getRefreshToken();
                    data.mAccessToken = Session.getCurrentSession().getAccessToken();
                    data.mLoginType = "k";

                    mUserData = data;

                    Log.d("login", "kakao user data "
                            + "\n id : " + data.mId
                            + "\n email : " + data.mEmail
                            + "\n nickname : " + data.mNickName
                            + "\n profile photo path : " + data.mProfilePhotoPath
                            + "\n login type " + data.mLoginType);

                    requestCheckRegisterSns(
                            mUserData.mId,
                            mUserData.mLoginType,
                            mUserData.mRefreshToken,
                            mUserData.mAccessToken
                    );
                }
            });
        }
    }

    /**
     * The reply is handled by the GetProfileEvent subscriber, which saves the profile and finishes
     * this activity.
     */
    private void requestProfile() {
        mUserManager.getProfile();
    }

    /**
     * Only a status of 0 together with a session key that is now set counts as success; anything
     * else resets mInitialized so the next click can start a session again. On success the FROM
     * check skips inits started elsewhere, and the saved mLoginType decides whether to replay the
     * social check or open the email fragment.
     */
    @Subscribe
    public void onEvent(final SessionManager.InitEvent event) {
        if (event.getStatus() == 0 && !StringUtils.isEmpty(mApp.getSessionKey())) {
            if (StringUtils.equals(event.getFrom(), FROM)) {
                if (StringUtils.equals(mLoginType, "k")
                        || StringUtils.equals(mLoginType, "f")) {
                    // The "obj" map is attached only in requestCheckRegisterSns, which sets
                    // mLoginType to "k" or "f" in the same step, so this branch reads the
                    // credentials it stored there.
                    Map<String, String> obj = (Map<String, String>) event.getAttach("obj");
                    mUserManager.checkRegisterSns(
                            obj.get("id"),
                            obj.get("loginType"),
                            obj.get("refreshToken"),
                            obj.get("accessToken")
                    );
                } else if (StringUtils.equals(mLoginType, "e")) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    fragmentTransaction.add(R.id.layout_email_login_container, new EmailStartFragment(), "email_login");
                    fragmentTransaction.addToBackStack("email_login");
                    fragmentTransaction.commit();

                    mLayoutFragmentContainer.setVisibility(View.VISIBLE);
                    mLayoutMainScreen.setVisibility(View.GONE);
                }
            }
        } else {
            mInitialized = false;
        }
    }

    /**
     * Stores nickname and photo, then posts ChangeLoginStateEvent for other listeners. finish()
     * sits outside the FROM check, so any successful GetProfileEvent closes this screen, whichever
     * screen requested it.
     */
    @Subscribe
    public void onEvent(UserManager.GetProfileEvent event) {
        if (event.getStatus() == 0) {
            if (FROM.equals(event.getFrom())) {
                String nickName = "";
                String profilePhotoPath = "";
                UserManager.Profile profile = event.mReceiveBody.profile;
                // StringUtils.isEmpty is true for null as well, so a missing nick or pic is saved
                // as "" rather than null.
                if (!StringUtils.isEmpty(profile.nick)) {
                    nickName = profile.nick;
                }
                if (!StringUtils.isEmpty(profile.pic)) {
                    profilePhotoPath = profile.pic;
                }
                mApp.saveProfileData(nickName, profilePhotoPath);
                mApp.savePushOptsState(event.mReceiveBody.pushopts);
                EventBus.getDefault().post(new ChangeLoginStateEvent());
            }
            finish();
        }
    }

    /**
     * Only status 0 is handled. Code 1 logs the account in, code 250 opens registration, and any
     * other code or status leaves the screen unchanged.
     */
    @Subscribe
    public void onEvent(UserManager.CheckRegisterSnsEvent event) {
        if (event.getStatus() == 0) {
            if (event.mReceiveBody.code == 1) { // 등록 되어있는 소셜 계정
                // Topics are unsubscribed with the member number still stored, before saveUserData
                // replaces it, and then subscribed again with the new number; reversing the order
                // would unsubscribe the new member instead.
                GcmTopicsSubscribe.getInstance(mContext).unsubscribeTopics(mApp.getGcmToken(), mApp.getMemberNo());

                mApp.saveUserData(
                        event.mReceiveBody.member_no,
                        event.mReceiveBody.login_type,
                        event.mReceiveBody.session_key
                );

                GcmTopicsSubscribe.getInstance(mContext).subscribeTopics(mApp.getGcmToken(), mApp.getMemberNo());

                requestProfile();
            } else if (event.mReceiveBody.code == 250) { // 등록 되어있지 않은 소셜 계정
                // The registration screen receives the social profile from mUserData, not from the
                // event body.
                String loginType = mUserData.mLoginType;

                Intent intent = new Intent(this, ProfileRegisterActivity.class);
                intent.putExtra("login_type", loginType);
                intent.putExtra("id", mUserData.mId);
                intent.putExtra("nickname", mUserData.mNickName);
                intent.putExtra("photo_path", mUserData.mProfilePhotoPath);
                intent.putExtra("access_token", mUserData.mAccessToken);
                // Only Kakao supplies a refresh token, so the extra is added only for login type
                // "k". This path does not finish LoginActivity, unlike startProfileRegister.
                if (StringUtils.equals(loginType, "k")) {
                    intent.putExtra("refresh_token", mUserData.mRefreshToken);
                }

                startActivity(intent);
            }
        }
    }

    /**
     * The Kakao Session sees the result first, and only once a Kakao login was started. If it does
     * not consume the result, the base class and then the Facebook manager receive it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mKakaoSessionCallBack != null && Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (mFacebookCallBackManager != null) {
                mFacebookCallBackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 이메일 주소 + pass가 맞을경우 프로필 등록하는 화면으로 넘긴다.
     */
    public void startProfileRegister(String email, String password) {
        // Sends the email and password as extras with login type "e" and finishes this activity,
        // so Back from registration does not return here.
        Intent intent = new Intent(this, ProfileRegisterActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("login_type", "e");

        startActivity(intent);
        finish();
    }

    /**
     * Replaced on every call to showFindPasswordDialog; the PasswordResetEvent subscriber
     * dismisses only the most recent one.
     */
    FindPasswordDialog mFindPasswordDialog;

    public void showFindPasswordDialog() {
        mFindPasswordDialog = new FindPasswordDialog(this);
        mFindPasswordDialog.show();
    }

    /**
     * Full-screen translucent dialog without a title that asks for an email and sends a reset
     * request through the activity's mUserManager.
     */
    private class FindPasswordDialog extends Dialog {
        public String mRecipeNo;
        public ImageButton mBtnBack;
        public EditText mEditFindPasswordInput;
        public RelativeLayout mLayoutClickableDone;

        public FindPasswordDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_find_password);

            mBtnBack = (ImageButton) findViewById(R.id.btn_dialog_find_password_back);
            mEditFindPasswordInput = (EditText) findViewById(R.id.edit_dialog_find_password_input);
            mLayoutClickableDone = (RelativeLayout) findViewById(R.id.layout_clickable_dialog_find_password_done);

            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            mLayoutClickableDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An invalid address shows a toast and keeps the dialog open. A valid one
                    // sends the reset request but does not close the dialog; it is closed only by
                    // a successful PasswordResetEvent.
                    if (MyUtil.isValidEmail(mEditFindPasswordInput.getText().toString())) {
                        mUserManager.passwordReset(mEditFindPasswordInput.getText().toString());
                    } else {
                        MyUtil.showToast(LoginActivity.this, "유효하지 않은 이메일 형식 입니다.");
                    }
                }
            });
        }
    }

    /**
     * Email form that switches between sign-up (mIsRegister true, the initial mode) and login.
     * Each text watcher recalculates one completeness flag and its colored notice. The done button
     * checks those flags through checkComplete and then either hands email and password to
     * startProfileRegister or sends an email login request.
     */
    @SuppressLint("ValidFragment")
    public static class EmailStartFragment extends Fragment {
        private static final String NOTICE_INVALID_EMAIL = "유효하지 않은 이메일 형식 입니다.";
        private static final String NOTICE_VALID_EMAIL = "유효한 이메일 형식 입니다.";
        private static final String NOTICE_POSSIBLE_EMAIL = "등록 가능한 이메일 입니다.";
        private static final String NOTICE_IMPOSSIBLE_EMAIL = "등록 불가능한 이메일 입니다.";
        private static final String NOTICE_INVALID_PASS_SHORT = "4자 이상 입력 하세요.";
        private static final String NOTCIE_INVALID_PASS_LONG = "20자 이하로 입력 하세요.";
        private static final String NOTICE_INVALID_REPASS = "비밀 번호가 일치 하지 않습니다.";
        private static final String NOTICE_INVALID_EMAIL_FIND_PASSWORD = "유효하지 않은 이메일 입니다.";

        /**
         * ARGB hex strings read by Color.parseColor; the same color is used for a notice's text
         * and for the underline view beneath the field.
         */
        private static final String COLOR_RED = "#A0CC3D3D";
        private static final String COLOR_GREEN = "#A06B9900";
        /**
         * Both bounds are inclusive: lengths 4 through 20 are accepted.
         */
        private static final int PASS_MIN = 4;
        private static final int PASS_MAX = 20;

        /**
         * Sign-up needs all three flags; login ignores mIsCompleteRePass.
         */
        private boolean mIsRegister = true;
        private boolean mIsCompleteEmail = false;
        private boolean mIsCompletePass = false;
        private boolean mIsCompleteRePass = false;

        private TextView mTextEmailLoginTitle;
        private ImageButton mBtnBack;
        private TextView mTextNotice;
        private EditText mEditInputEmail;
        private ImageButton mBtnClearEmail;
        private View mViewEmailNotice;
        private TextView mTextPassNotice;
        private EditText mEditInputPass;
        private ImageButton mBtnClearPass;
        private View mViewPassNotice;
        private RelativeLayout mLayoutRePassContainer;
        private EditText mEditInputRePass;
        private ImageButton mBtnClearRePass;
        private View mViewRePassNotice;
        private TextView mTextRegisterNotice;
        private Button mBtnRegisterEmail;
        private Button mBtnStartEmailDone;
        private LinearLayout mLayoutFindPasswordContainer;
        private Button mBtnFindPassword;
        private FindPasswordDialog mFindPasswordDialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The fragment subscribes on its own to get CheckValidEmailEvent; onDestroy
            // unregisters it.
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

            // Hides the keyboard before going back; onBackPressed pops this fragment and shows the
            // main layout again.
            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LoginActivity) getActivity()).hideKeyboard();
                    ((LoginActivity) getActivity()).onBackPressed();
                }
            });

            mEditInputEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String inputEmail = s.toString();
                    // Clearing the field resets its notice to grey and marks the email incomplete
                    // without validating.
                    if (StringUtils.isEmpty(inputEmail)) {
                        clearEmailNotice();
                        mIsCompleteEmail = false;
                    } else {
                        checkEmailValid(inputEmail);
                    }
                }
            });

            mBtnClearEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditInputEmail.setText("");
                }
            });

            mBtnRegisterEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching mode resets all three flags and clears the fields. Each
                    // setText("") fires its watcher, which greys the notices, so the new mode
                    // starts blank.
                    mIsRegister = !mIsRegister;

                    mIsCompleteEmail = false;
                    mIsCompletePass = false;
                    mIsCompleteRePass = false;
                    mEditInputEmail.setText("");
                    mEditInputPass.setText("");
                    mEditInputRePass.setText("");

                    modifyInputMode();
                }
            });

            mEditInputPass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String inputPass = s.toString();

                    // 등록인 경우 pass 다시 입력에 적어둔 pass가 있을테니 삭제해 주자.
                    if (mLayoutRePassContainer.getVisibility() == View.VISIBLE) {
                        mEditInputRePass.setText("");
                        mIsCompleteRePass = false;
                    }

                    // An empty password greys the notice instead of showing the too-short error.
                    if (StringUtils.isEmpty(inputPass)) {
                        clearPassNotice();
                        mIsCompletePass = false;
                    } else {
                        checkPassLengthValid(inputPass);
                    }
                }
            });

            mBtnClearPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditInputPass.setText("");
                }
            });

            mEditInputRePass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String inputRePass = s.toString();
                    if (StringUtils.isEmpty(inputRePass)) {
                        clearRePassNotice();
                        mIsCompleteRePass = false;
                    } else {
                        checkRePassValid(inputRePass);
                    }
                }
            });

            mBtnClearRePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditInputRePass.setText("");
                }
            });

            mBtnFindPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LoginActivity) getActivity()).showFindPasswordDialog();
                }
            });

            // Both modes pass through checkComplete first. Sign-up hands the raw email and
            // password to the activity, and login sends a request whose reply the activity's
            // EmailLoginEvent subscriber handles.
            mBtnStartEmailDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsRegister) {
                        if (checkComplete()) {
                            String email = mEditInputEmail.getText().toString();
                            String password = mEditInputPass.getText().toString();

                            ((LoginActivity) getActivity()).startProfileRegister(email, password);
                        }
                    } else {
                        if (checkComplete()) {
                            requestEmailLogin();
                        }
                    }
                }
            });

            return view;
        }

        /**
         * INVISIBLE rather than GONE keeps the notice's space in the layout, so the form does not
         * shift while typing.
         */
        private void clearEmailNotice() {
            if (mTextNotice.getVisibility() == View.VISIBLE) {
                mTextNotice.setVisibility(View.INVISIBLE);
            }

            mViewEmailNotice.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }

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

        private void modifyEmailNotice(int color, String notice) {
            if (mTextNotice.getVisibility() == View.INVISIBLE) {
                mTextNotice.setVisibility(View.VISIBLE);
            }

            mTextNotice.setTextColor(color);
            mTextNotice.setText(notice);
            mViewEmailNotice.setBackgroundColor(color);
        }

        /**
         * Animates the re-entry row. Entering sign-up, the labels and visibility change at
         * animation start so the row is visible while it grows; leaving sign-up, they change at
         * the end so the row shrinks before it becomes GONE.
         */
        private void modifyInputMode() {
            ScaleAnimation animation = null;
            if (mIsRegister) {
                // Grows the row's height from 0 to full in 220 ms with an overshoot. The pivot is
                // in ABSOLUTE pixels (0.5), so it scales from the top edge, not the centre.
                animation = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f, ScaleAnimation.ABSOLUTE, 0.5f, ScaleAnimation.ABSOLUTE, 0.5f);
                animation.setInterpolator(new OvershootInterpolator());
                animation.setDuration(220);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mLayoutRePassContainer.setVisibility(View.VISIBLE);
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
                });
            } else {
                // Shrinks the row's height to 0 in 100 ms, again from the top edge because the
                // pivot is in absolute pixels.
                animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, ScaleAnimation.ABSOLUTE, 1.0f, ScaleAnimation.ABSOLUTE, 0.5f);
                animation.setDuration(100);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLayoutRePassContainer.setVisibility(View.GONE);
                        mLayoutFindPasswordContainer.setVisibility(View.VISIBLE);
                        mTextEmailLoginTitle.setText("이메일로 시작하기");
                        mBtnStartEmailDone.setText("시작하기");
                        mBtnRegisterEmail.setText("이메일로 가입하기");
                        mTextRegisterNotice.setText("가입한 메일이 없으신가요 ?");

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            mLayoutRePassContainer.startAnimation(animation);
        }

        private void clearPassNotice() {
            if (mTextPassNotice.getVisibility() == View.VISIBLE) {
                mTextPassNotice.setVisibility(View.INVISIBLE);
            }

            mViewPassNotice.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }

        /**
         * Example: "abc" (3 characters) shows the too-short notice, "abcd" turns green with an
         * empty message and sets the flag, and a 21-character password shows the too-long notice.
         */
        private void checkPassLengthValid(String inputPass) {
            int length = inputPass.length();
            if (length < PASS_MIN) {
                modifyPassNotice(Color.parseColor(COLOR_RED), NOTICE_INVALID_PASS_SHORT);
                mIsCompletePass = false;
            } else if (length > PASS_MAX) {
                modifyPassNotice(Color.parseColor(COLOR_RED), NOTCIE_INVALID_PASS_LONG);
                mIsCompletePass = false;
            } else {
                modifyPassNotice(Color.parseColor(COLOR_GREEN), "");
                mIsCompletePass = true;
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
         * Only the underline is greyed; the text notice is shared with the password row and stays
         * as it is.
         */
        private void clearRePassNotice() {
            mViewRePassNotice.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }

        /**
         * Compares against the password field's current text, e.g. "abcd" and "abcd" turn green
         * and set the flag, while "abce" shows the mismatch notice.
         */
        private void checkRePassValid(String inputRePass) {
            String inputPass = mEditInputPass.getText().toString();
            if (StringUtils.equals(inputRePass, inputPass)) {
                modifyRePassNotice(Color.parseColor(COLOR_GREEN), "");
                mIsCompleteRePass = true;
            } else {
                modifyRePassNotice(Color.parseColor(COLOR_RED), NOTICE_INVALID_REPASS);
                mIsCompleteRePass = false;
            }
        }

        /**
         * Writes its message into the password row's notice TextView; only the underline view
         * belongs to the re-entry field.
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
         * Shows at most one toast, and an email problem takes precedence over a password problem.
         * Example: in sign-up with a valid email and password but no matching re-entry, the
         * password toast appears and false is returned.
         */
        private boolean checkComplete() {
            boolean retVal = true;

            if (mIsRegister) {
                if (!mIsCompleteEmail || !mIsCompletePass || !mIsCompleteRePass) {
                    if (!mIsCompleteEmail) {
                        MyUtil.showToast(getActivity(), "이메일을 확인해 주세요.");
                    } else {
                        MyUtil.showToast(getActivity(), "비밀번호를 확인해 주세요.");
                    }
                    retVal = false;
                }
            } else {
                if (!mIsCompleteEmail || !mIsCompletePass) {
                    if (!mIsCompleteEmail) {
                        MyUtil.showToast(getActivity(), "이메일을 확인해 주세요.");
                    } else {
                        MyUtil.showToast(getActivity(), "비밀번호를 확인해 주세요.");
                    }
                    retVal = false;
                }
            }

            return retVal;
        }

        private void requestCheckValidEmail(String email) {
            ((LoginActivity) getActivity()).mUserManager.checkValidEmail(email);
        }

        /**
         * A reply that comes after the field was emptied is ignored so it cannot color an empty
         * field. Success needs code 1 and a trid that UserManager.isValidEmailTrid accepts;
         * otherwise the server's reason, or the default notice when there is none, is shown in
         * red.
         */
        @Subscribe
        public void onEvent(UserManager.CheckValidEmailEvent event) {
            if (event.getStatus() == 0) {
                if (!StringUtils.isEmpty(mEditInputEmail.getText().toString())) {
                    if (event.mReceiveBody.code == 1
                            && ((LoginActivity) getActivity()).mUserManager.isValidEmailTrid(event.getTrid())) {
                        modifyEmailNotice(Color.parseColor(COLOR_GREEN), NOTICE_POSSIBLE_EMAIL);
                        mIsCompleteEmail = true;
                    } else {
                        String reason = NOTICE_IMPOSSIBLE_EMAIL;
                        if (!StringUtils.isEmpty(event.mReceiveBody.reason)) {
                            reason = event.mReceiveBody.reason;
                        }
                        modifyEmailNotice(Color.parseColor(COLOR_RED), reason);
                        mIsCompleteEmail = false;
                    }
                }
            } else {
                Log.d("error", "check valid email error");
            }
        }

        /**
         * Sends the raw field values; the activity's EmailLoginEvent subscriber handles the reply.
         */
        private void requestEmailLogin() {
            String email = mEditInputEmail.getText().toString();
            String pass = mEditInputPass.getText().toString();

            ((LoginActivity) getActivity()).mUserManager.loginEmail(email, pass);
        }

        /**
         * Matches the registration in onCreate.
         */
        @Override
        public void onDestroy() {
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }
    }

    /**
     * Does nothing when no view has focus, so it is safe to call while the keyboard is not
     * showing.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * super pops the email fragment when it is on the back stack and otherwise finishes the
     * activity; the main layout is shown again in both cases.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        mLayoutMainScreen.setVisibility(View.VISIBLE);
        mLayoutFragmentContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The Kakao Session outlives this activity, so its callback is removed here.
        if (mKakaoSessionCallBack != null) {
            Session.getCurrentSession().removeCallback(mKakaoSessionCallBack);
            mKakaoSessionCallBack = null;
        }
        EventBus.getDefault().unregister(this);

        // Tells UserManager to clear its stored email and nickname trids when the screen goes
        // away.
        mUserManager.cleanEmailTrid();
        mUserManager.cleanNickNameTrid();

        super.onDestroy();
    }

    /**
     * Not filtered by FROM. Status 0 with code 1 saves the member number, login type "e", session
     * key and push options, then requests the profile, which finishes the screen. Code 401 shows
     * the server's reason, other codes do nothing, and a non-zero status shows a retry toast.
     */
    @Subscribe
    public void onEvent(UserManager.EmailLoginEvent event) {
        UserManager.EmailLoginEvent.ReceiveBody body = event.mReceiveBody;
        if (event.getStatus() == 0) {
            if (body.code == 1) {
                mApp.saveUserData(body.member_no, "e", body.session_key);
                mApp.savePushOptsState(body.pushopts);
                requestProfile();
            } else if (body.code == 401) {
                String reason = event.mReceiveBody.reason;
                MyUtil.showToast(this, reason);
            }
        } else {
            MyUtil.showToast(this, "다시 시도해 주시기 바랍니다.");
        }
    }

    /**
     * A non-zero status is ignored silently. Status 0 with code 1 confirms that reset mail was
     * sent and closes the dialog; any other code shows the server's reason, or the fragment's
     * default invalid-email text when the reason is empty.
     */
    @Subscribe
    public void onEvent(UserManager.PasswordResetEvent event) {
        UserManager.PasswordResetEvent.ReceiveBody body = event.mReceiveBody;

        if (event.getStatus() == 0) {
            if (body.code == 1) {
                MyUtil.showToast(this, "이메일을 통해서 비밀번호를 변경하실 수 있습니다.");
                if (mFindPasswordDialog != null) {
                    mFindPasswordDialog.dismiss();
                }
            } else {
                String reason = EmailStartFragment.NOTICE_INVALID_EMAIL_FIND_PASSWORD;
                if (!StringUtils.isEmpty(event.mReceiveBody.reason)) {
                    reason = event.mReceiveBody.reason;
                }
                MyUtil.showToast(this, reason);
            }
        }
    }

    /**
     * Holds the profile gathered by a social callback; the code 250 branch reads it to build the
     * registration intent.
     */
    private class UserData {
        public String mId;
        public String mEmail;
        public String mPassword;
        public String mNickName;
        public String mProfilePhotoPath;
        public String mAccessToken;
        public String mRefreshToken;
        public String mLoginType;
    }
}
