package net.ralranor.bobtime.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;

import java.util.GregorianCalendar;

import net.ralranor.bobtime.util.manager.RefrigeratorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rules the screens rest on: "how long ago" texts, mention comments, fridge badge days and the
 * previous-week paging of the plan.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: these rules need no app state, and MyApplication.onCreate starts Fresco,
// which under Robolectric needs SoLoader.setInTestMode() before the application is created.
@Config(application = Application.class)
public class MyUtilTest {

    @Test
    public void passTimeStepsFromMinutesToDate() {
        long now = System.currentTimeMillis() / 1000;
        long weekAgo = now - 7 * 24 * 60 * 60 - 60;

        assertEquals("방금 전", MyUtil.getPassTime(now - 30));
        assertEquals("방금 전", MyUtil.getPassTime(now + 120));
        assertEquals("5분 전", MyUtil.getPassTime(now - 5 * 60 - 10));
        assertEquals("59분 전", MyUtil.getPassTime(now - 59 * 60 - 30));
        assertEquals("1시간 전", MyUtil.getPassTime(now - 60 * 60 - 10));
        assertEquals("1일 전", MyUtil.getPassTime(now - 24 * 60 * 60 - 60));
        assertEquals("6일 전", MyUtil.getPassTime(now - 6 * 24 * 60 * 60 - 60 * 60));
        assertEquals(MyUtil.getDate(weekAgo), MyUtil.getPassTime(weekAgo));
        assertEquals("2016.03.05", MyUtil.getDate(new GregorianCalendar(2016, 2, 5, 12, 0).getTimeInMillis() / 1000));
    }

    @Test
    public void parsedCommentSplitsMentionFromText() {
        assertArrayEquals(new String[]{"두부", " 잘 먹었어요"}, MyUtil.getParsedComment("{{42,두부}} 잘 먹었어요"));
        // Only the first "}}" ends the mention.
        assertArrayEquals(new String[]{"nick", " a }} b"}, MyUtil.getParsedComment("{{7,nick}} a }} b"));
        assertArrayEquals(new String[]{"", "맛있어요"}, MyUtil.getParsedComment("맛있어요"));
        assertArrayEquals(new String[]{"", "{{no mention"}, MyUtil.getParsedComment("{{no mention"));
    }

    @Test
    public void pastDayIsThePastOfTheItemsOwnType() {
        assertEquals("3", MyUtil.getPastDay(item("{item_type:'I', ingredient:{past:'3'}, recipe:{past:'9'}}")));
        assertEquals("12", MyUtil.getPastDay(item("{item_type:'R', recipe:{past:'12'}}")));
        assertEquals("125", MyUtil.getPastDay(item("{item_type:'P', pictem:{past:'125'}}")));
        assertEquals("", MyUtil.getPastDay(item("{item_type:'X', ingredient:{past:'3'}}")));
    }

    @Test
    public void previousWeekFirstDayIsSevenDaysEarlier() {
        assertEquals("20160307", MyUtil.getPreviousWeekFirstDay("20160314"));
        assertEquals("20160226", MyUtil.getPreviousWeekFirstDay("20160304"));
        assertEquals("20151229", MyUtil.getPreviousWeekFirstDay("20160105"));
        // Unreadable days come back unchanged, so the plan asks for nothing.
        assertEquals("2016-03-14", MyUtil.getPreviousWeekFirstDay("2016-03-14"));
    }

    private static RefrigeratorManager.Item item(String json) {
        return new Gson().fromJson(json, RefrigeratorManager.Item.class);
    }
}
