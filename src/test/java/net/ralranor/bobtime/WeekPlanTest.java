/*
 * Tests WeekPlanActivity against week plan 5001 from the seed data. openWeek waits for the two
 * plan tabs, finds the fragment whose week_planner_no argument is 5001, and returns its list. In
 * that list row 0 is the host header, rows 1 to 7 are Monday to Sunday of the current week, and
 * row 8 is the "cook all" tail. Dates come from day(offset) relative to today, so all checks are
 * computed from todayRow().
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import gaia.GaiaServer;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The curated week plans, WeekPlanActivity / WeekPlanFragment (J66-J68). */
public class WeekPlanTest extends PlanScreens {

    /** The recipes of plan 5001 (seed), Monday to Sunday. */
    private static final String[] WEEK = {"2001", "2003", "2004", "2007", "2002", "2006", "2005"};

    /** Today's weekday, 1 Monday .. 7 Sunday: also today's row in the list (row 0 is the header). */
    private static int todayRow() {
        // Calendar gives 1 for Sunday through 7 for Saturday; adding 5, taking mod 7 and adding 1
        // moves Monday to 1. For example Monday: (2+5)%7+1 = 1; Sunday: (1+5)%7+1 = 7; Saturday:
        // (7+5)%7+1 = 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** Opens the screen and returns the list of week plan 5001. */
    private RecyclerView openWeek() {
        WeekPlanActivity screen = open(WeekPlanActivity.class, new Intent(app, WeekPlanActivity.class));
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tablayout_week_plan);
        waitFor("tabs", () -> tabs.getTabCount() == 2);
        idle();
        assertEquals("이번 주 집밥 플랜", tabs.getTabAt(0).getText().toString());
        assertEquals("자취생 간단 5일 식단", tabs.getTabAt(1).getText().toString());
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Reads every fragment's arguments; it returns null below if no fragment holds plan
            // 5001.
            if ("5001".equals(f.getArguments().getString("week_planner_no"))) {
                return list(f, R.id.recycler_week_plan);
            }
        }
        return null;
    }

    private static String join(View row) {
        return ((TextView) row.findViewById(R.id.text_week_plan_join)).getText().toString();
    }

    /** J66: one tab per plan; the host header, then this week's days Monday to Sunday, past days closed, my planned day marked. */
    @Test
    public void plansShowThisWeek() {
        signIn(COOK);
        // Plans today's recipe of the week for COOK, so today's row should offer to cancel.
        plan(COOK, WEEK[todayRow() - 1], day(0), 4);
        RecyclerView week = openWeek();
        assertEquals("", waitForRequest("wplanner/body").get("day"));
        // Nine items: the header, seven days and the tail.
        assertEquals(9, week.getAdapter().getItemCount());
        String header = shownText(row(week, 0));
        assertTrue(header, header.contains("쿠킹매니저 밥타임에디터님") && header.contains("일주일 저녁을 책임질"));

        // Monday's date is today minus (todayRow - 1) days; on a Wednesday, todayRow is 3, giving
        // day(-2). The yyyyMMdd value is then reshaped to yyyy-MM-dd as the row shows it.
        String monday = day(1 - todayRow());
        String first = ((TextView) row(week, 1).findViewById(R.id.text_week_plan_date)).getText().toString();
        assertEquals(monday.substring(0, 4) + "-" + monday.substring(4, 6) + "-" + monday.substring(6), first);
        assertTrue(shownText(row(week, 1)).contains("돼지고기 김치찌개"));
        for (int i = 1; i <= 7; i++) {
            // Days before today show the expired label and hide the join button; today and later
            // days show the join button.
            boolean past = i < todayRow();
            assertEquals(past ? View.VISIBLE : View.GONE, row(week, i).findViewById(R.id.text_week_plan_expired).getVisibility());
            assertEquals(past ? View.GONE : View.VISIBLE, row(week, i).findViewById(R.id.layout_week_plan_join).getVisibility());
        }
        assertEquals("취소", join(row(week, todayRow())));
    }

    /**
     * J67: a day's recipe is joined into my plan and cancelled again; "cook all" adds every day of the week.
     * A join that gets no answer shows 참여 again.
     */
    @Test
    public void joinCancelAndCookAll() {
        signIn(COOK);
        RecyclerView week = openWeek();
        String recipe = WEEK[todayRow() - 1];
        assertEquals("참여", join(row(week, todayRow())));

        // While the server gives no answers, the join must fall back to 참여. The row is re-bound on
        // each poll, because a failed request need not refresh it. GaiaServer.start() then
        // restores normal answers.
        emptyAnswers();
        row(week, todayRow()).findViewById(R.id.layout_week_plan_join).performClick();
        waitFor("join undone", () -> {
            week.getAdapter().notifyItemChanged(todayRow());
            idle();
            return "참여".equals(join(row(week, todayRow())));
        });
        GaiaServer.start();

        row(week, todayRow()).findViewById(R.id.layout_week_plan_join).performClick();
        waitFor("joined", () -> recipesOn(COOK, day(0)).contains(recipe));
        waitFor("toast", () -> "식단에 등록되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("취소", join(row(week, todayRow())));

        row(week, todayRow()).findViewById(R.id.layout_week_plan_join).performClick();
        waitFor("cancelled", () -> recipesOn(COOK, day(0)).isEmpty());
        waitFor("toast", () -> "식단등록이 취소 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("참여", join(row(week, todayRow())));

        // The tail adds the whole week. Day i's recipe WEEK[i-1] is expected on day(i -
        // todayRow()), and Sunday's row 7 then offers to cancel.
        View tail = row(week, 8);
        assertEquals("밥타임에디터님과 이번주 같이 요리하기",
                ((TextView) tail.findViewById(R.id.text_tail_week_plan_addall)).getText().toString());
        tail.performClick();
        waitFor("whole week", () -> planOf(COOK).size() == 7);
        for (int i = 1; i <= 7; i++) {
            assertEquals(WEEK[i - 1], recipesOn(COOK, day(i - todayRow())).get(0));
        }
        assertEquals("취소", join(row(week, 7)));
    }

    /** J68: tapping a day opens its recipe. */
    @Test
    public void dayOpensTheRecipe() {
        signIn(COOK);
        RecyclerView week = openWeek();
        // Row 2 is Tuesday, whose recipe is 2003, i.e. WEEK[1]. The started intent also carries
        // the recipe's rf_code.
        row(week, 2).performClick();
        Intent started = nextStarted();
        assertEquals(RecipeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2003", started.getStringExtra("recipe_no"));
        assertEquals("A00,B01,C00", started.getStringExtra("rf_code"));
    }
}
