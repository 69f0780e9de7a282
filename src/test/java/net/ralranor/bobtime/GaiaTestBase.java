package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.sun.net.httpserver.HttpHandler;

import de.greenrobot.event.EventBus;

import gaia.GaiaServer;
import gaia.State;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

/**
 * Shared base of the app's tests: the stand-in server is up once per JVM and its state is reset before
 * each test; the app talks to it through the hosts file and trust store the build writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GaiaTestBase {

    /** Seed members (stubs/gaia/seed.json). */
    protected static final String COOK = "1001";
    protected static final String GUEST = "1002";
    protected static final String EDITOR = "1003";

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    protected MyApplication app;

    @Before
    public void startServer() throws Exception {
        GaiaServer.start();
        GaiaServer.reset();
        // the default bus outlives a test's screens: every test starts with a fresh one
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // this host has no Google Play services: binding the advertising-id service fails, as it does on such a
        // device, instead of leaving the Facebook SDK's worker waiting for a connection that never comes
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        grantNormalPermissions();
    }

    /** Grants the normal permissions the manifest asks for, as a device does at install (the platform's manifest tells which). */
    private void grantNormalPermissions() throws Exception {
        List<String> asked = declaredPermissions();
        XmlResourceParser platform = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int event = platform.next(); event != XmlPullParser.END_DOCUMENT; event = platform.next()) {
            if (event == XmlPullParser.START_TAG && "permission".equals(platform.getName())) {
                String name = platform.getAttributeValue(ANDROID, "name");
                int level = platform.getAttributeIntValue(ANDROID, "protectionLevel", PermissionInfo.PROTECTION_NORMAL);
                if (asked.contains(name) && (level & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                    shadowOf(app).grantPermissions(name);
                }
            }
        }
        platform.close();
    }

    /** The permissions the app's manifest asks for. */
    private List<String> declaredPermissions() throws PackageManager.NameNotFoundException {
        return Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The member allows these runtime permissions when asked; a device grants only those the manifest asks for. */
    protected void allow(String... permissions) throws PackageManager.NameNotFoundException {
        for (String permission : permissions) {
            if (declaredPermissions().contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
    }

    /** The server answers every request with an empty body, as a failing gateway does, until GaiaServer.start(). */
    @SuppressWarnings("unchecked")
    protected void emptyAnswers() {
        ((AtomicReference<HttpHandler>) System.getProperties().get(GaiaServer.LIVE_HANDLER)).set(exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
    }

    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    /** Opens a screen that closeScreens() destroys. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mOpened.add(controller);
        idle();
        return controller.get();
    }

    /** Destroys the screens opened with open(), so that their polls and subscriptions stop. */
    protected void closeScreens() {
        for (ActivityController<?> controller : mOpened) {
            controller.pause().stop().destroy();
        }
        mOpened.clear();
    }

    @After
    public void finish() throws InterruptedException {
        closeScreens();
        settle();
    }

    /** Lets the requests a test left in flight finish, so they don't reach the next test's server state. */
    protected void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 1000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    protected State state() {
        return GaiaServer.state();
    }

    /** Stores a seed member's session as the app does after a login. */
    protected void signIn(String memberNo) {
        State.Member member = state().member(memberNo);
        String key = null;
        for (Map.Entry<String, String> session : state().sessions.entrySet()) {
            if (session.getValue().equals(memberNo)) {
                key = session.getKey();
            }
        }
        app.saveUserData(memberNo, member.login, key);
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for posted delays and animations. */
    protected void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper a frame at a time until the condition holds (server answers arrive on worker threads). */
    protected void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // a frame each poll: a requested layout's sync barrier holds back what is queued behind it until a frame runs
                idleFor(16);
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(15);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Taps a row of a list the way a finger does (the screens listen for touches on the list). */
    protected void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The requests the server received on a path, in order. */
    protected List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (State.Logged logged : state().requests) {
            if (logged.path.equals(path)) {
                found.add(logged.fields);
            }
        }
        return found;
    }

    /** Waits until the server has handled a request on the path, and returns the last one handled. */
    protected Map<String, String> waitForRequest(final String path) {
        waitFor(path, () -> !requests(path).isEmpty());
        List<Map<String, String>> sent = requests(path);
        return sent.get(sent.size() - 1);
    }

    private final List<Intent> mStarted = new ArrayList<>();

    /** The screen of this class the app started (waits for it; starts of other screens stay for later). */
    protected Intent startedScreen(final Class<?> screen) {
        final Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            List<Intent> fresh = new ArrayList<>();
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                fresh.add(0, i); // the last started comes first
            }
            mStarted.addAll(fresh);
            for (Intent i : mStarted) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    break;
                }
            }
            return found[0] != null && mStarted.remove(found[0]);
        });
        return found[0];
    }

    /** The link of the Facebook feed dialog the app opened (the Facebook SDK's own screen, as no Facebook app is here). */
    protected String facebookFeedLink() {
        Bundle args = startedScreen(FacebookActivity.class).getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", args.getString("action"));
        return args.getBundle("params").getString("link");
    }

    /** The screen started last from the app, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Every shown text in a view tree, one per line. */
    protected static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static String shownText(Activity activity) {
        return shownText(activity.getWindow().getDecorView());
    }
}
