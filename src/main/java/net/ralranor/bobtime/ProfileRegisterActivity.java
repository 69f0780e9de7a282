/*
 * Finishes sign-up by collecting a nickname and an optional profile photo, then logs in or joins
 * through UserManager according to the login type in the launching Intent. initInfoData reads the
 * extras, onCreate prefills the views, and each nickname edit sends an asynchronous check whose
 * reply arrives as an EventBus event and sets mIsValidNickName. A picked gallery image is uploaded
 * through FileManager, and its key and URL are kept for the login call. The Done button sends the
 * login or join request only while mIsValidNickName is true. A successful reply saves the user
 * data and requests the profile, and the profile event saves it, posts ChangeLoginStateEvent and
 * finishes with a result.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import net.ralranor.bobtime.login.ChangeLoginStateEvent;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.FileManager;
import net.ralranor.bobtime.util.manager.UserManager;

import org.apache.commons.lang3.StringUtils;

public class ProfileRegisterActivity extends AppCompatActivity {
    /**
     * Tag passed to both managers through setFrom.
     */
    private static final String FROM = "ProfileRegisterActivity | ";
    private MyApplication mApp;

    private Context mContext;

    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int CODE_GET_PROFILE_PHOTO = 99;

    private String mInfoNickName;
    /**
     * Key and path are filled by the upload reply; the path may also arrive as an Intent extra for
     * the "k" and "f" types.
     */
    private String mInfoProfilePhotoKey;
    private String mInfoProfilePhotoPath;

    /**
     * One of "k", "f" or "e"; it selects which extras initInfoData reads and which call
     * requestStart makes, and any other value makes Done send nothing.
     */
    private String mInfoLoginType;

    private String mInfoId;
    private String mInfoRefreshToken;
    private String mInfoAccessToken;

    private String mInfoEmail;
    private String mInfoPassword;


    // Layout
    private RelativeLayout mLayoutActivity;

    private SimpleDraweeView mImageProfilePhoto;

    private TextView mTextNickNameNotice;
    private View mViewNickNameNotice;

    private EditText mEditInputNickName;
    private ImageButton mBtnNickNameClear;

    private ImageButton mBtnBack;
    private Button mBtnDone;


    private FileManager mFileManager;
    private UserManager mUserManager;

    private ProgressBar mProgressUpProfilePhoto;

    /**
     * ARGB hex strings for Color.parseColor; the leading A0 byte is the alpha, so the colours are
     * partly transparent.
     */
    private static final String RED = "#A0CC3D3D";
    private static final String GREEN = "#A06B9900";


    /**
     * Set true only by a check reply with code 1, and reset to false whenever a new check starts,
     * so Done is blocked while a check is pending.
     */
    private boolean mIsValidNickName;

    private static final String INVALID_NICKNAME = "사용할 수 없는 닉네임입니다.";
    private static final String VALID_NICKNAME = "사용 가능한 닉네임입니다.";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) this.getApplication();


        // Registering happens before any request is sent, so no reply event can arrive before this
        // subscriber is listening.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        setContentView(R.layout.activity_profile_register);


        // Must run before the prefill below, which reads the fields set here.
        initInfoData(getIntent());


        mFileManager = new FileManager(mContext).setFrom(FROM);
        mUserManager = new UserManager(mContext).setFrom(FROM);


        mBtnBack = (ImageButton) findViewById(R.id.btn_register_profile_back);

        mLayoutActivity = (RelativeLayout) findViewById(R.id.layout_edit_profile_activity);

        mImageProfilePhoto = (SimpleDraweeView) findViewById(R.id.image_profile_register_photo);

        mTextNickNameNotice = (TextView) findViewById(R.id.text_profile_register_nickname_notice);
        mViewNickNameNotice = findViewById(R.id.view_profile_register_nickname_notice);

        mEditInputNickName = (EditText) findViewById(R.id.edit_profile_register_nickname);
        mBtnNickNameClear = (ImageButton) findViewById(R.id.btn_profile_register_nickname_clear);

        mBtnDone = (Button) findViewById(R.id.btn_profile_register_done);

        mProgressUpProfilePhoto = (ProgressBar) findViewById(R.id.progress_profile_register);



        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mImageProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image comes back through onActivityResult with
                // CODE_GET_PROFILE_PHOTO.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CODE_GET_PROFILE_PHOTO);
            }
        });


        if (!StringUtils.isEmpty(mInfoProfilePhotoPath)) {
            mImageProfilePhoto.setImageURI(Uri.parse(mInfoProfilePhotoPath));
        }


        // The text is set before the TextWatcher is added, so the watcher does not fire and the
        // check is started explicitly.
        if (!StringUtils.isEmpty(mInfoNickName)) {
            mEditInputNickName.setText(mInfoNickName);

            requestCheckValidNickName();
        }


        mEditInputNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new server check, so the flag stays false until the reply
                // for the latest text arrives.
                requestCheckValidNickName();
            }
        });


        mBtnNickNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text fires afterTextChanged, and requestCheckValidNickName then
                // takes its empty branch and clears the flag and notice.
                mEditInputNickName.setText(null);

                mViewNickNameNotice.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));

                if (mTextNickNameNotice.getVisibility() == View.VISIBLE) {
                    mTextNickNameNotice.setVisibility(View.INVISIBLE);
                }
            }
        });


        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStart();
            }
        });
    }


    /**
     * When isValid is true, str is ignored and the valid notice is shown in GREEN; otherwise str
     * is shown in RED, and the same colour tints the underline view.
     */
    private void setNickNameNoticeView(boolean isValid, String str) {
        if (mTextNickNameNotice.getVisibility() == View.INVISIBLE) {
            mTextNickNameNotice.setVisibility(View.VISIBLE);
        }

        String notice = str;
        int color = Color.parseColor(RED);

        if (isValid) {
            notice = VALID_NICKNAME;
            color = Color.parseColor(GREEN);
        }

        mTextNickNameNotice.setText(notice);
        mTextNickNameNotice.setTextColor(color);

        mViewNickNameNotice.setBackgroundColor(color);
    }


    private void clearNickNameNoticeView() {
        if (mTextNickNameNotice.getVisibility() == View.VISIBLE) {
            mTextNickNameNotice.setVisibility(View.INVISIBLE);
        }

        mTextNickNameNotice.setText("");

        mViewNickNameNotice.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
    }


    /**
     * Only non-empty text is sent for checking; the reply is handled in
     * onEvent(CheckValidNickNameEvent).
     */
    private void requestCheckValidNickName() {
        String nickName = mEditInputNickName.getText().toString();

        if (!StringUtils.isEmpty(nickName)) {
            mIsValidNickName = false;
            mUserManager.checkValidNickName(nickName);
        }
        else {
            // An empty nickname is never valid
            mIsValidNickName = false;
            clearNickNameNoticeView();
        }
    }


    @Subscribe
    public void onEvent(UserManager.CheckValidNickNameEvent event) {
        // A reply that arrives after the field was emptied is dropped, so it cannot paint a notice
        // over a cleared field.
        String inputNickName = mEditInputNickName.getText().toString();

        if (!StringUtils.isEmpty(inputNickName)) {
            if (event.getStatus() == 0) {
                // Replies whose trid is rejected by isValidNickNameTrid leave the flag and notice
                // unchanged.
                if (mUserManager.isValidNickNameTrid(event.getTrid())) {
                    mIsValidNickName = false;

                    int code = event.mReceiveBody.code;

                    String noAvailableReason = "";

                    // Code 1 marks the nickname available; any other code shows the server's
                    // reason, or INVALID_NICKNAME when the reason is empty. For example, code 0
                    // with an empty reason shows INVALID_NICKNAME in red.
                    if (code == 1) {
                        mIsValidNickName = true;
                    }
                    else {
                        if (!StringUtils.isEmpty(event.mReceiveBody.reason)) {
                            noAvailableReason = event.mReceiveBody.reason;
                        }
                        else {
                            noAvailableReason = INVALID_NICKNAME;
                        }
                    }

                    setNickNameNoticeView(mIsValidNickName, noAvailableReason);
                }
            }
        }
    }


    private void requestUpProfilePhoto(Uri uri) {
        MyUtil.showSnackBar(mLayoutActivity, "이미지 처리 중 입니다.");

        mFileManager.upProfilePhoto(uri);
    }

    @Subscribe
    public void onEvent(FileManager.UpProfilePhotoEvent event) {
        // A non-zero status keeps the previous key and path and shows no message.
        if (event.getStatus() == 0) {
            mInfoProfilePhotoKey = event.mReceiveBody.key;
            mInfoProfilePhotoPath = event.mReceiveBody.url;

            mImageProfilePhoto.setImageURI(Uri.parse(mInfoProfilePhotoPath));
        }
    }


    private void requestProfile() {
        mUserManager.getProfile();
    }

    @Subscribe
    public void onEvent(UserManager.GetProfileEvent event) {
        // A nick or pic that is empty in the reply is saved as "".
        if (event.getStatus() == 0) {
            String nickName = "";
            String profilePhotoPath = "";


            UserManager.Profile profile = event.mReceiveBody.profile;

            if (!StringUtils.isEmpty(profile.nick)) {
                nickName = profile.nick;
            }

            if (!StringUtils.isEmpty(profile.pic)) {
                profilePhotoPath = profile.pic;
            }

            mApp.saveProfileData(nickName, profilePhotoPath);

            mApp.savePushOptsState(event.mReceiveBody.pushopts);


            EventBus.getDefault().post(new ChangeLoginStateEvent());

            // Result code 11 is returned to the caller together with finishing.
            setResult(11);
            finish();
        }
    }


    private void requestStart() {
        if (isCompleteProfile()) {
            mInfoNickName = mEditInputNickName.getText().toString();


            // Null values become "", so the login calls get empty strings rather than null when no
            // photo was chosen.
            if (StringUtils.isEmpty(mInfoProfilePhotoKey)) {
                mInfoProfilePhotoKey = "";
            }

            if (StringUtils.isEmpty(mInfoProfilePhotoPath)) {
                mInfoProfilePhotoPath = "";
            }



            // The login type routes the request: "k" sends the id, tokens, nickname and photo; "f"
            // sends the id, email, nickname and photo; "e" sends the email, password, nickname and
            // photo.
            if (StringUtils.equals(mInfoLoginType, "k")) {
                mUserManager.loginKakao(mInfoId, mInfoNickName, mInfoProfilePhotoKey, mInfoProfilePhotoPath, mInfoRefreshToken, mInfoAccessToken);
            }

            else if (StringUtils.equals(mInfoLoginType, "f")) {
                mUserManager.loginFacebook(mInfoId, mInfoEmail, mInfoNickName, mInfoProfilePhotoKey, mInfoProfilePhotoPath);
            }

            else if (StringUtils.equals(mInfoLoginType, "e")) {
                mUserManager.joinEmail(mInfoEmail, mInfoPassword, mInfoNickName, mInfoProfilePhotoKey, mInfoProfilePhotoPath);
            }
        }
        else {
            // Shown whenever the flag is false, which includes a check that is still pending.
            Toast.makeText(mContext, "닉네임을 확인해 주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEvent(UserManager.KakaoLoginEvent event) {
        if (event.getStatus() == 0) {
            // The Kakao path also requires code 1; the Facebook and email handlers check only the
            // status.
            if (event.mReceiveBody.code == 1) {
                mApp.saveUserData(event.mReceiveBody.member_no, "k", event.mReceiveBody.session_key);

                mApp.savePushOptsState(event.mReceiveBody.pushopts);


                requestProfile();
            }
        }
    }

    @Subscribe
    public void onEvent(UserManager.FacebookLoginEvent event) {
        if (event.getStatus() == 0) {
            mApp.saveUserData(event.mReceiveBody.member_no, "f", event.mReceiveBody.session_key);

            mApp.savePushOptsState(event.mReceiveBody.pushopts);


            requestProfile();
        }
    }

    @Subscribe
    public void onEvent(UserManager.EmailJoinEvent event) {
        if (event.getStatus() == 0) {
            mApp.saveUserData(event.mReceiveBody.member_no, "e", event.mReceiveBody.session_key);

            // Push options are not saved here; they are saved from the profile reply in
            // onEvent(GetProfileEvent).
            requestProfile();
        }
    }


    /**
     * The only condition checked is the nickname flag; the photo is optional.
     */
    private boolean isCompleteProfile() {
        boolean isOK = true;

        if (!mIsValidNickName) {
            isOK = false;
        }

        return isOK;
    }


    /**
     * Extras are read per login type; a missing or unknown type leaves every info field null.
     */
    private void initInfoData(Intent intent) {
        mInfoLoginType = intent.getStringExtra("login_type");

        if (StringUtils.equals(mInfoLoginType, "k")) {
            mInfoId = intent.getStringExtra("id");
            mInfoNickName = intent.getStringExtra("nickname");
            mInfoProfilePhotoPath = intent.getStringExtra("photo_path");

            mInfoRefreshToken = intent.getStringExtra("refresh_token");
            mInfoAccessToken = intent.getStringExtra("access_token");
        }

        else if (StringUtils.equals(mInfoLoginType, "f")) {
            mInfoId = intent.getStringExtra("id");
            mInfoNickName = intent.getStringExtra("nickname");
            mInfoProfilePhotoPath = intent.getStringExtra("photo_path");

            mInfoAccessToken = intent.getStringExtra("access_token");
        }

        else if (StringUtils.equals(mInfoLoginType, "e")) {
            mInfoEmail = intent.getStringExtra("email");
            mInfoPassword = intent.getStringExtra("password");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick does not return RESULT_OK, so nothing is uploaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_GET_PROFILE_PHOTO) {
                Uri uri = data.getData();

                requestUpProfilePhoto(uri);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistering happens before super.onDestroy, so no further reply events reach this
        // activity during teardown.
        EventBus.getDefault().unregister(this);

        mUserManager.cleanNickNameTrid();

        super.onDestroy();
    }
}
