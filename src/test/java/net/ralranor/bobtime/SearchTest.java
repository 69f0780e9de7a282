package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import gaia.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.ralranor.bobtime.search.Tag;
import net.ralranor.bobtime.util.manager.RecipeManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Search: SearchMainActivity (J122-J125), SearchIngredientActivity and ResultSearchRecipeActivity (§37). */
public class SearchTest extends GaiaTestBase {

    private SearchMainActivity openSearch() {
        return open(SearchMainActivity.class, new Intent(app, SearchMainActivity.class));
    }

    /** The chips shown in the search bar. */
    private static List<String> chips(Activity screen) {
        LinearLayout container = (LinearLayout) screen.findViewById(R.id.layout_result_search_recipe_input_tag_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof Tag) {
                names.add(((Tag) container.getChildAt(i)).getName());
            }
        }
        return names;
    }

    /** Types a word and presses the keyboard's search key. */
    private void searchFor(SearchMainActivity screen, String word) {
        EditText input = (EditText) screen.findViewById(R.id.edit_search_main_input);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * Waits until the first page for the query was asked for and answered on the result or empty
     * panel. (With every row on screen the list asks for the next page at once: the app's paging.)
     */
    private Map<String, String> waitForSearch(final SearchMainActivity screen, final String q) {
        waitFor("search " + q, () -> firstPages(q).size() > 0
                && (screen.findViewById(R.id.layout_search_main_result).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.layout_search_main_empty).getVisibility() == View.VISIBLE));
        idleFor(100);
        return firstPages(q).get(0);
    }

    /** The search/recipe requests for the first page of a query. */
    private List<Map<String, String>> firstPages(String q) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> sent : requests("search/recipe")) {
            if (q.equals(sent.get("Q")) && "1".equals(sent.get("page"))) {
                found.add(sent);
            }
        }
        return found;
    }

    private static RecyclerView results(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler_search_main_result);
    }

    /** Lets the screen draw its animations to their end (Robolectric does not draw by itself). */
    private void drawFrames(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            root.draw(new Canvas(bitmap));
            idleFor(300);
        }
    }

    /** J122: the recommended tags come from search/taglist; a tapped tag becomes a chip and is searched. */
    @Test
    public void recommendedTagsFillTheGridAndATapSearchesIt() {
        signIn(COOK);
        SearchMainActivity screen = openSearch();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_search_main_recommend);
        waitFor("tag grid", () -> count(grid) == 19);
        assertEquals("0", requests("search/taglist").get(0).get("cache"));
        waitFor("tags shown", () -> shownText(grid).contains("요리 종류") && shownText(grid).contains("찌개/국"));
        waitFor("tag list cache saved", () -> app.getCacheNum() != 0);

        int stew = -1;
        for (int i = 0; i < 19; i++) {
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(i);
            if (row != null && shownText(row.itemView).equals("찌개/국\n")) {
                stew = i;
            }
        }
        tap(grid, stew);
        Map<String, String> sent = waitForSearch(screen, "찌개/국");
        assertEquals("A06,B02,C00", sent.get("__rf"));
        assertEquals(Arrays.asList("찌개/국"), chips(screen));
        String rows = shownText(results(screen));
        assertTrue(rows, rows.contains("돼지고기 김치찌개") && rows.contains("소고기 미역국"));
        assertEquals(2, count(results(screen)));
    }

    /** J122 rule: the saved cache number is sent; an unchanged catalogue is left out (the saved copy is shown), a changed one is sent again. */
    @Test
    public void tagListIsTakenFromTheSavedCopyWhenUnchanged() {
        signIn(GUEST);
        SearchMainActivity first = openSearch();
        final RecyclerView grid = (RecyclerView) first.findViewById(R.id.recycler_search_main_recommend);
        waitFor("tag grid", () -> count(grid) == 19);
        long cache = app.getCacheNum();
        // mark the saved copy, to tell it from a list sent again
        app.saveTagList(app.getTagList().replace("찌개/국", "저장된 찌개"));

        final RecyclerView again = (RecyclerView) openSearch().findViewById(R.id.recycler_search_main_recommend);
        waitFor("second grid", () -> count(again) == 19);
        idleFor(100);
        assertEquals(String.valueOf(cache), requests("search/taglist").get(1).get("cache"));
        assertTrue(shownText(again), shownText(again).contains("저장된 찌개"));

        state().tagdirs.get(0).tags.remove(0);
        final RecyclerView changed = (RecyclerView) openSearch().findViewById(R.id.recycler_search_main_recommend);
        waitFor("third grid", () -> count(changed) == 18);
        idleFor(100);
        assertTrue(app.getCacheNum() != cache);
        assertTrue(shownText(changed), shownText(changed).startsWith("요리 종류\n볶음\n"));
    }

    /** J123: typed text brings tag suggestions from autocomplete/tag; a tapped suggestion is searched. */
    @Test
    public void typingSuggestsTagsAndASuggestionIsSearched() {
        signIn(COOK);
        SearchMainActivity screen = openSearch();
        ((EditText) screen.findViewById(R.id.edit_search_main_input)).setText("감");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_search_main_suggest).getVisibility());
        final RecyclerView suggest = (RecyclerView) screen.findViewById(R.id.recycler_search_main_suggest);
        waitFor("suggestions", () -> count(suggest) > 0);
        idleFor(100);
        assertEquals("감", requests("autocomplete/tag").get(0).get("Q"));
        assertEquals("감자\n감자조림\n", shownText(suggest));

        suggest.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForSearch(screen, "감자조림");
        assertEquals(Arrays.asList("감자조림"), chips(screen));
        assertTrue(shownText(results(screen)).contains("짭조름한 도시락 반찬"));
    }

    /** J124: chips are searched together (comma-joined), each one narrowing the results. */
    @Test
    public void chipsAreSearchedTogether() {
        signIn(COOK);
        final SearchMainActivity screen = openSearch();
        searchFor(screen, "소고기");
        Map<String, String> sent = waitForSearch(screen, "소고기");
        assertEquals("10", sent.get("count"));
        assertEquals("N", sent.get("page_0_text_item"));
        assertEquals(2, count(results(screen)));

        searchFor(screen, "미역");
        waitForSearch(screen, "소고기,미역");
        waitFor("narrowed", () -> count(results(screen)) == 1);
        String rows = shownText(results(screen));
        assertTrue(rows, rows.contains("소고기 미역국") && rows.contains("미역, 소국거리용"));

        // back with chips clears them all
        screen.findViewById(R.id.btn_search_main_back).performClick();
        assertTrue(chips(screen).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_search_main_recommend).getVisibility());
    }

    /** J124 from the fridge recommender (and push SRCH): the picked keywords are chips and one search carries the rf code. */
    @Test
    public void pickedIngredientsAreSearchedOnce() {
        signIn(COOK);
        app.setTempReference(new ArrayList<>(Arrays.asList("양파", "간장")));
        Intent intent = new Intent(app, SearchMainActivity.class);
        intent.putExtra("rf_code", "A00,B00,C04");
        final SearchMainActivity screen = open(SearchMainActivity.class, intent);
        Map<String, String> sent = waitForSearch(screen, "양파,간장");
        assertEquals("A00,B00,C04", sent.get("__rf"));
        assertEquals(Arrays.asList("양파", "간장"), chips(screen));
        waitFor("results", () -> count(results(screen)) == 3);
        assertEquals(1, firstPages("양파,간장").size());
    }

    /**
     * J124 rule: no match shows the notice and the request message, keeps a recipe request, and offers the upload,
     * where a new draft is written (J135).
     */
    @Test
    public void noMatchShowsNoticeAndRequestsTheRecipe() {
        signIn(COOK);
        SearchMainActivity screen = openSearch();
        searchFor(screen, "마라탕");
        waitForSearch(screen, "마라탕");
        // a late answer to an earlier test's search may show its results first; this search's answer follows
        waitFor("empty panel", () -> screen.findViewById(R.id.layout_search_main_empty).getVisibility() == View.VISIBLE);
        drawFrames(screen);
        TextView message = (TextView) screen.findViewById(R.id.text_search_main_empty_keyword);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("마라탕 레시피가 아직"));
        State.RecipeRequest request = state().recipe_requests.get(0);
        assertEquals("마라탕", request.q);
        assertEquals(COOK, request.member_no);

        // the notice opens its link; after a reply without one it opens nothing
        screen.findViewById(R.id.image_search_main_notice).performClick();
        assertEquals("https://web.service.example/notice/recipe-request", nextStarted().getDataString());
        state().banners.clear();
        searchFor(screen, "훠궈");
        waitForSearch(screen, "마라탕,훠궈");
        drawFrames(screen);
        waitFor("second answer", () -> message.getText().toString().contains("훠궈"));
        screen.findViewById(R.id.image_search_main_notice).performClick();
        assertNull(nextStarted());

        screen.findViewById(R.id.layout_search_main_empty_add_recipe).performClick();
        Intent upload = nextStarted();
        assertEquals(RecipeUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("new", upload.getStringExtra("up_recipe_mode"));

        // a guest is asked to log in first
        signIn(GUEST);
        screen.findViewById(R.id.layout_search_main_empty_add_recipe).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());

        // the upload screen takes a title: the first change starts the draft, the next ones update it
        signIn(COOK);
        RecipeUploadActivity write = open(RecipeUploadActivity.class, upload);
        write.findViewById(R.id.text_recipe_upload_title).performClick();
        Dialog title = ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.edit_dialog_up_recipe_title_input)).setText("마라탕");
        title.findViewById(R.id.layout_clickable_dialog_up_recipe_title_save).performClick();
        waitFor("draft started", () -> requests("ucc_recipe/update").size() == 1);
        write.findViewById(R.id.text_recipe_upload_description).performClick();
        Dialog description = ShadowDialog.getLatestDialog();
        ((EditText) description.findViewById(R.id.edit_dialog_up_recipe_desc_input)).setText("얼얼한 국물");
        description.findViewById(R.id.layout_clickable_dialog_up_recipe_desc_save).performClick();
        waitFor("draft updated", () -> requests("ucc_recipe/update").size() == 2);
        assertEquals(1, requests("ucc_recipe/start").size());
        assertTrue(state().drafts.get(COOK).get(0).ucc_data.contains("마라탕"));
    }

    /** J124 rule: pages of 10, asked for as the list is scrolled (the last recipe has no photo); a page past the last one adds nothing. */
    @Test
    public void resultsArePagedToTheLastPage() {
        for (int i = 0; i < 11; i++) {
            State.Recipe copy = new State.Recipe();
            copy.recipe_no = "29" + i;
            copy.title = "계란찜 " + i;
            copy.codi_name = "부드러운 반찬";
            copy.writer_no = EDITOR;
            copy.regdt = 1467000000L - i;
            if (i < 10) {
                copy.imgs.add(state().recipe("2003").imgs.get(0));
            }
            copy.tag_nos.add("303");
            state().recipes.add(copy);
        }
        signIn(COOK);
        final SearchMainActivity screen = openSearch();
        searchFor(screen, "계란");
        waitForSearch(screen, "계란");
        assertEquals(10, count(results(screen)));

        results(screen).scrollBy(0, 3000);
        waitFor("page 2", () -> count(results(screen)) == 13);
        results(screen).scrollBy(0, 3000);
        waitFor("page 3", () -> requests("search/recipe").size() == 3);
        idleFor(500);
        assertEquals(13, count(results(screen)));
        assertEquals("3", requests("search/recipe").get(2).get("page"));
        assertTrue(shownText(results(screen)).contains("계란찜 10"));
    }

    /** J125: the like button likes or unlikes (as the server's flag says); a tapped row opens the recipe. */
    @Test
    public void likeUnlikeAndOpenAResult() throws InterruptedException {
        state().likes.put(COOK, new ArrayList<>(Arrays.asList("2006")));
        signIn(COOK);
        final SearchMainActivity screen = openSearch();
        searchFor(screen, "계란");
        waitForSearch(screen, "계란");
        RecyclerView list = results(screen);
        assertTrue(shownText(list), shownText(list).startsWith("냉장고 털이 한 그릇\n참치 김치볶음밥"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_recipe_h_card_like).performClick();
        waitFor("unliked", () -> state().likes.get(COOK).isEmpty());
        assertEquals("2006", waitForRequest("recipe/donotloveit").get("recipe_no"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_recipe_h_card_like).performClick();
        waitFor("liked", () -> state().likes.get(COOK).contains("2003"));
        assertEquals(211, state().recipe("2003").loveit_count);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent recipe = nextStarted();
        assertEquals(RecipeActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals("2003", recipe.getStringExtra("recipe_no"));
        assertEquals("폭신한 계란말이", recipe.getStringExtra("recipe_name"));

        // a like made on another screen reaches a search screen with no results yet
        openSearch();
        new RecipeManager(app).likeRecipe("2001");
        waitFor("liked elsewhere", () -> state().likes.get(COOK).contains("2001"));
        settle();
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventBus.TAG)) {
            assertNull(item.msg, item.throwable);
        }
    }

    /** §37 ResultSearchRecipeActivity: the handed-over tags are shown and searched (page 0, words joined by spaces). */
    @Test
    public void resultScreenSearchesTheHandedTags() {
        signIn(COOK);
        app.setTempReference(new ArrayList<>(Arrays.asList("계란", "반찬")));
        ResultSearchRecipeActivity screen = open(ResultSearchRecipeActivity.class, new Intent(app, ResultSearchRecipeActivity.class));
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_result_search_recipe);
        waitFor("results", () -> count(list) == 1);
        idleFor(100);
        Map<String, String> sent = requests("search/recipe").get(0);
        assertEquals("0", sent.get("page"));
        assertEquals("30", sent.get("count"));
        assertEquals("계란 반찬", sent.get("Q"));
        assertEquals(Arrays.asList("계란", "반찬"), chips(screen));
        assertEquals("폭신한 계란말이\n반찬, 간단요리, 아침, 계란\n밥타임에디터\n210\n", shownText(list));
    }

    /** §37 SearchIngredientActivity: recommendations first, then typed text finds ingredients and offers itself as free text. */
    @Test
    public void ingredientScreenRecommendsAndSearches() {
        State.FridgeItem kept = new State.FridgeItem();
        kept.item_no = "99";
        kept.item_type = "I";
        kept.ingredient_no = "1454";
        state().fridges.put(EDITOR, new ArrayList<>(Arrays.asList(kept)));
        signIn(COOK);
        Intent intent = new Intent(app, SearchIngredientActivity.class);
        intent.putExtra("where", SearchIngredientActivity.USED_IN_REFRIGERATOR);
        SearchIngredientActivity screen = open(SearchIngredientActivity.class, intent);
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_search_ingredient_result_list);
        waitFor("recommendations", () -> count(grid) == 20);
        idleFor(100);
        TextView title = (TextView) screen.findViewById(R.id.text_search_ingredient_result_title);
        assertEquals("요즘 이웃들의 많이 사용하는 재료들을 추천합니다.", title.getText().toString());
        // the one another member keeps comes first, then those most recipes use
        assertTrue(shownText(grid), shownText(grid).startsWith("콩나물\n양파\n"));

        EditText input = (EditText) screen.findViewById(R.id.edit_search_ingredient_input);
        input.setText("파");
        waitFor("search results", () -> "검색결과 입니다.".equals(title.getText().toString()) && count(grid) == 5);
        idleFor(100);
        assertEquals("0", requests("search/ingredient").get(0).get("page"));
        assertEquals("50", requests("search/ingredient").get(0).get("count"));
        assertEquals("파프리카\n양파\n대파\n스파게티면\n파\n", shownText(grid));

        // the free text cannot go into the fridge
        tap(grid, 4);
        assertEquals("넣을 수 없는 재료 입니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("refrigerator/add").isEmpty());

        // an exact title is not offered again as free text; the keyboard's done adds it
        input.setText("양파");
        waitFor("exact", () -> count(grid) == 1);
        idleFor(100);
        assertEquals("양파\n", shownText(grid));
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("in the fridge", () -> "Y".equals(state().refrigeratorYn(state().member(COOK), "1405")));
        waitFor("toast", () -> "냉장고에 추가 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", input.getText().toString());
    }

    /** §37 SearchIngredientActivity for the shopping list: a recommended ingredient and a free text are both added. */
    @Test
    public void ingredientScreenAddsToTheShoppingList() {
        signIn(COOK);
        Intent intent = new Intent(app, SearchIngredientActivity.class);
        intent.putExtra("where", SearchIngredientActivity.USED_IN_SHOPPING);
        SearchIngredientActivity screen = open(SearchIngredientActivity.class, intent);
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_search_ingredient_result_list);
        waitFor("recommendations", () -> count(grid) == 20);
        idleFor(100);
        assertEquals("요즘 이웃들의 많이 구매하는 재료들을 추천합니다.",
                ((TextView) screen.findViewById(R.id.text_search_ingredient_result_title)).getText().toString());
        tap(grid, 0);
        waitFor("on the list", () -> "Y".equals(state().shoppinglistYn(state().member(COOK), "1405")));
        waitFor("toast", () -> "장보기 메모에 추가 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) screen.findViewById(R.id.edit_search_ingredient_input)).setText("깻잎");
        waitFor("free text only", () -> count(grid) == 1 && requests("search/ingredient").size() == 1);
        idleFor(100);
        tap(grid, 0);
        waitFor("free text on the list", () -> state().shoppingList(state().member(COOK)).size() == 2);
        assertEquals("깻잎", state().shoppingList(state().member(COOK)).get(1).title);
    }
}
