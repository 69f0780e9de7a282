// Stand-in server "gaia": recipe/body, recipe/loveit and recipe/donotloveit. The detail of a
// recipe carries the caller's flags (like, today's plan, each ingredient in the fridge or on the
// shopping list), its skill videos, its cook talk and first page of reviews newest first, and a
// sponsored good whose title names one of its ingredients; every view counts. A like is the
// member's bookmark (State.likes) and moves the recipe's loveit_count.
package gaia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RecipeArea {

    /** Reviews in recipe/body: RecipeActivity's first page. */
    private static final int REVIEW_PAGE = 5;

    static void register(Map<String, Handler> paths) {
        paths.put("recipe/body", RecipeArea::body);
        paths.put("recipe/loveit", RecipeArea::loveit);
        paths.put("recipe/donotloveit", RecipeArea::donotloveit);
    }

    static State.Recipe recipe(Req req) {
        State.Recipe r = req.state.recipe(req.text("recipe_no"));
        if (r == null) {
            throw new Fail(404, "레시피를 찾을 수 없습니다.");
        }
        return r;
    }

    /** The member's liked recipe numbers, created empty on first use. */
    static List<String> likes(State state, State.Member m) {
        List<String> liked = state.likes.get(m.member_no);
        if (liked == null) {
            liked = new ArrayList<>();
            state.likes.put(m.member_no, liked);
        }
        return liked;
    }

    static String yn(boolean value) {
        return value ? "Y" : "N";
    }

    /** The number in a text such as "30분" or "2인분". */
    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** A colour as the app reads it: hex digits without '#'. */
    static String hex(String color) {
        return color == null ? "" : color.replace("#", "");
    }

    static void body(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.Recipe r = recipe(req);
        r.view_cnt++;
        State state = req.state;

        Map<String, Object> recipe = new LinkedHashMap<>();
        recipe.put("recipe_no", r.recipe_no);
        recipe.put("writer", CommentArea.writer(state, r.writer_no));
        Map<String, Object> pr = new LinkedHashMap<>();
        pr.put("ment", r.writer_pr == null ? "" : r.writer_pr.ment);
        pr.put("link_url", r.writer_pr == null ? "" : r.writer_pr.link_url);
        pr.put("img_url", r.writer_pr == null ? "" : r.writer_pr.img_url);
        recipe.put("writer_pr", pr);
        recipe.put("title", r.title);
        recipe.put("name", r.title);
        recipe.put("description", r.description);
        recipe.put("codi_name", r.codi_name);
        // the app adds the units itself ("30" + "분", "약 " + "2" + "인분")
        recipe.put("cooking_time", digits(r.cooking_time));
        recipe.put("serving", digits(r.serving));
        recipe.put("loveit_count", String.valueOf(r.loveit_count));
        recipe.put("today_cook_count", String.valueOf(r.today_cook_count));
        recipe.put("iloveit_yn", yn(likes(state, m).contains(r.recipe_no)));
        recipe.put("org_url", r.org_url);
        recipe.put("movie_url", r.movie_url);
        recipe.put("cooking_tip", r.cooking_tip);
        recipe.put("cooking_comment", r.cooking_comment);
        recipe.put("current_planner_yn", yn(state.inTodaysPlan(m, r.recipe_no)));
        State.Good good = sponsoredGood(state, r);
        if (good != null) {
            recipe.put("goods", MallArea.good(state, good));
        }

        recipe.put("imgs", images(r));
        List<Object> skills = new ArrayList<>();
        for (State.Skill skill : r.skills) {
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("name", skill.name);
            k.put("recipe_no", r.recipe_no);
            k.put("movie_url", skill.movie_url);
            k.put("imgs", Collections.singletonList(image(r.recipe_no, "", "", skill.img_url, "")));
            skills.add(k);
        }
        recipe.put("skills", skills);

        List<Object> ingredients = new ArrayList<>();
        for (State.RecipeIngredient used : r.ingredients) {
            State.Ingredient ingredient = state.ingredient(used.ingredient_no);
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("edited_title", used.edited_title);
            i.put("ingredient_title", ingredient != null ? ingredient.title : used.edited_title);
            i.put("ingredient_no", used.ingredient_no);
            i.put("ingredient_img_url", ingredient != null ? ingredient.img_url : "");
            i.put("essentital_yn", used.essential_yn);
            i.put("refrigerator_yn", state.refrigeratorYn(m, used.ingredient_no));
            i.put("shoppinglist_yn", state.shoppinglistYn(m, used.ingredient_no));
            i.put("main_yn", used.main_yn);
            ingredients.add(i);
        }
        recipe.put("ingredients", ingredients);

        Map<String, Object> nutrient = new LinkedHashMap<>();
        nutrient.put("cholesterol", r.cholesterol);
        nutrient.put("calories", r.calories);
        recipe.put("nutrient", nutrient);

        List<Object> specialTags = new ArrayList<>();
        for (State.SpecialTag tag : r.special_tags) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("title", tag.title);
            t.put("bgcolor", hex(tag.bgcolor));
            specialTags.add(t);
        }
        recipe.put("special_tags", specialTags);

        List<Object> tags = new ArrayList<>();
        for (String tagNo : r.tag_nos) {
            for (State.TagDir dir : state.tagdirs) {
                for (State.Tag tag : dir.tags) {
                    if (tag.tag_no.equals(tagNo)) {
                        Map<String, Object> t = new LinkedHashMap<>();
                        t.put("tag_no", tag.tag_no);
                        t.put("tagdir_no", dir.tagdir_no);
                        t.put("tagdir_title", dir.title);
                        t.put("title", tag.title);
                        tags.add(t);
                    }
                }
            }
        }
        recipe.put("tags", tags);

        List<Object> steps = new ArrayList<>();
        for (State.Step step : r.steps) {
            List<Object> stepImgs = new ArrayList<>();
            if (step.img_url != null && !step.img_url.isEmpty()) {
                String bgcolor = r.imgs.isEmpty() ? "" : r.imgs.get(0).img_bgcolor;
                stepImgs.add(image(r.recipe_no, step.step_no, "", step.img_url, bgcolor));
            }
            List<Object> utensils = new ArrayList<>();
            for (State.Utensil utensil : step.utensils) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("utensil_no", utensil.utensil_no);
                u.put("title", utensil.title);
                utensils.add(u);
            }
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("step_no", step.step_no);
            s.put("cooking_time", step.cooking_time);
            s.put("description", step.description);
            s.put("imgs", stepImgs);
            s.put("bigimgs", stepImgs);
            s.put("ingredient_desc", step.ingredient_desc);
            s.put("utensils", utensils);
            steps.add(s);
        }
        recipe.put("steps", steps);

        recipe.put("recipe_comments", comments(state, r, "C", Integer.MAX_VALUE));
        // the first page of reviews (the app fetches the next pages with recipe_comment/list, count 5)
        recipe.put("recipe_reviews", comments(state, r, "R", REVIEW_PAGE));

        out.put("recipe_no", r.recipe_no);
        out.put("recipe", recipe);
        out.put("bobstarlist", new ArrayList<>());
        out.put("relates", new ArrayList<>());
    }

    /** The recipe's photos, as every manager's Image reads them. */
    static List<Object> images(State.Recipe r) {
        List<Object> imgs = new ArrayList<>();
        for (State.RecipeImg img : r.imgs) {
            imgs.add(image(r.recipe_no, "", img.recipe_img_no, img.img_url, img.img_bgcolor));
        }
        return imgs;
    }

    /** An Image; photos are "D" (plain) images, as img_prop (RecipeManager) and img_type (the other managers). */
    private static Map<String, Object> image(String recipeNo, String stepNo, String imgNo, String url, String bgcolor) {
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("recipe_no", recipeNo);
        i.put("step_no", stepNo);
        i.put("recipe_img_no", imgNo);
        i.put("img_url", url);
        i.put("img_prop", "D");
        i.put("img_type", "D");
        i.put("img_bgcolor", hex(bgcolor));
        return i;
    }

    /** The first good whose title names one of the recipe's main ingredients, then any other. */
    private static State.Good sponsoredGood(State state, State.Recipe r) {
        for (String main : new String[]{"Y", "N"}) {
            for (State.RecipeIngredient used : r.ingredients) {
                State.Ingredient ingredient = state.ingredient(used.ingredient_no);
                if (ingredient == null || !main.equals(used.main_yn)) {
                    continue;
                }
                for (State.Good good : state.goods) {
                    if (good.goods_title.contains(ingredient.title)) {
                        return good;
                    }
                }
            }
        }
        return null;
    }

    /** The newest (at most count) cook talk ("C", as Comment) or reviews ("R", as Review) of the recipe. */
    private static List<Object> comments(State state, State.Recipe r, String type, int count) {
        List<State.Comment> found = CommentArea.newest(state, r, type);
        List<Object> list = new ArrayList<>();
        for (State.Comment c : found.subList(0, Math.min(count, found.size()))) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("recipe_comment_no", c.recipe_comment_no);
            o.put("writer", CommentArea.writer(state, c.member_no));
            if ("R".equals(type)) {
                Map<String, Object> recipe = new LinkedHashMap<>();
                recipe.put("recipe_no", r.recipe_no);
                recipe.put("title", r.title);
                recipe.put("name", r.title);
                recipe.put("codi_name", r.codi_name);
                o.put("recipe", recipe);
            }
            o.put("description", c.description);
            o.put("regdt", c.regdt);
            o.put("img_url", c.img_url);
            if ("C".equals(type)) {
                o.put("big_img_url", c.img_url);
            }
            list.add(o);
        }
        return list;
    }

    static void loveit(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.Recipe r = recipe(req);
        List<String> liked = likes(req.state, m);
        if (!liked.contains(r.recipe_no)) {
            liked.add(r.recipe_no);
            r.loveit_count++;
        }
    }

    static void donotloveit(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.Recipe r = recipe(req);
        if (likes(req.state, m).remove(r.recipe_no)) {
            r.loveit_count--;
        }
    }
}
