// Stand-in server "gaia": search/taglist, autocomplete/tag, search/recipe, search/ingredient and
// recommend/ingredient. A recipe matches when every word of the query (chips joined by commas or
// spaces) is found in its title, codi name, tags or ingredients; plan text items match when their
// title holds any word; ingredients match by title; tags and suggestions come from the catalogue.
// A recipe search that finds nothing is kept as a recipe request for the editors.
package gaia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SearchArea {

    /** At most this many autocomplete suggestions. */
    private static final int SUGGEST_COUNT = 10;
    /** At most this many recommended ingredients. */
    private static final int RECOMMEND_COUNT = 20;
    /** The banner shown on an empty recipe search (seed banners, code search_recipe). */
    private static final String NOTICE_CODE = "search_recipe";

    static void register(Map<String, Handler> paths) {
        paths.put("search/taglist", SearchArea::tagList);
        paths.put("autocomplete/tag", SearchArea::autocompleteTag);
        paths.put("search/recipe", SearchArea::searchRecipe);
        paths.put("search/ingredient", SearchArea::searchIngredient);
        paths.put("recommend/ingredient", SearchArea::recommendIngredient);
    }

    /** The tag groups; taglist is left out when the app's cache is the current one. */
    static void tagList(Req req, Map<String, Object> out) {
        List<Object> taglist = new ArrayList<>();
        for (State.TagDir dir : req.state.tagdirs) {
            List<Object> tags = new ArrayList<>();
            for (State.Tag tag : dir.tags) {
                tags.add(tagJson(req.state, tag));
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("title", dir.title);
            group.put("tags", tags);
            taglist.add(group);
        }
        // The cache number is a hash of what is sent, so it changes whenever the catalogue does.
        long cache = (taglist.toString().hashCode() & 0xffffffffL) + 1;
        if (!String.valueOf(cache).equals(req.text("cache").trim())) {
            out.put("taglist", taglist);
        }
        out.put("server_cache", cache);
    }

    /** Tag, ingredient and recipe titles that contain the typed text, those starting with it first. */
    static void autocompleteTag(Req req, Map<String, Object> out) {
        String word = req.text("Q").trim().toLowerCase();
        List<String> titles = new ArrayList<>();
        if (!word.isEmpty()) {
            for (State.TagDir dir : req.state.tagdirs) {
                for (State.Tag tag : dir.tags) {
                    titles.add(tag.title);
                }
            }
            for (State.Ingredient ingredient : req.state.ingredients) {
                titles.add(ingredient.title);
            }
            for (State.Recipe recipe : published(req.state)) {
                titles.add(recipe.title);
            }
        }
        Set<String> suggests = new LinkedHashSet<>();
        for (int pass = 0; pass < 2; pass++) {
            for (String title : titles) {
                String lower = title.toLowerCase();
                boolean match = pass == 0 ? lower.startsWith(word) : lower.contains(word);
                if (match && suggests.size() < SUGGEST_COUNT) {
                    suggests.add(title);
                }
            }
        }
        out.put("suggests", new ArrayList<>(suggests));
    }

    private static boolean holdsAWord(String title, List<String> words) {
        for (String word : words) {
            if (title.toLowerCase().contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** A recommended ingredient with the member's shopping-list and fridge flags (recommend/ingredient, ingredient2). */
    static Map<String, Object> recommended(State state, State.Member m, State.Ingredient ingredient) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("ingredient_no", ingredient.ingredient_no);
        item.put("ingredient_title", ingredient.title);
        item.put("essential_yn", "N");
        item.put("shoppinglist_yn", state.shoppinglistYn(m, ingredient.ingredient_no));
        item.put("refrigerator_yn", state.refrigeratorYn(m, ingredient.ingredient_no));
        item.put("ingredient_img_url", ingredient.img_url);
        return item;
    }

    /** SearchManager.TextItem. */
    private static Map<String, Object> textItem(Object textItemNo, String title, String imgUrl) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("text_item_no", textItemNo);
        t.put("title", title);
        t.put("img_url", imgUrl);
        return t;
    }

    static void searchRecipe(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        String q = req.text("Q");
        List<String> words = new ArrayList<>();
        for (String word : q.toLowerCase().split("[,\\s]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        List<State.Recipe> found = new ArrayList<>();
        for (State.Recipe recipe : published(req.state)) {
            String text = searchText(req.state, recipe);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(recipe);
            }
        }
        // newest first
        found.sort(Comparator.comparingLong((State.Recipe r) -> r.regdt).reversed());

        // Pages count from 1; page 0 (ResultSearchRecipeActivity) is the first page too.
        int count = Math.max(number(req, "count", 10), 1);
        int page = Math.max(number(req, "page", 1), 1);
        List<Object> recipes = new ArrayList<>();
        for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
            recipes.add(recipe(req.state, m, found.get(i)));
        }
        // The free-text plan items (AddPlanSearchActivity) whose title holds a word of the query go with the
        // first page: the catalogue's, then the member's own from their plan, each title once.
        List<Object> textItems = new ArrayList<>();
        if ("Y".equals(req.text("page_0_text_item")) && page == 1) {
            Set<String> titles = new LinkedHashSet<>();
            for (State.TextItem item : req.state.text_items) {
                if (holdsAWord(item.title, words) && titles.add(item.title)) {
                    textItems.add(textItem(item.text_item_no, item.title, item.img_url));
                }
            }
            for (State.PlanEntry e : req.state.plans.getOrDefault(m.member_no, new ArrayList<>())) {
                if (e.text_item_no != null && holdsAWord(e.title, words) && titles.add(e.title)) {
                    textItems.add(textItem(e.text_item_no, e.title, e.img_url));
                }
            }
        }
        String noticeImg = "";
        String noticeLink = "";
        if (found.isEmpty()) {
            for (State.Banner banner : req.state.banners) {
                if (NOTICE_CODE.equals(banner.code)) {
                    noticeImg = banner.img_url;
                    noticeLink = banner.link_url;
                }
            }
            if (page == 1) {
                State.RecipeRequest request = new State.RecipeRequest();
                request.member_no = m.member_no;
                request.q = q;
                request.regdt = State.now();
                req.state.recipe_requests.add(request);
            }
        }
        out.put("total_page", (found.size() + count - 1) / count);
        out.put("total_count", found.size());
        out.put("count", recipes.size());
        out.put("page", page);
        out.put("notice_img_url", noticeImg);
        out.put("notice_link_url", noticeLink);
        out.put("text_items", textItems);
        out.put("recipes", recipes);
    }

    /**
     * Ingredients whose title contains the text (those starting with it first), and the text
     * itself as a free item unless an ingredient has exactly that title.
     */
    static void searchIngredient(Req req, Map<String, Object> out) {
        String word = req.text("Q").trim();
        List<State.Ingredient> found = new ArrayList<>();
        boolean exact = false;
        if (!word.isEmpty()) {
            for (int pass = 0; pass < 2; pass++) {
                for (State.Ingredient ingredient : req.state.ingredients) {
                    String title = ingredient.title;
                    boolean match = pass == 0 ? title.startsWith(word) : title.contains(word) && !title.startsWith(word);
                    if (match) {
                        found.add(ingredient);
                        exact |= title.equals(word);
                    }
                }
            }
        }
        int count = Math.max(number(req, "count", 50), 1);
        int page = Math.max(number(req, "page", 1), 1);
        List<Object> ingredients = new ArrayList<>();
        for (int i = (page - 1) * count; i < found.size() && i < page * count; i++) {
            State.Ingredient ingredient = found.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("ingredient_no", ingredient.ingredient_no);
            item.put("ingredient_img_url", ingredient.img_url);
            item.put("ingredient_title", ingredient.title);
            item.put("freshday", ingredient.freshday);
            ingredients.add(item);
        }
        List<Object> items = new ArrayList<>();
        if (!word.isEmpty() && !exact && page == 1) {
            Map<String, Object> free = new LinkedHashMap<>();
            free.put("shoppinglist_item_no", "");
            free.put("img_url", State.fileUrl("ingredient.png"));
            free.put("title", word);
            items.add(free);
        }
        out.put("total_count", found.size());
        out.put("count", ingredients.size());
        out.put("items", items);
        out.put("ingredients", ingredients);
    }

    /**
     * The ingredients most other members keep in their fridges or shopping lists (then those most
     * recipes use), with the caller's own flags.
     */
    static void recommendIngredient(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        final Map<String, Integer> score = new LinkedHashMap<>();
        for (State.Ingredient ingredient : req.state.ingredients) {
            int members = 0;
            for (State.Member other : req.state.members) {
                if (other != m && ("Y".equals(req.state.refrigeratorYn(other, ingredient.ingredient_no))
                        || "Y".equals(req.state.shoppinglistYn(other, ingredient.ingredient_no)))) {
                    members++;
                }
            }
            int recipes = 0;
            for (State.Recipe recipe : published(req.state)) {
                for (State.RecipeIngredient used : recipe.ingredients) {
                    if (ingredient.ingredient_no.equals(used.ingredient_no)) {
                        recipes++;
                        break;
                    }
                }
            }
            score.put(ingredient.ingredient_no, members * 1000 + recipes);
        }
        List<State.Ingredient> ranked = new ArrayList<>(req.state.ingredients);
        ranked.sort(Comparator.comparingInt((State.Ingredient i) -> score.get(i.ingredient_no)).reversed());

        List<Object> ingredients = new ArrayList<>();
        for (State.Ingredient ingredient : ranked.subList(0, Math.min(RECOMMEND_COUNT, ranked.size()))) {
            ingredients.add(recommended(req.state, m, ingredient));
        }
        out.put("ingredients", ingredients);
    }

    // ---- helpers ----

    private static List<State.Recipe> published(State state) {
        List<State.Recipe> list = new ArrayList<>();
        for (State.Recipe recipe : state.recipes) {
            if ("A".equals(recipe.check_status)) {
                list.add(recipe);
            }
        }
        return list;
    }

    /** A number field, or the default when it is missing or not a number. */
    private static int number(Req req, String name, int otherwise) {
        try {
            return Integer.parseInt(req.text(name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Title, codi name, tag titles and ingredient titles, lower case, one per line. */
    private static String searchText(State state, State.Recipe recipe) {
        StringBuilder text = new StringBuilder();
        text.append(recipe.title).append('\n').append(recipe.codi_name).append('\n');
        for (String tagNo : recipe.tag_nos) {
            State.Tag tag = tag(state, tagNo);
            if (tag != null) {
                text.append(tag.title).append('\n');
            }
        }
        for (State.RecipeIngredient used : recipe.ingredients) {
            State.Ingredient ingredient = used.ingredient_no == null ? null : state.ingredient(used.ingredient_no);
            text.append(ingredient != null ? ingredient.title : used.edited_title).append('\n');
        }
        return text.toString().toLowerCase();
    }

    private static State.Tag tag(State state, String tagNo) {
        for (State.TagDir dir : state.tagdirs) {
            for (State.Tag tag : dir.tags) {
                if (tag.tag_no.equals(tagNo)) {
                    return tag;
                }
            }
        }
        return null;
    }

    /** SearchManager.Tag: its query is its title, its picture the first image of the first recipe with the tag. */
    private static Map<String, Object> tagJson(State state, State.Tag tag) {
        String url = State.fileUrl("recipe.png");
        for (State.Recipe recipe : published(state)) {
            if (recipe.tag_nos.contains(tag.tag_no) && !recipe.imgs.isEmpty()) {
                url = recipe.imgs.get(0).img_url;
                break;
            }
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", tag.tag_no);
        t.put("title", tag.title);
        t.put("q", tag.title);
        t.put("url", url);
        return t;
    }

    /** SearchManager.Recipe for the caller. */
    private static Map<String, Object> recipe(State state, State.Member m, State.Recipe recipe) {
        List<Object> tags = new ArrayList<>();
        for (String tagNo : recipe.tag_nos) {
            State.Tag tag = tag(state, tagNo);
            if (tag != null) {
                tags.add(tagJson(state, tag));
            }
        }
        List<Object> ingredients = new ArrayList<>();
        for (State.RecipeIngredient used : recipe.ingredients) {
            State.Ingredient ingredient = used.ingredient_no == null ? null : state.ingredient(used.ingredient_no);
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("ingredient_no", used.ingredient_no);
            i.put("ingredient_img_url", ingredient != null ? ingredient.img_url : "");
            i.put("ingredient_title", ingredient != null ? ingredient.title : used.edited_title);
            i.put("freshday", ingredient != null ? ingredient.freshday : 0);
            ingredients.add(i);
        }
        State.Member writer = state.member(recipe.writer_no);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("member_no", recipe.writer_no);
        w.put("member_nick", writer != null ? writer.nick : "");
        w.put("member_pic", writer != null ? writer.pic : "");
        List<String> liked = state.likes.get(m.member_no);

        Map<String, Object> r = new LinkedHashMap<>();
        r.put("recipe_no", recipe.recipe_no);
        r.put("img_url", recipe.imgs.isEmpty() ? "" : recipe.imgs.get(0).img_url);
        r.put("imgs", RecipeArea.images(recipe));
        r.put("tags", tags);
        r.put("title", recipe.title);
        r.put("name", recipe.title);
        r.put("loveit_count", recipe.loveit_count);
        r.put("iloveit_yn", liked != null && liked.contains(recipe.recipe_no) ? "Y" : "N");
        r.put("codi_name", recipe.codi_name);
        r.put("ingredients", ingredients);
        r.put("writer", w);
        return r;
    }
}
