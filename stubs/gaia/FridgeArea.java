// Stand-in server "gaia": the refrigerator/* paths and recommend/ingredient2. Each member's fridge
// holds ingredient ("I"), recipe ("R") and photo or text ("P") items with a place (C fridge,
// I freezer, O room; the app sends "D" for the default place, kept as "C"), the day it was stored
// (regdt) and an expiry date (expdt). Past days, remaining days and freshness are worked out from
// these on every answer.
package gaia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class FridgeArea {

    static void register(Map<String, Handler> paths) {
        paths.put("refrigerator/body", FridgeArea::body);
        paths.put("refrigerator/add", FridgeArea::add);
        paths.put("refrigerator/del", FridgeArea::del);
        paths.put("refrigerator/del_ingredient", FridgeArea::delIngredient);
        paths.put("refrigerator/move", FridgeArea::move);
        paths.put("refrigerator/past", FridgeArea::past);
        paths.put("refrigerator/freshday", FridgeArea::freshday);
        paths.put("recommend/ingredient2", FridgeArea::ingredient2);
    }

    static final long DAY = 24L * 60 * 60;

    /** Days a photo or text item keeps (it has no ingredient to tell). */
    static final int PICTEM_FRESHDAY = 7;

    // ---- freshness ----

    /** Whole days since the item was stored. */
    static int past(State.FridgeItem item) {
        return (int) Math.max(0, (State.now() - item.regdt) / DAY);
    }

    /** Days the item keeps: the ingredient's freshday; for a photo item with an expiry date, regdt to expdt. */
    static int freshday(State state, State.FridgeItem item) {
        if ("I".equals(item.item_type)) {
            return state.ingredient(item.ingredient_no).freshday;
        }
        if ("P".equals(item.item_type) && "E".equals(item.fresh_type)) {
            return (int) ((item.expdt - item.regdt) / DAY);
        }
        return PICTEM_FRESHDAY;
    }

    /** Days left: to the expiry date in mode "E", else freshday minus past days. */
    static int remain(State state, State.FridgeItem item) {
        if ("E".equals(item.fresh_type)) {
            return (int) ((item.expdt - State.now()) / DAY);
        }
        return freshday(state, item) - past(item);
    }

    /**
     * "0" fresh, "1" use soon, "2" old: the share of days left over the days it keeps, with the
     * thresholds of the fridge screen's battery icons (above 0.6 fresh, above 0.2 soon).
     */
    static String freshNoti(State state, State.FridgeItem item) {
        float ratio = (float) remain(state, item) / freshday(state, item);
        if (ratio > 0.6f) {
            return "0";
        }
        if (ratio > 0.2f) {
            return "1";
        }
        return "2";
    }

    static Map<String, Object> itemOut(State state, State.FridgeItem item) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("item_no", item.item_no);
        out.put("item_type", item.item_type);
        out.put("refri_type", item.refri_type);
        out.put("fresh_type", item.fresh_type);
        String past = String.valueOf(past(item));
        String remain = String.valueOf(remain(state, item));
        if ("I".equals(item.item_type)) {
            State.Ingredient igd = state.ingredient(item.ingredient_no);
            Map<String, Object> ingredient = new LinkedHashMap<>();
            ingredient.put("ingredient_no", igd.ingredient_no);
            ingredient.put("ingredient_title", igd.title);
            ingredient.put("fresh_noti", freshNoti(state, item));
            ingredient.put("freshday", String.valueOf(igd.freshday));
            ingredient.put("past", past);
            ingredient.put("remain", remain);
            ingredient.put("ingredient_img_url", igd.img_url);
            out.put("ingredient", ingredient);
        } else if ("R".equals(item.item_type)) {
            State.Recipe r = state.recipe(item.recipe_no);
            Map<String, Object> recipe = new LinkedHashMap<>();
            recipe.put("title", r.title);
            recipe.put("name", r.title);
            recipe.put("past", past);
            recipe.put("remain", remain);
            recipe.put("img_url", r.imgs.isEmpty() ? "" : r.imgs.get(0).img_url);
            out.put("recipe", recipe);
        } else {
            Map<String, Object> pictem = new LinkedHashMap<>();
            pictem.put("title", item.title);
            pictem.put("fresh_noti", freshNoti(state, item));
            pictem.put("past", past);
            pictem.put("remain", remain);
            pictem.put("img_url", item.img_url);
            out.put("pictem", pictem);
        }
        out.put("expdt", item.expdt);
        out.put("regdt", item.regdt);
        return out;
    }

    // ---- helpers ----

    /** The member's fridge, created empty on first use. */
    static List<State.FridgeItem> fridgeOf(Req req, State.Member m) {
        List<State.FridgeItem> fridge = req.state.fridge(m);
        if (fridge == null) {
            fridge = new ArrayList<>();
            req.state.fridges.put(m.member_no, fridge);
        }
        return fridge;
    }

    static State.FridgeItem item(List<State.FridgeItem> fridge, String itemNo) {
        for (State.FridgeItem item : fridge) {
            if (item.item_no.equals(itemNo)) {
                return item;
            }
        }
        throw new Fail(404, "냉장고에 없는 항목입니다.");
    }

    /** The place to keep: "D" (default) is the fridge. */
    static String place(String to) {
        if ("D".equals(to)) {
            return "C";
        }
        if (!"C".equals(to) && !"I".equals(to) && !"O".equals(to)) {
            throw new Fail(400, "보관 장소가 올바르지 않습니다.");
        }
        return to;
    }

    static JsonArray array(JsonObject data, String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String text(JsonElement e, String name) {
        JsonElement v = e.getAsJsonObject().get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static State.FridgeItem newItem(Req req, String type, String to) {
        State.FridgeItem item = new State.FridgeItem();
        item.item_no = req.state.newNo();
        item.item_type = type;
        item.refri_type = place(to);
        item.regdt = State.now();
        return item;
    }

    // ---- paths ----

    static void body(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        List<Map<String, Object>> items = new ArrayList<>();
        List<State.FridgeItem> fridge = req.state.fridge(m);
        if (fridge != null) {
            for (State.FridgeItem item : fridge) {
                items.add(itemOut(req.state, item));
            }
        }
        out.put("items", items);
    }

    /**
     * Adds ingredients (an ingredient already kept is stored again from today, in its place),
     * recipes, uploaded photos (pictems: the upfile/pictem key and its title) and typed items
     * (txttems). New items go first.
     */
    static void add(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        JsonObject data = req.data();
        List<State.FridgeItem> fridge = fridgeOf(req, m);
        List<State.FridgeItem> added = new ArrayList<>();
        for (JsonElement e : array(data, "ingredients")) {
            String no = text(e, "no");
            if (req.state.ingredient(no) == null) {
                throw new Fail(404, "없는 재료입니다.");
            }
            State.FridgeItem kept = null;
            for (State.FridgeItem item : fridge) {
                if (no.equals(item.ingredient_no)) {
                    kept = item;
                }
            }
            if (kept != null) {
                kept.regdt = State.now();
                kept.fresh_type = "R";
                kept.expdt = 0;
                continue;
            }
            State.FridgeItem item = newItem(req, "I", text(e, "to"));
            item.ingredient_no = no;
            added.add(item);
        }
        for (JsonElement e : array(data, "recipes")) {
            String no = text(e, "no");
            if (req.state.recipe(no) == null) {
                throw new Fail(404, "없는 레시피입니다.");
            }
            State.FridgeItem item = newItem(req, "R", text(e, "to"));
            item.recipe_no = no;
            added.add(item);
        }
        for (JsonElement e : array(data, "pictems")) {
            State.Upload upload = req.state.uploads.get(text(e, "no"));
            if (upload == null || !"pictem".equals(upload.kind) || !m.member_no.equals(upload.member_no)) {
                throw new Fail(404, "사진을 찾을 수 없습니다. 다시 올려 주세요.");
            }
            State.FridgeItem item = newItem(req, "P", text(e, "to"));
            item.title = upload.title;
            item.img_url = upload.url;
            added.add(item);
        }
        for (JsonElement e : array(data, "txttems")) {
            String title = text(e, "title").trim();
            if (title.isEmpty()) {
                throw new Fail(400, "이름을 입력해 주세요.");
            }
            State.FridgeItem item = newItem(req, "P", text(e, "to"));
            item.title = title;
            item.img_url = "";
            added.add(item);
        }
        fridge.addAll(0, added);
    }

    static void del(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        List<State.FridgeItem> fridge = fridgeOf(req, m);
        removeListed(req, fridge, "item_nos", item -> item.item_no);
        out.put("refrigerator_total_cnt", String.valueOf(fridge.size()));
    }

    /** Removes the items whose number (the field) is listed in the request's data under the name. */
    private static void removeListed(Req req, List<State.FridgeItem> fridge, String name,
            Function<State.FridgeItem, String> field) {
        List<String> nos = new ArrayList<>();
        for (JsonElement e : array(req.data(), name)) {
            nos.add(e.getAsString());
        }
        fridge.removeIf(item -> nos.contains(field.apply(item)));
    }

    /** Removes the ingredients used up by cooking a recipe. */
    static void delIngredient(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        if (req.state.recipe(req.text("recipe_no")) == null) {
            throw new Fail(404, "없는 레시피입니다.");
        }
        List<State.FridgeItem> fridge = fridgeOf(req, m);
        removeListed(req, fridge, "ingredient_nos", item -> item.ingredient_no);
        out.put("refrigerator_total_cnt", String.valueOf(fridge.size()));
    }

    static void move(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        List<State.FridgeItem> fridge = fridgeOf(req, m);
        JsonArray moves = array(req.data(), "items");
        for (JsonElement e : moves) {
            item(fridge, text(e, "no"));
            place(text(e, "to"));
        }
        for (JsonElement e : moves) {
            item(fridge, text(e, "no")).refri_type = place(text(e, "to"));
        }
    }

    /** Elapsed-days mode: the item counts as stored `past` days ago. */
    static void past(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.FridgeItem item = item(fridgeOf(req, m), req.text("item_no"));
        int past;
        try {
            past = Integer.parseInt(req.text("past").trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "경과일은 숫자로 입력해 주세요.");
        }
        if (past < 0) {
            throw new Fail(400, "경과일은 0일 이상이어야 합니다.");
        }
        item.fresh_type = "R";
        item.regdt = State.now() - past * DAY;
        out.put("past", String.valueOf(past(item)));
        out.put("fresh_noti", freshNoti(req.state, item));
    }

    /** Expiry-date mode: expdt in epoch seconds. */
    static void freshday(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.FridgeItem item = item(fridgeOf(req, m), req.text("item_no"));
        long expdt;
        try {
            expdt = Long.parseLong(req.text("expdt").trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "유통기한이 올바르지 않습니다.");
        }
        item.fresh_type = "E";
        item.expdt = expdt;
    }

    /**
     * Ingredient blocks for the add screen: igd_type "" gives one block per category with its
     * ingredients most used by the recipes first; "0".."6" gives that category's block. Each
     * ingredient says whether the member has it in the fridge and on the shopping list.
     */
    static void ingredient2(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        String igdType = req.text("igd_type");
        List<Map<String, Object>> categories = new ArrayList<>();
        for (int type = 0; type < State.INGREDIENT_TYPES.length; type++) {
            if (!igdType.isEmpty() && !igdType.equals(String.valueOf(type))) {
                continue;
            }
            List<State.Ingredient> ingredients = new ArrayList<>();
            for (State.Ingredient igd : req.state.ingredients) {
                if (igd.type == type) {
                    ingredients.add(igd);
                }
            }
            if (igdType.isEmpty()) {
                ingredients.sort((a, b) -> usage(req.state, b) - usage(req.state, a));
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Ingredient igd : ingredients) {
                list.add(SearchArea.recommended(req.state, m, igd));
            }
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("category_title", State.INGREDIENT_TYPES[type]);
            category.put("category_no", String.valueOf(type));
            category.put("ingredients", list);
            categories.add(category);
        }
        if (categories.isEmpty()) {
            throw new Fail(400, "없는 재료 분류입니다.");
        }
        out.put("categories", categories);
    }

    /** How many recipes use the ingredient. */
    static int usage(State state, State.Ingredient igd) {
        int n = 0;
        for (State.Recipe r : state.recipes) {
            for (State.RecipeIngredient ri : r.ingredients) {
                if (igd.ingredient_no.equals(ri.ingredient_no)) {
                    n++;
                }
            }
        }
        return n;
    }
}
