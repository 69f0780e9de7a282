package net.ralranor.bobtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void pushOptionFollowsItsOwnValueElseTheMasterSwitch() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // nothing saved: the master switch defaults to on
        assertTrue(app.getPushOptBooleanState(MyApplication.TYPE_OF_PUSH_TALK));

        app.savePushState(false);
        assertFalse(app.getPushOptBooleanState(MyApplication.TYPE_OF_PUSH_TALK));

        app.getSharedPreferences(MyApplication.SETTING_DATA_REPOSITORY_NAME, Context.MODE_PRIVATE).edit()
                .putString(MyApplication.KEY_SETTING_PUSH_COOKING_TALK, "Y")
                .putString(MyApplication.KEY_SETTING_PUSH_PLAN, "x").commit();
        assertTrue(app.getPushOptBooleanState(MyApplication.TYPE_OF_PUSH_TALK));
        assertFalse(app.getPushOptBooleanState(MyApplication.TYPE_OF_PUSH_PLAN));

        app.savePushState(true);
        app.getSharedPreferences(MyApplication.SETTING_DATA_REPOSITORY_NAME, Context.MODE_PRIVATE).edit()
                .putString(MyApplication.KEY_SETTING_PUSH_COOKING_TALK, "N").commit();
        assertFalse(app.getPushOptBooleanState(MyApplication.TYPE_OF_PUSH_TALK));
        assertTrue(app.getPushOptBooleanState(MyApplication.TYPE_OF_PUSH_PLAN));
        // a type that names no option is off
        assertFalse(app.getPushOptBooleanState("push_yn"));
    }
}
