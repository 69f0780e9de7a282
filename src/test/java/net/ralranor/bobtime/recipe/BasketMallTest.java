/*
 * Tests three list screens against the seeded server data. Each test launches its screen, checks
 * the request it sends, waits until the adapter holds the expected number of rows, and then checks
 * the rows' text and what a tap starts. The waits on adapter counts matter because lists fill only
 * after the server answers.
 */
package net.ralranor.bobtime.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;
import java.util.Map;

import net.ralranor.bobtime.BasketActivity;
import net.ralranor.bobtime.BtContentActivity;
import net.ralranor.bobtime.MallActivity;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.RecipeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The basket of cooking logs, the store, and the bobtime list. */
public class BasketMallTest extends RecipeTestBase {

    /** J126: the basket lists members' cooking logs newest first; a like bookmarks the recipe; a row opens it. */
    @Test
    public void basketOfCookingLogs() {
        // Runs before COOK signs in and gives EDITOR a cooking log for today; the newest row shows
        // it as the editor cooking.
        planToday(EDITOR, "2005");

        signIn(COOK);
        Intent intent = new Intent(app, BasketActivity.class);
        intent.putExtra("basket_no", "3001");
        // The title carries bold markup, which the screen shows as plain text.
        intent.putExtra("basket_title", "오늘의 <b>#밥로그</b>");
        BasketActivity basket = launch(BasketActivity.class, intent);
        Map<String, String> sent = waitForRequest("basket/bobtime_basket");
        assertEquals("3001", sent.get("basket_no"));
        // The basket asks for 30 logs per request.
        assertEquals("30", sent.get("count"));
        final RecyclerView list = (RecyclerView) basket.findViewById(R.id.recycler_basket_list);
        waitFor("logs", () -> list.getAdapter().getItemCount() == 4);
        assertTrue(shownText(basket).contains("오늘의 #밥로그"));
        String first = shownText(row(list, 0));
        assertTrue(first, first.contains("밥타임에디터님이 요리중") && first.contains("소고기 미역국"));
        assertTrue(shownText(row(list, 3)).contains("요리왕님이 완성리뷰 등록"));

        View like = row(list, 1).findViewById(R.id.btn_item_basket_cooking_like);
        like.performClick();
        // The like on row 1 sends recipe/loveit for 2003. The server state is then polled until
        // COOK's likes are exactly that one recipe.
        assertEquals("2003", waitForRequest("recipe/loveit").get("recipe_no"));
        waitForState("liked", () -> Arrays.asList("2003").equals(state().likes.get(COOK)));

        row(list, 1).performClick();
        // Tapping the same row opens its recipe, passing the recipe number and its rf_code.
        Intent recipe = started(RecipeActivity.class);
        assertEquals("2003", recipe.getStringExtra("recipe_no"));
        assertEquals("A00,B02,C00", recipe.getStringExtra("rf_code"));
    }

    /** J127: the store shows one tab per child category, each with the goods filed below it; a row opens its shop. */
    @Test
    public void storeTabsAndGoods() {
        signIn(COOK);
        Intent intent = new Intent(app, MallActivity.class);
        intent.putExtra("basket_no", "1000");
        intent.putExtra("basket_title", "밥타임 스토어");
        MallActivity mall = launch(MallActivity.class, intent);
        // Tabs come from the child categories of parent 1000; eight are expected, checked by the
        // first and last titles.
        assertEquals("1000", waitForRequest("mall/category").get("category_parent_no"));
        final TabLayout tabs = (TabLayout) mall.findViewById(R.id.tablayout_mall);
        waitFor("tabs", () -> tabs.getTabCount() == 8);
        assertEquals("신선식품", tabs.getTabAt(0).getText().toString());
        assertEquals("가전/생활", tabs.getTabAt(7).getText().toString());

        Map<String, String> goods = waitForRequest("mall/goods");
        assertEquals("1000", goods.get("category_parent_no"));
        ViewPager pager = (ViewPager) mall.findViewById(R.id.pager_mall_item_list);
        // The pager's first child holds the first tab's list.
        final RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_mall_item_list);
        waitFor("goods", () -> list.getAdapter().getItemCount() == 2);
        String shown = shownText(row(list, 1));
        assertTrue(shown, shown.contains("무항생제 계란 30구") && shown.contains("9,800원") && shown.contains("4명의 구매리뷰"));

        // the next tab's goods are filed in its subcategories
        pager.setCurrentItem(1);
        // idle() lets the pager create and fill the second page before its list is read.
        idle();
        final RecyclerView next = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recycler_mall_item_list);
        waitFor("next goods", () -> next.getAdapter().getItemCount() == 2);
        assertTrue(shownText(row(next, 0)).contains("참치캔 6입"));

        row(list, 0).performClick();
        // The first goods row opens the shop page with ACTION_VIEW and shows a toast first.
        assertEquals("https://web.service.example/goods/4001", started(Intent.ACTION_VIEW).getDataString());
        assertEquals("밥타임 스토어 쇼핑몰로 이동합니다.", ShadowToast.getTextOfLatestToast());
    }

    /** BtContentActivity: the bobtime list shows the published recipes newest first; a photo opens the recipe. */
    @Test
    public void bobtimeList() {
        signIn(COOK);
        BtContentActivity screen = launch(BtContentActivity.class);
        waitForRequest("bobtime");
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_bt_content_container);
        // Seven published recipes are expected. Row 0 is the newest, recipe 2007, and tapping its
        // photo opens that recipe.
        waitFor("recipes", () -> list.getAdapter().getItemCount() == 7);
        String first = shownText(row(list, 0));
        assertTrue(first, first.contains("감자조림") && first.contains("88") && first.contains("1500"));
        row(list, 0).findViewById(R.id.image_item_profile_my_main_photo).performClick();
        assertEquals("2007", started(RecipeActivity.class).getStringExtra("recipe_no"));
    }
}
