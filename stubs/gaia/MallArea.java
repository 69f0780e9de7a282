// Stand-in server "gaia": mall/category and mall/goods, the store of the seed's goods. Categories
// form a tree by goods_category_parent; a category's goods are those filed under it or under any
// category below it.
package gaia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MallArea {

    static void register(Map<String, Handler> paths) {
        paths.put("mall/category", MallArea::category);
        paths.put("mall/goods", MallArea::goods);
    }

    /** The child categories of category_parent_no. */
    static void category(Req req, Map<String, Object> out) {
        req.needMember();
        String parent = req.text("category_parent_no").trim();
        List<Object> categories = new ArrayList<>();
        for (State.MallCategory c : req.state.mall_categories) {
            if (c.goods_category_parent.equals(parent)) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("goods_category_no", c.goods_category_no);
                o.put("goods_category_title", c.goods_category_title);
                o.put("goods_category_parent", c.goods_category_parent);
                categories.add(o);
            }
        }
        out.put("categories", categories);
    }

    /** The goods of category_no (and below), when it is a child of category_parent_no. */
    static void goods(Req req, Map<String, Object> out) {
        req.needMember();
        String parent = req.text("category_parent_no").trim();
        String categoryNo = req.text("category_no").trim();
        State.MallCategory category = category(req.state, categoryNo);
        if (category == null || !category.goods_category_parent.equals(parent)) {
            throw new Fail(404, "없는 분류입니다.");
        }
        out.put("goods", goodsUnder(req.state, categoryNo, Integer.MAX_VALUE));
    }

    static State.MallCategory category(State state, String categoryNo) {
        for (State.MallCategory c : state.mall_categories) {
            if (c.goods_category_no.equals(categoryNo)) {
                return c;
            }
        }
        return null;
    }

    /** Whether the category is categoryNo or lies below it. */
    private static boolean under(State state, String category, String categoryNo) {
        for (int depth = 0; category != null && depth < 10; depth++) {
            if (category.equals(categoryNo)) {
                return true;
            }
            State.MallCategory c = category(state, category);
            category = c == null ? null : c.goods_category_parent;
        }
        return false;
    }

    /** At most count goods (BasketManager.Good) filed under the category. */
    static List<Object> goodsUnder(State state, String categoryNo, int count) {
        List<Object> goods = new ArrayList<>();
        for (State.Good g : state.goods) {
            if (goods.size() < count && under(state, g.goods_category_no, categoryNo)) {
                goods.add(good(state, g));
            }
        }
        return goods;
    }

    /** BasketManager.Good. */
    static Map<String, Object> good(State state, State.Good g) {
        State.MallCategory category = category(state, g.goods_category_no);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("goods_no", g.goods_no);
        o.put("shop_no", g.shop_no);
        o.put("goods_category_no", g.goods_category_no);
        o.put("goods_category_title", category == null ? "" : category.goods_category_title);
        o.put("goods_title", g.goods_title);
        o.put("goods_price_title", g.goods_price_title);
        o.put("goods_intro", g.goods_intro);
        o.put("goods_imgurl", g.goods_imgurl);
        o.put("goods_linkurl", g.goods_linkurl);
        o.put("goods_review_count", g.goods_review_count);
        o.put("shop_title", g.shop_title);
        o.put("shop_imgurl", g.shop_imgurl);
        o.put("goods_category_parent", g.goods_category_parent);
        return o;
    }
}
