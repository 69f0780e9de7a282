// Stand-in server "gaia": the recipe_comment/* paths. Cook talk ("C") and reviews ("R") of a recipe
// with their writers, newest first in pages; a review's love-its (one per member, each raising the
// writer's points); only the writer may edit or delete. The "friends" of a recipe are the members
// who have it in their day plan this week (today and the six days after).
package gaia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class CommentArea {

    /** Points a review's writer gets for each love-it (taken back when it is cancelled). */
    static final int LOVEIT_POINTS = 10;

    static void register(Map<String, Handler> paths) {
        paths.put("recipe_comment/list", CommentArea::list);
        paths.put("recipe_comment/friend_list", CommentArea::friendList);
        paths.put("recipe_comment/add", CommentArea::add);
        paths.put("recipe_comment/update", CommentArea::update);
        paths.put("recipe_comment/get", CommentArea::get);
        paths.put("recipe_comment/del", CommentArea::del);
        paths.put("recipe_comment/loveit", CommentArea::loveit);
        paths.put("recipe_comment/loveit_cancel", CommentArea::loveitCancel);
        paths.put("recipe_comment/loveit_list", CommentArea::loveitList);
    }

    private static State.Recipe recipe(Req req) {
        State.Recipe r = req.state.recipe(req.text("recipe_no"));
        if (r == null) {
            throw new Fail(404, "레시피를 찾을 수 없습니다.");
        }
        return r;
    }

    private static State.Comment comment(Req req) {
        String no = req.text("recipe_comment_no");
        for (State.Comment c : req.state.comments) {
            if (c.recipe_comment_no.equals(no)) {
                return c;
            }
        }
        throw new Fail(404, "삭제되었거나 없는 글입니다.");
    }

    /** The comment when the caller wrote it, else a Fail. */
    private static State.Comment ownComment(Req req) {
        State.Member m = req.needMember();
        State.Comment c = comment(req);
        if (!c.member_no.equals(m.member_no)) {
            throw new Fail(403, "본인이 작성한 글만 수정, 삭제할 수 있습니다.");
        }
        return c;
    }

    /** The URL of the upload named by img_url_key ("" when no key was sent). */
    private static String image(Req req) {
        String key = req.text("img_url_key");
        if (key.isEmpty()) {
            return "";
        }
        State.Upload upload = req.state.uploads.get(key);
        if (upload == null) {
            throw new Fail(400, "사진을 찾을 수 없습니다. 다시 올려 주세요.");
        }
        return upload.url;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static Map<String, Object> writer(State state, String memberNo) {
        State.Member m = state.member(memberNo);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("member_no", memberNo);
        w.put("member_nick", m == null ? "" : m.nick);
        w.put("member_pic", m == null ? "" : m.pic);
        String title = "";
        for (State.Level level : state.levels) {
            if (m != null && m.points >= level.start_point && m.points <= level.end_point) {
                title = level.title;
            }
        }
        w.put("member_level_title", title);
        return w;
    }

    /** The recipe as ProfileManager.Recipe. */
    private static Map<String, Object> recipeOut(State state, State.Recipe r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("recipe_no", r.recipe_no);
        out.put("writer", writer(state, r.writer_no));
        out.put("title", r.title);
        out.put("name", r.title);
        out.put("codi_name", r.codi_name);
        out.put("imgs", RecipeArea.images(r));
        return out;
    }

    /** A cook talk as Comment, a review as Review. */
    private static Map<String, Object> commentOut(State state, State.Comment c) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("recipe_comment_no", c.recipe_comment_no);
        out.put("writer", writer(state, c.member_no));
        if ("R".equals(c.comment_type)) {
            out.put("recipe", recipeOut(state, state.recipe(c.recipe_no)));
        }
        out.put("description", c.description);
        out.put("regdt", c.regdt);
        out.put("img_url", c.img_url);
        if (!"R".equals(c.comment_type)) {
            out.put("big_img_url", c.img_url);
        }
        return out;
    }

    private static boolean planned(State state, State.Member m, String recipeNo, String day) {
        List<State.PlanEntry> plan = state.plans.get(m.member_no);
        if (plan != null) {
            for (State.PlanEntry e : plan) {
                if (day.equals(e.day) && recipeNo.equals(e.recipe_no)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Members with the recipe in their plan from today to six days on, by day. */
    private static List<Object> friends(State state, String recipeNo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        Calendar day = Calendar.getInstance();
        day.setTime(new Date());
        List<Object> friends = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String yyyyMMdd = format.format(day.getTime());
            // Calendar counts Sunday 1 .. Saturday 7; the app's weeknum is Monday 1 .. Sunday 7
            int weeknum = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            for (State.Member m : state.members) {
                if (planned(state, m, recipeNo, yyyyMMdd)) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("member_no", m.member_no);
                    f.put("member_nick", m.nick);
                    f.put("member_pic", m.pic);
                    f.put("day", yyyyMMdd);
                    f.put("weeknum", weeknum);
                    friends.add(f);
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return friends;
    }

    /** The recipe's cook talk ("C") or reviews ("R"), newest first (the later written first within a second). */
    static List<State.Comment> newest(State state, State.Recipe r, String type) {
        List<State.Comment> found = new ArrayList<>();
        for (State.Comment c : state.comments) {
            if (c.recipe_no.equals(r.recipe_no) && c.comment_type.equals(type)) {
                found.add(c);
            }
        }
        found.sort((a, b) -> a.regdt != b.regdt ? Long.compare(b.regdt, a.regdt)
                : Long.compare(Long.parseLong(b.recipe_comment_no), Long.parseLong(a.recipe_comment_no)));
        return found;
    }

    /** Page 1 holds the newest; page "0" (the cook talk's first request) is page 1. */
    static void list(Req req, Map<String, Object> out) {
        State.Recipe r = recipe(req);
        String type = req.text("comment_type");
        List<State.Comment> found = newest(req.state, r, type);
        int count = Math.max(1, number(req.text("count"), 10));
        int page = Math.max(1, number(req.text("page"), 1));
        List<Object> comments = new ArrayList<>();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
            comments.add(commentOut(req.state, found.get(i)));
        }
        out.put("recipe_no", r.recipe_no);
        out.put("total_page", String.valueOf((found.size() + count - 1) / count));
        out.put("total_count", String.valueOf(found.size()));
        out.put("page", String.valueOf(page));
        out.put("count", String.valueOf(count));
        out.put("recipe_comments", comments);
        if ("C".equals(type)) {
            out.put("friends", friends(req.state, r.recipe_no));
            out.put("recipe", recipeOut(req.state, r));
        }
    }

    static void friendList(Req req, Map<String, Object> out) {
        State.Recipe r = recipe(req);
        out.put("recipe_no", r.recipe_no);
        out.put("friends", friends(req.state, r.recipe_no));
    }

    static void add(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.Recipe r = recipe(req);
        String type = req.text("comment_type");
        if (!"C".equals(type) && !"R".equals(type)) {
            throw new Fail(400, "잘못된 요청입니다.");
        }
        String img = image(req);
        if (req.text("description").trim().isEmpty() && img.isEmpty()) {
            throw new Fail(400, "내용을 입력해 주세요.");
        }
        State.Comment c = new State.Comment();
        c.recipe_comment_no = req.state.newNo();
        c.comment_type = type;
        c.recipe_no = r.recipe_no;
        c.member_no = m.member_no;
        c.description = req.text("description");
        c.img_url = img;
        c.regdt = State.now();
        req.state.comments.add(c);
    }

    static void update(Req req, Map<String, Object> out) {
        State.Comment c = ownComment(req);
        String img = image(req);
        c.description = req.text("description");
        if (!img.isEmpty()) {
            c.img_url = img;
        }
    }

    static void get(Req req, Map<String, Object> out) {
        out.put("recipe_comment", commentOut(req.state, comment(req)));
    }

    static void del(Req req, Map<String, Object> out) {
        req.state.comments.remove(ownComment(req));
    }

    private static State.LoveIt loveitOf(State.Comment c, State.Member m) {
        for (State.LoveIt l : c.loveits) {
            if (m != null && l.member_no.equals(m.member_no)) {
                return l;
            }
        }
        return null;
    }

    private static void addPoints(State state, State.Comment c, int points) {
        State.Member writer = state.member(c.member_no);
        if (writer != null) {
            writer.points += points;
        }
    }

    static void loveit(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.Comment c = comment(req);
        if (loveitOf(c, m) != null) {
            throw new Fail(400, "이미 좋아요 하셨습니다.");
        }
        State.LoveIt l = new State.LoveIt();
        l.loveit_no = req.state.newNo();
        l.member_no = m.member_no;
        l.loveit_type = req.text("loveit_type");
        l.regdt = State.now();
        c.loveits.add(l);
        addPoints(req.state, c, LOVEIT_POINTS);
    }

    static void loveitCancel(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.Comment c = comment(req);
        State.LoveIt l = loveitOf(c, m);
        if (l == null) {
            throw new Fail(404, "좋아요 하지 않은 글입니다.");
        }
        c.loveits.remove(l);
        addPoints(req.state, c, -LOVEIT_POINTS);
    }

    /** Newest love-it first. */
    static void loveitList(Req req, Map<String, Object> out) {
        State.Comment c = comment(req);
        int count = Math.max(1, number(req.text("count"), 10));
        int page = Math.max(1, number(req.text("page"), 1));
        List<Object> loveits = new ArrayList<>();
        for (int i = (page - 1) * count; i < Math.min(c.loveits.size(), page * count); i++) {
            State.LoveIt l = c.loveits.get(c.loveits.size() - 1 - i);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("recipe_comment_loveit_no", l.loveit_no);
            o.put("loveit_type", l.loveit_type);
            o.put("writer", writer(req.state, l.member_no));
            o.put("recipe_comment_loveit_regdt", l.regdt);
            loveits.add(o);
        }
        out.put("recipe_comment_no", c.recipe_comment_no);
        out.put("total_page", (c.loveits.size() + count - 1) / count);
        out.put("total_count", c.loveits.size());
        out.put("page", page);
        out.put("count", count);
        out.put("loveits", loveits);
        out.put("i_loveit_yn", loveitOf(c, req.member) != null ? "Y" : "N");
    }
}
