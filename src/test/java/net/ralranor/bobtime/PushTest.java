package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import gaia.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.ralranor.bobtime.util.gcm.MyGcmListenerService;
import net.ralranor.bobtime.util.gcm.RegistrationIntentService;
import net.ralranor.bobtime.util.gcm.ReloadCommentEvent;
import net.ralranor.bobtime.util.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push notifications: registration (J4), receiving (J18) and opening them (J17). */
public class PushTest extends GaiaTestBase {

    /** Launches the app (with the intent, e.g. an opened notification's) as the cook; waits for the tabs. */
    private MainActivity open(Intent intent) {
        signIn(COOK);
        MainActivity main = launch(MainActivity.class, intent);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager_main);
        waitFor("tabs", () -> pager.getAdapter() != null);
        idleFor(3000);
        return main;
    }

    /**
     * Delivers a message to the app's listener service as GCM does, and returns the notification posted for it
     * (the newest with its title, the cmd), or null.
     */
    private Notification push(String cmd, String pushType, String cmdJson, String moreNotification) {
        Bundle data = new Bundle();
        data.putString("data", "{\"cmd\":\"" + cmd + "\",\"push_type\":\"" + pushType + "\",\"" + cmd + "\":" + cmdJson + "}");
        data.putString("notification", "{\"title\":\"" + cmd + "\",\"body\":\"" + cmd + " 내용\",\"ticker\":\"밥타임\""
                + moreNotification + "}");
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("100000000000", data);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification newest = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (cmd.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                newest = n;
            }
        }
        return newest;
    }

    /** What tapping the notification opens: MainActivity with the cmd's extras. */
    private static Intent tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** J4: after the start, with Play services present, the registration service sends the token to user/opts and subscribes the topic. */
    @Test
    public void registrationSendsTokenAndSubscribesTopic() {
        open(new Intent(app, MainActivity.class));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();

        final String token = app.getGcmToken();
        Map<String, String> opts = waitForRequest("user/opts");
        assertEquals("{\"device_token\":\"" + token + "\"}", opts.get("data"));
        waitFor("stored token", () -> token.equals(state().member(COOK).device_token));
        assertEquals(Collections.singleton("/topics/noti_01"), GcmPubSub.getTopics(token));
    }

    /** J4: an empty token is reported to report/log; nothing is stored or sent. */
    @Test
    public void emptyTokenIsReported() {
        signIn(COOK);
        // the Instance ID stand-in hands out what it has stored for the sender
        app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit()
                .putString("token|" + app.getString(R.string.gcm_sender_id) + "|" + GoogleCloudMessaging.INSTANCE_ID_SCOPE, "")
                .commit();
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
                .create().handleIntent();
        waitFor("report", () -> !state().reports.isEmpty());
        State.Report report = state().reports.get(0);
        assertEquals(COOK, report.member_no);
        assertTrue(report.msg, report.msg.contains("error : GCM token is null"));
        assertNull(app.getGcmToken());
        assertTrue(requests("user/opts").isEmpty());
    }

    /** J18, J17: VRCP, LVRV and VRST "A" pushes open the recipe (LVRV at its review). */
    @Test
    public void recipePushesOpenRecipe() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        Notification vrcp = push("VRCP", "recipe_yn", "{\"recipe_no\":\"2001\"}", "");
        assertEquals("VRCP 내용", vrcp.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("밥타임", vrcp.tickerText.toString());
        main.onNewIntent(tap(vrcp));
        assertEquals("2001", startedScreen(RecipeActivity.class).getStringExtra("recipe_no"));

        Notification lvrv = push("LVRV", "love_review_yn", "{\"recipe_no\":\"2002\",\"review_no\":\"77\"}",
                ",\"img_url\":\"" + State.fileUrl("profile.png") + "\"");
        main.onNewIntent(tap(lvrv));
        Intent review = startedScreen(RecipeActivity.class);
        assertEquals("2002", review.getStringExtra("recipe_no"));
        assertEquals("77", review.getStringExtra("review_no"));
        assertEquals("Y", review.getStringExtra("open_review"));

        main.onNewIntent(tap(push("VRST", "recipe_yn", "{\"type\":\"A\",\"recipe_no\":\"2003\"}", "")));
        assertEquals("2003", startedScreen(RecipeActivity.class).getStringExtra("recipe_no"));
    }

    /** Receives the reload the comment push asks for. */
    public static class CommentReloads {
        public final List<String> recipes = new ArrayList<>();

        @Subscribe
        public void onEvent(ReloadCommentEvent event) {
            recipes.add(event.mRecipeNo);
        }
    }

    /** J18, J17: a VCMT push asks open comment lists to reload and opens the recipe's cook talk. */
    @Test
    public void commentPushReloadsAndOpensComments() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        CommentReloads reloads = new CommentReloads();
        EventBus.getDefault().register(reloads);
        Notification vcmt = push("VCMT", "talk_yn", "{\"recipe_no\":\"2004\"}", "");
        assertEquals(Collections.singletonList("2004"), reloads.recipes);
        main.onNewIntent(tap(vcmt));
        assertEquals("2004", startedScreen(CommentActivity.class).getStringExtra("recipe_no"));
    }

    /** J18, J17: a VTAB push starts the app on its tab, or switches to it; its callback goes out with the next request only. */
    @Test
    public void tabPushStartsOnTabAndSendsCallbackOnce() {
        Notification vtab = push("VTAB", "noti_yn", "{\"tab_no\":\"2\"}", ",\"callback\":\"push-77\"");
        MainActivity main = open(tap(vtab));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_shopping_add_item).getVisibility());
        waitForRequest("user/profile");
        List<String> withCallback = new ArrayList<>();
        for (State.Logged sent : state().requests) {
            if (sent.fields.containsKey("callback")) {
                withCallback.add(sent.path + " " + sent.fields.get("callback"));
            }
        }
        assertEquals(Collections.singletonList("session/start push-77"), withCallback);

        // a tab push while the app is open switches the shown tab
        main.onNewIntent(tap(push("VTAB", "noti_yn", "{\"tab_no\":\"3\"}", "")));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
    }

    /** J18, J17: a VMLT push starts the app on its tab and opens the review and the cook talk. */
    @Test
    public void multiPushOpensTabRecipeAndComments() {
        Notification vmlt = push("VMLT", "recipe_yn",
                "{\"tab_no\":\"1\",\"recipe_no\":\"2001\",\"review_no\":\"5\",\"recipe_no_for_comment\":\"2002\"}", "");
        MainActivity main = open(tap(vmlt));
        Intent recipe = startedScreen(RecipeActivity.class);
        assertEquals("2001", recipe.getStringExtra("recipe_no"));
        assertEquals("Y", recipe.getStringExtra("open_review"));
        assertEquals("2002", startedScreen(CommentActivity.class).getStringExtra("recipe_no"));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
    }

    /** J18, J17: an RCLN push raises the badge and opens the fridge tab with the clean-up screen. */
    @Test
    public void fridgeCleanPushOpensFridge() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        Notification rcln = push("RCLN", "refri_clean_yn", "{\"msg\":\"냉장고를 정리해요\"}", "");
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        main.onNewIntent(tap(rcln));
        assertEquals("냉장고를 정리해요", startedScreen(CleanRefrigeratorActivity.class).getStringExtra("clean_refri_notice"));
        idle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager_main)).getCurrentItem());
    }

    /** J18, J17: an SRCH push opens the search with its comma-separated keywords. */
    @Test
    public void searchPushOpensSearch() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        main.onNewIntent(tap(push("SRCH", "recipe_yn", "{\"keyword\":\"감자,양파\"}", "")));
        startedScreen(SearchMainActivity.class);
        assertEquals(Arrays.asList("감자", "양파"), app.getTempReference());
    }

    /** J18, J17: a NOTI push with the custom "G" layout opens its out_link in the browser. */
    @Test
    public void noticePushOpensLink() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        Notification noti = push("NOTI", "noti_yn",
                "{\"msg\":\"공지\",\"inlink\":\"\",\"outlink\":\"https://m.bobtime.example/notice/3\"}",
                ",\"custom\":\"G\",\"codi\":\"새 소식\"");
        assertNotNull(noti.bigContentView);
        main.onNewIntent(tap(noti));
        Intent browser = nextStarted();
        while (!Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = nextStarted();
        }
        assertEquals("https://m.bobtime.example/notice/3", browser.getDataString());
    }

    /** J18, J17: a VRST "R" push opens the returned upload for editing; VWPL opens the week plans. */
    @Test
    public void uploadResultAndWeekPlanPushesOpenTheirScreens() {
        MainActivity main = open(new Intent(app, MainActivity.class));
        main.onNewIntent(tap(push("VRST", "recipe_yn", "{\"type\":\"R\",\"recipe_no\":\"2005\"}", "")));
        Intent upload = startedScreen(RecipeUploadActivity.class);
        assertEquals("edit", upload.getStringExtra("up_recipe_mode"));
        assertEquals("from_main", upload.getStringExtra("start_from"));
        assertEquals("2005", upload.getStringExtra("recipe_no"));

        main.onNewIntent(tap(push("VWPL", "weekplan_yn", "{\"plan_no\":\"3\"}", "")));
        startedScreen(WeekPlanActivity.class);
    }

    /** J18: a push whose option is off, or whose option is unset while push is off, shows nothing. */
    @Test
    public void pushOptionOffShowsNothing() {
        UserManager.PushOpt opts = app.getPushOptsState();
        opts.talk_yn = "N";
        app.savePushOptsState(opts);
        assertNull(push("VCMT", "talk_yn", "{\"recipe_no\":\"2004\"}", ""));
        assertNotNull(push("VRCP", "recipe_yn", "{\"recipe_no\":\"2001\"}", ""));

        app.savePushState(false);
        assertNull(push("VWPL", "weekplan_yn", "{\"plan_no\":\"3\"}", ""));
        opts.weekplan_yn = "Y";
        app.savePushOptsState(opts);
        assertNotNull(push("VWPL", "weekplan_yn", "{\"plan_no\":\"3\"}", ""));
    }
}
