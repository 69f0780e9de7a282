/*
 * Robolectric tests check the shopping-list tab of MainActivity against a fake server list seeded
 * with shop(), which takes an ingredient number or a free-text title plus a check flag. shop()
 * returns a State.ShopItem whose check_yn the server side updates, so tests poll it after taps.
 * openShopping switches to the tab, waits for the list request and the rows, and the static
 * helpers read rows, mark colours and texts from the views. Assertions cover both the RecyclerView
 * state and the exact JSON sent in each request.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import gaia.State;

import java.util.Arrays;
import java.util.Map;

import net.ralranor.bobtime.util.manager.ShoppingManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShoppingTest extends KitchenTestBase {

    private static RecyclerView list(Activity main) {
        return (RecyclerView) main.findViewById(R.id.recycler_shopping_list);
    }

    private static View row(Activity main, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // ends in a NullPointerException here.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean marked(Activity main, int position) {
        View element = row(main, position).findViewById(R.id.layout_item_shopping_list_content_element_container);
        // A row counts as bought only when its background is exactly the gray colour; a background
        // that is not a ColorDrawable throws ClassCastException.
        return ((ColorDrawable) element.getBackground()).getColor() == ContextCompat.getColor(main, R.color.background_gray);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the shopping tab and waits for its rows. */
    private MainActivity openShopping(int rows) {
        MainActivity main = openTab(2);
        waitForRequest("shoppinglist/body");
        // An empty list is ready when the guide shows; a non-empty one is ready when the header
        // shows.
        waitFor("shopping rows", () -> count(list(main)) == rows
                && main.findViewById(rows == 0 ? R.id.layout_shopping_guide : R.id.layout_shopping_header).getVisibility() == View.VISIBLE);
        // Runs a further second of scheduled tasks so delayed view updates finish before the
        // caller asserts.
        idleFor(1000);
        return main;
    }

    /** J69: the list groups ingredients by type, free items under 기타, bought rows marked. */
    @Test
    public void shoppingTabShowsListByType() {
        shop("1405", null, "N");
        shop("1055", null, "N");
        shop(null, "키친타월", "Y");
        shop("1382", null, "N");
        // The count is four items while the rendered text has seven lines, so position 3 in
        // marked() is the fourth item, the free one seeded with "Y".
        MainActivity main = openShopping(4);
        assertEquals("채소/과일\n양파\n파프리카\n육류\n닭가슴살\n기타\n키친타월\n", rows(list(main)));
        assertFalse(marked(main, 0));
        assertTrue(marked(main, 3));
        // Three of the four items are unbought, giving "3".
        assertEquals("3", text(main, R.id.text_shopping_header_count));
        // Visible because at least one item is bought.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_shopping_header_add_button).getVisibility());
    }

    /** J70: tapping a row marks it bought (ingredients by shoppinglist_ingredient_no) and tapping again unmarks. */
    @Test
    public void tapRowMarksIt() {
        State.ShopItem onion = shop("1405", null, "N");
        MainActivity main = openShopping(1);
        row(main, 0).findViewById(R.id.layout_item_shopping_list_content_element_container).performClick();
        assertTrue(marked(main, 0));
        Map<String, String> sent = waitForRequest("shoppinglist/marking");
        // Even for an ingredient the request sends shoppinglist_item_no as "no", with an empty
        // items array.
        assertEquals("{\"ingredients\":[{\"no\":\"" + onion.shoppinglist_item_no + "\",\"check\":\"Y\"}],\"items\":[]}", sent.get("data"));
        waitFor("marked", () -> "Y".equals(onion.check_yn));
        waitFor("add-to-fridge button", () -> main.findViewById(R.id.layout_shopping_header_add_button).getVisibility() == View.VISIBLE);
        // With its only item bought the header count drops to "0".
        assertEquals("0", text(main, R.id.text_shopping_header_count));
        row(main, 0).findViewById(R.id.layout_item_shopping_list_content_element_container).performClick();
        waitFor("unmarked", () -> "N".equals(onion.check_yn));
    }

    /** J71: deleting rows (an ingredient by ingredient_no, a free item by its number); a row marked just before keeps its mark. */
    @Test
    public void deleteRows() {
        shop("1405", null, "N");
        State.ShopItem towel = shop(null, "키친타월", "N");
        MainActivity main = openShopping(2);
        // The towel is tapped before the onion is deleted, so the reload that follows the delete
        // must keep the towel's new mark.
        row(main, 1).findViewById(R.id.layout_item_shopping_list_content_element_container).performClick();
        row(main, 0).findViewById(R.id.btn_item_shopping_list_content_element_delete).performClick();
        // Ingredients are deleted by ingredient number ("1405"), not by list item number.
        assertEquals("{\"ingredient_nos\":[\"1405\"]}", waitForRequest("shoppinglist/del").get("data"));
        waitFor("onion gone", () -> shoppingList().size() == 1);
        waitFor("towel marked", () -> "Y".equals(towel.check_yn));
        idleFor(1000);
        assertEquals(1, count(list(main)));
        assertEquals("0", text(main, R.id.text_shopping_header_count));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_shopping_header_add_button).getVisibility());
        row(main, 0).findViewById(R.id.btn_item_shopping_list_content_element_delete).performClick();
        waitFor("towel gone", () -> shoppingList().isEmpty());
        // The second delete request sends the free item by its list item number under item_nos.
        assertEquals("{\"item_nos\":[\"" + towel.shoppinglist_item_no + "\"]}", requests("shoppinglist/del").get(1).get("data"));
        waitFor("guide shown", () -> main.findViewById(R.id.layout_shopping_guide).getVisibility() == View.VISIBLE);
    }

    /** J72: bought items go into the fridge and leave the list. */
    @Test
    public void boughtItemsGoIntoFridge() {
        shop("1405", null, "Y");
        shop("1382", null, "N");
        State.ShopItem towel = shop(null, "키친타월", "Y");
        MainActivity main = openShopping(3);
        main.findViewById(R.id.layout_shopping_header_add_button).performClick();
        Map<String, String> added = waitForRequest("refrigerator/add");
        assertEquals("A02,B01,C00", added.get("__rf"));
        // Only the bought ingredient is sent to the fridge; the bought free item is only removed
        // from the list.
        assertEquals("{\"recipes\":[],\"ingredients\":[{\"no\":\"1405\",\"to\":\"D\"}]}", added.get("data"));
        waitFor("toast", () -> "구매한 재료를 냉장고에 넣었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // One delete request removes both bought entries, with empty recipe arrays.
        assertEquals("{\"ingredient_nos\":[\"1405\"],\"recipe_nos\":[],\"recipe_ingredients\":[],\"item_nos\":[\""
                + towel.shoppinglist_item_no + "\"]}", requests("shoppinglist/del").get(0).get("data"));
        assertEquals(1, shoppingList().size());
        assertEquals("1382", shoppingList().get(0).ingredient_no);
        assertEquals("1405", fridge().get(0).ingredient_no);
        assertEquals("C", fridge().get(0).refri_type);
        idleFor(1000);
        assertEquals(1, count(list(main)));
        // The add button hides once no bought item is left.
        assertEquals(View.GONE, main.findViewById(R.id.layout_shopping_header_add_button).getVisibility());
    }

    /** J73: "send" shares every item title as text. */
    @Test
    public void sendMemo() {
        shop("1405", null, "N");
        shop(null, "키친타월", "N");
        MainActivity main = openShopping(2);
        main.findViewById(R.id.layout_shopping_header_send_button).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("장보기 목록", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Titles are joined with a leading space before each, giving " 양파 키친타월" for two items.
        assertEquals(" 양파 키친타월", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J74: the add button opens AddIngredientActivity for the list; an item added there shows up in the list. */
    @Test
    public void addButtonAndReloadOnAdd() {
        MainActivity main = openShopping(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_shopping_guide).getVisibility());
        main.findViewById(R.id.fab_shopping_add_item).performClick();
        AddIngredientActivity add = follow(AddIngredientActivity.class);
        // mWhere is 1 when AddIngredientActivity is opened from the shopping list.
        assertEquals(1, add.mWhere);
        add.addIngredient("1397");
        // The main list reloads by itself after the add, with no manual refresh in the test.
        waitFor("reloaded", () -> count(list(main)) == 1);
        idleFor(1000);
        assertEquals("채소/과일\n당근\n", rows(list(main)));
    }

    /** Items already on the list are not added twice; marks take only Y/N for items on the list. */
    @Test
    public void repeatedAddsAndMarks() {
        State.ShopItem onion = shop("1405", null, "Y");
        signIn(COOK);
        ShoppingManager manager = new ShoppingManager(app);
        manager.addIngredient("1405");
        manager.addEtcItem("키친타월");
        manager.addIngredientFromRecipe(Arrays.asList("1405", "1397"));
        manager.addEtcItemFromSearch("키친타월");
        // Four add requests leave three items: onion is already there, the towel is added once
        // from the two towel calls, and the recipe adds only carrot.
        waitFor("added", () -> requests("shoppinglist/add").size() == 4 && shoppingList().size() == 3);
        // "X" is not a valid mark, so onion stays "Y", as checked at the end.
        manager.markingIngredient(onion.shoppinglist_item_no, "X", 0);
        // Onion's number is an ingredient entry, so marking it as a free item leaves it unchanged.
        manager.markingEtcItem(onion.shoppinglist_item_no, "N", 0);
        // Index 2 is the carrot, the last item added.
        manager.markingIngredient(shoppingList().get(2).shoppinglist_item_no, "Y", 0);
        waitFor("carrot marked", () -> "Y".equals(shoppingList().get(2).check_yn));
        assertEquals("1397", shoppingList().get(2).ingredient_no);
        assertEquals("키친타월", shoppingList().get(1).title);
        assertEquals("Y", onion.check_yn);
        assertEquals("N", shoppingList().get(1).check_yn);
    }
}
