package net.ralranor.bobtime.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gaia.State;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import net.ralranor.bobtime.BasketActivity;
import net.ralranor.bobtime.CommentActivity;
import net.ralranor.bobtime.FriendProfileActivity;
import net.ralranor.bobtime.MainActivity;
import net.ralranor.bobtime.MallActivity;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.RecipeActivity;
import net.ralranor.bobtime.SearchMainActivity;
import net.ralranor.bobtime.WeekPlanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Tab 0 "오늘의 추천": the feed, the fridge recommender and their links. */
public class RecipeFragmentTest extends RecipeTestBase {

    /** Idles the main looper's clock on until the condition holds (replies arrive on worker threads). */
    private void settle(String what, final Callable<Boolean> condition) {
        waitFor(what, () -> {
            idleFor(200);
            return condition.call();
        });
    }

    /** Opens the app on tab 0 and waits for the feed and its banner. */
    private MainActivity openTab(String memberNo) {
        signIn(memberNo);
        final MainActivity main = launch(MainActivity.class);
        settle("feed", () -> feed(main) != null && feed(main).getAdapter() != null
                && feed(main).getAdapter().getItemCount() > 1
                && header(main).findViewById(R.id.image_recipe_hot_banner).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Waits until n recommendation cards are shown and the loading layer is gone. */
    private void cards(final MainActivity main, final int n) {
        settle(n + " cards", () -> header(main).findViewById(R.id.layout_fragment_recipe_loading).getVisibility() == View.GONE
                && ((ViewGroup) header(main).findViewById(R.id.linear_fragment_recipe_stack_indicator)).getChildCount() == n);
    }

    /** Waits until the loading layer shows this text. */
    private void loaderShows(final MainActivity main, final String text) {
        settle(text, () -> ((TextView) header(main).findViewById(R.id.text_fragment_recipe_loading_loader))
                .getText().toString().contains(text));
    }

    private RecyclerView feed(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.recycler_fragment_recipe_boblog);
    }

    private View header(MainActivity main) {
        return row(feed(main), 0);
    }

    /** The recommendation card view for card index idx. */
    private View card(MainActivity main, int idx) {
        ViewPager pager = (ViewPager) header(main).findViewById(R.id.pager_recipe_recommend_container);
        pager.setCurrentItem(idx);
        idle();
        return pager.findViewWithTag("RECOMMEND_VIEW_" + idx);
    }

    /** Taps the tag bar tab with this name. */
    private void tapTab(MainActivity main, String name) {
        ViewGroup bar = (ViewGroup) header(main).findViewById(R.id.layout_recipe_recommand_content_header_tagbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (shownText(bar.getChildAt(i)).contains(name)) {
                bar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** The first request sent on the path with this field value. */
    private Map<String, String> request(final String path, final String field, final String value) {
        final Map<String, String>[] found = new Map[1];
        waitFor(path + " " + value, () -> {
            for (Map<String, String> r : requests(path)) {
                found[0] = value.equals(r.get(field)) ? r : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * J33, J45: the feed shows this week's hot list from today's weekday, the banner and the first
     * baskets; a basket that asks for a native ad shows none when the ad network has none.
     */
    @Test
    public void openTabShowsFeed() {
        state().baskets.get(0).native_ad_yn = "Y";
        MainActivity main = openTab(COOK);
        assertEquals("recommend_body", waitForRequest("ad/get").get("code"));
        View header = header(main);
        assertEquals(View.VISIBLE, header.findViewById(R.id.image_recipe_hot_banner).getVisibility());

        int weeknum = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        String today = null;
        for (State.WeekRecipe w : state().week_plans.get(0).recipes) {
            if (w.weeknum == weeknum) {
                today = state().recipe(w.recipe_no).title;
            }
        }
        RecyclerView hots = (RecyclerView) header.findViewById(R.id.recycler_recipe_hot_container);
        assertEquals(7, hots.getAdapter().getItemCount());
        assertTrue(shownText(row(hots, 0)), shownText(row(hots, 0)).contains(today));

        View logs = row(feed(main), 1);
        String shown = shownText(logs);
        assertTrue(shown, shown.contains("오늘의 #밥로그"));
        // newest log first: the editor's review of 2003
        assertTrue(shown, shown.contains("밥타임에디터님이 완성리뷰 등록") && shown.contains("폭신한 계란말이"));
        assertEquals(View.GONE, logs.findViewById(R.id.layout_recommend_basket_native_ad_container).getVisibility());
        assertTrue(shownText(row(feed(main), 2)), shownText(row(feed(main), 2)).contains("냉장고 정리, 이것만 알면 끝"));
    }

    /** J34: scrolling down asks for the baskets after the last one shown and appends them, until none are left. */
    @Test
    public void scrollingAppendsBaskets() {
        MainActivity main = openTab(COOK);
        final RecyclerView feed = feed(main);
        row(feed, 3);
        Map<String, String> sent = request("basket/body", "current", "3");
        assertEquals("3", sent.get("count"));
        waitFor("4th basket", () -> feed.getAdapter().getItemCount() == 5);
        String shown = shownText(row(feed, 4));
        assertTrue(shown, shown.contains("대세차트 #가공식품") && shown.contains("참치캔 6입"));

        request("basket/body", "current", "4");
        idleFor(1000);
        assertEquals(5, feed.getAdapter().getItemCount());
    }

    /** J35, J36: the tag bar from the fridge, the best tag's cards, another tag's cards, and none once the fridge is empty. */
    @Test
    public void fridgeTagsAndCards() {
        stock(COOK, "1828", "1019", "1072");
        MainActivity main = openTab(COOK);
        assertEquals("간단요리", waitForRequest("recommend/refri_get").get("keyword"));
        // 2 recipes, a question and a select card
        cards(main, 4);
        View header = header(main);
        String tags = shownText(header.findViewById(R.id.layout_recipe_recommand_content_header_tagbar));
        assertTrue(tags, tags.startsWith("재료조합\n찌개/국\n") && tags.contains("김치") && !tags.contains("조림"));
        assertTrue(shownText(card(main, 0)).contains("참치 김치볶음밥"));

        tapTab(main, "찌개/국");
        request("recommend/refri_get", "keyword", "찌개/국");
        cards(main, 3);
        String shown = shownText(card(main, 0));
        assertTrue(shown, shown.contains("돼지고기 김치찌개") && shown.contains("배추김치, 돼지국거리, 두부"));

        // the fridge emptied meanwhile: nothing found for the next tag
        state().fridges.get(COOK).clear();
        tapTab(main, "김치");
        request("recommend/refri_get", "keyword", "김치");
        loaderShows(main, "적당한 메뉴를 못 찾겠네요");
    }

    /** J35 rule: an empty fridge answers 250 and its reason shows instead of cards. */
    @Test
    public void emptyFridgeShowsReason() {
        MainActivity main = openTab(GUEST);
        loaderShows(main, "냉장고에 등록된 재료가 없습니다.");
        assertTrue(requests("recommend/refri_get").isEmpty());
    }

    /** J37: "재료조합" shows the fridge ingredients; searching needs a pick and hands the picks to the search screen. */
    @Test
    public void pickIngredientsAndSearch() {
        stock(COOK, "1828", "1072");
        MainActivity main = openTab(COOK);
        cards(main, 4);
        tapTab(main, "재료조합");
        View picker = header(main).findViewById(R.id.frame_fragment_refri_content);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.findViewById(R.id.layout_recipe_recommand_select_search).performClick();
        assertEquals("사용하고 싶은 재료를 하나 이상 선택하세요!", ShadowToast.getTextOfLatestToast());

        ViewGroup grid = (ViewGroup) picker.findViewById(R.id.grid_card_select_general);
        assertEquals(2, grid.getChildCount());
        assertTrue(shownText(grid.getChildAt(1)).contains("계란"));
        grid.getChildAt(1).performClick();
        picker.findViewById(R.id.layout_recipe_recommand_select_search).performClick();
        Intent search = started(SearchMainActivity.class);
        assertEquals("A00,B00,C04", search.getStringExtra("rf_code"));
        assertEquals(Arrays.asList("계란"), app.getTempReference());
    }

    /** J38: answering the question card sends the question and the answer. */
    @Test
    public void answerQuestionCard() {
        stock(COOK, "1828", "1072");
        MainActivity main = openTab(COOK);
        cards(main, 4);
        View question = card(main, 2);
        ViewGroup answers = (ViewGroup) question.findViewById(R.id.grid_card_question_general);
        assertEquals(6, answers.getChildCount());
        assertTrue(shownText(answers.getChildAt(1)).contains("볶음"));
        answers.getChildAt(1).performClick();
        Map<String, String> sent = waitForRequest("recommend/subject");
        assertEquals("1", sent.get("question_no"));
        assertEquals("102", sent.get("answer_no"));
    }

    /** J39: liking a card and a basket cooking card keeps a bookmark and moves the count; a second tap takes it back. */
    @Test
    public void likeCards() {
        stock(COOK, "1828", "1072");
        MainActivity main = openTab(COOK);
        cards(main, 4);
        final View like = card(main, 0).findViewById(R.id.btn_recommend_card_recipe_like);
        like.performClick();
        assertEquals("2006", waitForRequest("recipe/loveit").get("recipe_no"));
        waitForState("liked", () -> Arrays.asList("2006").equals(state().likes.get(COOK)) && state().recipe("2006").loveit_count == 176);
        settle("count", () -> shownText(like).contains("176") && like.isEnabled());
        like.performClick();
        waitForRequest("recipe/donotloveit");
        waitForState("unliked", () -> state().likes.get(COOK).isEmpty() && state().recipe("2006").loveit_count == 175);

        RecyclerView cards = (RecyclerView) row(feed(main), 1).findViewById(R.id.recycler_recommend_basket_cards);
        row(cards, 0).findViewById(R.id.btn_recommend_boblog_like_ck).performClick();
        waitForState("basket like", () -> Arrays.asList("2003").equals(state().likes.get(COOK)));
    }

    /** J40: a card photo, a basket cooking card and a hot-list image open the recipe, each with its referral code. */
    @Test
    public void openRecipes() {
        stock(COOK, "1828", "1072");
        MainActivity main = openTab(COOK);
        cards(main, 4);
        card(main, 0).findViewById(R.id.image_recommend_card_recipe_main).performClick();
        Intent recipe = started(RecipeActivity.class);
        assertEquals("2006", recipe.getStringExtra("recipe_no"));
        assertEquals("A00,B00,C01", recipe.getStringExtra("rf_code"));
        assertEquals("참치 김치볶음밥", recipe.getStringExtra("recipe_name"));

        RecyclerView cards = (RecyclerView) row(feed(main), 1).findViewById(R.id.recycler_recommend_basket_cards);
        row(cards, 0).performClick();
        recipe = started(RecipeActivity.class);
        assertEquals("2003", recipe.getStringExtra("recipe_no"));
        assertEquals("A00,B02,C00", recipe.getStringExtra("rf_code"));

        RecyclerView hots = (RecyclerView) header(main).findViewById(R.id.recycler_recipe_hot_container);
        row(hots, 0).performClick();
        recipe = started(RecipeActivity.class);
        assertEquals("A00,B01,C00", recipe.getStringExtra("rf_code"));
        assertTrue(recipe.getStringExtra("recipe_photo").endsWith("recipe.png"));
    }

    /** J41, J42: basket headers open the basket or the store; banners, posts and goods open their links. */
    @Test
    public void basketLinks() {
        MainActivity main = openTab(COOK);
        row(feed(main), 1).findViewById(R.id.text_recommend_basket_header).performClick();
        Intent basket = started(BasketActivity.class);
        assertEquals("3001", basket.getStringExtra("basket_no"));
        assertEquals("오늘의 <b>#밥로그</b>", basket.getStringExtra("basket_title"));

        View goods = row(feed(main), 3);
        goods.findViewById(R.id.text_recommend_basket_header).performClick();
        assertEquals("1", started(MallActivity.class).getStringExtra("basket_no"));
        goods.findViewById(R.id.image_recommend_basket_banner).performClick();
        assertEquals("https://web.service.example/event/1", started(Intent.ACTION_VIEW).getDataString());
        RecyclerView cards = (RecyclerView) goods.findViewById(R.id.recycler_recommend_basket_cards);
        row(cards, 0).performClick();
        assertEquals("https://web.service.example/goods/4001", started(Intent.ACTION_VIEW).getDataString());
        assertEquals("밥타임 스토어 쇼핑몰로 이동합니다.", ShadowToast.getTextOfLatestToast());

        cards = (RecyclerView) row(feed(main), 2).findViewById(R.id.recycler_recommend_basket_cards);
        row(cards, 1).performClick();
        assertEquals("https://web.service.example/post/7002", started(Intent.ACTION_VIEW).getDataString());

        header(main).findViewById(R.id.image_recipe_hot_banner).performClick();
        Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://web.service.example/share", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J43, J44: the hot list's host opens the profile, its body the cook talk; "주간식단" opens the week plan. */
    @Test
    public void hotListLinks() {
        MainActivity main = openTab(COOK);
        View header = header(main);
        RecyclerView hots = (RecyclerView) header.findViewById(R.id.recycler_recipe_hot_container);
        View hot = row(hots, 0);
        hot.findViewById(R.id.layout_recommend_hot_header).performClick();
        assertEquals(EDITOR, started(FriendProfileActivity.class).getStringExtra("friend_no"));
        hot.findViewById(R.id.layout_recommend_hot_today_join).performClick();
        String recipeNo = started(CommentActivity.class).getStringExtra("recipe_no");
        assertTrue(recipeNo, state().recipe(recipeNo) != null);
        header.findViewById(R.id.text_recipe_hot_container_right).performClick();
        started(WeekPlanActivity.class);
    }
}
