package net.ralranor.bobtime;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import gaia.State;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Helpers of the fridge, shopping list and add-ingredient tests. */
public abstract class KitchenTestBase extends GaiaTestBase {

    protected static final long DAY = 24L * 60 * 60;

    /** Puts an ingredient ("I", no = ingredient_no) or a typed item ("P", no = title) into COOK's fridge, stored `past` days ago. */
    protected State.FridgeItem keep(String type, String no, String place, int past) {
        State.FridgeItem item = new State.FridgeItem();
        item.item_no = state().newNo();
        item.item_type = type;
        item.refri_type = place;
        if ("I".equals(type)) {
            item.ingredient_no = no;
        } else {
            item.title = no;
            item.img_url = "";
        }
        item.regdt = State.now() - past * DAY - 60;
        if (!state().fridges.containsKey(COOK)) {
            state().fridges.put(COOK, new ArrayList<State.FridgeItem>());
        }
        state().fridges.get(COOK).add(item);
        return item;
    }

    protected List<State.FridgeItem> fridge() {
        List<State.FridgeItem> fridge = state().fridges.get(COOK);
        return fridge == null ? new ArrayList<State.FridgeItem>() : fridge;
    }

    /** Puts an ingredient (ingredient_no) or a free-text item (title, ingredientNo null) on COOK's shopping list. */
    protected State.ShopItem shop(String ingredientNo, String title, String check) {
        State.ShopItem item = new State.ShopItem();
        item.shoppinglist_item_no = state().newNo();
        item.ingredient_no = ingredientNo;
        item.title = title;
        item.check_yn = check;
        state().shoppingList(state().member(COOK)).add(item);
        return item;
    }

    protected List<State.ShopItem> shoppingList() {
        return state().shoppingList(state().member(COOK));
    }

    /** Starts the app as COOK and opens a main tab (2 shopping list, 3 fridge). */
    protected MainActivity openTab(int tab) {
        signIn(COOK);
        MainActivity main = launch(MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout_main);
        waitFor("tabs", () -> tabs.getTabCount() == 4);
        tabs.getTabAt(tab).select();
        idleFor(1000);
        return main;
    }

    /** Every shown text of a list's rows, in order. */
    protected static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(shownText(list.getChildAt(i)));
        }
        return out.toString();
    }

    /** Opens the screen the app just started, with the intent it used. */
    protected <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextStarted();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }
}
