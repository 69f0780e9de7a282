// Stand-in server "gaia": everything the server knows, in memory. Loaded with Gson from the plain
// data file /gaia/seed.json (stubs/gaia/seed.json) on start and on every GaiaServer.reset().
// Field names of the nested classes are the seed file's keys; handlers turn them into the shapes
// of shared/API.md (never put these objects into an answer whole: a Member holds its password).
package gaia;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class State {

    /** Ingredient categories; the index is the ingredient type number ("igd_type"). */
    public static final String[] INGREDIENT_TYPES = {"채소/과일", "육류", "수산물", "곡물/견과류", "양념/소스", "가공/유제품", "기타"};

    /** Days after which fridge items count as old (session/start refri_igd_del_day, f_act). */
    public static final int REFRI_IGD_DEL_DAY = 7;

    /** Base of every file URL: https://api.service.example/files/<name>. */
    public static final String FILES_URL = "https://api.service.example/files/";

    // ---- members and sessions ----

    public static class Member {
        public String member_no;
        /** "e" email, "k" Kakao, "f" Facebook, "n" guest. */
        public String login = "n";
        public String email = "";
        /** Kept plain: this is a stand-in. */
        public String pw = "";
        public String name = "";
        public String nick = "";
        /** Profile picture URL ("" for none). */
        public String pic = "";
        public String kakao_id = "";
        public String fb_id = "";
        public String device_token = "";
        public PushOpts pushopts = new PushOpts();
        public int points;
        /** Epoch seconds. */
        public long regdt;
    }

    /** Push options, "Y"/"N"; names are the wire names of UserManager.PushOpt. */
    public static class PushOpts {
        public String push_yn = "Y";
        public String noti_yn = "Y";
        public String recipe_yn = "Y";
        public String refri_yn = "Y";
        public String plan_yn = "Y";
        public String weekplan_yn = "Y";
        public String talk_yn = "Y";
        public String love_review_yn = "Y";
        public String refri_clean_yn = "Y";
    }

    /** An uploaded file (upfile/*), served at url. */
    public static class Upload {
        public String key;
        /** The upfile path it came from: recipe_main, recipe_step, pictem, recipe_comment, ... */
        public String kind;
        public String member_no;
        /** pictem only: the title sent with the photo. */
        public String title;
        public String width;
        public String height;
        public String url;
        public transient byte[] bytes;
    }

    // ---- catalogue ----

    public static class Ingredient {
        public String ingredient_no;
        public String title;
        /** 0..6, see INGREDIENT_TYPES. */
        public int type;
        public String img_url;
        /** Days it keeps fresh. */
        public int freshday;
    }

    public static class Recipe {
        public String recipe_no;
        /** The app reads both "title" and "name"; send this as both. */
        public String title;
        public String codi_name;
        public String description;
        public String cooking_time;
        public String serving;
        public String cooking_tip;
        public String cooking_comment;
        /** "<number> kcal". */
        public String calories;
        public String cholesterol;
        public String org_url;
        public String movie_url = "";
        /** member_no of the writer. */
        public String writer_no;
        public WriterPr writer_pr;
        public int loveit_count;
        public int today_cook_count;
        public int view_cnt;
        /** "A" published. */
        public String check_status = "A";
        /** Epoch seconds. */
        public long regdt;
        public List<RecipeImg> imgs = new ArrayList<>();
        public List<Step> steps = new ArrayList<>();
        public List<RecipeIngredient> ingredients = new ArrayList<>();
        /** Numbers of tags in tagdirs. */
        public List<String> tag_nos = new ArrayList<>();
        public List<SpecialTag> special_tags = new ArrayList<>();
        /** Skill videos shown on the recipe page. */
        public List<Skill> skills = new ArrayList<>();
    }

    public static class WriterPr {
        public String ment;
        public String link_url;
        public String img_url;
    }

    public static class RecipeImg {
        public String recipe_img_no;
        public String img_url;
        public String img_bgcolor;
    }

    public static class Step {
        public String step_no;
        public String cooking_time;
        public String description;
        public String img_url;
        public String ingredient_desc;
        public List<Utensil> utensils = new ArrayList<>();
    }

    public static class Utensil {
        public String utensil_no;
        public String title;
    }

    public static class RecipeIngredient {
        public String ingredient_no;
        /** Title with the amount, e.g. "돼지고기 200g". */
        public String edited_title;
        /** "Y" main ingredient, "N" sub. */
        public String main_yn;
        /** "Y" essential (sent on the wire as essentital_yn in recipe/body). */
        public String essential_yn;
    }

    /** A skill video: its name, movie and thumbnail. */
    public static class Skill {
        public String name;
        public String movie_url;
        public String img_url;
    }

    public static class SpecialTag {
        public String title;
        public String bgcolor;
    }

    /** A tag directory: the search tag groups (search/taglist) and the recipes' tags. */
    public static class TagDir {
        public String tagdir_no;
        public String title;
        public List<Tag> tags = new ArrayList<>();
    }

    public static class Tag {
        public String tag_no;
        public String title;
    }

    /** Free-text plan items offered by search/recipe (page_0_text_item). */
    public static class TextItem {
        public int text_item_no;
        public String title;
        public String img_url;
    }

    /** A home feed basket: "B" cooking logs, "V" posts, "G" goods of mall category tag_nos. */
    public static class Basket {
        public String basket_no;
        public String basket_title;
        /** HTML title. */
        public String basket_codi;
        public String basket_type;
        public int basket_sort;
        public String tag_nos = "";
        public String view_yn = "Y";
        public String native_ad_yn = "N";
        public Banner img_banner;
        public List<Post> bobposts = new ArrayList<>();
    }

    public static class Post {
        public String vingle_card_content_no;
        public String id;
        public String title;
        public String image_url;
        public String url;
    }

    /** An ad banner (ad/get); code is the request's code, target_id the slot. */
    public static class Banner {
        public String code;
        public String target_id;
        public String action;
        public String img_url;
        public String link_url;
        public int width;
        public int height;
    }

    public static class MallCategory {
        public String goods_category_no;
        public String goods_category_title;
        public String goods_category_parent;
    }

    public static class Good {
        public String goods_no;
        public String shop_no;
        public String shop_title;
        public String shop_imgurl;
        public String goods_category_no;
        public String goods_category_parent;
        public String goods_title;
        public String goods_price_title;
        public String goods_intro;
        public String goods_imgurl;
        public String goods_linkurl;
        public String goods_review_count;
    }

    /** A curated week plan (wplanner); its recipes by weeknum 1 (Monday) .. 7 (Sunday). */
    public static class WeekPlan {
        public String week_planner_no;
        public String title;
        public String description;
        /** member_no shown as the plan's friend. */
        public String friend_no;
        public List<WeekRecipe> recipes = new ArrayList<>();
    }

    public static class WeekRecipe {
        public String week_planner_recipe_no;
        public int weeknum;
        public String recipe_no;
        public String org_title;
        public String hot_title;
        public String hot_description;
        public String hot_bg;
    }

    /** Cook talk ("C") and reviews ("R") of a recipe. */
    public static class Comment {
        public String recipe_comment_no;
        public String comment_type;
        public String recipe_no;
        public String member_no;
        public String description;
        /** "" for none. */
        public String img_url = "";
        /** Epoch seconds. */
        public long regdt;
        /** Love-its of a review (recipe_comment/loveit), at most one per member. */
        public List<LoveIt> loveits = new ArrayList<>();
    }

    /** A member's love-it of a review: type "1" (the photo) or "2" (the cooking tip). */
    public static class LoveIt {
        public String loveit_no;
        public String member_no;
        public String loveit_type;
        /** Epoch seconds. */
        public long regdt;
    }

    /** Member levels by points (profile summary). */
    public static class Level {
        public int level;
        public String title;
        public int start_point;
        public int end_point;
    }

    // ---- per member ----

    /** A fridge item; the fridge paths own the details. */
    public static class FridgeItem {
        public String item_no;
        /** "I" ingredient, "R" recipe, "P" photo/text item. */
        public String item_type;
        /** "C" fridge, "I" freezer, "O" room. */
        public String refri_type = "C";
        /** "E" expiry date, "R" elapsed days. */
        public String fresh_type = "R";
        public String ingredient_no;
        public String recipe_no;
        public String title;
        public String img_url;
        /** Epoch seconds. */
        public long regdt;
        public long expdt;
    }

    /** A shopping list entry: an ingredient (ingredient_no set) or a free-text item (title only). */
    public static class ShopItem {
        /** Sent as shoppinglist_ingredient_no for ingredients, shoppinglist_item_no for free items. */
        public String shoppinglist_item_no;
        public String ingredient_no;
        public String title;
        /** The recipe it was added for, or null. */
        public String recipe_no;
        /** "Y" bought (checked). */
        public String check_yn = "N";
        /** Epoch seconds. */
        public long regdt;
    }

    /** One item of a member's day plan: a recipe (recipe_no set) or a text item (text_item_no set). */
    public static class PlanEntry {
        public String plan_recipe_no;
        /** yyyyMMdd. */
        public String day;
        /** 1 breakfast, 2 lunch, 4 dinner (0 = not chosen). */
        public int meal;
        public String noti_yn = "N";
        public String recipe_no;
        public String text_item_no;
        /** Text items: the typed or chosen title, and its image ("" for none). */
        public String title;
        public String img_url = "";
        /** Epoch seconds. */
        public long regdt;
    }

    /** A member's own recipe being written (ucc_recipe/*): the upload recipe JSON as last sent. */
    public static class Draft {
        public String recipe_no;
        /** UploadRecipeManager.Recipe as JSON. */
        public String ucc_data;
        /** "N" being written, "Y" handed in for review. */
        public String ucc_open_yn = "N";
        /** "P" not published, "R" the editor asked for changes. */
        public String check_status = "P";
        /** Hidden by ucc_recipe/blind once it had been handed in. */
        public boolean blind;
        /** Epoch seconds. */
        public long regdt;
    }

    /** A note on one of the member's recipes: "E" the member's own, "D" the editor's. */
    public static class UccHistory {
        public String ucc_recipe_history_no;
        public String recipe_no;
        public String ucc_history_type;
        public String ucc_recipe_description;
        /** Epoch seconds. */
        public long ucc_history_regdt;
    }

    // ---- logs ----

    /** One request as received (text fields incl. callback and __rf; a file part as its name). */
    public static class Logged {
        public String path;
        public Map<String, String> fields;
    }

    public static class Report {
        public String member_no;
        public String msg;
        public long regdt;
    }

    /** A search that found no recipe (search/recipe): passed on to the editors as a recipe request. */
    public static class RecipeRequest {
        public String member_no;
        /** The query as sent (the chips, comma-joined). */
        public String q;
        public long regdt;
    }

    // ---- the state ----

    /** The next number handed out for anything created (members, items, upload keys, ...). */
    public long next_no = 90001;

    public List<Member> members = new ArrayList<>();
    /** session_key -> member_no. */
    public Map<String, String> sessions = new LinkedHashMap<>();
    /** key -> upload. */
    public Map<String, Upload> uploads = new LinkedHashMap<>();

    public List<Ingredient> ingredients = new ArrayList<>();
    public List<Recipe> recipes = new ArrayList<>();
    public List<TagDir> tagdirs = new ArrayList<>();
    public List<TextItem> text_items = new ArrayList<>();
    public List<Basket> baskets = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<MallCategory> mall_categories = new ArrayList<>();
    public List<Good> goods = new ArrayList<>();
    public List<WeekPlan> week_plans = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Level> levels = new ArrayList<>();

    // Per-member collections, keyed by member_no. Area modules add theirs here (shopping list,
    // day plans, likes, upload drafts, ...) and drop them in removeMember.
    public Map<String, List<FridgeItem>> fridges = new LinkedHashMap<>();
    /** Shopping lists (shoppinglist/*). */
    public Map<String, List<ShopItem>> shoppinglists = new LinkedHashMap<>();
    /** Day plans (dplanner): every planned recipe and text item of the member. */
    public Map<String, List<PlanEntry>> plans = new LinkedHashMap<>();
    /** Liked (bookmarked) recipes (recipe/loveit, donotloveit): recipe_no in the order liked. */
    public Map<String, List<String>> likes = new LinkedHashMap<>();
    /** Recipe drafts (ucc_recipe/*). */
    public Map<String, List<Draft>> drafts = new LinkedHashMap<>();
    /** Notes on the member's drafts and published recipes (ucc_recipe/end, add_msg, editor). */
    public Map<String, List<UccHistory>> ucc_histories = new LinkedHashMap<>();

    public List<Report> reports = new ArrayList<>();
    public List<RecipeRequest> recipe_requests = new ArrayList<>();
    /** Every API request in arrival order. */
    public transient List<Logged> requests = new CopyOnWriteArrayList<>();

    /** A fresh state from /gaia/seed.json. */
    public static State load() {
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/gaia/seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, State.class);
        } catch (Exception e) {
            throw new IllegalStateException("gaia: cannot read /gaia/seed.json", e);
        }
    }

    /** Now in epoch seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A new number, unique within this state. */
    public String newNo() {
        return String.valueOf(next_no++);
    }

    // ---- members and sessions ----

    public Member member(String memberNo) {
        for (Member m : members) {
            if (m.member_no.equals(memberNo)) {
                return m;
            }
        }
        return null;
    }

    /** The member whose session this is, or null (unknown key, or key of another member). */
    public Member sessionMember(String memberNo, String sessionKey) {
        if (memberNo == null || sessionKey == null || !memberNo.equals(sessions.get(sessionKey))) {
            return null;
        }
        return member(memberNo);
    }

    public Member memberByEmail(String email) {
        for (Member m : members) {
            if ("e".equals(m.login) && m.email.equalsIgnoreCase(email)) {
                return m;
            }
        }
        return null;
    }

    /** The member linked to a Kakao ("k") or Facebook ("f") id. */
    public Member memberBySns(String loginType, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Member m : members) {
            if (("k".equals(loginType) && id.equals(m.kakao_id)) || ("f".equals(loginType) && id.equals(m.fb_id))) {
                return m;
            }
        }
        return null;
    }

    public Member memberByNick(String nick) {
        for (Member m : members) {
            if (m.nick.equals(nick)) {
                return m;
            }
        }
        return null;
    }

    public Member newMember(String login) {
        Member m = new Member();
        m.member_no = newNo();
        m.login = login;
        m.regdt = now();
        members.add(m);
        return m;
    }

    /** Opens a session for the member and returns its key. */
    public String newSession(Member m) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, m.member_no);
        return key;
    }

    /** Deletes the member with its sessions and per-member collections. */
    public void removeMember(Member m) {
        members.remove(m);
        for (Iterator<String> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().equals(m.member_no)) {
                it.remove();
            }
        }
        fridges.remove(m.member_no);
        shoppinglists.remove(m.member_no);
        plans.remove(m.member_no);
        likes.remove(m.member_no);
        drafts.remove(m.member_no);
        ucc_histories.remove(m.member_no);
        comments.removeIf(c -> c.member_no.equals(m.member_no));
        comments.forEach(c -> c.loveits.removeIf(l -> l.member_no.equals(m.member_no)));
    }

    // ---- catalogue ----

    public Recipe recipe(String recipeNo) {
        for (Recipe r : recipes) {
            if (r.recipe_no.equals(recipeNo)) {
                return r;
            }
        }
        return null;
    }

    public Ingredient ingredient(String ingredientNo) {
        for (Ingredient i : ingredients) {
            if (i.ingredient_no.equals(ingredientNo)) {
                return i;
            }
        }
        return null;
    }

    public static String fileUrl(String name) {
        return FILES_URL + name;
    }

    // ---- per member ----

    /** The member's fridge, or null when the member never had one. */
    public List<FridgeItem> fridge(Member m) {
        return fridges.get(m.member_no);
    }

    /** The member's shopping list, created empty on first use. */
    public List<ShopItem> shoppingList(Member m) {
        List<ShopItem> list = shoppinglists.get(m.member_no);
        if (list == null) {
            list = new ArrayList<>();
            shoppinglists.put(m.member_no, list);
        }
        return list;
    }

    /** "Y" when the ingredient is on the member's shopping list, else "N". */
    public String shoppinglistYn(Member m, String ingredientNo) {
        List<ShopItem> list = shoppinglists.get(m.member_no);
        if (list != null) {
            for (ShopItem item : list) {
                if (ingredientNo != null && ingredientNo.equals(item.ingredient_no)) {
                    return "Y";
                }
            }
        }
        return "N";
    }

    /** "Y" when the ingredient is in the member's fridge, else "N". */
    public String refrigeratorYn(Member m, String ingredientNo) {
        List<FridgeItem> fridge = fridge(m);
        if (fridge != null) {
            for (FridgeItem item : fridge) {
                if (ingredientNo != null && ingredientNo.equals(item.ingredient_no)) {
                    return "Y";
                }
            }
        }
        return "N";
    }

    /** Whether the member has this recipe in today's day plan. */
    public boolean inTodaysPlan(Member m, String recipeNo) {
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        List<PlanEntry> plan = plans.get(m.member_no);
        if (plan != null) {
            for (PlanEntry e : plan) {
                if (today.equals(e.day) && recipeNo.equals(e.recipe_no)) {
                    return true;
                }
            }
        }
        return false;
    }
}
