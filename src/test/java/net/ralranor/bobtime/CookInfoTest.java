/*
 * Drives the planned-item sheet under Robolectric. Each test seeds plan entries for a member,
 * opens the plan tab, taps an item in one of today's meal containers and acts on the
 * CookInfoActivity that starts. Results are checked both on the server's plan entries, read back
 * through planOf, entry and recipesOn, and on the requests the server logged. Server answers
 * arrive on worker threads, so every such check polls with waitFor. openSheet stores the tab in
 * mPlan, and a test that taps a second item in the same tab reuses it.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import gaia.State;

import java.util.Collections;

import net.ralranor.bobtime.fragment.PlanFragment;
import net.ralranor.bobtime.planner.CookInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The planned item sheet, CookInfoActivity, opened from the plan tab (J57-J61), and moving items. */
public class CookInfoTest extends PlanScreens {

    /**
     * Set by openSheet and kept for the whole test, so deleteTakesItOutOfThePlan can tap its
     * second item in the same tab after the first sheet has closed.
     */
    private PlanFragment mPlan;

    /** Opens the plan tab and taps the first item in a meal container of today's row. */
    private CookInfoActivity openSheet(int containerId) {
        mPlan = openPlanTab();
        RecyclerView days = list(mPlan, R.id.recycler_plan_left_body);
        ((ViewGroup) row(days, 0).findViewById(containerId)).getChildAt(0).performClick();
        // open() registers the sheet's controller, so a later closeScreens() destroys it.
        // nextStarted() must return the intent this tap just started.
        return open(CookInfoActivity.class, nextStarted());
    }

    private static String text(CookInfoActivity sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    /**
     * Returns the member's first entry on that day, or null when there is none. The move test
     * polls on that null until the moved item lands.
     */
    private State.PlanEntry entry(String memberNo, String day) {
        for (State.PlanEntry e : planOf(memberNo)) {
            if (e.day.equals(day)) {
                return e;
            }
        }
        return null;
    }

    /** J57: the sheet shows the recipe and opens it, or its cook-talk. */
    @Test
    public void sheetOpensRecipeAndTalk() {
        signIn(COOK);
        // The last argument is the meal. In these tests, meal 4 shows in the evening container, 2
        // at noon and 1 in the morning.
        plan(COOK, "2001", day(0), 4);
        CookInfoActivity sheet = openSheet(R.id.layout_plan_day_evening_container);
        assertEquals("돼지고기 김치찌개", text(sheet, R.id.text_cook_info_title));
        // Checks only that the ingredients are shown as one comma-joined line.
        assertTrue(text(sheet, R.id.text_cook_info_ingredients).contains(", "));

        sheet.findViewById(R.id.layout_cook_info_recipe_info).performClick();
        Intent recipe = nextStarted();
        assertEquals(RecipeActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals("2001", recipe.getStringExtra("recipe_no"));
        sheet.findViewById(R.id.layout_cook_info_talk).performClick();
        Intent talk = nextStarted();
        assertEquals(CommentActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("2001", talk.getStringExtra("recipe_no"));
    }

    /** J58: changing the meal or the alarm of a recipe or a text item is saved and confirmed. */
    @Test
    public void mealAndAlarmAreSaved() {
        signIn(COOK);
        State.PlanEntry cook = plan(COOK, "2001", day(0), 4);
        CookInfoActivity sheet = openSheet(R.id.layout_plan_day_evening_container);

        // Each change is checked twice: on the entry object the server updates in place, and in
        // the data field of the logged update request.
        sheet.findViewById(R.id.radio_cook_info_meal_1).performClick();
        waitFor("meal saved", () -> cook.meal == 1);
        assertTrue(waitForRequest("dplanner/recipe_update").get("data").contains("\"meal\":1"));
        waitFor("toast", () -> "설정이 변경되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        sheet.findViewById(R.id.check_cook_info_noti_yn).performClick();
        waitFor("alarm saved", () -> "Y".equals(cook.noti_yn));

        State.PlanEntry item = planText(COOK, "외식", day(0), 2);
        // The first sheet has to go before openSheet runs again. openSheet also reopens the plan
        // tab, so the text item added above is in today's row.
        closeScreens();
        sheet = openSheet(R.id.layout_plan_day_noon_container);
        assertEquals("외식", text(sheet, R.id.text_cook_info_title));
        // The radio named meal_3 stores meal 4, so the radio's index and the stored value differ.
        // Text items are saved through text_item_update, not recipe_update.
        sheet.findViewById(R.id.radio_cook_info_meal_3).performClick();
        waitFor("text item meal saved", () -> item.meal == 4);
        assertTrue(waitForRequest("dplanner/text_item_update").get("data").contains(item.text_item_no));
        waitFor("toast", () -> "설정이 변경되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J59: deleting takes the recipe or text item out of the day and closes the sheet. */
    @Test
    public void deleteTakesItOutOfThePlan() {
        signIn(COOK);
        plan(COOK, "2001", day(0), 4);
        // The second item sits on the same day, so deleting the recipe must leave this morning
        // text item for the second half of the test.
        planText(COOK, "외식", day(0), 1);
        CookInfoActivity sheet = openSheet(R.id.layout_plan_day_evening_container);

        sheet.findViewById(R.id.layout_cook_info_delete).performClick();
        waitFor("deleted", () -> recipesOn(COOK, day(0)).isEmpty());
        waitFor("toast", () -> "식단에서 삭제 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the looper clock by a second, so a finish posted with a delay of up to that
        // long has run before the check.
        idleFor(1000);
        assertTrue(sheet.isFinishing());

        // Uses the tab kept in mPlan, because the first sheet is finishing.
        RecyclerView days = list(mPlan, R.id.recycler_plan_left_body);
        ((ViewGroup) row(days, 0).findViewById(R.id.layout_plan_day_morning_container)).getChildAt(0).performClick();
        sheet = open(CookInfoActivity.class, nextStarted());
        sheet.findViewById(R.id.layout_cook_info_delete).performClick();
        waitFor("text item deleted", () -> planOf(COOK).isEmpty());
        // The day's row must refresh until its morning container holds no item views.
        waitFor("gone from the day", () -> ((ViewGroup) row(days, 0)
                .findViewById(R.id.layout_plan_day_morning_container)).getChildCount() == 0);
        assertEquals(1, requests("dplanner/text_item_del").size());
    }

    /** J60: a day in the strip moves the recipe there (delete, then add). */
    @Test
    public void dayStripMovesTheRecipe() {
        signIn(COOK);
        plan(COOK, "2001", day(0), 4);
        CookInfoActivity sheet = openSheet(R.id.layout_plan_day_evening_container);
        ViewGroup strip = (ViewGroup) sheet.findViewById(R.id.layout_cook_info_weekday_container);
        // Seven day cells. Tapping index 2 targets day(2).
        assertEquals(7, strip.getChildCount());

        strip.getChildAt(2).performClick();
        waitFor("moved", () -> recipesOn(COOK, day(2)).contains("2001"));
        waitFor("toast", () -> "식단이 이동 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(recipesOn(COOK, day(0)).isEmpty());
        // The move is one delete plus an add, and the added entry has meal 0, so the original meal
        // 4 is not carried over.
        assertEquals(1, requests("dplanner/recipe_del").size());
        assertEquals(0, entry(COOK, day(2)).meal);
    }

    /** J61: a friend cooking the same recipe that day opens the friend's profile. */
    @Test
    public void friendCookingTheSameOpensProfile() {
        signIn(COOK);
        plan(COOK, "2001", day(0), 4);
        // The same recipe on the same day for EDITOR is what fills the friends container with its
        // single row.
        plan(EDITOR, "2001", day(0), 2);
        CookInfoActivity sheet = openSheet(R.id.layout_plan_day_evening_container);
        ViewGroup friends = (ViewGroup) sheet.findViewById(R.id.layout_cook_info_recipe_friends_container);
        assertEquals(1, friends.getChildCount());
        assertTrue(shownText(friends).contains("밥타임에디터"));

        friends.getChildAt(0).performClick();
        Intent started = nextStarted();
        assertEquals(FriendProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(EDITOR, started.getStringExtra("friend_no"));
    }

    /** Moving: a text item gets a new number on its new day; a recipe moved onto a day that has it stays single. */
    @Test
    public void movingTextItemsAndAlreadyPlannedRecipes() {
        signIn(COOK);
        // A morning text item, plus recipe 2003 on both day 0 and day 1. The recipe on day 1 is
        // the target of the second move.
        State.PlanEntry item = planText(COOK, "남은 반찬", day(0), 1);
        plan(COOK, "2003", day(0), 4);
        plan(COOK, "2003", day(1), 2);
        CookInfoActivity sheet = openSheet(R.id.layout_plan_day_morning_container);
        ((ViewGroup) sheet.findViewById(R.id.layout_cook_info_weekday_container)).getChildAt(3).performClick();
        waitFor("text item moved", () -> entry(COOK, day(3)) != null);
        State.PlanEntry moved = entry(COOK, day(3));
        assertEquals("남은 반찬", moved.title);
        // The moved text item is a new entry with a new number, and the old entry object is gone
        // from the plan.
        assertFalse(item.text_item_no.equals(moved.text_item_no));
        assertFalse(planOf(COOK).contains(item));

        closeScreens();
        sheet = openSheet(R.id.layout_plan_day_evening_container);
        ((ViewGroup) sheet.findViewById(R.id.layout_cook_info_weekday_container)).getChildAt(1).performClick();
        // Waiting for the second add request as well as an empty day 0 keeps the check from
        // running between the move's delete and its add.
        waitFor("recipe moved", () -> recipesOn(COOK, day(0)).isEmpty() && requests("dplanner/add").size() == 2);
        // Day 1 must hold 2003 exactly once after the move.
        assertEquals(Collections.singletonList("2003"), recipesOn(COOK, day(1)));
    }
}
