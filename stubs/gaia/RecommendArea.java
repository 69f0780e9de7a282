// Stand-in server "gaia": the home feed (recommend/body, basket/body), the fridge recommender
// (recommend/refri_body, recommend/refri_get, recommend/subject) and bobtime. The feed's hot list
// is the first week plan from today's weekday on; its baskets come in basket_sort order, a page
// at a time: cooking logs ("B": reviews, cook talk and planned recipes of named members, newest
// first), posts ("V") and goods of a mall category ("G"). The recommender works from the caller's
// fridge: one tab per recipe tag whose recipes use a fridge ingredient, cards ranked by how many
// fridge ingredients a recipe uses, then a question card (the tags of another group) and a select
// card.
package gaia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class RecommendArea {

    /** The first tab: the app shows its own fridge ingredient picker for it. */
    static final String PICK_TAB = "재료조합";
    /** Baskets per page, and cards per basket in the feed. */
    private static final int BASKET_PAGE = 3;
    private static final int FEED_CARDS = 4;
    /** At most this many recipe cards in a recommendation. */
    private static final int RECIPE_CARDS = 5;

    static void register(Map<String, Handler> paths) {
        paths.put("recommend/body", RecommendArea::body);
        paths.put("basket/body", RecommendArea::basketBody);
        paths.put("recommend/refri_body", RecommendArea::refriBody);
        paths.put("recommend/refri_get", RecommendArea::refriGet);
        paths.put("recommend/subject", RecommendArea::subject);
        paths.put("bobtime", RecommendArea::bobtime);
    }

    // ---- the feed ----

    static void body(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        List<State.Basket> page = basketsAfter(req.state, Integer.MIN_VALUE, BASKET_PAGE);
        out.put("basket_current", page.isEmpty() ? 0 : page.get(page.size() - 1).basket_sort);
        out.put("basket_count", page.size());
        out.put("basket_total_count", basketsAfter(req.state, Integer.MIN_VALUE, Integer.MAX_VALUE).size());
        out.put("week_hots", weekHots(req.state, m));
        out.put("baskets", baskets(req.state, m, page));
    }

    /** The baskets after the "current" basket_sort, "count" of them. */
    static void basketBody(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        int current = number(req.text("current"), 0);
        int count = Math.max(1, number(req.text("count"), BASKET_PAGE));
        List<State.Basket> page = basketsAfter(req.state, current, count);
        out.put("boblog_key", "");
        out.put("current", page.isEmpty() ? current : page.get(page.size() - 1).basket_sort);
        out.put("count", page.size());
        out.put("total_count", basketsAfter(req.state, Integer.MIN_VALUE, Integer.MAX_VALUE).size());
        out.put("baskets", baskets(req.state, m, page));
    }

    private static List<State.Basket> basketsAfter(State state, int current, int count) {
        List<State.Basket> shown = new ArrayList<>();
        for (State.Basket b : state.baskets) {
            if ("Y".equals(b.view_yn) && b.basket_sort > current) {
                shown.add(b);
            }
        }
        shown.sort((a, b) -> Integer.compare(a.basket_sort, b.basket_sort));
        return shown.subList(0, Math.min(count, shown.size()));
    }

    private static List<Object> baskets(State state, State.Member m, List<State.Basket> page) {
        List<Object> list = new ArrayList<>();
        for (State.Basket b : page) {
            list.add(basket(state, m, b, FEED_CARDS));
        }
        return list;
    }

    /** A basket with at most count cards of its type. */
    static Map<String, Object> basket(State state, State.Member m, State.Basket b, int count) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("basket_no", b.basket_no);
        o.put("basket_codi", b.basket_codi);
        o.put("basket_type", b.basket_type);
        o.put("basket_title", b.basket_title);
        o.put("basket_sort", b.basket_sort);
        o.put("tag_nos", b.tag_nos);
        o.put("view_yn", b.view_yn);
        o.put("native_ad_yn", b.native_ad_yn);
        if (b.img_banner != null) {
            o.put("img_banner", AdArea.banner(b.img_banner));
        }
        if ("B".equals(b.basket_type)) {
            o.put("boblogs", boblogs(state, m, count));
        } else if ("V".equals(b.basket_type)) {
            List<Object> posts = new ArrayList<>();
            for (State.Post p : b.bobposts) {
                if (posts.size() < count) {
                    Map<String, Object> post = new LinkedHashMap<>();
                    post.put("vingle_card_content_no", p.vingle_card_content_no);
                    post.put("id", p.id);
                    post.put("title", p.title);
                    post.put("image_url", p.image_url);
                    post.put("url", p.url);
                    posts.add(post);
                }
            }
            o.put("bobposts", posts);
        } else if ("G".equals(b.basket_type)) {
            o.put("bobgoods", MallArea.goodsUnder(state, b.tag_nos, count));
        }
        return o;
    }

    /** The first week plan's recipes from today's weekday on, each with its day this week. */
    private static List<Object> weekHots(State state, State.Member m) {
        List<Object> hots = new ArrayList<>();
        if (state.week_plans.isEmpty()) {
            return hots;
        }
        State.WeekPlan plan = state.week_plans.get(0);
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        for (int i = 0; i < 7; i++) {
            // Calendar counts Sunday 1 .. Saturday 7; weeknum is Monday 1 .. Sunday 7
            int weeknum = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            for (State.WeekRecipe w : plan.recipes) {
                State.Recipe r = state.recipe(w.recipe_no);
                if (w.weeknum != weeknum || r == null) {
                    continue;
                }
                Map<String, Object> card = recipe(state, m, r);
                card.put("desc", r.description);
                card.put("today_cook_count", r.today_cook_count);
                card.put("hot_title", w.hot_title == null || w.hot_title.isEmpty() ? plan.title : w.hot_title);
                card.put("hot_description", w.hot_description == null || w.hot_description.isEmpty() ? plan.description : w.hot_description);
                card.put("hot_bg", RecipeArea.hex(w.hot_bg));
                card.put("day", format.format(day.getTime()));
                card.put("current_planner_yn", RecipeArea.yn(state.inTodaysPlan(m, r.recipe_no)));
                card.put("friend", friend(state, plan.friend_no));
                hots.add(card);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return hots;
    }

    /** Cooking logs, newest first: reviews (RV), cook talk (CM) and planned recipes (CK). */
    static List<Object> boblogs(State state, State.Member viewer, int count) {
        List<Object[]> events = new ArrayList<>();
        for (State.Comment c : state.comments) {
            events.add(new Object[]{c.regdt, "R".equals(c.comment_type) ? "RV" : "CM", c.member_no, c.recipe_no,
                    c.recipe_comment_no, c.description, c.img_url});
        }
        for (Map.Entry<String, List<State.PlanEntry>> plan : state.plans.entrySet()) {
            for (State.PlanEntry e : plan.getValue()) {
                if (e.recipe_no != null) {
                    events.add(new Object[]{e.regdt, "CK", plan.getKey(), e.recipe_no, e.plan_recipe_no, "", ""});
                }
            }
        }
        events.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Object> logs = new ArrayList<>();
        for (Object[] e : events) {
            State.Member who = state.member((String) e[2]);
            State.Recipe r = state.recipe((String) e[3]);
            // guests have no name to show
            if (logs.size() >= count || who == null || who.nick.isEmpty() || r == null) {
                continue;
            }
            List<Object> friends = new ArrayList<>();
            for (State.Member f : state.members) {
                if (state.inTodaysPlan(f, r.recipe_no)) {
                    friends.add(friend(state, f.member_no));
                }
            }
            Map<String, Object> desc = new LinkedHashMap<>();
            desc.put("var_no", e[4]);
            desc.put("description", e[5]);
            desc.put("img_url", e[6]);
            desc.put("friends_total_count", friends.size());
            desc.put("talk_today_count", talksToday(state, r.recipe_no));
            desc.put("friends", friends);
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("boblog_type", e[1]);
            log.put("friend", friend(state, who.member_no));
            log.put("recipe", recipe(state, viewer, r));
            log.put("boblogdt", e[0]);
            log.put("boblog_desc", desc);
            logs.add(log);
        }
        return logs;
    }

    private static int talksToday(State state, String recipeNo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        String today = format.format(new Date());
        int n = 0;
        for (State.Comment c : state.comments) {
            if ("C".equals(c.comment_type) && c.recipe_no.equals(recipeNo) && today.equals(format.format(new Date(c.regdt * 1000)))) {
                n++;
            }
        }
        return n;
    }

    /** RecommendManager.Friend / Writer. */
    static Map<String, Object> friend(State state, String memberNo) {
        State.Member f = state.member(memberNo);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("bfi", "");
        o.put("member_no", memberNo);
        o.put("member_nick", f == null ? "" : f.nick);
        o.put("member_pic", f == null ? "" : f.pic);
        return o;
    }

    /** RecommendManager.Recipe with the viewer's like and ingredient flags. */
    static Map<String, Object> recipe(State state, State.Member viewer, State.Recipe r) {
        List<Object> ingredients = new ArrayList<>();
        for (State.RecipeIngredient used : r.ingredients) {
            State.Ingredient ingredient = state.ingredient(used.ingredient_no);
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("ingredient_no", used.ingredient_no);
            i.put("ingredient_title", ingredient != null ? ingredient.title : used.edited_title);
            i.put("essential_yn", used.essential_yn);
            i.put("shoppinglist_yn", state.shoppinglistYn(viewer, used.ingredient_no));
            i.put("refrigerator_yn", state.refrigeratorYn(viewer, used.ingredient_no));
            i.put("ingredient_img_url", ingredient != null ? ingredient.img_url : "");
            ingredients.add(i);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("recipe_no", r.recipe_no);
        o.put("title", r.title);
        o.put("name", r.title);
        o.put("img_url", r.imgs.isEmpty() ? "" : r.imgs.get(0).img_url);
        o.put("codi_name", r.codi_name);
        o.put("iloveit_yn", RecipeArea.yn(RecipeArea.likes(state, viewer).contains(r.recipe_no)));
        o.put("loveit_count", r.loveit_count);
        o.put("writer", friend(state, r.writer_no));
        o.put("regdt", r.regdt);
        o.put("view_cnt", String.valueOf(r.view_cnt));
        o.put("imgs", RecipeArea.images(r));
        o.put("ingredients", ingredients);
        return o;
    }

    // ---- the fridge recommender ----

    /** The ingredient numbers in the member's fridge, in the order stored. */
    private static List<String> fridgeIngredients(State state, State.Member m) {
        Set<String> nos = new LinkedHashSet<>();
        List<State.FridgeItem> fridge = state.fridge(m);
        if (fridge != null) {
            for (State.FridgeItem item : fridge) {
                if ("I".equals(item.item_type) && item.ingredient_no != null && state.ingredient(item.ingredient_no) != null) {
                    nos.add(item.ingredient_no);
                }
            }
        }
        return new ArrayList<>(nos);
    }

    /** How many of the recipe's ingredients are in the fridge. */
    private static int used(State.Recipe r, List<String> fridge) {
        int n = 0;
        for (State.RecipeIngredient i : r.ingredients) {
            if (fridge.contains(i.ingredient_no)) {
                n++;
            }
        }
        return n;
    }

    /** Published recipes with the tag that use a fridge ingredient, those using most first. */
    private static List<State.Recipe> matches(State state, String tagNo, List<String> fridge) {
        List<State.Recipe> found = new ArrayList<>();
        for (State.Recipe r : state.recipes) {
            if ("A".equals(r.check_status) && r.tag_nos.contains(tagNo) && used(r, fridge) > 0) {
                found.add(r);
            }
        }
        found.sort((a, b) -> used(b, fridge) != used(a, fridge) ? used(b, fridge) - used(a, fridge)
                : b.loveit_count - a.loveit_count);
        return found;
    }

    /** The fridge ingredients as RecommendManager.Option. */
    private static List<Object> options(State state, List<String> fridge) {
        List<Object> options = new ArrayList<>();
        for (String no : fridge) {
            State.Ingredient ingredient = state.ingredient(no);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("no", no);
            o.put("subject", ingredient.title);
            o.put("img_url", ingredient.img_url);
            o.put("img_width", 0);
            o.put("img_height", 0);
            options.add(o);
        }
        return options;
    }

    /** The tabs for the caller's fridge (code 250 when it holds no ingredient). */
    static void refriBody(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State state = req.state;
        List<String> fridge = fridgeIngredients(state, m);
        if (fridge.isEmpty()) {
            throw new Fail(250, "냉장고에 등록된 재료가 없습니다.<br><b>냉장고 관리</b>에서 재료를 넣어 주세요!");
        }
        String who = m.nick.isEmpty() ? "나" : m.nick;

        List<Object> tabs = new ArrayList<>();
        Map<String, Object> pick = new LinkedHashMap<>();
        pick.put("keyword", PICK_TAB);
        pick.put("display_name", PICK_TAB);
        pick.put("display_comment", "<b>" + who + "님</b>의 냉장고속 재료를 골라<br>메뉴를 찾아 보세요");
        pick.put("display_img_url", state.ingredient(fridge.get(0)).img_url);
        tabs.add(pick);
        String selected = PICK_TAB;
        int best = 0;
        for (State.TagDir dir : state.tagdirs) {
            for (State.Tag tag : dir.tags) {
                List<State.Recipe> found = matches(state, tag.tag_no, fridge);
                if (found.isEmpty()) {
                    continue;
                }
                Set<String> usedNos = new LinkedHashSet<>();
                for (State.Recipe r : found) {
                    for (State.RecipeIngredient i : r.ingredients) {
                        if (fridge.contains(i.ingredient_no)) {
                            usedNos.add(i.ingredient_no);
                        }
                    }
                }
                Map<String, Object> tab = new LinkedHashMap<>();
                tab.put("keyword", tag.title);
                tab.put("display_name", tag.title);
                tab.put("display_comment", "<b>" + who + "님</b>의 냉장고속 " + usedNos.size() + "개 재료를<br>활용한 <b>"
                        + tag.title + "</b> 메뉴를 찾고 있습니다");
                tab.put("display_img_url", state.ingredient(usedNos.iterator().next()).img_url);
                tabs.add(tab);
                if (found.size() > best) {
                    best = found.size();
                    selected = tag.title;
                }
            }
        }
        out.put("tabs", tabs);
        out.put("ingredients", options(state, fridge));
        out.put("selected_tab", selected);
    }

    /** Cards for the tag titled keyword: its recipes, then a question and a select card. */
    static void refriGet(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State state = req.state;
        String keyword = req.text("keyword").trim();
        List<String> fridge = fridgeIngredients(state, m);
        State.TagDir keywordDir = null;
        State.Tag keywordTag = null;
        for (State.TagDir dir : state.tagdirs) {
            for (State.Tag tag : dir.tags) {
                if (tag.title.equals(keyword)) {
                    keywordDir = dir;
                    keywordTag = tag;
                }
            }
        }
        List<Object> cards = new ArrayList<>();
        if (keywordTag != null) {
            for (State.Recipe r : matches(state, keywordTag.tag_no, fridge)) {
                if (cards.size() < RECIPE_CARDS) {
                    Map<String, Object> card = new LinkedHashMap<>();
                    card.put("type", "R");
                    card.put("recipe", recipe(state, m, r));
                    cards.add(card);
                }
            }
        }
        if (!cards.isEmpty()) {
            for (State.TagDir dir : state.tagdirs) {
                if (dir != keywordDir) {
                    cards.add(questionCard(dir));
                    break;
                }
            }
            Map<String, Object> select = new LinkedHashMap<>();
            select.put("select_no", "1");
            select.put("subject", "냉장고 재료를 골라 메뉴를 찾아 보세요");
            select.put("column_cnt", 5);
            select.put("option_sheets", options(state, fridge));
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("type", "S");
            card.put("select", select);
            cards.add(card);
        }
        out.put("title", keyword);
        out.put("recommends", cards);
        out.put("card_cnt", cards.size());
    }

    /** A question asking for one tag of the group; each answer is a tag. */
    private static Map<String, Object> questionCard(State.TagDir dir) {
        List<Object> answers = new ArrayList<>();
        for (State.Tag tag : dir.tags) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("answer_sheet_no", tag.tag_no);
            a.put("subject", tag.title);
            a.put("img_url", "");
            a.put("img_width", 0);
            a.put("img_height", 0);
            answers.add(a);
        }
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("question_no", dir.tagdir_no);
        question.put("question_type", "T");
        question.put("subject", dir.title + " 중 어떤 메뉴가 좋으세요?");
        question.put("column_cnt", 2);
        question.put("answer_sheets", answers);
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("type", "Q");
        card.put("question", question);
        return card;
    }

    /** The answer to a question card: the chosen tag. */
    static void subject(Req req, Map<String, Object> out) {
        req.needMember();
        for (State.TagDir dir : req.state.tagdirs) {
            if (!dir.tagdir_no.equals(req.text("question_no"))) {
                continue;
            }
            for (State.Tag tag : dir.tags) {
                if (tag.tag_no.equals(req.text("answer_no"))) {
                    Map<String, Object> subject = new LinkedHashMap<>();
                    subject.put("rkey", req.text("rkey"));
                    subject.put("title", tag.title);
                    subject.put("value_type", "tag");
                    subject.put("value", tag.tag_no);
                    subject.put("img_url", "");
                    out.put("subject", subject);
                    return;
                }
            }
        }
        throw new Fail(404, "없는 질문이나 답입니다.");
    }

    // ---- bobtime ----

    /** The published recipes, newest first. */
    static void bobtime(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        List<State.Recipe> published = new ArrayList<>();
        for (State.Recipe r : req.state.recipes) {
            if ("A".equals(r.check_status)) {
                published.add(r);
            }
        }
        published.sort((a, b) -> Long.compare(b.regdt, a.regdt));
        List<Object> recipes = new ArrayList<>();
        for (State.Recipe r : published) {
            recipes.add(recipe(req.state, m, r));
        }
        out.put("recipes", recipes);
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
