/*
 * Tests the recipe page by driving RecipeActivity against the shared server state from state(),
 * then checking the requests it sends, the text and views it shows, its toasts and the intents it
 * starts. Each test seeds state first (fridge stock, shopping list, today's plan, likes, reviews
 * or a video URL), then opens the page through open(), which signs in and waits until the body,
 * goods, basket and ad loads have landed. Seeding has to happen before open() because the checks
 * expect those first loads to reflect it. Started screens are not run by themselves: a test reads
 * the intent with started() and launches it when it needs that screen.
 */
package net.ralranor.bobtime.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import gaia.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.ralranor.bobtime.ClearIngredientActivity;
import net.ralranor.bobtime.CommentActivity;
import net.ralranor.bobtime.FriendProfileActivity;
import net.ralranor.bobtime.MallActivity;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.RecipeActivity;
import net.ralranor.bobtime.RecipeAddReviewActivity;
import net.ralranor.bobtime.RecipeReviewActivity;
import net.ralranor.bobtime.RecipeStepActivity;
import net.ralranor.bobtime.VideoPlayActivity;
import net.ralranor.bobtime.planner.SelectWeekDayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The recipe page (RecipeActivity) and the screens it leads to. */
public class RecipeActivityTest extends RecipeTestBase {

    /**
     * The launch intent the app would send; the rf_code set here is what the body request must
     * carry as __rf in openRecipeShowsDetail.
     */
    private Intent recipeIntent(String recipeNo) {
        Intent intent = new Intent(app, RecipeActivity.class);
        intent.putExtra("recipe_no", recipeNo);
        intent.putExtra("rf_code", "A00,B00,C01");
        return intent;
    }

    /** Opens the recipe as the app does and waits for the page, its posts, goods and banner. */
    private RecipeActivity open(String memberNo, Intent intent) {
        // Signing in comes first so every load the page fires on launch goes out as this member
        // (COOK or GUEST).
        signIn(memberNo);
        final RecipeActivity page = launch(RecipeActivity.class, intent);
        // Non-empty tags mark the recipe body as rendered; the name alone is not the signal used.
        waitFor("recipe", () -> text(page, R.id.text_recipe_tags).length() > 0);
        // Both titles are needed because goods and basket fill two separate sections and either
        // can arrive last.
        waitFor("goods", () -> text(page, R.id.text_recipe_goods_title).length() > 0
                && text(page, R.id.text_recipe_basket_title).length() > 0);
        // The ad request is waited for separately from the other loads.
        waitForRequest("ad/get");
        // Runs what is still queued after the ad request, so a test starts from a page with no
        // pending work.
        idle();
        return page;
    }

    /**
     * Most tests open as COOK with the default referral code.
     */
    private RecipeActivity open(String recipeNo) {
        return open(COOK, recipeIntent(recipeNo));
    }

    /**
     * Casts to TextView, so the id must name a TextView or the test fails with a
     * ClassCastException.
     */
    private static String text(RecipeActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void click(RecipeActivity page, int id) {
        // Searching from the decor view reaches ids anywhere in the window, not only the content
        // view.
        click(page.getWindow().getDecorView(), id);
    }

    /**
     * Puts an ingredient on the member's shopping list straight in server state, without the page,
     * so it counts as already listed when the page loads.
     */
    private void onList(String memberNo, String ingredientNo) {
        State.ShopItem item = new State.ShopItem();
        // A fresh number from the state keeps items distinct when the same ingredient is added
        // twice.
        item.shoppinglist_item_no = state().newNo();
        item.ingredient_no = ingredientNo;
        // The title is copied from the ingredient catalogue so the entry matches what the server
        // itself would store.
        item.title = state().ingredient(ingredientNo).title;
        item.regdt = State.now();
        state().shoppingList(state().member(memberNo)).add(item);
    }

    /** The ingredient numbers on the member's shopping list. */
    private List<String> cart(String memberNo) {
        // Keeps list order and duplicates, so callers can compare exact lists or sizes.
        List<String> nos = new ArrayList<>();
        for (State.ShopItem item : state().shoppingList(state().member(memberNo))) {
            nos.add(item.ingredient_no);
        }
        return nos;
    }

    /** J94: the page shows the recipe with the member's fridge and cart flags, then posts, goods and the banner. */
    @Test
    public void openRecipeShowsDetail() {
        // Stocking 1828 is what makes the fridge icon on the first ingredient row visible below.
        stock(COOK, "1828");
        // With 1019 listed, the second row shows "삭제" (take off the list) while the unlisted first
        // row shows "메모".
        onList(COOK, "1019");
        RecipeActivity page = open("2001");
        Map<String, String> body = waitForRequest("recipe/body");
        assertEquals("2001", body.get("recipe_no"));
        // The body request echoes the rf_code from the launch intent.
        assertEquals("A00,B00,C01", body.get("__rf"));
        // Opening the recipe counts as a view; 2301 is the count expected once this visit is
        // recorded.
        assertEquals(2301, state().recipe("2001").view_cnt);

        assertEquals("돼지고기 김치찌개", text(page, R.id.text_recipe_name));
        assertEquals("찌개/국, 돼지고기, 김치", text(page, R.id.text_recipe_tags));
        assertEquals("30분", text(page, R.id.text_recipe_cooking_time));
        assertEquals("약 2인분", text(page, R.id.text_recipe_serving));
        // Three step rows for this recipe; keepScreenOnAndSteps relies on the same three steps.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.layout_recipe_steps_container)).getChildCount());
        ViewGroup main = (ViewGroup) page.findViewById(R.id.layout_recipe_detail_main_ingredient_container);
        assertEquals(3, main.getChildCount());
        assertTrue(shownText(main.getChildAt(0)).contains("배추김치 1/4포기"));
        assertEquals(View.VISIBLE, main.getChildAt(0).findViewById(R.id.image_item_recipe_detail_ingredient_refri).getVisibility());
        assertTrue(shownText(main.getChildAt(0)).contains("메모"));
        assertTrue(shownText(main.getChildAt(1)).contains("삭제"));
        assertEquals("햇양파 3kg", text(page, R.id.text_recipe_sponsored_goods_title));
        assertEquals("요리 매거진", text(page, R.id.text_recipe_basket_title));
        assertEquals("대세차트 #신선식품", text(page, R.id.text_recipe_goods_title));
        // Reads the ad request's code field: on this page the slot is "recipe_body".
        assertEquals("recipe_body", waitForRequest("ad/get").get("code"));
        waitFor("banner", () -> page.findViewById(R.id.image_recipe_info_banner).getVisibility() == View.VISIBLE);
        // Unlike recipe/body, the basket request carries no referral code.
        assertNull(requests("basket/recipe_body").get(0).get("__rf"));
    }

    /**
     * J95, J109: a recipe in today's plan answers "cooking" to the 30-second ping, so Back opens the
     * clear-ingredient sheet; what is ticked there goes into the fridge and what is unticked leaves it.
     */
    @Test
    public void cookingThenClearIngredients() {
        // Having 2001 in today's plan is what makes the ping answer "cooking".
        planToday(COOK, "2001");
        // Both items start in the fridge; the sheet decides later which stay and which go.
        stock(COOK, "1828", "1405");

        RecipeActivity page = open("2001");
        Map<String, String> ping = waitForRequest("conn/at");
        // The ping carries its own referral code, not the one from the launch intent.
        assertEquals("A04,B00,C00", ping.get("__rf"));
        assertTrue(ping.get("data"), ping.get("data").contains("2001"));
        // Advancing the clock 30 seconds triggers the repeat ping.
        idleFor(30000);
        waitFor("second ping", () -> requests("conn/at").size() == 2);
        // tasks run one after another: the first answer was posted before the second ping went out
        idle();

        page.onBackPressed();
        // The started intent is only recorded; the sheet is launched by hand from it on the next
        // line.
        Intent intent = started(ClearIngredientActivity.class);
        ClearIngredientActivity sheet = launch(ClearIngredientActivity.class, intent);
        ViewGroup main = (ViewGroup) sheet.findViewById(R.id.layout_clear_ingredient_main_container);
        ViewGroup sub = (ViewGroup) sheet.findViewById(R.id.layout_clear_ingredient_sub_container);
        assertTrue(shownText(main.getChildAt(1)).contains("돼지국거리"));
        assertTrue(shownText(sub.getChildAt(0)).contains("양파"));
        // the pork and the ticked sub ingredients are at home; the kimchi (not ticked) and the onion (unticked) are used up
        main.getChildAt(1).performClick();
        // Row 0 of the sub list is the onion; clicking unticks it.
        sub.getChildAt(0).performClick();
        sheet.findViewById(R.id.btn_clear_ingredient_add).performClick();
        Map<String, String> add = waitForRequest("refrigerator/add");
        assertEquals("2001", add.get("recipe_no"));
        // The fridge add request carries its own referral code, different from both the launch
        // code and the ping code.
        assertEquals("A04,B03,C01", add.get("__rf"));
        Map<String, String> del = waitForRequest("refrigerator/del_ingredient");
        // Compared as an exact string, so the order of the ingredient numbers is part of the
        // check.
        assertEquals("{\"ingredient_nos\":[\"1828\",\"1405\"]}", del.get("data"));
        // The sheet finishes only after both fridge requests have gone out.
        waitFor("closed", sheet::isFinishing);
        // The fridge must end as exactly these four numbers in this order: 1828 and 1405 gone, the
        // pork and ticked items kept.
        waitForState("fridge", () -> {
            List<String> kept = new ArrayList<>();
            for (State.FridgeItem item : state().fridges.get(COOK)) {
                kept.add(item.ingredient_no);
            }
            return kept.equals(Arrays.asList("1313", "1607", "1606", "1019"));
        });
    }

    /** J95 rule: without the recipe in today's plan the ping answers no status and Back only closes. */
    @Test
    public void notCookingBackCloses() {
        // 2003 is not in today's plan, so the ping reports no cooking status.
        RecipeActivity page = open("2003");
        waitForRequest("conn/at");
        idle();
        page.onBackPressed();
        idle();
        assertTrue(page.isFinishing());
        // Drains every recorded start; a clear-ingredient sheet among them fails the test.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            assertFalse(ClearIngredientActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    /** J96: the bookmark shows the member's like, and toggling it removes and adds the like on the server. */
    @Test
    public void bookmarkToggle() {
        // Seeds 2001 as already liked, so the bookmark starts in its "취소" state.
        state().likes.put(COOK, new ArrayList<>(Arrays.asList("2001")));
        RecipeActivity page = open("2001");
        assertEquals("취소", text(page, R.id.text_menu_bookmark_title));
        click(page, R.id.layout_clickable_recipe_detail_menu_bookmark);
        assertEquals("2001", waitForRequest("recipe/donotloveit").get("recipe_no"));
        waitFor("toast", () -> "북마크가 취소 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("북마크", text(page, R.id.text_menu_bookmark_title));
        assertTrue(state().likes.get(COOK).isEmpty());
        // One unlike takes the count to 127 and the following like brings it back to 128, one step
        // per toggle.
        assertEquals(127, state().recipe("2001").loveit_count);

        click(page, R.id.layout_clickable_recipe_detail_menu_bookmark);
        waitForRequest("recipe/loveit");
        waitFor("toast", () -> "북마크 등록 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("취소", text(page, R.id.text_menu_bookmark_title));
        assertEquals(Arrays.asList("2001"), state().likes.get(COOK));
        assertEquals(128, state().recipe("2001").loveit_count);
    }

    /** J97: "add to plan" opens the week-day picker for this recipe. */
    @Test
    public void addToPlanOpensWeekDays() {
        RecipeActivity page = open("2001");
        click(page, R.id.layout_clickable_recipe_detail_menu_add_to_plan);
        Intent pick = started(SelectWeekDayActivity.class);
        assertEquals("2001", pick.getStringExtra("recipe_no"));
    }

    /** J98: the cart icon adds one ingredient to the shopping list and takes it off; "add all" sends the rest. */
    @Test
    public void cartPerIngredientAndAll() {
        // In 2003 no ingredient starts on COOK's list, so every row offers "메모" at first.
        RecipeActivity page = open("2003");
        ViewGroup main = (ViewGroup) page.findViewById(R.id.layout_recipe_detail_main_ingredient_container);
        View egg = main.getChildAt(0);
        click(egg, R.id.layout_item_recipe_detail_ingredient_add_to_cart);
        // A single tap sends only that row's ingredient, 1072.
        assertEquals("{\"ingredient_nos\":[\"1072\"]}", waitForRequest("shoppinglist/add").get("data"));
        waitFor("toast", () -> "장보기 메모에 넣었습니다".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shownText(egg).contains("삭제"));
        assertEquals(Arrays.asList("1072"), cart(COOK));

        click(egg, R.id.layout_item_recipe_detail_ingredient_add_to_cart);
        // Only checked to contain 1072, not matched exactly.
        assertTrue(waitForRequest("shoppinglist/del").get("data").contains("1072"));
        waitFor("toast", () -> "장보기 메모에서 뺐습니다".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shownText(egg).contains("메모"));
        assertTrue(cart(COOK).isEmpty());

        // With the list empty again, "add all" sends all four ingredients in one request.
        click(page, R.id.layout_clickable_recipe_addall_ingredient);
        waitFor("add all", () -> requests("shoppinglist/add").size() == 2);
        // The second add request holds the four numbers in row order, starting with the egg.
        assertEquals("{\"ingredient_nos\":[\"1072\",\"1397\",\"1313\",\"1799\"]}", requests("shoppinglist/add").get(1).get("data"));
        waitForState("cart", () -> cart(COOK).size() == 4);
        // Once all four are listed, a second "add all" only shows a toast; it is checked right
        // after the click with no wait.
        click(page, R.id.layout_clickable_recipe_addall_ingredient);
        assertEquals("모든 재료가 리스트에 있습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** J99: the review strip shows the reviews, each once as it pages on, opens a review and the review editor. */
    @Test
    public void reviewStrip() throws InterruptedException {
        // Six older reviews written by EDITOR, so the strip has to page past its first load.
        for (int i = 1; i <= 6; i++) {
            State.Comment older = new State.Comment();
            older.recipe_comment_no = state().newNo();
            older.comment_type = "R";
            older.recipe_no = "2001";
            older.member_no = EDITOR;
            older.description = "지난 리뷰 " + i;
            // regdt falls as i rises, so "지난 리뷰 1" (1466999999) is the newest of the six and "지난
            // 리뷰 6" (1466999994) the oldest.
            older.regdt = 1467000000 - i;
            state().comments.add(older);
        }
        RecipeActivity page = open("2001");
        RecyclerView reviews = (RecyclerView) page.findViewById(R.id.recycler_recipe_review_list);
        assertEquals(View.VISIBLE, reviews.getVisibility());
        View review = reviews.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shownText(review), shownText(review).contains("김치를 오래 볶으니") && shownText(review).contains("요리왕"));
        Map<String, String> next = waitForRequest("recipe_comment/list");
        assertEquals("R", next.get("comment_type"));
        // After the first page the strip asks for page 2, five at a time.
        assertEquals("2", next.get("page"));
        assertEquals("5", next.get("count"));
        settle();
        idle();
        // Seven reviews in all: review 6001 plus the six seeded ones. At five per page, the second
        // page brings the last two.
        assertEquals(7, reviews.getAdapter().getItemCount());
        String shown = "";
        // Joins the text of rows 1 to 6 so each older review can be counted once in a single
        // string.
        for (int i = 1; i < 7; i++) {
            shown += shownText(row(reviews, i));
        }
        for (int i = 1; i <= 6; i++) {
            // First and last index agree, so a review text appears at most once even though pages
            // are appended.
            assertEquals(shown, shown.indexOf("지난 리뷰 " + i), shown.lastIndexOf("지난 리뷰 " + i));
            assertTrue(shown, shown.contains("지난 리뷰 " + i));
        }
        // Row 0 is fetched again because the list may have rebound its views while paging.
        review = row(reviews, 0);

        // A real touch sequence is used instead of performClick, since the list's item-click
        // handling reads touches.
        tap(reviews, review);
        Intent opened = started(RecipeReviewActivity.class);
        assertEquals("6001", opened.getStringExtra("review_no"));
        assertEquals("요리왕", opened.getStringExtra("review_writer_name"));
        click(page, R.id.layout_clickable_recipe_write_review);
        assertEquals("2001", started(RecipeAddReviewActivity.class).getStringExtra("recipe_no"));
    }

    /** J99 rule: a guest asked to write a review gets the login dialog instead. */
    @Test
    public void guestReviewAsksLogin() {
        RecipeActivity page = open(GUEST, recipeIntent("2001"));
        click(page, R.id.layout_clickable_recipe_write_review);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A guest gets a dialog and no review editor starts; null means none was found among the
        // recorded starts.
        assertNull(nextStartedOf(RecipeAddReviewActivity.class));
    }

    /** A tap on a row as the list's item-click listener sees it. */
    private void tap(RecyclerView list, View row) {
        // Centre of the row in the list's coordinates; the row's left/top are relative to the
        // RecyclerView.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Down at time 0 and up at 20 ms, a short press at one point, which a tap detector reads
        // as a click.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that the touch events posted.
        idle();
    }

    /**
     * Pulls recorded starts until one names this screen. Starts read before the match are consumed
     * and can't be checked again; null when none match.
     */
    private Intent nextStartedOf(Class<?> screen) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    /** J100: the latest cook talk shows with its writer; the cook talk opens from the menu and "all", and a new talk there shows here. */
    @Test
    public void cookTalkPreview() {
        // Final so the waitFor lambda below can read the page after the cook talk screen posts.
        final RecipeActivity page = open("2001");
        assertEquals("오늘 저녁 김치찌개 같이 만들어요.", text(page, R.id.text_recipe_recent_comment));
        assertEquals("밥타임에디터", text(page, R.id.text_recipe_recent_comment_user_name));
        assertEquals("요리 달인", text(page, R.id.text_recipe_recent_comment_user_level));
        // The menu label carries the talk count in parentheses.
        assertEquals("쿡톡 (14명)", text(page, R.id.text_menu_talk_title));
        click(page, R.id.layout_clickable_recipe_detail_menu_talk);
        assertEquals("2001", started(CommentActivity.class).getStringExtra("recipe_no"));
        // "All" also starts CommentActivity; that intent is launched so a talk can be posted from
        // it.
        click(page, R.id.layout_clickable_recipe_show_all_comment);
        CommentActivity talk = launch(CommentActivity.class, started(CommentActivity.class));
        ((EditText) talk.findViewById(R.id.edit_comment_text)).setText("두부를 넣었더니 더 맛있어요");
        talk.findViewById(R.id.btn_comment_send).performClick();
        waitForRequest("recipe_comment/add");
        // The recipe page picks up the new talk while it stays open, without being reopened.
        waitFor("latest talk", () -> "두부를 넣었더니 더 맛있어요".equals(text(page, R.id.text_recipe_recent_comment)));
        assertEquals("요리왕", text(page, R.id.text_recipe_recent_comment_user_name));
    }

    /**
     * J102, J101, J108: the light switch keeps the screen on; a step photo opens the step pager at that
     * step, carrying it on; the pager's grid jumps to a step; the switch turns it off again.
     */
    @Test
    public void keepScreenOnAndSteps() {
        RecipeActivity page = open("2001");
        click(page, R.id.layout_clickable_recipe_light_switch);
        // The switch sets FLAG_KEEP_SCREEN_ON on this window and relabels itself "화면유지 해제".
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("화면유지 해제", text(page, R.id.text_recipe_light_title));
        ViewGroup steps = (ViewGroup) page.findViewById(R.id.layout_recipe_steps_container);
        click(steps.getChildAt(1), R.id.image_item_recipe_detail_step_photo);
        Intent intent = started(RecipeStepActivity.class);
        // The photo of the second step gives a zero-based index of 1.
        assertEquals(1, intent.getIntExtra("index", -1));
        // The switch state is carried into the step pager so that it keeps the screen on too.
        assertTrue(intent.getBooleanExtra("state_light", false));

        RecipeStepActivity stepPage = launch(RecipeStepActivity.class, intent);
        assertEquals("/3", ((TextView) stepPage.findViewById(R.id.text_recipe_detail_step_page_count)).getText().toString());
        // The pager shows one-based page numbers: index 1 reads "2" of "/3".
        assertEquals("2", ((TextView) stepPage.findViewById(R.id.text_recipe_detail_step_current_page_num)).getText().toString());
        assertTrue(shownText(stepPage).contains("냄비에 돼지고기와 김치를 넣고 5분간 볶아요."));
        assertTrue((stepPage.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        stepPage.findViewById(R.id.btn_recipe_detail_step_navigation).performClick();
        idle();
        View navigation = stepPage.findViewById(R.id.layout_recipe_detail_step_navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        RecyclerView grid = (RecyclerView) stepPage.findViewById(R.id.recycler_recipe_detail_step_navigation);
        assertEquals(3, grid.getAdapter().getItemCount());
        ((ViewPager) stepPage.findViewById(R.id.pager_recipe_detail_step)).setCurrentItem(2);
        idle();
        assertEquals("3", ((TextView) stepPage.findViewById(R.id.text_recipe_detail_step_current_page_num)).getText().toString());
        // With the grid open, Back hides the grid first instead of closing the pager.
        stepPage.onBackPressed();
        assertEquals(View.GONE, navigation.getVisibility());

        click(page, R.id.layout_clickable_recipe_light_switch);
        // Switching off clears the flag again and restores the label "화면꺼짐 방지".
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("화면꺼짐 방지", text(page, R.id.text_recipe_light_title));
    }

    /**
     * J103: a recipe with a video shows the play button, which opens the player with its URL and title; a skill
     * video opens the player too.
     */
    @Test
    public void playVideo() {
        RecipeActivity withSkill = open("2001");
        RecyclerView skills = (RecyclerView) withSkill.findViewById(R.id.recycler_recipe_ingredient_video);
        assertEquals(View.VISIBLE, withSkill.findViewById(R.id.layout_recipe_ingredient_video).getVisibility());
        View skill = row(skills, 0);
        // Trimmed because the shown row text may carry surrounding whitespace.
        assertEquals("김치 볶는 법", shownText(skill).trim());
        tap(skills, skill);
        Intent skillPlay = started(VideoPlayActivity.class);
        assertEquals("https://api.service.example/files/skill_kimchi.mp4", skillPlay.getStringExtra("video_url"));
        assertEquals("김치 볶는 법", skillPlay.getStringExtra("video_title"));

        // The URL is set before 2002 is opened, so the page sees a video on its first load and
        // shows the play button.
        state().recipe("2002").movie_url = "https://api.service.example/files/bulgogi.mp4";
        RecipeActivity page = open("2002");
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_recipe_play_video).getVisibility());
        click(page, R.id.btn_recipe_play_video);
        Intent play = started(VideoPlayActivity.class);
        assertEquals("https://api.service.example/files/bulgogi.mp4", play.getStringExtra("video_url"));
        VideoPlayActivity player = launch(VideoPlayActivity.class, play);
        // The player shows the recipe title it was given with the URL.
        assertTrue(shownText(player).contains("소불고기"));
    }

    /**
     * J104, J105: sharing sends the recipe link, to Facebook's feed dialog too (missing Band and KakaoStory apps
     * are reported); the writer, the original post, the sponsored good, the goods basket and the banner open their
     * targets.
     */
    @Test
    public void shareAndLinks() {
        RecipeActivity page = open("2001");
        click(page, R.id.btn_recipe_share_sns);
        // Sharing goes through a chooser; the actual send intent sits inside it as EXTRA_INTENT.
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://web.service.example/rc/2001", send.getStringExtra(Intent.EXTRA_TEXT));
        click(page, R.id.btn_recipe_share_facebook);
        // The Facebook button carries the same recipe link into the feed dialog.
        assertEquals("http://web.service.example/rc/2001", facebookFeedLink());
        click(page, R.id.btn_recipe_share_band);
        // With Band not installed, the button only shows this toast.
        assertEquals("밴드앱이 설치되어 있어야 공유할 수 있습니다.", ShadowToast.getTextOfLatestToast());
        click(page, R.id.btn_recipe_share_kakao_story);
        assertEquals("카카오스토리가 설치되어 있어야 공유할 수 있습니다.", ShadowToast.getTextOfLatestToast());

        click(page, R.id.image_recipe_user_photo);
        assertEquals(EDITOR, started(FriendProfileActivity.class).getStringExtra("friend_no"));
        // A long description is cut and ends with "... 전체보기"; clicking it opens the original post
        // on the web.
        assertTrue(text(page, R.id.text_recipe_description).endsWith("... 전체보기"));
        click(page, R.id.text_recipe_description);
        assertEquals("https://web.service.example/recipe/2001", started(Intent.ACTION_VIEW).getDataString());
        click(page, R.id.layout_recipe_sponsored_goods);
        assertEquals("https://web.service.example/goods/4001", started(Intent.ACTION_VIEW).getDataString());
        click(page, R.id.layout_recipe_basket_goods_header);
        Intent mall = started(MallActivity.class);
        // The goods basket header opens the mall at basket 1.
        assertEquals("1", mall.getStringExtra("basket_no"));
        // The banner is waited for again before being clicked.
        waitFor("banner", () -> page.findViewById(R.id.image_recipe_info_banner).getVisibility() == View.VISIBLE);
        click(page, R.id.image_recipe_info_banner);
        assertEquals("https://web.service.example/event/2", started(Intent.ACTION_VIEW).getDataString());
    }

    /** J107: arriving with open_review=Y opens that review on top of the recipe. */
    @Test
    public void openReviewOnArrival() {
        Intent intent = recipeIntent("2001");
        // open_review=Y with a review_no makes the page start that review itself on arrival.
        intent.putExtra("open_review", "Y");
        intent.putExtra("review_no", "6001");
        open(COOK, intent);
        Intent review = started(RecipeReviewActivity.class);
        assertEquals("6001", review.getStringExtra("review_no"));
        // The review screen also gets the recipe number, taken from the recipe intent.
        assertEquals("2001", review.getStringExtra("recipe_no"));
    }
}
