/*
 * Subscribes or unsubscribes a device's GCM token to a per-member topic on background AsyncTasks.
 * getInstance creates one instance lazily and keeps the context of its first call; contexts passed
 * on later calls are ignored. subscribeTopics starts its task only while the app's "noti_yn" push
 * option is on, while unsubscribeTopics always starts its task. Both tasks build the topic from
 * the last two characters of the member number, skip the call when the token or member number is
 * empty, and only print IOException and IllegalArgumentException.
 */
package net.ralranor.bobtime.util.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GcmPubSub;

import java.io.IOException;

import net.ralranor.bobtime.MyApplication;

import org.apache.commons.lang3.StringUtils;

public class GcmTopicsSubscribe {
    private Context mContext;
    private static GcmTopicsSubscribe instance = null;

    public GcmTopicsSubscribe(Context context){
        mContext = context;
    }

    public static GcmTopicsSubscribe getInstance(Context context){
        if(instance == null) { instance = new GcmTopicsSubscribe(context); }
        return instance;
    }

    public void subscribeTopics(String gcmToken, String memberNo){
        if(((MyApplication)mContext.getApplicationContext()).getPushOptBooleanState("noti_yn")) {
            // Parameters go in as Objects in the order context, token, member number;
            // doInBackground casts them by that position.
            new SubscribeTask().execute(mContext, gcmToken, memberNo);
        }
    }

    public void unsubscribeTopics(String gcmToken, String memberNo){
        new UnsubscribeTask().execute(mContext, gcmToken, memberNo);
    }

    /**
     * Runs the unsubscribe off the UI thread, since the GcmPubSub call is a blocking network call
     * that can throw IOException.
     */
    private class UnsubscribeTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {

            try {

                Context context = (Context)params[0];
                String gcmToken = (String)params[1];
                String memberNo = (String)params[2];

                GcmPubSub pubSub = GcmPubSub.getInstance(context);
                String topic;

                // With both values present the topic is built as in SubscribeTask, for example
                // member "12345" gives "/topics/noti_45" and member "7" is padded to
                // "/topics/noti_07".
                if(!StringUtils.isEmpty(memberNo) && !StringUtils.isEmpty(gcmToken)) {

                    // 'noti_' + 회원 번호 뒤 2자리
                    topic = "/topics/noti_" + (memberNo.length()>=2?memberNo.substring(memberNo.length() - 2):"0"+memberNo);
                    pubSub.unsubscribe(gcmToken, topic);

                }

            }catch (IOException | IllegalArgumentException e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Same parameter order and topic rule as UnsubscribeTask, but it subscribes the token.
     */
    private class SubscribeTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {

            try {

                Context context = (Context)params[0];
                String gcmToken = (String)params[1];
                String memberNo = (String)params[2];

                GcmPubSub pubSub = GcmPubSub.getInstance(context);
                String topic;

                if(!StringUtils.isEmpty(memberNo) && !StringUtils.isEmpty(gcmToken)) {

                    // 'noti_' + 회원 번호 뒤 2자리
                    topic = "/topics/noti_" + (memberNo.length()>=2?memberNo.substring(memberNo.length() - 2):"0"+memberNo);
                    // Passing null means the subscription carries no extra options.
                    pubSub.subscribe(gcmToken, topic, null);

                }

            }catch (IOException | IllegalArgumentException e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
