package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import gaia.State;

import java.util.Map;

import net.ralranor.bobtime.planner.SelectWeekDayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Adding to a day from search, AddPlanSearchActivity (J62-J64), and from a recipe, SelectWeekDayActivity (J65). */
public class AddPlanSearchTest extends PlanScreens {

    private AddPlanSearchActivity openSearch(String day) {
        return open(AddPlanSearchActivity.class, new Intent(app, AddPlanSearchActivity.class).putExtra("plan_day", day));
    }

    /** Types a word, presses search and waits for the results (row 0 is "add my own", then the text items, then recipes). */
    private RecyclerView search(AddPlanSearchActivity screen, String word) {
        EditText input = (EditText) screen.findViewById(R.id.edit_add_plan_search_input);
        RecyclerView results = list(screen, R.id.recycler_add_plan_search_result);
        RecyclerView.Adapter<?> before = results.getAdapter();
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("results", () -> results.getAdapter() != null && results.getAdapter() != before
                && screen.findViewById(R.id.layout_add_plan_search_result).getVisibility() == View.VISIBLE);
        return results;
    }

    private State.PlanEntry textOn(String day) {
        for (State.PlanEntry e : planOf(COOK)) {
            if (e.text_item_no != null && e.day.equals(day)) {
                return e;
            }
        }
        return null;
    }

    /** J62: typing shows tag suggestions; a suggestion is searched and lists text items and recipes. */
    @Test
    public void typingSuggestsAndASuggestionIsSearched() {
        signIn(COOK);
        AddPlanSearchActivity screen = openSearch(day(1));
        ((EditText) screen.findViewById(R.id.edit_add_plan_search_input)).setText("계란");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_add_plan_search_suggest).getVisibility());
        RecyclerView suggests = list(screen, R.id.recycler_add_plan_search_suggest);
        waitFor("suggestions", () -> suggests.getAdapter() != null && suggests.getAdapter().getItemCount() > 0);
        assertEquals("계란", waitForRequest("autocomplete/tag").get("Q"));
        View first = row(suggests, 0);
        String suggestion = ((TextView) first.findViewById(R.id.text_item_add_plan_search_suggest)).getText().toString();
        assertTrue(suggestion, suggestion.contains("계란"));

        first.performClick();
        RecyclerView results = list(screen, R.id.recycler_add_plan_search_result);
        waitFor("results", () -> results.getAdapter() != null);
        Map<String, String> sent = waitForRequest("search/recipe");
        assertEquals(suggestion, sent.get("Q"));
        assertEquals("Y", sent.get("page_0_text_item"));
        String recipes = "";
        for (int i = 1; i < results.getAdapter().getItemCount(); i++) {
            recipes += shownText(row(results, i));
        }
        assertTrue(recipes, recipes.contains("폭신한 계란말이"));
    }

    /** J62 rule: the text items offered are those holding a word of the query, the member's own included. */
    @Test
    public void textItemsFollowTheQuery() {
        signIn(COOK);
        planText(COOK, "엄마표 잡채", day(-3), 4);
        AddPlanSearchActivity screen = openSearch(day(1));
        RecyclerView results = search(screen, "잡채 외식");
        // a late answer to an earlier test's search may come first; this search's answer follows
        waitFor("three rows", () -> results.getAdapter().getItemCount() == 3);
        assertTrue(shownText(row(results, 1)).contains("외식"));
        assertTrue(shownText(row(results, 2)).contains("엄마표 잡채"));
    }

    /** J63: a found recipe is added to the day and leaves the list; a found text item is added and closes the screen. */
    @Test
    public void recipeAndTextItemAreAddedToTheDay() {
        signIn(COOK);
        AddPlanSearchActivity screen = openSearch(day(1));
        RecyclerView results = search(screen, "김치찌개");
        int before = results.getAdapter().getItemCount();

        row(results, 1).findViewById(R.id.layout_item_add_plan_search_add).performClick();
        waitFor("added", () -> recipesOn(COOK, day(1)).contains("2001"));
        waitFor("toast", () -> "식단에 등록 되었습니다".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before - 1, results.getAdapter().getItemCount());
        assertTrue(waitForRequest("dplanner/add").get("data").contains("\"meal\":0"));

        results = search(screen, "배달");
        row(results, 1).findViewById(R.id.layout_item_add_plan_search_add).performClick();
        waitFor("text item added", () -> textOn(day(1)) != null);
        assertEquals("배달음식", textOn(day(1)).title);
        assertTrue(textOn(day(1)).img_url.endsWith("ingredient.png"));
        waitFor("closed", screen::isFinishing);
    }

    /** J64: a found recipe's photo opens the recipe (here one without photos). */
    @Test
    public void resultPhotoOpensTheRecipe() {
        state().recipe("2007").imgs.clear();
        signIn(COOK);
        AddPlanSearchActivity screen = openSearch(day(0));
        RecyclerView results = search(screen, "감자");

        row(results, 1).findViewById(R.id.image_item_add_plan_search_photo).performClick();
        Intent started = nextStarted();
        assertEquals(RecipeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2007", started.getStringExtra("recipe_no"));
    }

    /** The "add my own" row takes the typed title (prefilled with the search word); a blank title sends nothing. */
    @Test
    public void typedTitleIsAddedAndBlankIgnored() {
        signIn(COOK);
        AddPlanSearchActivity screen = openSearch(day(2));
        RecyclerView results = search(screen, "집밥");
        View own = row(results, 0);
        EditText title = (EditText) own.findViewById(R.id.edit_item_text_item_title);
        assertEquals("집밥", title.getText().toString());

        title.setText("");
        own.findViewById(R.id.btn_item_add_text_item).performClick();
        idle();
        title.setText("할머니 댁");
        own.findViewById(R.id.btn_item_add_text_item).performClick();
        waitFor("typed item added", () -> textOn(day(2)) != null);
        assertEquals(1, requests("dplanner/add").size());
        assertEquals("할머니 댁", textOn(day(2)).title);
        assertEquals("", textOn(day(2)).img_url);
    }

    /** J65: the day bar marks days that already have the recipe; a tap adds it there and closes. */
    @Test
    public void chooseADayForARecipe() {
        signIn(COOK);
        plan(COOK, "2003", day(1), 2);
        SelectWeekDayActivity screen = open(SelectWeekDayActivity.class,
                new Intent(app, SelectWeekDayActivity.class).putExtra("recipe_no", "2003"));
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.layout_select_weekday_bar);
        waitFor("days", () -> bar.getChildCount() == 7);
        assertTrue(shownText(bar.getChildAt(0)).contains("오늘"));
        assertTrue(shownText(bar.getChildAt(1)).contains("*" + day(1).substring(4, 6) + "/" + day(1).substring(6)));
        assertTrue(!shownText(bar.getChildAt(3)).contains("*"));

        bar.getChildAt(3).performClick();
        waitFor("added", () -> recipesOn(COOK, day(3)).contains("2003"));
        waitFor("toast", () -> "식단에 등록되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1000);
        assertTrue(screen.isFinishing());
    }
}
