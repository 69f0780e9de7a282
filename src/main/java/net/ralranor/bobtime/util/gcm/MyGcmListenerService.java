/*
 * Turns incoming GCM messages into system notifications. onMessageReceived reads cmd and push_type
 * from the message's "data" JSON, and only while the app's push option named by push_type is on
 * does it parse the "notification" JSON and call sendNotification. sendNotification builds a
 * MainActivity intent whose extras depend on cmd, may replace the large icon with an image fetched
 * from img_url (cropped to a circle for VCMT and LVRV), and posts the notification. A static
 * counter cycles the notification id and PendingIntent request code through 0 to 4, so a sixth
 * notification replaces the first one still shown.
 */
package net.ralranor.bobtime.util.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import net.ralranor.bobtime.MainActivity;
import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String KEY_CMD = "cmd";
    private static final String KEY_DATA = "data";
    private static final String KEY_NOTIFICATION = "notification";

    /**
     * Shared by all instances of the service, so ids keep cycling across messages; it wraps from 5
     * back to 0.
     */
    private static int mNotificationCount = 0;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("gcm", "data : " + data.toString());
        Log.d("gcm", "data : " + data.getString(KEY_DATA));

        MyApplication mApp = (MyApplication)getApplication();
        Gson gson = new Gson();
        // The "data" value is itself a JSON string; only its cmd and push_type are read here.
        Data pushData = gson.fromJson(data.getString(KEY_DATA), Data.class);

        // push_type names the push option to check, so each kind of push can be switched off on
        // its own.
        if(mApp.getPushOptBooleanState(pushData.push_type)) {
            Notification notification = gson.fromJson(data.getString(KEY_NOTIFICATION), Notification.class);
            // The raw string is passed on because the cmd-specific payload nested in it is not
            // part of Data.
            String jsonData = data.getString(KEY_DATA);

            sendNotification(notification, jsonData);
        }
    }

    /**
     * Create and show a notification containing the received GCM message.
     *
     * @param notification GCM message received.
     */
    private void sendNotification(Notification notification, String jsonString) {

        // Default large icon, kept when there is no img_url or the image cannot be fetched.
        int resourceLarge = R.drawable.icon_notification_large;
        Bitmap largeBitmap = BitmapFactory.decodeResource(this.getResources(), resourceLarge);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already at the top of the task is reused
        // and gets this intent through onNewIntent, and activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("callback", notification.callback);

        try{
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(jsonString);
            // getString throws JSONException when cmd is missing, which skips the image and every
            // extra including "cmd", yet the notification is still posted with the default icon.
            String cmd = jo.getString(KEY_CMD);
            // The payload sits under a key equal to the cmd, e.g.
            // {"cmd":"VRCP","VRCP":{"recipe_no":"10"}} yields {"recipe_no":"10"}; without that key
            // "{}" is used and every payload field comes out null.
            String data = jo.optString(cmd, "{}");

            if(!StringUtils.isEmpty(notification.img_url)) {

                Bitmap tmpBitmap = MyUtil.getBitmapFromURL(notification.img_url);

                if(tmpBitmap != null){
                    largeBitmap = tmpBitmap;
                    if(StringUtils.equals(cmd, "VCMT") || StringUtils.equals(cmd, "LVRV")){

                        // 가운데를 정사각형으로 잘라 원형 이미지로 만든다
                        Bitmap tmpBitmap1 = null;
                        // Crops a centered square whose side is the shorter edge: a 300x200 image
                        // gives x = 150 - 100 = 50 and a 200x200 square, and a 200x300 image gives
                        // y = 50 in the else branch.
                        if(largeBitmap.getWidth() >= largeBitmap.getHeight()) {
                            tmpBitmap1 = Bitmap.createBitmap(largeBitmap,
                                    (int) (largeBitmap.getWidth() / 2 - largeBitmap.getHeight() / 2),
                                    0,
                                    largeBitmap.getHeight(),
                                    largeBitmap.getHeight());
                        }else{
                            tmpBitmap1 = Bitmap.createBitmap(largeBitmap,
                                    0,
                                    (int) (largeBitmap.getHeight() / 2 - largeBitmap.getWidth() / 2),
                                    largeBitmap.getWidth(),
                                    largeBitmap.getWidth());
                        }

                        // Each step only replaces largeBitmap when it produced a bitmap, so a
                        // failed circle keeps the downloaded image.
                        if(tmpBitmap1 != null) {
                            Bitmap tmpBitmap2 = MyUtil.getCircleBitmap(tmpBitmap1);
                            if(tmpBitmap2 != null){
                                largeBitmap = tmpBitmap2;
                            }
                        }
                    }
                }
            }

            // Each cmd copies its payload's fields into extras for MainActivity; an unknown cmd
            // adds only the "cmd" extra below.
            if(StringUtils.equals(cmd, "VRCP")){

                Recipe recipeData = gson.fromJson(data, Recipe.class);
                intent.putExtra("recipe_no", recipeData.recipe_no);

            }else if(StringUtils.equals(cmd, "LVRV")){

                LoveReview loveData = gson.fromJson(data, LoveReview.class);
                intent.putExtra("recipe_no", loveData.recipe_no);
                intent.putExtra("review_no", loveData.review_no);

            }else if(StringUtils.equals(cmd, "VCMT")){

                Comment comment = gson.fromJson(data, Comment.class);
                intent.putExtra("recipe_no", comment.recipe_no);

                // Besides the extra, VCMT posts a ReloadCommentEvent carrying the recipe number on
                // the default EventBus as soon as the push arrives, not when it is tapped.
                ReloadCommentEvent event = new ReloadCommentEvent();
                event.mRecipeNo = comment.recipe_no;
                EventBus.getDefault().post(event);

            }else if(StringUtils.equals(cmd, "NOTI")){

                Notice noticeData = gson.fromJson(data, Notice.class);
                intent.putExtra("msg", noticeData.msg);
                intent.putExtra("in_link", noticeData.inlink);
                intent.putExtra("out_link", noticeData.outlink);

            }else if(StringUtils.equals(cmd, "VTAB")){

                Tab tabData = gson.fromJson(data, Tab.class);
                intent.putExtra("tab_no", tabData.tab_no);

            }else if(StringUtils.equals(cmd, "VMLT")){

                Multi multiData = gson.fromJson(data, Multi.class);
                intent.putExtra("tab_no", multiData.tab_no);
                intent.putExtra("recipe_no", multiData.recipe_no);
                intent.putExtra("review_no", multiData.review_no);
                intent.putExtra("recipe_no_for_comment", multiData.recipe_no_for_comment);

            }else if(StringUtils.equals(cmd, "SRCH")){

                Search searchData = gson.fromJson(data, Search.class);
                intent.putExtra("keyword", searchData.keyword);

            }else if(StringUtils.equals(cmd, "VRST")){

                Result resultData = gson.fromJson(data, Result.class);
                intent.putExtra("type", resultData.type);
                intent.putExtra("recipe_no", resultData.recipe_no);

            }else if(StringUtils.equals(cmd, "RCLN")){

                Clean cleanData = gson.fromJson(data, Clean.class);
                intent.putExtra("clean_refri_notice", cleanData.msg);
                // RCLN also calls MyUtil.updateBadgeCount with 1 when the push arrives.
                MyUtil.updateBadgeCount((MyApplication)getApplication(), 1);

            } else if (StringUtils.equals(cmd, "VWPL")) {

                WeekPlan weekPlanData = gson.fromJson(data, WeekPlan.class);
                intent.putExtra("plan_no", weekPlanData.plan_no);
            }

            intent.putExtra("cmd", cmd);

        }catch (JSONException e){
            Log.d("gcm", "error : JSON Exception");
        }

        // The counter as request code gives each of the five slots its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces an older one in the same slot so the tap delivers this
        // message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), mNotificationCount, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        android.app.Notification.Builder builder = new android.app.Notification.Builder(this);
        // Fully qualified because the inner Notification class below hides the android.app one.
        android.app.Notification notificationBuilder = builder
                .setSmallIcon(R.drawable.icon_notification_small)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setTicker(notification.ticker)
                .setLargeIcon(largeBitmap)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .build();

        // On API 19 and below and on API 23 and up the same builder is rebuilt with maximum
        // priority; on API 21 and 22 the first build with default priority is kept.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationBuilder = builder.setPriority(android.app.Notification.PRIORITY_MAX).build();
        }

        // For custom "G" the expanded view uses a layout showing title, codi, body, the current
        // time as AM/PM marker plus 12-hour hh:mm, and the large bitmap.
        if(StringUtils.equals(notification.custom, "G")){

            RemoteViews customView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.item_custom_notification);
            customView.setTextViewText(R.id.text_custom_notification_title, notification.title);
            customView.setTextViewText(R.id.text_custom_notification_codi, notification.codi);
            customView.setTextViewText(R.id.text_custom_notification_body, notification.body);
            customView.setTextViewText(R.id.text_custom_notification_time, DateFormat.format("aa hh:mm", System.currentTimeMillis()).toString());
            customView.setImageViewBitmap(R.id.image_custom_notification_photo, largeBitmap);

            notificationBuilder.bigContentView = customView;
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id already showing replaces that notification instead of adding another.
        notificationManager.notify(mNotificationCount, notificationBuilder);

        mNotificationCount++;
        if(mNotificationCount == 5){
            mNotificationCount = 0;
        }
    }

    /**
     * Gson fills these fields from JSON keys of the same names; keys that are missing stay null.
     */
    private class Data{
        public String cmd;
        public String push_type;
    }

    /**
     * Fields of the "notification" JSON; title, body and ticker feed the builder, callback goes
     * into the intent, img_url selects the icon, and custom and codi drive the expanded view.
     */
    private class Notification{
        public String title;
        public String body;
        public String callback;
        public String img_url;
        public String ticker;
        public String custom;
        public String codi;
    }

    /**
     * Payload classes, one per cmd that has its own branch, with every value kept as a String.
     */
    private class WeekPlan{
        public String plan_no;
    }

    private class Clean{
        public String msg;
    }

    private class Result{
        public String type;
        public String recipe_no;
    }

    private class Search{
        public String keyword;
    }

    private class Multi{
        public String tab_no;
        public String recipe_no;
        public String review_no;
        public String recipe_no_for_comment;
    }

    private class Tab{
        public String tab_no;
    }

    private class Notice{
        public String msg;
        public String inlink;
        public String outlink;
    }

    private class Comment{
        public String recipe_no;
    }

    private class LoveReview{
        public String recipe_no;
        public String review_no;
    }

    private class Recipe{
        public String recipe_no;
    }
}
