// Stand-in server "gaia": the profile/* paths. A member's page is worked out from their own data:
// the published recipes they wrote and their drafts, their reviews (comments of type "R") and
// their likes (the bookmarks). Points are the member's stored points plus 10 per review, 30 per
// published recipe and 1 per like; the level is the seeded level whose range holds them.
package gaia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ProfileArea {

    static final int REVIEW_POINT = 10;
    static final int RECIPE_POINT = 30;
    static final int LIKE_POINT = 1;

    /** Weeks in the weekly chart, this week last. */
    private static final int WEEKS = 12;
    /** Items in each strip of the summary. */
    private static final int STRIP = 10;

    static void register(Map<String, Handler> paths) {
        paths.put("profile/summary", (req, out) -> page(req.state, req.needMember(), req.needMember(), out));
        paths.put("profile/friend_summary", ProfileArea::friendSummary);
        paths.put("profile/myrecipes", ProfileArea::myRecipes);
        paths.put("profile/myreviews", ProfileArea::myReviews);
        paths.put("profile/mybookmarks", ProfileArea::myBookmarks);
    }

    static void friendSummary(Req req, Map<String, Object> out) {
        State.Member viewer = req.needMember();
        State.Member friend = req.state.member(req.text("friend_no"));
        if (friend == null) {
            throw new Fail(404, "회원 정보를 찾을 수 없습니다.");
        }
        page(req.state, viewer, friend, out);
    }

    /** The summary of owner's page as the viewer sees it (drafts and e-mail only for the owner). */
    static void page(State state, State.Member viewer, State.Member owner, Map<String, Object> out) {
        boolean own = viewer == owner;
        List<State.Recipe> published = published(state, owner);
        List<State.Comment> reviews = reviews(state, owner);
        List<String> likes = likes(state, owner);
        int points = points(state, owner);
        State.Level level = level(state, points);

        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("email", own ? owner.email : "");
        profile.put("nick", owner.nick);
        profile.put("name", owner.name);
        profile.put("blog", blog(published));
        profile.put("pic", owner.pic);
        out.put("profile", profile);

        List<Object> recipes = own ? myRecipeList(state, owner) : new ArrayList<>();
        if (!own) {
            for (State.Recipe r : published) {
                recipes.add(recipe(state, viewer, r));
            }
        }

        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("bookmark_recipe_cnt", likes.size());
        summary.put("mylevel", level.level);
        summary.put("mypoint", points);
        summary.put("review_recipe_cnt", reviews.size());
        summary.put("reg_recipe_cnt", recipes.size());
        summary.put("current_level", level(level));
        summary.put("next_level", level(nextLevel(state, level)));
        summary.put("week_reviews", weeks(published, reviews));
        out.put("summary", summary);

        out.put("recipes", recipes.subList(0, Math.min(STRIP, recipes.size())));

        List<Object> reviewList = new ArrayList<>();
        for (State.Comment c : reviews.subList(0, Math.min(STRIP, reviews.size()))) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("recipe_comment_no", c.recipe_comment_no);
            r.put("img_url", c.img_url);
            r.put("description", c.description);
            r.put("regdt", String.valueOf(c.regdt));
            r.put("recipe", recipe(state, viewer, state.recipe(c.recipe_no)));
            reviewList.add(r);
        }
        out.put("reviews", reviewList);

        out.put("bookmarks", bookmarks(state, viewer, likes, "").subList(0, Math.min(STRIP, likes.size())));
    }

    static void myRecipes(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        page(req, myRecipeList(req.state, m), "recipes", out);
    }

    static void myReviews(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        List<Object> list = new ArrayList<>();
        for (State.Comment c : reviews(req.state, m)) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("recipe_comment_no", c.recipe_comment_no);
            r.put("writer", writer(req.state, m));
            r.put("recipe", recipe(req.state, m, req.state.recipe(c.recipe_no)));
            r.put("description", c.description);
            r.put("regdt", c.regdt);
            r.put("img_url", c.img_url);
            list.add(r);
        }
        page(req, list, "reviews", out);
    }

    static void myBookmarks(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        page(req, bookmarks(req.state, m, likes(req.state, m), req.text("tag").trim()), "bookmarks", out);
    }

    // ---- helpers, also for other areas ----

    /** The member's points: stored points plus those earned by reviews, recipes and likes. */
    static int points(State state, State.Member m) {
        return m.points + REVIEW_POINT * reviews(state, m).size() + RECIPE_POINT * published(state, m).size()
                + LIKE_POINT * likes(state, m).size();
    }

    /** The level whose range holds the points (the highest one above its top). */
    static State.Level level(State state, int points) {
        State.Level found = state.levels.get(0);
        for (State.Level l : state.levels) {
            if (points >= l.start_point) {
                found = l;
            }
        }
        return found;
    }

    /** Writer (common.Writer) of a member. */
    static Map<String, Object> writer(State state, State.Member m) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("member_no", m.member_no);
        w.put("member_nick", m.nick);
        w.put("member_pic", m.pic);
        w.put("member_level_title", level(state, points(state, m)).title);
        return w;
    }

    /** ProfileManager.Recipe of a catalogue recipe as the viewer sees it. */
    static Map<String, Object> recipe(State state, State.Member viewer, State.Recipe r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("recipe_no", r.recipe_no);
        State.Member writer = state.member(r.writer_no);
        if (writer != null) {
            out.put("writer", writer(state, writer));
        }
        out.put("title", r.title);
        out.put("name", r.title);
        out.put("iloveit_yn", likes(state, viewer).contains(r.recipe_no) ? "Y" : "N");
        out.put("loveit_count", String.valueOf(r.loveit_count));
        out.put("view_cnt", String.valueOf(r.view_cnt));
        out.put("ucc_open_yn", "Y");
        out.put("codi_name", r.codi_name);
        out.put("regdt", r.regdt);
        out.put("check_status", r.check_status);
        out.put("imgs", RecipeArea.images(r));
        List<State.FridgeItem> fridge = state.fridge(viewer);
        List<Object> ingredients = new ArrayList<>();
        for (State.RecipeIngredient used : r.ingredients) {
            State.Ingredient ingredient = used.ingredient_no == null ? null : state.ingredient(used.ingredient_no);
            boolean inFridge = false;
            for (State.FridgeItem item : fridge == null ? Collections.<State.FridgeItem>emptyList() : fridge) {
                inFridge |= used.ingredient_no != null && used.ingredient_no.equals(item.ingredient_no);
            }
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("ingredient_no", used.ingredient_no);
            i.put("ingredient_title", ingredient != null ? ingredient.title : used.edited_title);
            i.put("ingredient_img_url", ingredient != null ? ingredient.img_url : "");
            i.put("refrigerator_yn", inFridge ? "Y" : "N");
            ingredients.add(i);
        }
        out.put("ingredients", ingredients);
        return out;
    }

    // ---- inside ----

    private static List<State.Recipe> published(State state, State.Member m) {
        List<State.Recipe> list = new ArrayList<>();
        for (State.Recipe r : state.recipes) {
            if (m.member_no.equals(r.writer_no) && "A".equals(r.check_status)) {
                list.add(r);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.regdt, a.regdt));
        return list;
    }

    /** The member's reviews, newest first. */
    private static List<State.Comment> reviews(State state, State.Member m) {
        List<State.Comment> list = new ArrayList<>();
        for (State.Comment c : state.comments) {
            if ("R".equals(c.comment_type) && m.member_no.equals(c.member_no) && state.recipe(c.recipe_no) != null) {
                list.add(c);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.regdt, a.regdt));
        return list;
    }

    /** The member's liked recipes, last liked first. */
    private static List<String> likes(State state, State.Member m) {
        List<String> list = new ArrayList<>();
        List<String> liked = state.likes.get(m.member_no);
        if (liked != null) {
            for (String recipeNo : liked) {
                if (state.recipe(recipeNo) != null) {
                    list.add(0, recipeNo);
                }
            }
        }
        return list;
    }

    /** The writer's own link, from their latest recipe's writer note. */
    private static String blog(List<State.Recipe> published) {
        for (State.Recipe r : published) {
            if (r.writer_pr != null && r.writer_pr.link_url != null) {
                return r.writer_pr.link_url;
            }
        }
        return "";
    }

    /** ProfileManager.Level. */
    private static Map<String, Object> level(State.Level l) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("start_point", l.start_point);
        out.put("end_point", l.end_point);
        out.put("title", l.title);
        out.put("level", l.level);
        return out;
    }

    private static State.Level nextLevel(State state, State.Level current) {
        for (State.Level l : state.levels) {
            if (l.start_point > current.start_point) {
                return l;
            }
        }
        // the top level: its own end closes the bar
        State.Level top = new State.Level();
        top.level = current.level;
        top.title = current.title;
        top.start_point = current.end_point + 1;
        top.end_point = current.end_point + 1;
        return top;
    }

    /** The last WEEKS weeks (Monday to Sunday), oldest first: reviews and recipes written, points earned. */
    private static List<Object> weeks(List<State.Recipe> published, List<State.Comment> reviews) {
        Calendar day = Calendar.getInstance(Locale.KOREA);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            day.add(Calendar.DATE, -1);
        }
        day.add(Calendar.DATE, -7 * (WEEKS - 1));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        List<Object> weeks = new ArrayList<>();
        for (int w = 0; w < WEEKS; w++) {
            long start = day.getTimeInMillis() / 1000;
            String first = format.format(day.getTime());
            day.add(Calendar.DATE, 6);
            String last = format.format(day.getTime());
            day.add(Calendar.DATE, 1);
            long end = day.getTimeInMillis() / 1000;
            int reviewCnt = 0;
            int recipeCnt = 0;
            for (State.Comment c : reviews) {
                reviewCnt += c.regdt >= start && c.regdt < end ? 1 : 0;
            }
            for (State.Recipe r : published) {
                recipeCnt += r.regdt >= start && r.regdt < end ? 1 : 0;
            }
            Map<String, Object> week = new LinkedHashMap<>();
            week.put("first_day", first);
            week.put("last_day", last);
            week.put("first_day_weeknum", 1);
            week.put("review_cnt", reviewCnt);
            week.put("recipe_cnt", recipeCnt);
            week.put("mypoint", REVIEW_POINT * reviewCnt + RECIPE_POINT * recipeCnt);
            weeks.add(week);
        }
        return weeks;
    }

    /** My recipes (ProfileManager.Recipe): the drafts not hidden, then the published ones, newest first. */
    private static List<Object> myRecipeList(State state, State.Member m) {
        List<Object> list = new ArrayList<>();
        List<State.Draft> drafts = new ArrayList<>(UploadArea.drafts(state, m));
        Collections.sort(drafts, (a, b) -> Long.compare(b.regdt, a.regdt));
        for (State.Draft d : drafts) {
            if (!d.blind) {
                list.add(UploadArea.listed(state, m, d));
            }
        }
        for (State.Recipe r : published(state, m)) {
            list.add(recipe(state, m, r));
        }
        return list;
    }

    /** ProfileManager.Bookmark of each liked recipe carrying the tag ("" = all). */
    private static List<Object> bookmarks(State state, State.Member viewer, List<String> likes, String tag) {
        List<Object> list = new ArrayList<>();
        for (String recipeNo : likes) {
            State.Recipe r = state.recipe(recipeNo);
            if (!tag.isEmpty() && !hasTag(state, r, tag)) {
                continue;
            }
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("recipe", recipe(state, viewer, r));
            // likes keep no time: a bookmark carries its recipe's date
            b.put("regdt", r.regdt);
            list.add(b);
        }
        return list;
    }

    private static boolean hasTag(State state, State.Recipe r, String title) {
        for (State.TagDir dir : state.tagdirs) {
            for (State.Tag t : dir.tags) {
                if (t.title.equals(title) && r.tag_nos.contains(t.tag_no)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One page of a list: page and count as sent (count 20 when missing), paging fields as strings. */
    private static void page(Req req, List<Object> all, String name, Map<String, Object> out) {
        int page = number(req.text("page"), 1);
        int count = number(req.text("count"), 20);
        int from = Math.min(all.size(), (page - 1) * count);
        int to = Math.min(all.size(), from + count);
        out.put("total_count", String.valueOf(all.size()));
        out.put("total_page", String.valueOf((all.size() + count - 1) / count));
        out.put("page", String.valueOf(page));
        out.put("count", String.valueOf(count));
        out.put(name, new ArrayList<>(all.subList(from, to)));
    }

    private static int number(String text, int otherwise) {
        try {
            int n = Integer.parseInt(text.trim());
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
