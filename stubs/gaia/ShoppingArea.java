// Stand-in server "gaia": the shoppinglist/* paths. Each member's shopping list (State.shoppinglists)
// holds ingredients (once each, possibly for a recipe) and free-text items (once per title), each
// with its own number and a bought mark (check_yn).
package gaia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShoppingArea {

    static void register(Map<String, Handler> paths) {
        paths.put("shoppinglist/body", ShoppingArea::body);
        paths.put("shoppinglist/direct_ingredient", ShoppingArea::directIngredient);
        paths.put("shoppinglist/recipe", ShoppingArea::recipe);
        paths.put("shoppinglist/add", ShoppingArea::add);
        paths.put("shoppinglist/del", ShoppingArea::del);
        paths.put("shoppinglist/marking", ShoppingArea::marking);
    }

    static Map<String, Object> ingredientOut(Req req, State.Member m, State.ShopItem item) {
        State.Ingredient igd = req.state.ingredient(item.ingredient_no);
        State.Recipe recipe = item.recipe_no == null ? null : req.state.recipe(item.recipe_no);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("shoppinglist_ingredient_no", item.shoppinglist_item_no);
        out.put("ingredient_no", igd.ingredient_no);
        out.put("ingredient_title", igd.title);
        out.put("ingredient_img_url", igd.img_url);
        out.put("ingredient_type", String.valueOf(igd.type));
        out.put("ingredient_type_str", State.INGREDIENT_TYPES[igd.type]);
        out.put("source_title", recipe == null ? "" : recipe.title);
        out.put("refrigerator_yn", req.state.refrigeratorYn(m, igd.ingredient_no));
        out.put("shoppinglist_yn", "Y");
        out.put("check_yn", item.check_yn);
        return out;
    }

    static Map<String, Object> etcOut(State.ShopItem item) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("title", item.title);
        out.put("shoppinglist_item_no", item.shoppinglist_item_no);
        out.put("check_yn", item.check_yn);
        return out;
    }

    static Map<String, Object> recipeOut(State.Recipe r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("recipe_no", r.recipe_no);
        out.put("title", r.title);
        out.put("name", r.title);
        out.put("codi_name", r.codi_name);
        out.put("shoplist_yn", "Y");
        out.put("imgs", RecipeArea.images(r));
        return out;
    }

    /** The list's ingredients (only those for recipeNo when it is not null) and, if wanted, its free items. */
    static Map<String, Object> listOut(Req req, State.Member m, String recipeNo, boolean withItems) {
        List<Map<String, Object>> recipes = new ArrayList<>();
        List<String> recipeNos = new ArrayList<>();
        List<Map<String, Object>> ingredients = new ArrayList<>();
        List<Map<String, Object>> items = new ArrayList<>();
        for (State.ShopItem item : req.state.shoppingList(m)) {
            if (item.ingredient_no == null) {
                items.add(etcOut(item));
            } else if (recipeNo == null || recipeNo.equals(item.recipe_no)) {
                ingredients.add(ingredientOut(req, m, item));
                if (item.recipe_no != null && !recipeNos.contains(item.recipe_no)) {
                    recipeNos.add(item.recipe_no);
                    recipes.add(recipeOut(req.state.recipe(item.recipe_no)));
                }
            }
        }
        Map<String, Object> list = new LinkedHashMap<>();
        if (recipeNo == null) {
            list.put("recipes", recipes);
        }
        list.put("ingredients", ingredients);
        if (withItems) {
            list.put("items", items);
        }
        return list;
    }

    static void body(Req req, Map<String, Object> out) {
        out.put("shoppinglist", listOut(req, req.needMember(), null, true));
    }

    static void directIngredient(Req req, Map<String, Object> out) {
        Map<String, Object> list = listOut(req, req.needMember(), null, true);
        list.remove("recipes");
        out.put("shoppinglist", list);
    }

    static void recipe(Req req, Map<String, Object> out) {
        State.Recipe r = needRecipe(req, req.text("recipe_no"));
        Map<String, Object> list = listOut(req, req.needMember(), r.recipe_no, false);
        list.put("recipe", recipeOut(r));
        out.put("shoppinglist", list);
    }

    static JsonArray array(JsonObject data, String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsString());
        }
        return out;
    }

    static State.Recipe needRecipe(Req req, String recipeNo) {
        State.Recipe r = req.state.recipe(recipeNo);
        if (r == null) {
            throw new Fail(404, "없는 레시피입니다.");
        }
        return r;
    }

    /** Puts an ingredient on the list; one already there stays as it is. */
    static void addIngredient(Req req, List<State.ShopItem> list, String ingredientNo, String recipeNo) {
        if (req.state.ingredient(ingredientNo) == null) {
            throw new Fail(404, "없는 재료입니다.");
        }
        for (State.ShopItem item : list) {
            if (ingredientNo.equals(item.ingredient_no)) {
                return;
            }
        }
        State.ShopItem item = new State.ShopItem();
        item.shoppinglist_item_no = req.state.newNo();
        item.ingredient_no = ingredientNo;
        item.recipe_no = recipeNo;
        item.regdt = State.now();
        list.add(item);
    }

    /** ingredient_nos, recipe_nos (all of a recipe's ingredients), recipe_ingredients and free-text items (once per title). */
    static void add(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        JsonObject data = req.data();
        List<State.ShopItem> list = req.state.shoppingList(m);
        for (String no : strings(array(data, "ingredient_nos"))) {
            addIngredient(req, list, no, null);
        }
        for (String no : strings(array(data, "recipe_nos"))) {
            for (State.RecipeIngredient ri : needRecipe(req, no).ingredients) {
                addIngredient(req, list, ri.ingredient_no, no);
            }
        }
        for (JsonElement e : array(data, "recipe_ingredients")) {
            String recipeNo = needRecipe(req, e.getAsJsonObject().get("recipe_no").getAsString()).recipe_no;
            for (String no : strings(array(e.getAsJsonObject(), "ingredient_nos"))) {
                addIngredient(req, list, no, recipeNo);
            }
        }
        for (String title : strings(array(data, "items"))) {
            title = title.trim();
            if (title.isEmpty()) {
                throw new Fail(400, "항목 이름을 입력해 주세요.");
            }
            boolean there = false;
            for (State.ShopItem item : list) {
                there |= item.ingredient_no == null && title.equals(item.title);
            }
            if (!there) {
                State.ShopItem item = new State.ShopItem();
                item.shoppinglist_item_no = req.state.newNo();
                item.title = title;
                item.regdt = State.now();
                list.add(item);
            }
        }
    }

    /** Ingredients by ingredient_no, a recipe's ingredients, and free items by their number. */
    static void del(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        JsonObject data = req.data();
        List<String> ingredientNos = strings(array(data, "ingredient_nos"));
        List<String> recipeNos = strings(array(data, "recipe_nos"));
        List<String> itemNos = strings(array(data, "item_nos"));
        List<String> recipeIngredients = new ArrayList<>();
        for (JsonElement e : array(data, "recipe_ingredients")) {
            String recipeNo = e.getAsJsonObject().get("recipe_no").getAsString();
            for (String no : strings(array(e.getAsJsonObject(), "ingredient_nos"))) {
                recipeIngredients.add(recipeNo + "/" + no);
            }
        }
        for (Iterator<State.ShopItem> it = req.state.shoppingList(m).iterator(); it.hasNext(); ) {
            State.ShopItem item = it.next();
            if (item.ingredient_no == null ? itemNos.contains(item.shoppinglist_item_no)
                    : ingredientNos.contains(item.ingredient_no) || recipeNos.contains(item.recipe_no)
                    || recipeIngredients.contains(item.recipe_no + "/" + item.ingredient_no)) {
                it.remove();
            }
        }
    }

    /** Sets check_yn of ingredients (by shoppinglist_ingredient_no) and free items (by shoppinglist_item_no). */
    static void marking(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        JsonObject data = req.data();
        List<State.ShopItem> list = req.state.shoppingList(m);
        List<State.ShopItem> found = new ArrayList<>();
        List<String> checks = new ArrayList<>();
        for (String kind : new String[] {"ingredients", "items"}) {
            for (JsonElement e : array(data, kind)) {
                String no = e.getAsJsonObject().get("no").getAsString();
                String check = e.getAsJsonObject().get("check").getAsString();
                if (!"Y".equals(check) && !"N".equals(check)) {
                    throw new Fail(400, "check는 Y 또는 N 이어야 합니다.");
                }
                State.ShopItem mark = null;
                for (State.ShopItem item : list) {
                    if (item.shoppinglist_item_no.equals(no) && (item.ingredient_no != null) == "ingredients".equals(kind)) {
                        mark = item;
                    }
                }
                if (mark == null) {
                    throw new Fail(404, "장보기 메모에 없는 항목입니다.");
                }
                found.add(mark);
                checks.add(check);
            }
        }
        for (int i = 0; i < found.size(); i++) {
            found.get(i).check_yn = checks.get(i);
        }
    }
}
