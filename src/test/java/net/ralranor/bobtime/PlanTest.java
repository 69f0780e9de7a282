/*
 * Tests of the meal-planner tab, PlanFragment, and of PlanManager's requests against the server
 * state. Most tests seed plans and likes first, open the tab, then check rows, the requests sent
 * (dplanner/body, dplanner/cooks, profile/mybookmarks) and the plans afterwards. The last two
 * tests call PlanManager directly to check the server's rules on refused requests and on paging of
 * popular cooks. An event returned by PlanManager holds its answer once the answer arrives, so
 * these tests poll its fields.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import net.ralranor.bobtime.fragment.PlanFragment;
import net.ralranor.bobtime.planner.CookInfoActivity;
import net.ralranor.bobtime.util.manager.Event;
import net.ralranor.bobtime.util.manager.PlanManager;
import net.ralranor.bobtime.util.manager.RecipeManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The meal planner tab, PlanFragment (J47-J56). */
public class PlanTest extends PlanScreens {

    /**
     * This reads a TextView inside the fragment's own view.
     */
    private static String text(PlanFragment plan, int id) {
        return ((TextView) plan.getView().findViewById(id)).getText().toString();
    }

    /** J47: the tab shows this week from today with my planned recipes and the day's calories, and the bookmarks. */
    @Test
    public void tabShowsTheWeekFromToday() {
        signIn(COOK);
        // COOK plans 2001 at meal 4 and 2003 at meal 1 today, plus a text item tomorrow at meal 2.
        plan(COOK, "2001", day(0), 4);
        plan(COOK, "2003", day(0), 1);
        planText(COOK, "외식", day(1), 2);
        // This single like is the only bookmark, so the bookmark list must end with one row.
        state().likes.put(COOK, new ArrayList<>(Arrays.asList("2005")));
        PlanFragment plan = openPlanTab();

        Map<String, String> sent = requests("dplanner/body").get(0);
        // The first week load sends neither sday nor days, so the week starts from today.
        assertFalse(sent.containsKey("sday") || sent.containsKey("days"));
        RecyclerView days = list(plan, R.id.recycler_plan_left_body);
        // There are 8 rows: seven days plus a footer row, which shareTheWeek uses at position 7.
        assertEquals(8, days.getAdapter().getItemCount());
        String today = shownText(row(days, 0));
        assertTrue(today, today.contains("오늘") && today.contains("돼지고기 김치찌개") && today.contains("420 kcal")
                && today.contains("폭신한 계란말이"));
        assertTrue(shownText(row(days, 1)).contains("외식"));
        // Today's calories are those of 2001 and 2003 together: 420 + 230 = 650.
        assertEquals("650", text(plan, R.id.text_plan_nutrient_calories));
        assertEquals("27%", text(plan, R.id.text_plan_nutrient_day_percent));

        // Bookmarks are loaded from page 1.
        assertEquals("1", waitForRequest("profile/mybookmarks").get("page"));
        RecyclerView bookmarks = list(plan, R.id.recycler_plan_bookmark_body);
        waitFor("bookmarks", () -> bookmarks.getAdapter().getItemCount() == 1);
    }

    /** J48: pulling down shows the previous-week row; tapping it loads the week before and puts it above. */
    @Test
    public void previousWeekRowLoadsTheWeekBefore() throws Exception {
        signIn(COOK);
        // This plan lies in the previous week, outside the first load.
        plan(COOK, "2004", day(-7), 2);
        PlanFragment plan = openPlanTab();
        RecyclerView days = list(plan, R.id.recycler_plan_left_body);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) plan.getView().findViewById(R.id.swipe_plan_left_body);
        // The pull gesture is skipped: SwipeRefreshLayout's private mListener is read by
        // reflection and its onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        // Refreshing adds one previous-week row on top: 8 + 1 = 9.
        assertEquals(9, days.getAdapter().getItemCount());
        row(days, 0).findViewById(R.id.layout_clickable_plan_more).performClick();

        // The row is replaced by the earlier week: 7 + 7 days + footer = 15.
        waitFor("two weeks", () -> days.getAdapter().getItemCount() == 15);
        // The second body request asks for the week that starts at day(-7).
        assertEquals(day(-7), requests("dplanner/body").get(1).get("sday"));
        String first = shownText(row(days, 0));
        // The day of the month is the last two digits of the yyyyMMdd string, parsed so that a
        // leading zero is dropped; for example "05" gives "5일".
        assertTrue(first, first.contains("고등어 무조림")
                && first.contains(Integer.parseInt(day(-7).substring(6)) + "일"));
        // Today moves down to row 7, after the seven earlier days.
        assertTrue(shownText(row(days, 7)).contains("오늘"));
    }

    /** J49: selecting a day lists what others cook that day, without what I already planned. */
    @Test
    public void selectedDayListsOthersCooks() {
        signIn(COOK);
        // EDITOR cooks 2002 and 2001 on day(2). COOK already plans 2001 that day, so only 2002 may
        // be listed.
        plan(EDITOR, "2002", day(2), 4);
        plan(EDITOR, "2001", day(2), 2);
        plan(COOK, "2001", day(2), 2);
        PlanFragment plan = openPlanTab();
        RecyclerView days = list(plan, R.id.recycler_plan_left_body);
        RecyclerView cooks = list(plan, R.id.recycler_plan_right_body);

        row(days, 2).performClick();
        // Selecting a day sends a cooks request for that day, and the list ends with one row.
        waitFor("cooks of the day", () -> day(2).equals(waitForRequest("dplanner/cooks").get("day"))
                && cooks.getAdapter().getItemCount() == 1);
        Map<String, String> sent = null;
        // The first cooks request for day(2) is taken, because earlier requests may be for another
        // day.
        for (Map<String, String> request : requests("dplanner/cooks")) {
            if (sent == null && day(2).equals(request.get("day"))) {
                sent = request;
            }
        }
        // Cooks are asked for page 1 with 10 per page.
        assertEquals("1", sent.get("page"));
        assertEquals("10", sent.get("count"));
        String shown = shownText(row(cooks, 0));
        assertTrue(shown, shown.contains("소불고기") && shown.contains("밥타임에디터님의 "));
        // Only the selected day shows the add button; today's row loses its button once day 2 is
        // selected.
        assertEquals(View.VISIBLE, row(days, 2).findViewById(R.id.layout_clickable_plan_day_body_add).getVisibility());
        assertEquals(View.GONE, row(days, 0).findViewById(R.id.layout_clickable_plan_day_body_add).getVisibility());
    }

    /** J50: the two buttons switch between the popular list and the bookmark list. */
    @Test
    public void buttonsSwitchPopularAndBookmarks() {
        signIn(COOK);
        state().likes.put(COOK, new ArrayList<>(Arrays.asList("2005")));
        PlanFragment plan = openPlanTab();
        RecyclerView bookmarks = list(plan, R.id.recycler_plan_bookmark_body);
        waitFor("bookmarks", () -> bookmarks.getAdapter().getItemCount() == 1);

        plan.getView().findViewById(R.id.btn_plan_bookmark_menu).performClick();
        idle();
        // The bookmark button shows the bookmark list and hides the popular list.
        assertEquals(View.VISIBLE, bookmarks.getVisibility());
        assertEquals(View.GONE, list(plan, R.id.recycler_plan_right_body).getVisibility());
        assertTrue(shownText(row(bookmarks, 0)).contains("소고기 미역국"));

        plan.getView().findViewById(R.id.btn_plan_popular_menu).performClick();
        // These checks run with no idle after the click, so the switch back happens inside the
        // click handler.
        assertEquals(View.GONE, bookmarks.getVisibility());
        assertEquals(View.VISIBLE, list(plan, R.id.recycler_plan_right_body).getVisibility());
    }

    /** J51: a popular cook and a bookmarked recipe go into the selected day; the 3rd planned recipe arms the review prompt. */
    @Test
    public void addCookAndBookmarkToTheDay() {
        signIn(COOK);
        // Today COOK has 2001 and 2003, and EDITOR's 2002 is the one popular cook.
        plan(COOK, "2001", day(0), 4);
        plan(COOK, "2003", day(0), 1);
        plan(EDITOR, "2002", day(0), 2);
        state().likes.put(COOK, new ArrayList<>(Arrays.asList("2005")));
        PlanFragment plan = openPlanTab();
        RecyclerView days = list(plan, R.id.recycler_plan_left_body);
        RecyclerView cooks = list(plan, R.id.recycler_plan_right_body);
        waitFor("cooks", () -> cooks.getAdapter().getItemCount() == 1);

        // Adding a cook reloads the week with a second body request.
        row(cooks, 0).findViewById(R.id.relative_plan_cook_item_add).performClick();
        waitFor("reloaded week", () -> requests("dplanner/body").size() == 2 && shownText(row(days, 0)).contains("소불고기"));
        assertTrue(recipesOn(COOK, day(0)).contains("2002"));
        // 420 + 230 + 510 kcal
        assertEquals("1160", text(plan, R.id.text_plan_nutrient_calories));
        // Once COOK plans 2002 as well, it leaves the popular list, because planned recipes are
        // excluded.
        assertEquals(0, cooks.getAdapter().getItemCount());
        // The third planned recipe of the day arms the review prompt.
        assertTrue(app.getReviewFlag());

        // The flag is cleared so the test can show that a fourth recipe does not arm it again.
        app.setReviewFlag(false);
        plan.getView().findViewById(R.id.btn_plan_bookmark_menu).performClick();
        RecyclerView bookmarks = list(plan, R.id.recycler_plan_bookmark_body);
        waitFor("bookmarks", () -> bookmarks.getAdapter().getItemCount() == 1);
        row(bookmarks, 0).findViewById(R.id.relative_plan_bookmark_item_add).performClick();
        waitFor("reloaded week", () -> requests("dplanner/body").size() == 3 && shownText(row(days, 0)).contains("소고기 미역국"));
        // Added recipes are appended to the day in the order they were added.
        assertEquals(Arrays.asList("2001", "2003", "2002", "2005"), recipesOn(COOK, day(0)));
        assertFalse(app.getReviewFlag());
    }

    /** J52: tapping a popular cook or a bookmark opens the recipe. */
    @Test
    public void cookAndBookmarkOpenTheRecipe() {
        signIn(COOK);
        plan(EDITOR, "2002", day(0), 2);
        state().likes.put(COOK, new ArrayList<>(Arrays.asList("2005")));
        PlanFragment plan = openPlanTab();
        RecyclerView cooks = list(plan, R.id.recycler_plan_right_body);
        waitFor("cooks", () -> cooks.getAdapter().getItemCount() == 1);

        // A row tap opens RecipeActivity with the recipe number and name, unlike the add button
        // inside the row.
        row(cooks, 0).performClick();
        Intent started = nextStarted();
        assertEquals(RecipeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2002", started.getStringExtra("recipe_no"));
        assertEquals("소불고기", started.getStringExtra("recipe_name"));

        plan.getView().findViewById(R.id.btn_plan_bookmark_menu).performClick();
        RecyclerView bookmarks = list(plan, R.id.recycler_plan_bookmark_body);
        waitFor("bookmarks", () -> bookmarks.getAdapter().getItemCount() == 1);
        row(bookmarks, 0).performClick();
        assertEquals("2005", nextStarted().getStringExtra("recipe_no"));
    }

    /** J53: a like made elsewhere reloads the bookmark list from page 1. */
    @Test
    public void likeElsewhereReloadsBookmarks() {
        signIn(COOK);
        PlanFragment plan = openPlanTab();
        RecyclerView bookmarks = list(plan, R.id.recycler_plan_bookmark_body);
        // The first bookmark load has arrived, and the list is still empty.
        waitForRequest("profile/mybookmarks");
        idle();
        assertEquals(0, bookmarks.getAdapter().getItemCount());

        // The like is made through RecipeManager, outside the fragment, and the tab must still
        // reload.
        new RecipeManager(app).likeRecipe("2004");
        waitFor("bookmarks reloaded", () -> requests("profile/mybookmarks").size() >= 2
                && bookmarks.getAdapter().getItemCount() == 1);
        // The reload after the like starts again from page 1.
        assertEquals("1", requests("profile/mybookmarks").get(1).get("page"));
        assertEquals(Arrays.asList("2004"), state().likes.get(COOK));
    }

    /** J54: "+" on the selected day opens the search screen for that day. */
    @Test
    public void plusOpensSearchForTheDay() {
        signIn(COOK);
        PlanFragment plan = openPlanTab();
        RecyclerView days = list(plan, R.id.recycler_plan_left_body);

        // Today is selected when the tab opens, so row 0 shows the add button.
        row(days, 0).findViewById(R.id.layout_clickable_plan_day_body_add).performClick();
        Intent started = nextStarted();
        assertEquals(AddPlanSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(day(0), started.getStringExtra("plan_day"));
    }

    /** J55: tapping a planned item of the selected day opens its sheet; on another day it selects that day first. */
    @Test
    public void plannedItemOpensItsSheet() {
        signIn(COOK);
        // A meal-4 entry goes into the evening container, and a meal-0 text item into the all-day
        // container.
        plan(COOK, "2001", day(0), 4);
        planText(COOK, "외식", day(1), 0);
        PlanFragment plan = openPlanTab();
        RecyclerView days = list(plan, R.id.recycler_plan_left_body);

        ((ViewGroup) row(days, 0).findViewById(R.id.layout_plan_day_evening_container)).getChildAt(0).performClick();
        Intent started = nextStarted();
        assertEquals(CookInfoActivity.class.getName(), started.getComponent().getClassName());
        // The sheet gets its data through the app's temporary references: the cook, and a second
        // list of seven elements.
        PlanManager.Cook cook = (PlanManager.Cook) app.getTempReference();
        assertEquals("2001", cook.recipe.recipe_no);
        assertEquals(7, ((java.util.List<?>) app.getTempReference2()).size());

        // On a day that is not selected, a tap starts nothing; it selects the day, which sends a
        // cooks request for day(1).
        View textItem = ((ViewGroup) row(days, 1).findViewById(R.id.layout_plan_day_allday_container)).getChildAt(0);
        textItem.performClick();
        assertNull(nextStarted());
        waitFor("day selected", () -> day(1).equals(waitForRequest("dplanner/cooks").get("day")));
        ((ViewGroup) row(days, 1).findViewById(R.id.layout_plan_day_allday_container)).getChildAt(0).performClick();
        assertEquals(CookInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        // On the now-selected day the same tap opens the sheet for the text item.
        assertEquals("외식", ((PlanManager.TextItem) app.getTempReference()).text_item.title);
    }

    /** J56: the week is shared as the member's web plan link, to Facebook's feed dialog too; KakaoStory needs its app. */
    @Test
    public void shareTheWeek() {
        signIn(COOK);
        PlanFragment plan = openPlanTab();
        RecyclerView days = list(plan, R.id.recycler_plan_left_body);
        // Row 7 is the footer that holds the share buttons.
        View footer = row(days, 7);

        footer.findViewById(R.id.btn_plan_share_sns).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the member's plan link, /wp/ followed by the member number.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/wp/" + COOK));
        footer.findViewById(R.id.btn_plan_share_facebook).performClick();
        assertEquals("http://web.service.example/wp/" + COOK, facebookFeedLink());

        footer.findViewById(R.id.btn_plan_share_kakao_story).performClick();
        // KakaoStory is not installed in the test, so only a toast appears.
        assertEquals("카카오스토리가 설치되어 있어야 공유할 수 있습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** Rules: days are yyyyMMdd and meals 0/1/2/4, only planned items change, nothing changes on a refused add. */
    @Test
    public void refusedRequestsChangeNothing() {
        signIn(COOK);
        PlanManager plans = new PlanManager(app);
        // This is refused with 400 because the day is not yyyyMMdd.
        assertEquals(400, added(plans.addRecipe("2001", "2026.12.17", 0)));
        // Meal 3 is not among 0, 1, 2 and 4, so this is refused with 400.
        assertEquals(400, added(plans.addRecipe("2001", day(0), 3)));
        // An unknown recipe gives 404, and a blank text item gives 400.
        assertEquals(404, added(plans.addRecipe("9999", day(0), 0)));
        assertEquals(400, added(plans.addTextItem(" ", day(0), 0)));
        // None of the refused adds left anything in the plan.
        assertTrue(planOf(COOK).isEmpty());

        // Updating a recipe that is not planned gives 404.
        PlanManager.UpdateRecipeEvent update = (PlanManager.UpdateRecipeEvent) plans.updateRecipe("2001", day(0), 2, "Y");
        waitFor("update answer", () -> update.mReceiveBody != null);
        assertEquals(404, update.mReceiveBody.code);
        PlanManager.DelTextItemEvent del = (PlanManager.DelTextItemEvent) plans.delTextItem("1", day(0));
        waitFor("delete answer", () -> del.mReceiveBody != null);
        assertEquals(404, del.mReceiveBody.code);
        // A days value of "0" is refused with 400. The code starts at 0, and the test polls until
        // it changes.
        PlanManager.LoadBodyEvent body = (PlanManager.LoadBodyEvent) plans.loadBody(day(0), "0");
        waitFor("body answer", () -> body.getRecvData().code != 0);
        assertEquals(400, body.getRecvData().code);
    }

    private int added(Event event) {
        // Exactly one of add and text is set. If the event is of neither kind, the cast on the
        // next line throws.
        PlanManager.AddRecipeEvent add = event instanceof PlanManager.AddRecipeEvent ? (PlanManager.AddRecipeEvent) event : null;
        PlanManager.AddTextItemEvent text = add == null ? (PlanManager.AddTextItemEvent) event : null;
        // This polls the answer of whichever event kind was given and returns its code.
        waitFor("add answer", () -> add != null ? add.mReceiveBody != null : text.mReceiveBody != null);
        return add != null ? add.mReceiveBody.code : text.mReceiveBody.code;
    }

    /** Rules: a day's popular cooks come most cooked first, a page at a time, counting everyone but me. */
    @Test
    public void popularCooksArePagedMostCookedFirst() {
        signIn(COOK);
        // On day(3), 2002 is cooked by EDITOR and GUEST, so its count is 2, and 2001 only by
        // EDITOR. COOK also plans 2003, so 2003 is excluded, and day(4) does not count.
        plan(EDITOR, "2001", day(3), 0);
        plan(EDITOR, "2002", day(3), 0);
        plan(GUEST, "2002", day(3), 0);
        plan(EDITOR, "2003", day(3), 0);
        plan(COOK, "2003", day(3), 0);
        plan(GUEST, "2004", day(4), 0);
        PlanManager plans = new PlanManager(app);
        // The arguments are the day, the page and the per-page count. With one per page, the two
        // remaining recipes make two pages.
        PlanManager.LoadCooksEvent first = (PlanManager.LoadCooksEvent) plans.loadCooks(day(3), 1, 1);
        // A code of 1 marks a successful answer.
        waitFor("page 1", () -> first.getRecvData().code == 1);
        assertEquals(2, first.getRecvData().total_page);
        // The most cooked recipe comes first: 2002 with a count of 2.
        assertEquals("2002", first.getRecvData().cooks.get(0).recipe.recipe_no);
        assertEquals(2, first.getRecvData().cooks.get(0).cnt);
        PlanManager.LoadCooksEvent second = (PlanManager.LoadCooksEvent) plans.loadCooks(day(3), 2, 1);
        waitFor("page 2", () -> second.getRecvData().code == 1);
        assertEquals("2001", second.getRecvData().cooks.get(0).recipe.recipe_no);
        // Page 2 holds 2001, listing EDITOR as its cook, and the total is two recipes.
        assertEquals(EDITOR, second.getRecvData().cooks.get(0).friends.get(0).member_no);
        assertEquals(2, second.getRecvData().total_count);
    }
}
