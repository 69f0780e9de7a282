/*
 * Drives AddIngredientActivity under Robolectric in its fridge and shopping modes, checking the
 * category tabs, the search box and each way of adding an item. Each test signs in and opens the
 * screen through open(), then acts on the views and checks both the screen and the kept data read
 * back through fridge(), shoppingList() and requests(). blocks() finds a tab's fragment by its
 * igd_type argument, and search() waits until the request for the whole typed word has been sent
 * and answered before rows are read.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddIngredientTest extends KitchenTestBase {

    /** Opens the add screen as the fridge (2) or shopping (1) screen does. */
    private AddIngredientActivity open(int where) {
        signIn(COOK);
        // The "where" extra picks the mode; these tests pass 2 for the fridge and 1 for the
        // shopping list.
        Intent intent = new Intent(app, AddIngredientActivity.class);
        intent.putExtra("where", where);
        return launch(AddIngredientActivity.class, intent);
    }

    /** The category blocks of the tab showing ingredient type igdType ("" popular). */
    private ViewGroup blocks(AddIngredientActivity add, String igdType) {
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their igd_type argument, not by position, so the lookup
            // works whichever tabs have been created so far.
            if (igdType.equals(f.getArguments().getString("igd_type"))) {
                return (ViewGroup) f.getView().findViewById(R.id.layout_add_ingredient_fragment_container);
            }
        }
        // Null while the wanted tab's fragment does not exist yet, which is why callers poll with
        // waitFor until it is non-null.
        return null;
    }

    private static GridLayout grid(ViewGroup block) {
        return (GridLayout) block.findViewById(R.id.grid_add_ingredient_item_list);
    }

    private static String title(ViewGroup view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types into the search box (focused, as under the user's finger) and waits for the results. */
    private RecyclerView search(AddIngredientActivity add, String word, int results) {
        EditText input = (EditText) add.findViewById(R.id.edit_add_ingredient_input);
        input.requestFocus();
        // Robolectric's activity reports the focus it is told (the host's part)
        shadowOf(add).setCurrentFocus(input);
        input.setText(word);
        RecyclerView list = (RecyclerView) add.findViewById(R.id.recycler_add_ingredient_result_list);
        // Waiting on the last query as well as the row count keeps a list still showing an earlier
        // word's answer from passing; after "파" (5 rows) the "양파" wait needs its own request and 1
        // row.
        waitFor("results for " + word, () -> word.equals(lastQuery()) && count(list) == results);
        // Lets pending layout run after the adapter changes, so the returned list's rows can be
        // read.
        idle();
        return list;
    }

    private String lastQuery() {
        List<Map<String, String>> sent = requests("search/ingredient");
        // The newest search request's Q, or null before any was sent, so word.equals(...) in
        // search() stays false until one exists.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).get("Q");
    }

    /** J87: the tabs show category blocks (popular first) with fridge marks; tapping one adds it. */
    @Test
    public void browseTabsAndTapToAdd() {
        // Ingredient 1405 is the one the exact-match search adds later; keeping it first gives the
        // popular tab an item already in the fridge, which shows as the alpha 50 on its image
        // below.
        keep("I", "1405", "C", 1);
        AddIngredientActivity add = open(2);
        // The popular tab has igd_type "" and should show 7 category blocks.
        waitFor("popular blocks", () -> blocks(add, "") != null && blocks(add, "").getChildCount() == 7);
        ViewGroup vegetables = (ViewGroup) blocks(add, "").getChildAt(0);
        assertEquals("채소/과일", title(vegetables, R.id.text_add_ingredient_item_title));
        assertEquals("채소/과일 인기재료 더보기", title(vegetables, R.id.text_add_ingredient_item_more));
        assertEquals(10, grid(vegetables).getChildCount());
        ViewGroup onion = (ViewGroup) grid(vegetables).getChildAt(0);
        assertEquals("양파", title(onion, R.id.text_item_add_ingredient));
        assertEquals(50, ((SimpleDraweeView) onion.findViewById(R.id.image_item_add_ingredient)).getImageAlpha());
        // Tapping the block's tail grows its grid from 10 items to 17.
        vegetables.findViewById(R.id.layout_add_ingredient_item_tail).performClick();
        assertEquals(17, grid(vegetables).getChildCount());

        ViewGroup leek = (ViewGroup) grid(vegetables).getChildAt(1);
        assertEquals("대파", title(leek, R.id.text_item_add_ingredient));
        leek.performClick();
        waitFor("added", () -> "냉장고에 추가 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // fridge() lists the newest entry first (the typed food is also get(0) in
        // addToFridgeFromSearch), so the new 1313 comes before the kept 1405.
        assertEquals("1313", fridge().get(0).ingredient_no);
        // The tip counts only what was added on this screen, so the kept item does not raise it
        // above +1.
        assertEquals("+1", title((ViewGroup) add.getWindow().getDecorView(), R.id.text_add_ingredient_count_tip));

        ((TabLayout) add.findViewById(R.id.tablayout_add_ingredient)).getTabAt(2).select();
        // The third tab (index 2) holds igd_type "1"; its fragment has to be created and loaded
        // before blocks(add, "1") can find it.
        idleFor(1000);
        waitFor("meat block", () -> blocks(add, "1") != null && blocks(add, "1").getChildCount() == 1);
        ViewGroup meat = (ViewGroup) blocks(add, "1").getChildAt(0);
        assertEquals("육류 전체보기", title(meat, R.id.text_add_ingredient_item_more));
        assertEquals("계란", title((ViewGroup) grid(meat).getChildAt(0), R.id.text_item_add_ingredient));
    }

    /** J88: typing searches (the latest answer shown, with a free-text option); IME done adds the exact match. */
    @Test
    public void searchAndAddExactMatch() {
        AddIngredientActivity add = open(2);
        RecyclerView list = search(add, "파", 5);
        assertEquals("파프리카\n양파\n대파\n스파게티면\n파\n", rows(list));
        list = search(add, "양파", 1);
        assertEquals("양파\n", rows(list));
        ((EditText) add.findViewById(R.id.edit_add_ingredient_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // IME done on the exact word "양파" sends one refrigerator/add naming only the matched
        // ingredient 1405, with no recipes.
        Map<String, String> sent = waitForRequest("refrigerator/add");
        assertEquals("{\"recipes\":[],\"ingredients\":[{\"no\":\"1405\",\"to\":\"D\"}]}", sent.get("data"));
        waitFor("added", () -> fridge().size() == 1);
        // The search box is emptied once the add goes through.
        assertEquals("", ((EditText) add.findViewById(R.id.edit_add_ingredient_input)).getText().toString());
    }

    /** J89: in the fridge mode a found ingredient and a typed food go into the fridge, counted in the tip. */
    @Test
    public void addToFridgeFromSearch() {
        AddIngredientActivity add = open(2);
        // The one result row is the found carrot, tapped at position 0.
        tap(search(add, "당근", 1), 0);
        waitFor("carrot kept", () -> fridge().size() == 1);
        assertEquals("1397", fridge().get(0).ingredient_no);
        idleFor(1000);
        // A word with no ingredient match leaves only the free-text row, and tapping it shows the
        // notice for typed food.
        tap(search(add, "남은 국", 1), 0);
        assertEquals("직접 입력한 음식을 넣습니다.\n냉장고 재료 추천에 활용되지 않습니다", ShadowToast.getTextOfLatestToast());
        waitFor("typed food kept", () -> fridge().size() == 2);
        // A typed food is kept with item_type "P" and its text as the title, and as the newest
        // entry it is get(0).
        assertEquals("P", fridge().get(0).item_type);
        assertEquals("남은 국", fridge().get(0).title);
        // Both adds on this screen are counted, so the tip reaches +2.
        waitFor("count tip", () -> "+2".equals(((TextView) add.findViewById(R.id.text_add_ingredient_count_tip)).getText().toString()));
    }

    /** J90: in the shopping mode found ingredients and typed items go on the shopping list. */
    @Test
    public void addToShoppingFromSearch() {
        AddIngredientActivity add = open(1);
        tap(search(add, "당근", 1), 0);
        waitFor("toast", () -> "장보기 메모에 추가 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1397", shoppingList().get(0).ingredient_no);
        idleFor(1000);
        tap(search(add, "키친타월", 1), 0);
        waitFor("typed item", () -> shoppingList().size() == 2);
        // The shopping list keeps the order of adding, so the typed item is at index 1, unlike in
        // fridge().
        assertEquals("키친타월", shoppingList().get(1).title);
        // The shopping mode writes nothing to the fridge.
        assertTrue(fridge().isEmpty());
    }

    /** J91: leaving after a fridge add reloads the fridge lists (refrigerator/body twice). */
    @Test
    public void backAfterFridgeAddReloadsFridge() {
        AddIngredientActivity add = open(2);
        // addIngredient is called directly, without going through the UI.
        add.addIngredient("1397");
        waitFor("toast", () -> "냉장고에 추가 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Adding alone does not reload the fridge lists.
        assertTrue(requests("refrigerator/body").isEmpty());
        add.onBackPressed();
        // Leaving after a fridge add sends refrigerator/body twice.
        waitFor("two reloads", () -> requests("refrigerator/body").size() == 2);
        assertTrue(add.isFinishing());
    }
}
