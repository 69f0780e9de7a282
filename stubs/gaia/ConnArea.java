// Stand-in server "gaia": conn/at, the presence ping of the recipe screen. Answers status
// "cooking" when the caller has that recipe in today's day plan.
package gaia;

import java.util.Map;

class ConnArea {

    static void register(Map<String, Handler> paths) {
        paths.put("conn/at", ConnArea::at);
    }

    static void at(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        String recipeNo = req.data().has("recipe_no") ? req.data().get("recipe_no").getAsString() : "";
        out.put("status", req.state.inTodaysPlan(m, recipeNo) ? "cooking" : "");
    }
}
