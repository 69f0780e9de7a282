package net.ralranor.bobtime.recipe;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import gaia.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import net.ralranor.bobtime.GaiaTestBase;

/** Small helpers of the recipe tab, recipe page, basket and store tests. */
abstract class RecipeTestBase extends GaiaTestBase {

    /** Puts these ingredients into the member's fridge. */
    void stock(String memberNo, String... ingredientNos) {
        ArrayList<State.FridgeItem> fridge = new ArrayList<>();
        for (String no : ingredientNos) {
            State.FridgeItem item = new State.FridgeItem();
            item.item_no = state().newNo();
            item.item_type = "I";
            item.ingredient_no = no;
            item.title = state().ingredient(no).title;
            item.img_url = state().ingredient(no).img_url;
            item.regdt = State.now();
            fridge.add(item);
        }
        state().fridges.put(memberNo, fridge);
    }

    /** Puts the recipe into the member's plan for today. */
    void planToday(String memberNo, String recipeNo) {
        State.PlanEntry entry = new State.PlanEntry();
        entry.plan_recipe_no = state().newNo();
        entry.day = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
        entry.meal = 4;
        entry.recipe_no = recipeNo;
        entry.regdt = State.now();
        state().plans.put(memberNo, new ArrayList<>(Arrays.asList(entry)));
    }

    /** Waits until the server's state, read under its lock, meets the condition (a request is logged before it is handled). */
    void waitForState(String what, final Callable<Boolean> condition) {
        waitFor(what, () -> {
            synchronized (state()) {
                return condition.call();
            }
        });
    }

    /** The item view at this list position, scrolled into view. */
    View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** The next started intent that opens this screen or carries this action. */
    Intent started(final String classOrAction) {
        final Intent[] found = new Intent[1];
        waitFor(classOrAction, () -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (classOrAction.equals(i.getAction())
                        || (i.getComponent() != null && i.getComponent().getClassName().equals(classOrAction))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    Intent started(Class<?> screen) {
        return started(screen.getName());
    }
}
