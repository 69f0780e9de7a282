// Stand-in server "gaia": ad/get, the image banners of the seed. A banner is picked by the slot
// code the app sends (recommend_body, recipe_body, recipe_review_body); a code without one answers
// no img_banner, which the app reads as "no banner".
package gaia;

import java.util.LinkedHashMap;
import java.util.Map;

class AdArea {

    static void register(Map<String, Handler> paths) {
        paths.put("ad/get", AdArea::get);
    }

    static void get(Req req, Map<String, Object> out) {
        req.needMember();
        String code = req.text("code");
        for (State.Banner b : req.state.banners) {
            if (code.equals(b.code)) {
                out.put("img_banner", banner(b));
                return;
            }
        }
    }

    /** ADManager.ImageBanner / RecommendManager.ImageBanner. */
    static Map<String, Object> banner(State.Banner b) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("height", b.height);
        o.put("width", b.width);
        o.put("target_id", b.target_id);
        o.put("action", b.action);
        o.put("link_url", b.link_url);
        o.put("img_url", b.img_url);
        return o;
    }
}
