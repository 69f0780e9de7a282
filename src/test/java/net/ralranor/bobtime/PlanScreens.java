package net.ralranor.bobtime;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import gaia.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.ralranor.bobtime.fragment.PlanFragment;

/** Helpers of the meal-planner tests: plan entries put straight into the server, and the plan tab opened. */
public abstract class PlanScreens extends GaiaTestBase {

    /** Today plus n days, as yyyyMMdd. */
    protected static String day(int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(calendar.getTime());
    }

    protected List<State.PlanEntry> planOf(String memberNo) {
        List<State.PlanEntry> plan = state().plans.get(memberNo);
        return plan == null ? new ArrayList<State.PlanEntry>() : plan;
    }

    /** Puts a recipe into a member's plan on the server. */
    protected State.PlanEntry plan(String memberNo, String recipeNo, String day, int meal) {
        State.PlanEntry e = new State.PlanEntry();
        e.plan_recipe_no = state().newNo();
        e.recipe_no = recipeNo;
        e.day = day;
        e.meal = meal;
        add(memberNo, e);
        return e;
    }

    /** Puts a text item into a member's plan on the server. */
    protected State.PlanEntry planText(String memberNo, String title, String day, int meal) {
        State.PlanEntry e = new State.PlanEntry();
        e.plan_recipe_no = state().newNo();
        e.text_item_no = state().newNo();
        e.title = title;
        e.day = day;
        e.meal = meal;
        add(memberNo, e);
        return e;
    }

    private void add(String memberNo, State.PlanEntry e) {
        if (!state().plans.containsKey(memberNo)) {
            state().plans.put(memberNo, new ArrayList<State.PlanEntry>());
        }
        state().plans.get(memberNo).add(e);
    }

    /** The recipe numbers a member has planned on a day. */
    protected List<String> recipesOn(String memberNo, String day) {
        List<String> found = new ArrayList<>();
        for (State.PlanEntry e : planOf(memberNo)) {
            if (e.recipe_no != null && e.day.equals(day)) {
                found.add(e.recipe_no);
            }
        }
        return found;
    }

    /** Starts the app as the signed-in member and shows tab 1, once the week has arrived. */
    protected PlanFragment openPlanTab() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        waitFor("tabs", () -> main.findViewById(R.id.pager_main) != null
                && ((ViewPager) main.findViewById(R.id.pager_main)).getAdapter() != null);
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(1);
        idleFor(3000);
        PlanFragment plan = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlanFragment) {
                plan = (PlanFragment) f;
            }
        }
        final RecyclerView days = list(plan, R.id.recycler_plan_left_body);
        waitFor("the week", () -> days.getAdapter().getItemCount() > 0 && days.getChildCount() > 0);
        return plan;
    }

    /** The row of an adapter position in a list, laid out (scrolled to first). */
    protected View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    protected static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }
}
