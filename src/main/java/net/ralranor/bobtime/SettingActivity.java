/*
 * Builds the settings menu screen, records a screen view with the analytics tracker, and wires
 * each menu row to one of three kinds of action. A row either starts another activity, hands a
 * link or mail address to an outside app, or adds a settings fragment over this screen. Profile
 * and account rows first check the app's login type and show a login dialog in place of their
 * normal action. A caller can start this activity with the "go_to" extra set to "setting_account"
 * to open the account panel at once, and a private helper turns a boolean into a "Y"/"N" push
 * option update through UserManager.
 */
package net.ralranor.bobtime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.ralranor.bobtime.setting.SettingAccountFragment;
import net.ralranor.bobtime.setting.SettingAppInfoFragment;
import net.ralranor.bobtime.setting.SettingNotificationFragment;
import net.ralranor.bobtime.setting.SettingTermsFragment;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.UserManager;

import org.apache.commons.lang3.StringUtils;

public class SettingActivity extends AppCompatActivity {
    /**
     * Tag handed to UserManager through setFrom, so requests made from here carry this screen's
     * name.
     */
    private static final String FROM = "SettingActivity";
    private Context mContext;
    private MyApplication mApp;

    private Tracker mTracker;
    private RelativeLayout mLayoutActivity;
    private ImageButton mBtnBack;
    private TextView mTextTopTitle;
    private RelativeLayout mLayoutClickableProfile;
    private RelativeLayout mLayoutClickableAccount;
    private RelativeLayout mLayoutClickableNotice;
    private RelativeLayout mLayoutClickableHelp;
    private RelativeLayout mLayoutClickableSendMail;
    private RelativeLayout mLayoutClickableTerms;
    private RelativeLayout mLayoutClickableAppInfo;
    private RelativeLayout mLayoutClickableNotification;
    private TextView mTextBuildVersion;

    private UserManager mUserManager;

    /**
     * Both blog addresses are opened with ACTION_VIEW, so whichever installed app handles web
     * links shows them outside this activity.
     */
    private static final String URL_NOTICE = "http://blog.naver.com/PostList.nhn?blogId=sample_blog&from=postList&categoryNo=13";
    private static final String URL_HELP = "http://blog.naver.com/PostList.nhn?blogId=sample_blog&from=postList&categoryNo=20";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        mApp = (MyApplication) this.getApplication();

        // Get tracker.
        mTracker = mApp.getDefaultTracker();
        // Enable Advertising Features.
        mTracker.enableAdvertisingIdCollection(true);
        // The screen name is set on the tracker before the hit is built, so this screen view and
        // any later hits from the same tracker carry it.
        mTracker.setScreenName("SettingActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mUserManager = new UserManager(mContext).setFrom(FROM);

        setContentView(R.layout.activity_setting);
        // Every settings fragment below is added into this container, so it sits on top of the
        // menu rather than replacing the activity.
        mLayoutActivity = (RelativeLayout)findViewById(R.id.layout_setting_fragment_container);

        mBtnBack = (ImageButton)findViewById(R.id.btn_setting_back);
        mTextTopTitle = (TextView)findViewById(R.id.text_setting_top_title);
        mLayoutClickableProfile = (RelativeLayout)findViewById(R.id.layout_clickable_setting_profile);
        mLayoutClickableAccount = (RelativeLayout)findViewById(R.id.layout_clickable_setting_account);
        mLayoutClickableNotice = (RelativeLayout)findViewById(R.id.layout_clickable_setting_notice);
        mLayoutClickableSendMail = (RelativeLayout)findViewById(R.id.layout_clickable_setting_send_mail);
        mLayoutClickableHelp = (RelativeLayout)findViewById(R.id.layout_clickable_setting_help);
        mLayoutClickableTerms = (RelativeLayout)findViewById(R.id.layout_clickable_setting_temrs);
        mLayoutClickableAppInfo = (RelativeLayout)findViewById(R.id.layout_clickable_setting_app_info);
        mLayoutClickableNotification = (RelativeLayout)findViewById(R.id.layout_clickable_setting_notification);

        mTextBuildVersion = (TextView)findViewById(R.id.text_setting_build_version);

        mTextBuildVersion.setText("email : support@mail.example  ver : 1.0.7.5");

        // btn back
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes the whole settings screen even when a fragment is showing,
                // whereas the system Back key first pops the fragment back stack.
                SettingActivity.this.finish();
            }
        });

        // clickable : profile setting
        mLayoutClickableProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login type of "n" shows the login dialog instead of the editor;
                // StringUtils.equals is null-safe, so a null login type goes to the else branch
                // and opens ProfileEditActivity.
                if (StringUtils.equals(mApp.getLoginType(),"n")) {
                    MyUtil.createLoginDialog(SettingActivity.this).show();
                }
                else {
                    Intent intent = new Intent(SettingActivity.this, ProfileEditActivity.class);
                    SettingActivity.this.startActivity(intent);

                }
            }
        });

        // clickable : account setting
        mLayoutClickableAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the profile row: only a login type other than "n" (null included)
                // reaches the account fragment.
                if ( StringUtils.equals(mApp.getLoginType(),"n") ) {
                    MyUtil.createLoginDialog(SettingActivity.this).show();
                }
                else {
                    doSettingAccountTransaction();
                }
            }
        });

        // clickable : 푸시 옵션
        mLayoutClickableNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // add() rather than replace() keeps the menu views alive underneath, and the tag
                // lets the fragment be found later with findFragmentByTag.
                fragmentTransaction.add(R.id.layout_setting_fragment_container, new SettingNotificationFragment(), "setting_notification");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Putting the transaction on the back stack makes Back remove this fragment and
                // return to the menu instead of closing the activity.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // clickable : 공지사항
        mLayoutClickableNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_NOTICE));
                SettingActivity.this.startActivity(intent);
            }
        });

        // clickable : 보브 메일보내기
        mLayoutClickableSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI is matched only by mail apps; when none is
                // installed startActivity throws ActivityNotFoundException, which the catch
                // absorbs.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
                try {
                    SettingActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No mail app is installed; stay on the settings screen.
                }
            }
        });

        // clickable : 도움말
        mLayoutClickableHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_HELP));
                SettingActivity.this.startActivity(intent);
            }
        });

        // clickable : 이용약관
        mLayoutClickableTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Built the same way as the notification panel: added over the menu, tagged, and
                // undone by Back.
                fragmentTransaction.add(R.id.layout_setting_fragment_container, new SettingTermsFragment(), "setting_terms");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // clickable : 앱 정보
        mLayoutClickableAppInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.layout_setting_fragment_container, new SettingAppInfoFragment(), "setting_appinfo");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // 시작 intent로 설정할 수 있도록...
        String goTo = getIntent().getStringExtra("go_to");
        // The savedInstanceState check matters because after a rotation or process restore the
        // FragmentManager already brings back the account fragment and its back stack entry;
        // adding it again would stack a second copy. isEmpty also guards against a missing extra,
        // since it treats null as empty.
        if ( savedInstanceState == null && !StringUtils.isEmpty(goTo) && goTo.equals("setting_account") ) {
            doSettingAccountTransaction();
        }
    }

    /**
     * Shared by the account row and the "go_to" start path so both open the same tagged fragment
     * with the same transition and back stack entry.
     */
    private void doSettingAccountTransaction() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.layout_setting_fragment_container, new SettingAccountFragment(), "setting_account");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Reads the current push option object from UserManager, sets push_yn to "Y" for true or "N"
     * for false, and sends it back through updatePushOption.
     */
    private void reqeustPushOption(boolean value) {
        UserManager.PushOpt pushOpt = mUserManager.getPushOptInstance();
        if ( value ) {
            pushOpt.push_yn = "Y";
        } else {
            pushOpt.push_yn = "N";
        }
        mUserManager.updatePushOption(pushOpt);
    }
}
