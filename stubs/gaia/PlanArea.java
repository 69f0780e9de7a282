// Stand-in server "gaia": the dplanner/* paths (each member's day plan: recipes and text items by
// day yyyyMMdd and meal, in State.plans) and wplanner/body (the curated week plans laid on the week
// of the asked day, Monday to Sunday, marked with what the member has planned).
// Rules: a plan range starts on the day asked for (today when none) and runs "days" days (7 when
// not given); a recipe is planned at most once a day (adding it again keeps the one entry);
// dplanner/add answers s_popup "starpoint" on the add that brings the member's planned recipes to
// STARPOINT_AT.
package gaia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PlanArea {

    /** The member's planned recipe count whose reaching arms the app-review prompt. */
    static final int STARPOINT_AT = 3;

    static void register(Map<String, Handler> paths) {
        paths.put("dplanner/body", PlanArea::body);
        paths.put("dplanner/cooks", PlanArea::cooks);
        paths.put("dplanner/add", PlanArea::add);
        paths.put("dplanner/recipe_update", PlanArea::recipeUpdate);
        paths.put("dplanner/text_item_update", PlanArea::textItemUpdate);
        paths.put("dplanner/recipe_del", PlanArea::recipeDel);
        paths.put("dplanner/text_item_del", PlanArea::textItemDel);
        paths.put("wplanner/body", PlanArea::weekBody);
    }

    // ---- days ----

    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        return format;
    }

    static String today() {
        return dayFormat().format(new Date());
    }

    /** The day as a calendar; a Fail (400) unless it is a real yyyyMMdd day. */
    private static Calendar calendar(String day) {
        if (day == null || !day.matches("\\d{8}")) {
            throw new Fail(400, "날짜 형식이 올바르지 않습니다: " + day);
        }
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dayFormat().parse(day));
        } catch (ParseException e) {
            throw new Fail(400, "날짜 형식이 올바르지 않습니다: " + day);
        }
        return calendar;
    }

    private static String plusDays(String day, int n) {
        Calendar calendar = calendar(day);
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return dayFormat().format(calendar.getTime());
    }

    /** 1 Monday .. 7 Sunday. */
    static int weeknum(String day) {
        return (calendar(day).get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private static void checkMeal(int meal) {
        if (meal != 0 && meal != 1 && meal != 2 && meal != 4) {
            throw new Fail(400, "끼니 값이 올바르지 않습니다: " + meal);
        }
    }

    // ---- the member's plan ----

    private static List<State.PlanEntry> plan(Req req, State.Member m) {
        List<State.PlanEntry> plan = req.state.plans.get(m.member_no);
        if (plan == null) {
            plan = new ArrayList<>();
            req.state.plans.put(m.member_no, plan);
        }
        return plan;
    }

    private static State.PlanEntry findRecipe(List<State.PlanEntry> plan, String recipeNo, String day) {
        for (State.PlanEntry e : plan) {
            if (e.recipe_no != null && e.recipe_no.equals(recipeNo) && e.day.equals(day)) {
                return e;
            }
        }
        return null;
    }

    private static State.PlanEntry findTextItem(List<State.PlanEntry> plan, String textItemNo, String day) {
        for (State.PlanEntry e : plan) {
            if (e.text_item_no != null && e.text_item_no.equals(textItemNo) && e.day.equals(day)) {
                return e;
            }
        }
        return null;
    }

    private static int recipeCount(List<State.PlanEntry> plan) {
        int n = 0;
        for (State.PlanEntry e : plan) {
            if (e.recipe_no != null) {
                n++;
            }
        }
        return n;
    }

    /** Every member other than m with the recipe planned on the day. */
    private static List<State.Member> othersCooking(State state, State.Member m, String recipeNo, String day) {
        List<State.Member> others = new ArrayList<>();
        for (Map.Entry<String, List<State.PlanEntry>> plan : state.plans.entrySet()) {
            State.Member other = state.member(plan.getKey());
            if (other == null || other == m) {
                continue;
            }
            if (findRecipe(plan.getValue(), recipeNo, day) != null) {
                others.add(other);
            }
        }
        return others;
    }

    private static String text(JsonObject item, String name) {
        JsonElement value = item.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int meal(JsonObject item) {
        JsonElement value = item.get("meal");
        try {
            return value == null || value.isJsonNull() ? 0 : value.getAsInt();
        } catch (NumberFormatException e) {
            throw new Fail(400, "끼니 값이 올바르지 않습니다: " + value);
        }
    }

    /** The objects of the "data" list with this key (none when it is missing). */
    private static List<JsonObject> items(Req req, String key) {
        List<JsonObject> items = new ArrayList<>();
        JsonElement list = req.data().get(key);
        if (list != null && list.isJsonArray()) {
            for (JsonElement item : (JsonArray) list) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- answer shapes ----

    private static List<Map<String, Object>> ingredients(State state, State.Member m, State.Recipe r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.RecipeIngredient ri : r.ingredients) {
            State.Ingredient ingredient = state.ingredient(ri.ingredient_no);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("ingredient_no", ri.ingredient_no);
            out.put("ingredient_title", ingredient != null ? ingredient.title : ri.edited_title);
            out.put("ingredient_img_url", ingredient != null ? ingredient.img_url : "");
            out.put("refrigerator_yn", state.refrigeratorYn(m, ri.ingredient_no));
            out.put("shoppinglist_yn", state.shoppinglistYn(m, ri.ingredient_no));
            list.add(out);
        }
        return list;
    }

    /** PlanManager.Recipe / WeekManager.Recipe. */
    private static Map<String, Object> recipe(State state, State.Member m, State.Recipe r, String day, int meal) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("recipe_no", r.recipe_no);
        out.put("title", r.title);
        out.put("name", r.title);
        out.put("codi_name", r.codi_name);
        out.put("day", day);
        out.put("meal", meal);
        out.put("imgs", RecipeArea.images(r));
        Map<String, Object> nutrient = new LinkedHashMap<>();
        nutrient.put("calories", r.calories);
        nutrient.put("cholesterol", r.cholesterol);
        out.put("nutrient", nutrient);
        out.put("ingredients", ingredients(state, m, r));
        return out;
    }

    private static Map<String, Object> friend(State.Member f) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("member_no", f.member_no);
        out.put("member_nick", f.nick);
        out.put("member_pic", f.pic);
        return out;
    }

    /** PlanManager.Cook: the recipe planned on the day, who else cooks it and how many in all. */
    private static Map<String, Object> cook(State state, State.Member m, State.Recipe r, String planRecipeNo,
                                            String day, int meal, String notiYn, List<State.Member> others, int cnt) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("plan_recipe_no", planRecipeNo);
        out.put("plan_day", day);
        out.put("plan_meal", meal);
        out.put("noti_yn", notiYn);
        out.put("cnt", cnt);
        out.put("weeknum", weeknum(day));
        out.put("recipe", recipe(state, m, r, day, meal));
        List<Map<String, Object>> friends = new ArrayList<>();
        for (State.Member f : others) {
            friends.add(friend(f));
        }
        out.put("friends", friends);
        return out;
    }

    private static Map<String, Object> textItem(State.PlanEntry e) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("title", e.title);
        item.put("text_item_no", e.text_item_no);
        item.put("img_url", e.img_url);
        item.put("day", e.day);
        item.put("meal", e.meal);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("plan_recipe_no", e.plan_recipe_no);
        out.put("plan_day", e.day);
        out.put("plan_meal", e.meal);
        out.put("noti_yn", e.noti_yn);
        out.put("text_item", item);
        return out;
    }

    // ---- dplanner ----

    /** The member's plan from sday (today) for days days (7), one entry per day. */
    static void body(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        String sday = req.text("sday").isEmpty() ? today() : req.text("sday");
        calendar(sday);
        int days = req.text("days").isEmpty() ? 7 : number(req.text("days"), 0);
        if (days < 1) {
            throw new Fail(400, "days 값이 올바르지 않습니다: " + req.text("days"));
        }
        List<State.PlanEntry> mine = plan(req, m);

        List<Map<String, Object>> plans = new ArrayList<>();
        int recipeTotal = 0;
        for (int i = 0; i < days; i++) {
            String day = plusDays(sday, i);
            List<Map<String, Object>> cooks = new ArrayList<>();
            List<Map<String, Object>> textItems = new ArrayList<>();
            for (State.PlanEntry e : mine) {
                if (!e.day.equals(day)) {
                    continue;
                }
                if (e.recipe_no != null) {
                    State.Recipe r = req.state.recipe(e.recipe_no);
                    if (r != null) {
                        List<State.Member> others = othersCooking(req.state, m, r.recipe_no, day);
                        cooks.add(cook(req.state, m, r, e.plan_recipe_no, day, e.meal, e.noti_yn, others, others.size() + 1));
                        recipeTotal++;
                    }
                } else {
                    textItems.add(textItem(e));
                }
            }
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("day", day);
            plan.put("weeknum", weeknum(day));
            plan.put("cooks", cooks);
            plan.put("text_items", textItems);
            plans.add(plan);
        }

        Map<String, Object> dayPlan = new LinkedHashMap<>();
        dayPlan.put("plan_no", m.member_no);
        dayPlan.put("days", days);
        dayPlan.put("recipe_total_cnt", recipeTotal);
        dayPlan.put("sday", sday);
        dayPlan.put("eday", plusDays(sday, days - 1));
        dayPlan.put("plans", plans);
        out.put("day_plan", dayPlan);
    }

    /** What other members cook on the day, one entry per recipe, most cooked first; not the caller's own. */
    static void cooks(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        String day = req.text("day");
        calendar(day);
        int page = Math.max(1, number(req.text("page"), 1));
        int count = Math.max(1, number(req.text("count"), 10));
        List<State.PlanEntry> mine = plan(req, m);

        // recipe_no -> the other members cooking it that day, in the order first planned
        Map<String, List<State.Member>> byRecipe = new LinkedHashMap<>();
        Map<String, State.PlanEntry> first = new LinkedHashMap<>();
        for (Map.Entry<String, List<State.PlanEntry>> plan : req.state.plans.entrySet()) {
            State.Member other = req.state.member(plan.getKey());
            if (other == null || other == m) {
                continue;
            }
            for (State.PlanEntry e : plan.getValue()) {
                if (e.recipe_no == null || !e.day.equals(day) || findRecipe(mine, e.recipe_no, day) != null
                        || req.state.recipe(e.recipe_no) == null) {
                    continue;
                }
                if (!byRecipe.containsKey(e.recipe_no)) {
                    byRecipe.put(e.recipe_no, new ArrayList<>());
                    first.put(e.recipe_no, e);
                }
                byRecipe.get(e.recipe_no).add(other);
            }
        }
        List<String> order = new ArrayList<>(byRecipe.keySet());
        order.sort((a, b) -> byRecipe.get(b).size() - byRecipe.get(a).size());

        List<Map<String, Object>> cooks = new ArrayList<>();
        for (int i = (page - 1) * count; i < order.size() && i < page * count; i++) {
            String recipeNo = order.get(i);
            List<State.Member> others = byRecipe.get(recipeNo);
            State.PlanEntry e = first.get(recipeNo);
            cooks.add(cook(req.state, m, req.state.recipe(recipeNo), e.plan_recipe_no, day, 0, "N", others, others.size()));
        }
        out.put("page", page);
        out.put("total_page", (order.size() + count - 1) / count);
        out.put("total_count", order.size());
        out.put("count", cooks.size());
        out.put("member_no", m.member_no);
        out.put("cooks", cooks);
    }

    /** Recipes (once a day each) or text items (a new item each time) into the member's plan. */
    static void add(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        List<State.PlanEntry> plan = plan(req, m);
        List<JsonObject> recipes = items(req, "recipes");
        List<JsonObject> textItems = items(req, "text_items");
        if (recipes.isEmpty() && textItems.isEmpty()) {
            throw new Fail(400, "추가할 항목이 없습니다.");
        }
        // check everything before changing anything
        for (JsonObject item : recipes) {
            calendar(text(item, "day"));
            checkMeal(meal(item));
            if (req.state.recipe(text(item, "recipe_no")) == null) {
                throw new Fail(404, "레시피를 찾을 수 없습니다: " + text(item, "recipe_no"));
            }
        }
        for (JsonObject item : textItems) {
            calendar(text(item, "day"));
            checkMeal(meal(item));
            if (text(item, "title").trim().isEmpty()) {
                throw new Fail(400, "식단 이름을 입력해 주세요.");
            }
        }

        int before = recipeCount(plan);
        for (JsonObject item : recipes) {
            if (findRecipe(plan, text(item, "recipe_no"), text(item, "day")) != null) {
                continue;
            }
            State.PlanEntry e = new State.PlanEntry();
            e.plan_recipe_no = req.state.newNo();
            e.recipe_no = text(item, "recipe_no");
            e.day = text(item, "day");
            e.meal = meal(item);
            e.regdt = State.now();
            plan.add(e);
        }
        for (JsonObject item : textItems) {
            State.PlanEntry e = new State.PlanEntry();
            e.plan_recipe_no = req.state.newNo();
            e.text_item_no = req.state.newNo();
            e.title = text(item, "title").trim();
            for (State.TextItem known : req.state.text_items) {
                if (known.title.equals(e.title)) {
                    e.img_url = known.img_url;
                }
            }
            e.day = text(item, "day");
            e.meal = meal(item);
            e.regdt = State.now();
            plan.add(e);
        }
        int after = recipeCount(plan);
        out.put("current_planner_recipe_total_cnt", String.valueOf(after));
        out.put("s_popup", before < STARPOINT_AT && after >= STARPOINT_AT ? "starpoint" : "");
    }

    static void recipeUpdate(Req req, Map<String, Object> out) {
        List<State.PlanEntry> plan = plan(req, req.needMember());
        for (JsonObject item : items(req, "recipes")) {
            update(findRecipe(plan, text(item, "recipe_no"), text(item, "day")), item);
        }
    }

    static void textItemUpdate(Req req, Map<String, Object> out) {
        List<State.PlanEntry> plan = plan(req, req.needMember());
        for (JsonObject item : items(req, "text_items")) {
            update(findTextItem(plan, text(item, "text_item_no"), text(item, "day")), item);
        }
    }

    private static void update(State.PlanEntry e, JsonObject item) {
        if (e == null) {
            throw new Fail(404, "식단에 없는 항목입니다.");
        }
        int meal = meal(item);
        checkMeal(meal);
        String notiYn = text(item, "noti_yn");
        e.meal = meal;
        if ("Y".equals(notiYn) || "N".equals(notiYn)) {
            e.noti_yn = notiYn;
        }
    }

    static void recipeDel(Req req, Map<String, Object> out) {
        List<State.PlanEntry> plan = plan(req, req.needMember());
        for (JsonObject item : items(req, "recipes")) {
            remove(plan, findRecipe(plan, text(item, "recipe_no"), text(item, "day")));
        }
    }

    static void textItemDel(Req req, Map<String, Object> out) {
        List<State.PlanEntry> plan = plan(req, req.needMember());
        for (JsonObject item : items(req, "text_items")) {
            remove(plan, findTextItem(plan, text(item, "text_item_no"), text(item, "day")));
        }
    }

    private static void remove(List<State.PlanEntry> plan, State.PlanEntry e) {
        if (e == null) {
            throw new Fail(404, "식단에 없는 항목입니다.");
        }
        plan.remove(e);
    }

    // ---- wplanner ----

    /** The curated week plans on the week (Monday to Sunday) of day (today when ""). */
    static void weekBody(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        String day = req.text("day").isEmpty() ? today() : req.text("day");
        String monday = plusDays(day, 1 - weeknum(day));
        List<State.PlanEntry> mine = plan(req, m);

        List<Map<String, Object>> plans = new ArrayList<>();
        for (State.WeekPlan wp : req.state.week_plans) {
            List<Map<String, Object>> weeks = new ArrayList<>();
            Map<String, Object> current = null;
            for (State.WeekRecipe wr : wp.recipes) {
                State.Recipe r = req.state.recipe(wr.recipe_no);
                if (r == null) {
                    continue;
                }
                String wday = plusDays(monday, wr.weeknum - 1);
                Map<String, Object> week = new LinkedHashMap<>();
                week.put("day", wday);
                week.put("weeknum", wr.weeknum);
                week.put("week_planner_recipe_no", wr.week_planner_recipe_no);
                week.put("recipe_no", r.recipe_no);
                week.put("title", r.title);
                week.put("name", r.title);
                week.put("codi_name", r.codi_name);
                week.put("org_title", wr.org_title);
                week.put("imgs", RecipeArea.images(r));
                week.put("current_planner_yn", findRecipe(mine, r.recipe_no, wday) != null ? "Y" : "N");
                week.put("recipe", recipe(req.state, m, r, wday, 0));
                week.put("ingredients", ingredients(req.state, m, r));
                weeks.add(week);
                if (wday.equals(day)) {
                    current = week;
                }
            }
            if (current == null) {
                // no recipe on that weekday: the day alone
                current = new LinkedHashMap<>();
                current.put("day", day);
                current.put("weeknum", weeknum(day));
            }
            State.Member host = req.state.member(wp.friend_no);
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("week_planner_no", wp.week_planner_no);
            plan.put("title", wp.title);
            plan.put("description", wp.description);
            plan.put("start_day", monday);
            plan.put("end_day", plusDays(monday, 6));
            plan.put("friend", host != null ? friend(host) : new LinkedHashMap<>());
            plan.put("weeks", weeks);
            plan.put("current", current);
            plans.add(plan);
        }
        out.put("day", day);
        out.put("total_count", plans.size());
        out.put("total_page", 1);
        out.put("page", 1);
        out.put("count", plans.size());
        out.put("plans", plans);
    }
}
