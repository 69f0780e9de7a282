// Stand-in server "gaia": session/init (a new guest and its session) and session/start (check the
// stored session; tell the app to clean the fridge when items are older than REFRI_IGD_DEL_DAY).
package gaia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SessionArea {

    static void register(Map<String, Handler> paths) {
        paths.put("session/init", SessionArea::init);
        paths.put("session/start", SessionArea::start);
    }

    static void init(Req req, Map<String, Object> out) {
        State.Member m = req.state.newMember("n");
        out.put("member_no", m.member_no);
        out.put("login", m.login);
        out.put("session_key", req.state.newSession(m));
    }

    static void start(Req req, Map<String, Object> out) {
        if (req.member == null) {
            throw new Fail(401, "세션이 만료되었습니다.");
        }
        State.Member m = req.member;
        out.put("member_no", m.member_no);
        out.put("login", m.login);
        out.put("session_key", req.field("session_key"));
        out.put("refri_igd_del_day", State.REFRI_IGD_DEL_DAY);
        out.put("update_force_yn", "N");
        out.put("update_notice_yn", "N");
        out.put("logout_force_yn", "N");

        List<State.FridgeItem> fridge = req.state.fridge(m);
        if (fridge == null) {
            return;
        }
        long limit = State.now() - State.REFRI_IGD_DEL_DAY * 24L * 60 * 60;
        List<String> old = new ArrayList<>();
        for (State.FridgeItem item : fridge) {
            if (item.regdt < limit) {
                old.add(item.item_no);
            }
        }
        if (old.isEmpty()) {
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("target", String.join(",", old));
        data.put("msg", "냉장고에 " + State.REFRI_IGD_DEL_DAY + "일 넘게 보관한 재료가 " + old.size() + "개 있어요. 냉장고를 정리해 볼까요?");
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("cmd", "REFRI_IGD_DEL");
        action.put("data", data);
        out.put("f_act", action);
    }
}
