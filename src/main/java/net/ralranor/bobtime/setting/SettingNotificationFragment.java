/*
 * Shows the notification settings screen, where eight switches each stand for one "Y"/"N" push
 * option field. The switches start from the options cached in the application object, and a server
 * fetch is started at once; its reply comes back through the event bus into onEvent, which
 * overwrites the switches and the cache. Any switch change rebuilds every field from the current
 * switch states in requestChangePushOpts, sends the whole set to the server and saves it locally.
 * The new-notice switch also subscribes or unsubscribes the device's push topics.
 */
package net.ralranor.bobtime.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.gcm.GcmTopicsSubscribe;
import net.ralranor.bobtime.util.manager.UserManager;

import org.apache.commons.lang3.StringUtils;

public class SettingNotificationFragment extends Fragment {

    /**
     * Tag handed to UserManager.setFrom when the manager is built in onCreateView.
     */
    private static final String FROM = "SettingNotificationFragment | ";

    private ImageButton mBtnBack;

    private SwitchCompat mSwitchNotiPlanRecipe;
    private SwitchCompat mSwitchNotiWeekRecipe;
    private SwitchCompat mSwitchNotiMyFridge;
    private SwitchCompat mSwitchNotiHotRecipe;
    private SwitchCompat mSwitchNotiCleanFridge;
    private SwitchCompat mSwitchNotiCookingTalk;
    private SwitchCompat mSwitchNotiNewNotice;
    private SwitchCompat mSwitchNotiLoveReview;

    private UserManager mUserManager;
    private Context mContext;
    /**
     * Default bus instance; the UserManager replies that onEvent handles are expected to arrive
     * through it.
     */
    private EventBus mEventBus = EventBus.getDefault();
    private MyApplication mApp;
    /**
     * Shared option object: filled from the application cache, then overwritten field by field in
     * requestChangePushOpts before each upload.
     */
    private UserManager.PushOpt mPushOpt;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle args){
        super.onCreate(args);
        // Registered for the whole fragment lifetime, from onCreate to onDestroy, not just while
        // the view exists; onEvent therefore needs the switch fields set by onCreateView.
        mEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final View view =  inflater.inflate(R.layout.fragment_setting_notification, container, false);
        // Kept for building UserManager and for the push topic calls made later inside the switch
        // listeners.
        mContext = getActivity();

        mApp = (MyApplication) getActivity().getApplication();
        mTracker = mApp.getDefaultTracker();
        // The screen view hit is sent on every view creation, including when the fragment comes
        // back from the back stack.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("SettingNotificationFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mBtnBack = (ImageButton)view.findViewById(R.id.btn_setting_notification_back);
        mSwitchNotiPlanRecipe = (SwitchCompat)view.findViewById(R.id.switch_notification_plan_recipe);
        mSwitchNotiWeekRecipe = (SwitchCompat)view.findViewById(R.id.switch_notification_week_recipe);
        mSwitchNotiMyFridge = (SwitchCompat)view.findViewById(R.id.switch_notification_my_fridge);
        mSwitchNotiHotRecipe = (SwitchCompat)view.findViewById(R.id.switch_notification_hot_recipe);
        mSwitchNotiCleanFridge = (SwitchCompat)view.findViewById(R.id.switch_notification_clean_fridge);
        mSwitchNotiCookingTalk = (SwitchCompat)view.findViewById(R.id.switch_notification_cooking_talk);
        mSwitchNotiNewNotice = (SwitchCompat)view.findViewById(R.id.switch_notification_new_notice);
        mSwitchNotiLoveReview = (SwitchCompat) view.findViewById(R.id.switch_notification_love_review);

        // Rebuilt on each view creation, so requests made from this view use a fresh manager.
        mUserManager = new UserManager(mContext).setFrom(FROM);
        // Cached state gives the switches an immediate starting value before the server reply
        // arrives; a null field reads as off.
        mPushOpt = mApp.getPushOptsState();

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves by popping the back stack rather than finishing the activity.
                getFragmentManager().popBackStack();
            }
        });

        //Noti = Y, N 에 따라 Switch 셋팅
        mSwitchNotiPlanRecipe.setChecked("Y".equals(mPushOpt.plan_yn));
        // The listener is attached only after the initial setChecked, so loading the cached state
        // does not send an update; each of the eight listeners just calls requestChangePushOpts,
        // which reads all switches, not only the changed one.
        mSwitchNotiPlanRecipe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestChangePushOpts();
            }
        });

        mSwitchNotiWeekRecipe.setChecked("Y".equals(mPushOpt.weekplan_yn));
        mSwitchNotiWeekRecipe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestChangePushOpts();
            }
        });

        mSwitchNotiMyFridge.setChecked("Y".equals(mPushOpt.refri_yn));
        mSwitchNotiMyFridge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestChangePushOpts();
            }
        });

        mSwitchNotiHotRecipe.setChecked("Y".equals(mPushOpt.recipe_yn));
        mSwitchNotiHotRecipe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestChangePushOpts();
            }
        });

        mSwitchNotiCleanFridge.setChecked("Y".equals(mPushOpt.refri_clean_yn));
        mSwitchNotiCleanFridge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestChangePushOpts();
            }
        });

        mSwitchNotiCookingTalk.setChecked("Y".equals(mPushOpt.talk_yn));
        mSwitchNotiCookingTalk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestChangePushOpts();
            }
        });

        mSwitchNotiLoveReview.setChecked("Y".equals(mPushOpt.love_review_yn));
        mSwitchNotiLoveReview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestChangePushOpts();
            }
        });

        mSwitchNotiNewNotice.setChecked("Y".equals(mPushOpt.noti_yn));
        mSwitchNotiNewNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The option fields are uploaded first; the topic subscription then follows the
                // new state of this switch only.
                requestChangePushOpts();
                //noti_yn 일 경우에는 push 구독 신청도 있으므로 처리해준다.
                if(isChecked) {
                    // Uses the token and member number currently held by the application object.
                    GcmTopicsSubscribe.getInstance(mContext).subscribeTopics(mApp.getGcmToken(), mApp.getMemberNo());
                } else {
                    GcmTopicsSubscribe.getInstance(mContext).unsubscribeTopics(mApp.getGcmToken(), mApp.getMemberNo());
                }
            }
        });

        // Asynchronous; the result is delivered later to onEvent on the registered bus.
        requestGetMyPushOpts();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so the bus no longer delivers to this fragment.
        mEventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Starts the fetch only; the switches are updated when MyPushOptsEvent arrives.
     */
    private void requestGetMyPushOpts() {
        mUserManager.getMyPushOpts();
    }

    /**
     * Invoked by EventBus for MyPushOptsEvent. Each setChecked here that changes a switch's state
     * fires that switch's listener, which calls requestChangePushOpts, so a differing server value
     * is uploaded again, and a change to the new-notice switch also subscribes or unsubscribes
     * topics.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(UserManager.MyPushOptsEvent event){

        // Only status 0 updates anything; any other status leaves the switches and cache as they
        // were.
        if(event.getStatus()==0) {
            // StringUtils.equals accepts null, so a missing field unchecks the switch instead of
            // throwing.
            if(StringUtils.equals(event.mReceiveBody.pushopts.plan_yn, "Y")) {
                mSwitchNotiPlanRecipe.setChecked(true);
            } else {
                mSwitchNotiPlanRecipe.setChecked(false);
            }
            if(StringUtils.equals(event.mReceiveBody.pushopts.weekplan_yn, "Y")) {
                mSwitchNotiWeekRecipe.setChecked(true);
            } else {
                mSwitchNotiWeekRecipe.setChecked(false);
            }
            if(StringUtils.equals(event.mReceiveBody.pushopts.refri_yn, "Y")) {
                mSwitchNotiMyFridge.setChecked(true);
            } else {
                mSwitchNotiMyFridge.setChecked(false);
            }
            if(StringUtils.equals(event.mReceiveBody.pushopts.recipe_yn, "Y")) {
                mSwitchNotiHotRecipe.setChecked(true);
            } else {
                mSwitchNotiHotRecipe.setChecked(false);
            }
            if(StringUtils.equals(event.mReceiveBody.pushopts.refri_clean_yn, "Y")) {
                mSwitchNotiCleanFridge.setChecked(true);
            } else {
                mSwitchNotiCleanFridge.setChecked(false);
            }
            if(StringUtils.equals(event.mReceiveBody.pushopts.talk_yn, "Y")) {
                mSwitchNotiCookingTalk.setChecked(true);
            } else {
                mSwitchNotiCookingTalk.setChecked(false);
            }
            if(StringUtils.equals(event.mReceiveBody.pushopts.noti_yn, "Y")) {
                mSwitchNotiNewNotice.setChecked(true);
            } else {
                mSwitchNotiNewNotice.setChecked(false);
            }
            if(StringUtils.equals(event.mReceiveBody.pushopts.love_review_yn, "Y")) {
                mSwitchNotiLoveReview.setChecked(true);
            } else {
                mSwitchNotiLoveReview.setChecked(false);
            }

            // The server copy replaces the locally cached options after all switches are set.
            mApp.savePushOptsState(event.mReceiveBody.pushopts);
        }
    }

    /**
     * Writes every field from the switch states, so the server always gets a complete set.
     * Example: only plan checked gives plan_yn "Y" and the other seven fields "N".
     */
    private void requestChangePushOpts(){

        if(mSwitchNotiPlanRecipe.isChecked()) {
            mPushOpt.plan_yn= "Y";
        } else {
            mPushOpt.plan_yn = "N";
        }

        if(mSwitchNotiWeekRecipe.isChecked()){
            mPushOpt.weekplan_yn= "Y";
        } else {
            mPushOpt.weekplan_yn = "N";
        }

        if(mSwitchNotiMyFridge.isChecked()){
            mPushOpt.refri_yn= "Y";
        } else {
            mPushOpt.refri_yn = "N";
        }

        if(mSwitchNotiHotRecipe.isChecked()){
            mPushOpt.recipe_yn= "Y";
        } else {
            mPushOpt.recipe_yn = "N";
        }

        if(mSwitchNotiCleanFridge.isChecked()){
            mPushOpt.refri_clean_yn= "Y";
        } else {
            mPushOpt.refri_clean_yn= "N";
        }

        if(mSwitchNotiCookingTalk.isChecked()){
            mPushOpt.talk_yn= "Y";
        } else {
            mPushOpt.talk_yn = "N";
        }

        if(mSwitchNotiNewNotice.isChecked()){
            mPushOpt.noti_yn= "Y";
        } else {
            mPushOpt.noti_yn = "N";
        }

        if(mSwitchNotiLoveReview.isChecked()){
            mPushOpt.love_review_yn= "Y";
        } else {
            mPushOpt.love_review_yn= "N";
        }

        // Upload happens before the local save; both use the same mPushOpt object.
        mUserManager.updatePushOption(mPushOpt);
        // Saved locally right away, without waiting for a server reply.
        mApp.savePushOptsState(mPushOpt);
    }
}
