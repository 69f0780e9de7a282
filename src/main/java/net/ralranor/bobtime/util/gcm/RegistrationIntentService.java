/*
 * Fetches the GCM token for the configured sender id on the IntentService worker thread each time
 * the service is started. A non-empty token is posted as a GetGcmTokenEvent, stored in the app,
 * and subscribed to the member's topic; an empty token or an IOException is sent through
 * ReportManager. subscribeTopics uses the same topic rule as GcmTopicsSubscribe but runs
 * synchronously here, and its IOException reaches the same catch as the token fetch.
 */
package net.ralranor.bobtime.util.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.manager.ReportManager;

import org.apache.commons.lang3.StringUtils;

public class RegistrationIntentService extends IntentService {

    /**
     * Set at the start of each onHandleIntent, before subscribeTopics reads it.
     */
    private MyApplication mApp;

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        InstanceID instanceID = InstanceID.getInstance(this);
        mApp = (MyApplication)getApplication();

        try {

            // Blocks until the token arrives and throws IOException when it cannot be fetched; the
            // null argument passes no extra options.
            String token = instanceID.getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.d("gcm", "token : " + token);

            if(!StringUtils.isEmpty(token)) {

                // Listeners get the event before the token is stored in the app and before the
                // topic subscription is made.
                EventBus.getDefault().post(new GetGcmTokenEvent(token));
                mApp.setGcmToken(token);
                subscribeTopics(token);

            }else{
                new ReportManager(getApplicationContext()).setFrom("RegistrationIntentService | ").sendReport("error : GCM token is null");
            }

        }catch (IOException e){
            e.printStackTrace();
            new ReportManager(getApplicationContext()).setFrom("RegistrationIntentService | ").sendReport(e.toString());
        }

    }

    /**
     * Subscribe to the member's notice topic if notifications are enabled.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        String topic;

        String memberNo = mApp.getMemberNo();

        // Nothing is subscribed until a member number is known and the "noti_yn" option is on.
        if(!StringUtils.isEmpty(memberNo)) {
            if(mApp.getPushOptBooleanState("noti_yn")) {

                // 'noti_' + 회원 번호 뒤 2자리
                topic = "/topics/noti_" + (memberNo.length()>=2?memberNo.substring(memberNo.length() - 2):"0"+memberNo);
                // For member "3" the topic is "/topics/noti_03"; for "12345" it is
                // "/topics/noti_45".
                pubSub.subscribe(token, topic, null);

            }
        }
    }
}
