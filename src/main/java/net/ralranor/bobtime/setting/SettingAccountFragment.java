/*
 * Shows the account settings screen with back, logout and withdrawal entries; logout and
 * withdrawal each ask for confirmation first. Confirming calls UserManager, and the result comes
 * back later as a LogoutEvent or WithdrawalEvent on the default EventBus. The fragment registers
 * in onCreate and unregisters in onDestroy, so it receives these events only while it exists. On
 * status 0 both flows run resetLoginData, then restart MainActivity in a fresh task and show a
 * toast; any other status only shows a retry toast.
 */
package net.ralranor.bobtime.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.Session;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import net.ralranor.bobtime.MainActivity;
import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.gcm.GcmTopicsSubscribe;
import net.ralranor.bobtime.util.manager.UserManager;

import org.apache.commons.lang3.StringUtils;

public class SettingAccountFragment extends Fragment {

    private static final String FROM = "SettingAccountFragment | ";

    private Context mContext;
    private EventBus mEventBus = EventBus.getDefault();

    private MyApplication mApp;
    private Tracker mTracker;
    private UserManager mUserManager;

    private ImageButton mBtnBack;
    private RelativeLayout mLayoutLogout;
    private RelativeLayout mLayoutWithdraw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onCreateView pairs this with the unregister in
        // onDestroy, so it is not repeated when the view is recreated.
        mEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting_account, container, false);

        // mContext is the hosting activity and is set only here; the event handlers and dialogs
        // below rely on it.
        mContext = getActivity();

        mApp = (MyApplication) getActivity().getApplication();
        mTracker = mApp.getDefaultTracker();
        // A screen-view hit is sent each time the view is created, including when the fragment
        // returns from the back stack.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("SettingAccountFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mUserManager = new UserManager(mContext).setFrom(FROM);

        mBtnBack = (ImageButton) view.findViewById(R.id.btn_setting_account_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mLayoutLogout = (RelativeLayout) view.findViewById(R.id.layout_clickable_setting_account_logout);
        mLayoutLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = logoutConfirmDialog();
                dialog.show();
            }
        });

        mLayoutWithdraw = (RelativeLayout) view.findViewById(R.id.layout_clickable_setting_account_withdraw);
        mLayoutWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = withdrawConfirmDialog();
                dialog.show();
            }
        });

        return view;
    }

    private void requestLogout() {
        // This only starts the request; the outcome arrives later in onEvent(LogoutEvent).
        mUserManager.logout();
    }

    @Subscribe
    public void onEvent(UserManager.LogoutEvent event) {
        // Status 0 is treated as success. Any other value leaves the stored login data untouched
        // and asks the user to try again.
        if(event.getStatus() == 0) {
            resetLoginData();
            Intent intent = new Intent(mContext, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK discards the existing activity stack, so the back
            // button cannot return to the logged-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Toast.makeText(mContext, "로그아웃 되었습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    private void resetLoginData() {
        // The login type picks which social SDK to sign out of: k for Kakao and f for Facebook.
        // Any other value skips both, and so does null, because StringUtils.equals is null-safe.
        String loginType = mApp.getLoginType();

        // kakao logout
        if(StringUtils.equals(loginType, "k")) {
            UserManagement.requestLogout(new LogoutResponseCallback() {
                @Override
                public void onCompleteLogout() {
                    // The Kakao session is closed only inside this callback, which may run after
                    // MainActivity has already been restarted.
                    Session.getCurrentSession().close();
                }
            });

        // facebook logout
        } else if (StringUtils.equals(loginType, "f")) {
            // The Facebook SDK is initialized first so that LoginManager can be used even if the
            // SDK was not set up earlier in this process.
            FacebookSdk.sdkInitialize(mContext);
            LoginManager.getInstance().logOut();
        }

        // unsubscribe topics
        GcmTopicsSubscribe.getInstance(mContext).unsubscribeTopics(mApp.getGcmToken(), mApp.getMemberNo());

        // The topic unsubscription above reads the GCM token and member number from mApp, so it
        // runs before the stored user and profile data are removed here.
        mApp.removeUserDate();
        mApp.removeProfileData();
        mApp.clearTrid();
    }

    private void requestWithdraw() {
        // As with logout, the result arrives later, in onEvent(WithdrawalEvent).
        mUserManager.withdraw();
    }

    @Subscribe
    public void onEvent(UserManager.WithdrawalEvent event) {
        // Success handling matches the logout handler; only the toast text differs.
        if(event.getStatus() == 0) {
            resetLoginData();
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Toast.makeText(mContext, "회원탈퇴 되었습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops events from reaching a destroyed fragment; without it, EventBus
        // would keep a reference to this fragment.
        mEventBus.unregister(this);
        super.onDestroy();
    }

    private AlertDialog logoutConfirmDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

        dialog.setTitle("로그아웃");
        dialog.setMessage("로그아웃 하시겠습니까?");
        // The dialog is not cancelable, so the back button or a tap outside does not close it;
        // only its two buttons do.
        dialog.setCancelable(false);
        dialog.setIcon(ContextCompat.getDrawable(mContext, R.drawable.temp_icon_bi));

        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The request is sent and the dialog is dismissed at once; the dialog does not
                // wait for the result.
                requestLogout();
                arg0.dismiss();
            }
        });

        dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        return dialog.create();
    }

    /**
     * Same structure as the logout dialog, except that confirming calls requestWithdraw.
     */
    private AlertDialog withdrawConfirmDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

        dialog.setTitle("회원탈퇴");
        dialog.setMessage("회원탈퇴를 하시겠습니까?");
        dialog.setCancelable(false);
        dialog.setIcon(ContextCompat.getDrawable(mContext, R.drawable.temp_icon_bi));

        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                requestWithdraw();
                arg0.dismiss();
            }
        });

        dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        return dialog.create();
    }
}
