// Stand-in server "gaia": basket/recipe_body (the posts or goods shown under a recipe: the first
// shown basket of the asked type) and basket/bobtime_basket (one basket with up to "count" cards,
// e.g. the cooking logs of a "B" basket).
package gaia;

import java.util.Map;

class BasketArea {

    static void register(Map<String, Handler> paths) {
        paths.put("basket/recipe_body", BasketArea::recipeBody);
        paths.put("basket/bobtime_basket", BasketArea::bobtimeBasket);
    }

    static void recipeBody(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        State.Basket found = null;
        for (State.Basket b : req.state.baskets) {
            if ("Y".equals(b.view_yn) && b.basket_type.equals(req.text("basket_type"))
                    && (found == null || b.basket_sort < found.basket_sort)) {
                found = b;
            }
        }
        if (found == null) {
            throw new Fail(404, "바구니가 없습니다.");
        }
        out.put("basket", RecommendArea.basket(req.state, m, found, Integer.MAX_VALUE));
    }

    static void bobtimeBasket(Req req, Map<String, Object> out) {
        State.Member m = req.needMember();
        for (State.Basket b : req.state.baskets) {
            if (b.basket_no.equals(req.text("basket_no"))) {
                int count = Math.max(1, RecommendArea.number(req.text("count"), 30));
                out.put("basket", RecommendArea.basket(req.state, m, b, count));
                return;
            }
        }
        throw new Fail(404, "바구니가 없습니다.");
    }
}
