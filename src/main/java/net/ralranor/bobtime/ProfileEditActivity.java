/*
 * Lets the user replace their profile photo and nickname, with each change confirmed by the server
 * before it is stored in MyApplication. A photo goes through several steps: picking from the
 * gallery (after a storage permission request on Android M and later), upload through FileManager,
 * then UserManager.editProfilePhoto, with each result delivered as an EventBus event to one of the
 * onEvent handlers. Each nickname edit triggers a server availability check, and the reply sets
 * dIsValidNickName, which decides whether the Edit or Done button may submit. The d-prefixed
 * fields carry state between requests and their events, and onDestroy reads the change flags to
 * broadcast a ChangeLoginStateEvent.
 */
package net.ralranor.bobtime;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import net.ralranor.bobtime.login.ChangeLoginStateEvent;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.FileManager;
import net.ralranor.bobtime.util.manager.UserManager;

import org.apache.commons.lang3.StringUtils;

public class ProfileEditActivity extends AppCompatActivity {

    /**
     * Used as the analytics screen name and passed to both managers through setFrom.
     */
    private static final String FROM = "ProfileEditActivity";

    /**
     * Shared by the permission request and the gallery pick, so onRequestPermissionsResult can
     * start the pick with the same code that onActivityResult expects.
     */
    private static final int CODE_GET_PROFILE_PHOTO = 99;

    private static final String VALID_NICKNAME = "사용 가능한 닉네임입니다.";
    private static final String INVALID_NICKNAME = "사용할 수 없는 닉네임입니다.";

    /**
     * Color.parseColor reads these eight-digit strings as AARRGGBB, so the leading A0 is the alpha
     * byte applied to both notice colors.
     */
    private static final String GREEN = "#A06B9900";
    private static final String RED = "#A0CC3D3D";

    private LinearLayout mLayoutActivity;

    private ImageButton mBtnBack;
    private SimpleDraweeView mImageUserPhoto;

    private TextView mTextNickNameNotice;
    private ImageButton mBtnNickNameClear;

    private EditText mEditInputNickName;
    private View mViewNickNameNotice;

    private Button mBtnEditNickName;
    private Button mBtnDone;

    private Context mContext;

    private UserManager mUserManager;
    private FileManager mFileManager;

    // Tracker 설정
    private Tracker mTracker;
    private MyApplication mApp;

    // Data format
    private String dPhotoKey, dPhotoPath, dNickName;
    /**
     * dChangePhoto and dChangeNickName become true only after a confirmed server success and are
     * read in onDestroy; dIsValidNickName gates requestEditNickName.
     */
    private boolean dChangePhoto = false, dChangeNickName = false, dIsValidNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        mApp = (MyApplication)getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName(FROM);
        // One screen-view hit is sent each time onCreate runs.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mFileManager = new FileManager(mContext).setFrom(FROM);
        mUserManager = new UserManager(mContext).setFrom(FROM);

        // Registration happens before any manager request is made, so every result event has a
        // subscriber to reach.
        MyUtil.registerEventBus(this);
        setContentView(R.layout.activity_profile_edit);

        mLayoutActivity = (LinearLayout)findViewById(R.id.layout_profile_edit_activity);

        mBtnBack = (ImageButton)findViewById(R.id.btn_profile_edit_back);
        mImageUserPhoto = (SimpleDraweeView)findViewById(R.id.image_profile_edit_photo);

        mTextNickNameNotice = (TextView)findViewById(R.id.text_profile_edit_nickname_notice);
        mBtnNickNameClear = (ImageButton)findViewById(R.id.btn_profile_edit_nickname_clear);

        mEditInputNickName = (EditText)findViewById(R.id.edit_profile_edit_nickname);
        mViewNickNameNotice = (View)findViewById(R.id.view_profile_edit_nickname_notice);

        mBtnEditNickName = (Button)findViewById(R.id.btn_profile_edit_nickname);
        mBtnDone = (Button)findViewById(R.id.btn_profile_edit_done);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The stored photo is loaded only when its path is non-empty; otherwise the view keeps
        // whatever the layout gives it.
        if (!StringUtils.isEmpty(mApp.getProfilePhotoPath()))
            mImageUserPhoto.setImageURI(Uri.parse(mApp.getProfilePhotoPath()));

        mImageUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On M and later, a missing storage permission is requested first and the pick
                // resumes in onRequestPermissionsResult; below M the gallery opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        ActivityCompat.requestPermissions(ProfileEditActivity.this, permissions, CODE_GET_PROFILE_PHOTO);

                    } else {
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, CODE_GET_PROFILE_PHOTO);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, CODE_GET_PROFILE_PHOTO);
                }
            }
        });

        // The text is set before the watcher is attached, so the stored nickname is not sent for a
        // check and dIsValidNickName stays false until the user changes the text.
        mEditInputNickName.setText(mApp.getNickName());

        mEditInputNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Done is shown once the field gains focus and is not hidden again here.
                if (hasFocus) mBtnDone.setVisibility(View.VISIBLE);
            }
        });

        mEditInputNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends a new check; the event handler discards replies to older
                // requests.
                requestCheckValidNickName();
            }
        });

        mBtnNickNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null fires the watcher with empty text, which runs
                // clearNickNameNoticeView and resets dIsValidNickName to false.
                mEditInputNickName.setText(null);
                mViewNickNameNotice.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));

                if (mTextNickNameNotice.getVisibility() == View.VISIBLE)
                    mTextNickNameNotice.setVisibility(View.INVISIBLE);
            }
        });

        mBtnEditNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestEditNickName();
            }
        });

        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestEditNickName();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns RESULT_CANCELED and is ignored.
        if (resultCode == RESULT_OK && requestCode == CODE_GET_PROFILE_PHOTO) {
            Uri imageUri = data.getData();
            requestUpProfilePhoto(imageUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so exactly one grant is expected; a denial or an empty
        // result array leaves the gallery closed.
        if (requestCode == CODE_GET_PROFILE_PHOTO
                && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Posted only if at least one server edit succeeded during this screen's life.
        if (dChangePhoto || dChangeNickName)
            EventBus.getDefault().post(new ChangeLoginStateEvent());

        EventBus.getDefault().unregister(this);
    }

    // ==================================================
    // 프로필 사진 변경
    // ==================================================
    private void requestUpProfilePhoto(Uri imageUri) {
        MyUtil.showSnackBar(mLayoutActivity, "이미지 처리 중 입니다.");
        // Done stays disabled while the upload is in flight and is re-enabled by the upload event,
        // whatever its status.
        mBtnDone.setEnabled(false);
        mFileManager.upProfilePhoto(imageUri);
    }

    @Subscribe
    public void onEvent(FileManager.UpProfilePhotoEvent event) {
        mBtnDone.setEnabled(true);

        // A status of 0 is treated as success here and in the other handlers; on any other status
        // the photo flow stops.
        if (event.getStatus() == 0) {
            dPhotoKey = event.mReceiveBody.key;
            dPhotoPath = event.mReceiveBody.url;
            mImageUserPhoto.setImageURI(Uri.parse(dPhotoPath));

            // The key and URL from the upload reply are passed to the profile edit, so these two
            // fields must be set before this call.
            requestEditProfilePhoto();
        }
    }

    // ==================================================
    // 닉네임 입력
    // ==================================================
    private void requestCheckValidNickName() {
        String nickName = mEditInputNickName.getText().toString();

        if (!StringUtils.isEmpty(nickName)) {
            // The flag is reset before the request, so a submit made while the reply is pending is
            // refused.
            dIsValidNickName = false;
            mUserManager.checkValidNickName(nickName);
        } else {
            clearNickNameNoticeView();
        }
    }

    @Subscribe
    public void onEvent(UserManager.CheckValidNickNameEvent event) {
        // 입력값이 남아 있고 가장 최근 요청의 응답일 때만 반영
        String nowInputNickName = mEditInputNickName.getText().toString();

        // A reply is used only when the field is still non-empty, the request succeeded, and its
        // trid passes isValidNickNameTrid; otherwise dIsValidNickName keeps the false set at
        // request time.
        if (!StringUtils.isEmpty(nowInputNickName) &&
                event.getStatus() == 0 && mUserManager.isValidNickNameTrid(event.getTrid())) {
            dIsValidNickName = false;

            String reason = "";
            // Code 1 means available; otherwise the server's reason is shown, falling back to
            // INVALID_NICKNAME when that reason is empty.
            if (event.mReceiveBody.code == 1)
                dIsValidNickName = true;
            else if (!StringUtils.isEmpty(event.mReceiveBody.reason))
                reason = event.mReceiveBody.reason;
            else reason = INVALID_NICKNAME;

            setNickNameNoticeView(dIsValidNickName, reason);
        }
    }

    /**
     * When availableNickName is true the reason argument is ignored and VALID_NICKNAME is shown in
     * GREEN; otherwise the reason is shown in RED, and the underline view always takes the same
     * color as the text.
     */
    private void setNickNameNoticeView(boolean availableNickName, String reason) {
        if (mTextNickNameNotice.getVisibility() == View.INVISIBLE)
            mTextNickNameNotice.setVisibility(View.VISIBLE);

        String nickNameNotice = reason;
        int noticeColor = Color.parseColor(RED);

        if (availableNickName) {
            nickNameNotice = VALID_NICKNAME;
            noticeColor = Color.parseColor(GREEN);
        }

        mTextNickNameNotice.setText(nickNameNotice);
        mTextNickNameNotice.setTextColor(noticeColor);
        mViewNickNameNotice.setBackgroundColor(noticeColor);
    }

    private void clearNickNameNoticeView() {
        // Clearing always marks the nickname invalid, so an empty field can never be submitted.
        dIsValidNickName = false;

        if (mTextNickNameNotice.getVisibility() == View.VISIBLE)
            mTextNickNameNotice.setVisibility(View.INVISIBLE);

        mTextNickNameNotice.setText("");
        mViewNickNameNotice.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
    }

    // ==================================================
    // 프로필 수정 요청
    // ==================================================
    private void requestEditProfilePhoto() {
        mUserManager.editProfilePhoto(dPhotoKey, dPhotoPath);
    }

    @Subscribe
    public void onEvent(UserManager.EditProfilePhotoEvent event) {
        // Both status 0 and code 1 are required; on failure the saved path and flags stay
        // unchanged, although the view already shows the uploaded image.
        if (event.getStatus() == 0 && event.mReceiveBody.code == 1) {
            dChangePhoto = true;
            mApp.saveProfilePhoto(dPhotoPath);

            MyUtil.showSnackBar(mLayoutActivity, "프로필 이미지가 변경되었습니다.");
        }
    }

    /**
     * Both Edit and Done call this; dNickName is captured here so the success handler saves
     * exactly the submitted text, even if the field changes afterwards.
     */
    private void requestEditNickName() {
        if (dIsValidNickName) {
            dNickName = mEditInputNickName.getText().toString();
            mUserManager.editNickName(dNickName);
        } else {
            MyUtil.showToast(this, "닉네임을 확인해 주세요.");
        }
    }

    @Subscribe
    public void onEvent(UserManager.EditNickNameEvent event) {
        // On success the nickname is saved and the screen closes, and onDestroy then posts
        // ChangeLoginStateEvent because dChangeNickName is now true.
        if (event.getStatus() == 0 && event.mReceiveBody.code == 1) {
            dChangeNickName = true;
            mApp.saveNickName(dNickName);

            MyUtil.showSnackBar(mLayoutActivity, "닉네임이 변경되었습니다.");
            finish();
        }
    }
}
