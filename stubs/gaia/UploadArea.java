// Stand-in server "gaia": the ucc_recipe/* paths the app reaches (start, update, get, end,
// history, add_msg, blind). A member writes a recipe as a draft kept under a new recipe number:
// every change overwrites its data (the upload recipe JSON), handing it in marks it for the
// editor with the member's note in its history; a note on a published recipe asks the editor for
// a change. Deleting a draft that was never handed in removes it, one the editor has seen is hidden.
package gaia;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UploadArea {

    private static final Gson GSON = new Gson();

    static void register(Map<String, Handler> paths) {
        paths.put("ucc_recipe/start", UploadArea::start);
        paths.put("ucc_recipe/update", UploadArea::update);
        paths.put("ucc_recipe/get", UploadArea::get);
        paths.put("ucc_recipe/end", UploadArea::end);
        paths.put("ucc_recipe/history", UploadArea::history);
        paths.put("ucc_recipe/add_msg", UploadArea::addMsg);
        paths.put("ucc_recipe/blind", UploadArea::blind);
    }

    static void start(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.Draft d = new State.Draft();
        d.recipe_no = req.state.newNo();
        d.regdt = State.now();
        Map<String, Object> recipe = new LinkedHashMap<>();
        recipe.put("imgs", new ArrayList<>());
        recipe.put("ingredients", new ArrayList<>());
        recipe.put("steps", new ArrayList<>());
        recipe.put("tags", new ArrayList<>());
        recipe.put("recipe_no", d.recipe_no);
        d.ucc_data = GSON.toJson(recipe);
        List<State.Draft> drafts = req.state.drafts.get(m.member_no);
        if (drafts == null) {
            drafts = new ArrayList<>();
            req.state.drafts.put(m.member_no, drafts);
        }
        drafts.add(d);
        out.put("recipe_no", d.recipe_no);
        out.put("recipe", recipe);
    }

    static void update(Req req, Map<String, Object> out) {
        State.Draft d = draft(req);
        if ("Y".equals(d.ucc_open_yn)) {
            throw new Fail(400, "검수중인 레시피는 고칠 수 없습니다.");
        }
        d.ucc_data = data(req);
    }

    static void get(Req req, Map<String, Object> out) {
        State.Draft d = draft(req);
        out.put("recipe_no", d.recipe_no);
        out.put("ucc_data", d.ucc_data);
        out.put("ucc_open_yn", d.ucc_open_yn);
    }

    static void end(Req req, Map<String, Object> out) {
        State.Draft d = draft(req);
        if ("Y".equals(d.ucc_open_yn)) {
            throw new Fail(400, "이미 검수 요청한 레시피입니다.");
        }
        d.ucc_data = data(req);
        d.ucc_open_yn = "Y";
        d.check_status = "P";
        if (!req.text("msg").isEmpty()) {
            note(req, d.recipe_no, req.text("msg"));
        }
    }

    static void history(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        String recipeNo = req.text("recipe_no");
        if (draft(req.state, m, recipeNo) == null && !ownPublished(req.state, m, recipeNo)) {
            throw new Fail(404, "레시피를 찾을 수 없습니다.");
        }
        List<Object> histories = new ArrayList<>();
        List<State.UccHistory> all = req.state.ucc_histories.get(m.member_no);
        for (State.UccHistory h : all == null ? new ArrayList<State.UccHistory>() : all) {
            if (h.recipe_no.equals(recipeNo)) {
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("recipe_no", h.recipe_no);
                one.put("ucc_recipe_history_no", h.ucc_recipe_history_no);
                one.put("ucc_history_type", h.ucc_history_type);
                one.put("ucc_recipe_description", h.ucc_recipe_description);
                one.put("ucc_history_regdt", h.ucc_history_regdt);
                histories.add(one);
            }
        }
        out.put("total_count", String.valueOf(histories.size()));
        out.put("histories", histories);
        out.put("page", "1");
        out.put("recipe_no", recipeNo);
        out.put("total_page", "1");
        out.put("count", String.valueOf(histories.size()));
    }

    static void addMsg(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        String recipeNo = req.text("recipe_no");
        if (!ownPublished(req.state, m, recipeNo)) {
            throw new Fail(404, "레시피를 찾을 수 없습니다.");
        }
        if (req.text("msg").trim().isEmpty()) {
            throw new Fail(400, "수정이 필요한 사항을 적어주세요.");
        }
        note(req, recipeNo, req.text("msg"));
    }

    static void blind(Req req, Map<String, Object> out) {
        State.Draft d = draft(req);
        if ("Y".equals(d.ucc_open_yn) || "R".equals(d.check_status)) {
            d.blind = true;
            out.put("res", "BLIND");
        } else {
            drafts(req.state, req.member).remove(d);
            out.put("res", "DELETE");
        }
    }

    // ---- helpers, also for ProfileArea ----

    /** The member's drafts (empty when none). */
    static List<State.Draft> drafts(State state, State.Member m) {
        List<State.Draft> drafts = state.drafts.get(m.member_no);
        return drafts == null ? new ArrayList<State.Draft>() : drafts;
    }

    /** ProfileManager.Recipe of a draft. */
    static Map<String, Object> listed(State state, State.Member m, State.Draft d) {
        JsonElement title = JsonParser.parseString(d.ucc_data).getAsJsonObject().get("title");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("recipe_no", d.recipe_no);
        out.put("writer", ProfileArea.writer(state, m));
        out.put("title", title == null ? "" : title.getAsString());
        out.put("name", title == null ? "" : title.getAsString());
        out.put("ucc_open_yn", d.ucc_open_yn);
        out.put("ucc_data", d.ucc_data);
        out.put("check_status", d.check_status);
        out.put("regdt", d.regdt);
        return out;
    }

    // ---- inside ----

    /** The caller's draft named by recipe_no, or a Fail (also for a hidden one). */
    private static State.Draft draft(Req req) {
        State.Draft d = draft(req.state, req.needMember(), req.text("recipe_no"));
        if (d == null || d.blind) {
            throw new Fail(404, "레시피를 찾을 수 없습니다.");
        }
        return d;
    }

    private static State.Draft draft(State state, State.Member m, String recipeNo) {
        for (State.Draft d : drafts(state, m)) {
            if (d.recipe_no.equals(recipeNo)) {
                return d;
            }
        }
        return null;
    }

    private static boolean ownPublished(State state, State.Member m, String recipeNo) {
        State.Recipe r = state.recipe(recipeNo);
        return r != null && m.member_no.equals(r.writer_no) && "A".equals(r.check_status);
    }

    /** The upload recipe sent as data, as JSON. */
    private static String data(Req req) {
        if (req.data().size() == 0) {
            throw new Fail(400, "레시피 내용이 없습니다.");
        }
        return GSON.toJson(req.data());
    }

    /** Adds the member's own note ("E") to the recipe's history. */
    private static void note(Req req, String recipeNo, String text) {
        State.UccHistory h = new State.UccHistory();
        h.ucc_recipe_history_no = req.state.newNo();
        h.recipe_no = recipeNo;
        h.ucc_history_type = "E";
        h.ucc_recipe_description = text;
        h.ucc_history_regdt = State.now();
        List<State.UccHistory> all = req.state.ucc_histories.get(req.member.member_no);
        if (all == null) {
            all = new ArrayList<>();
            req.state.ucc_histories.put(req.member.member_no, all);
        }
        all.add(h);
    }
}
