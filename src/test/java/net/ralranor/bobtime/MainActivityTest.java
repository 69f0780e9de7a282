/*
 * Robolectric tests drive MainActivity through its three starts (stored member, guest, first run),
 * its four tabs, the side drawer and the back key. They check which screens are started, which
 * dialogs and toasts appear and which requests reach the server state. Every helper acts and then
 * idles the main looper, so work the activity posts has run before an assertion reads the views. A
 * test calls signIn before launch whenever a session should exist; the first-run test leaves it
 * out and sees no session/start request.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import gaia.State;

import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.util.AppReviewDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends GaiaTestBase {

    /** Opens the app as a stored member and waits for the tabs and, for a member, the profile. */
    private MainActivity startAs(String memberNo) {
        // The member must be stored before launch, because MainActivity decides at start between a
        // session and the intro pager.
        signIn(memberNo);
        MainActivity main = launch(MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout_main);
        // Four tabs appear only once the start has finished, so this wait is the sign that the
        // main screen is built.
        waitFor("tabs", () -> tabs.getTabCount() == 4);
        // A guest gets no profile, and guestSideMenu asserts that no user/profile request is sent,
        // so waiting on the nick would never end.
        if (!GUEST.equals(memberNo)) {
            final TextView nick = (TextView) main.findViewById(R.id.text_side_menu_user_name);
            // The side-menu name keeps "손님" until the member's profile answer has been applied to
            // it.
            waitFor("profile", () -> !"손님".equals(nick.getText().toString()));
        }
        // The extra idle lets later posted work, such as hiding the splash, finish before any test
        // asserts.
        idleFor(3000);
        return main;
    }

    /** Lets the drawer's slide run to its end (the host draws no frames, so its scroll is stepped here). */
    private void settle(DrawerLayout drawer) {
        idleFor(1000);
        // Idling first lets the slide's time pass; computeScroll then moves the drawer to its end,
        // and the last idle runs whatever that posts.
        drawer.computeScroll();
        idle();
    }

    private void click(MainActivity main, int id) {
        // performClick runs the listener at once; idling afterwards lets screens started or posted
        // from it show up for the next check.
        main.findViewById(id).performClick();
        idle();
    }

    private void back(MainActivity main) {
        // onKeyDown is called directly so the test sees MainActivity's own key handling and its
        // return value, which the volume-key check relies on.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** J1: a stored member's session is started and the tabs replace the splash. */
    @Test
    public void startWithStoredSessionShowsTabs() {
        signIn(COOK);
        MainActivity main = launch(MainActivity.class);
        // A stored session must lead to a session/start request before the tabs can appear.
        waitForRequest("session/start");
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout_main);
        waitFor("tabs", () -> tabs.getTabCount() == 4);
        idleFor(3000);
        assertEquals(View.GONE, main.findViewById(R.id.layout_main_splash).getVisibility());
        // shownText is also the failure message, so a failed check prints every visible text.
        assertTrue(shownText(main), shownText(main).contains("냉장고 관리"));
        // The app's delete-day setting must equal the value held in the server state.
        assertEquals(State.REFRI_IGD_DEL_DAY, app.getRefriIgdDelDay());
    }

    /** J1: fridge items older than 7 days: session/start answers f_act and the clean-up screen opens. */
    @Test
    public void oldFridgeItemsOpenCleanRefrigerator() {
        State.FridgeItem item = new State.FridgeItem();
        // A single item is built by hand, using the first ingredient of the state, so it has a
        // real ingredient number and title.
        item.item_no = state().newNo();
        item.item_type = "I";
        item.ingredient_no = state().ingredients.get(0).ingredient_no;
        item.title = state().ingredients.get(0).title;
        // The registration time is eight days back, in seconds: 8 × 24 × 60 × 60 = 691200.
        item.regdt = State.now() - 8 * 24 * 60 * 60;
        ArrayList<State.FridgeItem> fridge = new ArrayList<>();
        fridge.add(item);
        // This replaces COOK's whole fridge, so exactly one old item exists, and that is why the
        // notice must say "1개".
        state().fridges.put(COOK, fridge);

        signIn(COOK);
        launch(MainActivity.class);
        Intent clean = startedScreen(CleanRefrigeratorActivity.class);
        assertTrue(clean.getStringExtra("clean_refri_notice"), clean.getStringExtra("clean_refri_notice").contains("1개"));
    }

    /** J2: no stored session: intro pager with testimonials, "지금 로그인!" and the Start button. */
    @Test
    public void firstRunShowsIntroAndStart() {
        MainActivity main = launch(MainActivity.class);
        // The long idle lets any splash or intro delay pass; with no stored member, no session may
        // be started.
        idleFor(6000);
        assertTrue(requests("session/start").isEmpty());
        ViewPager intro = (ViewPager) main.findViewById(R.id.pager_planner_start_main);
        // The intro pager has four pages, and page 1 carries a testimonial.
        assertEquals(4, intro.getAdapter().getCount());
        intro.setCurrentItem(1);
        idle();
        assertTrue(shownText(main), shownText(main).contains("하늘님 (32세, 전업주부)"));

        TextView login = (TextView) main.findViewById(R.id.text_main_start_login);
        assertTrue(login.getText().toString().contains("지금 로그인!"));
        login.performClick();
        startedScreen(LoginActivity.class);
        // The login link leaves MainActivity open, whereas the Start button finishes it.
        assertFalse(main.isFinishing());

        click(main, R.id.relative_planner_start_button);
        startedScreen(IngredientSetupActivity.class);
        assertTrue(main.isFinishing());
    }

    /** J3, J8, J12: a member's nick shows in the side menu; "마이페이지" and the photo open the member's screens. */
    @Test
    public void memberSideMenu() {
        MainActivity main = startAs(COOK);
        // The member's nick from the state replaces "손님" and is also kept by the app.
        assertEquals("요리왕", ((TextView) main.findViewById(R.id.text_side_menu_user_name)).getText().toString());
        assertEquals("마이페이지", ((TextView) main.findViewById(R.id.text_side_menu_go_my_page_title)).getText().toString());
        assertEquals("요리왕", app.getNickName());
        click(main, R.id.layout_clickable_side_menu_go_my_page);
        startedScreen(MyProfileActivity.class);
        // The photo opens a different screen from the "마이페이지" row.
        click(main, R.id.image_side_menu_user_photo);
        startedScreen(ProfileEditActivity.class);
    }

    /** J8, J12: a guest's "로그인" row opens LoginActivity and the photo asks to log in. */
    @Test
    public void guestSideMenu() {
        MainActivity main = startAs(GUEST);
        // A guest sends no profile request at all.
        assertTrue(requests("user/profile").isEmpty());
        assertEquals("로그인", ((TextView) main.findViewById(R.id.text_side_menu_go_my_page_title)).getText().toString());
        click(main, R.id.layout_clickable_side_menu_go_my_page);
        startedScreen(LoginActivity.class);
        click(main, R.id.image_side_menu_user_photo);
        // The photo does not start a screen for a guest; it shows the latest dialog, which asks
        // the guest to log in.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shownText(dialog.getWindow().getDecorView()).contains("로그인이 필요한 서비스입니다."));
    }

    /** J5: the four tabs; the shopping FAB shows on tab 2, the fridge FABs on tab 3. */
    @Test
    public void switchingTabsShowsTheirButtons() {
        MainActivity main = startAs(COOK);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout_main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_main);
        assertEquals("오늘의 추천", tabs.getTabAt(0).getText());
        assertEquals("식단짜기", tabs.getTabAt(1).getText());
        assertEquals("장보기 메모", tabs.getTabAt(2).getText());
        assertEquals("냉장고 관리", tabs.getTabAt(3).getText());
        // Both views are looked up once and checked again after each tab switch, so they are
        // shared by the tabs.
        View shoppingFab = main.findViewById(R.id.fab_shopping_add_item);
        View fridgeFabs = main.findViewById(R.id.layout_refrigerator_fab_container);

        // Selecting a tab also moves the pager to the same index.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, shoppingFab.getVisibility());
        assertEquals(View.GONE, fridgeFabs.getVisibility());

        tabs.getTabAt(3).select();
        idle();
        assertEquals(View.GONE, shoppingFab.getVisibility());
        assertEquals(View.VISIBLE, fridgeFabs.getVisibility());

        // On tab 0 neither the shopping FAB nor the fridge FABs may show.
        tabs.getTabAt(0).select();
        idle();
        assertEquals(View.GONE, shoppingFab.getVisibility());
        assertEquals(View.GONE, fridgeFabs.getVisibility());
    }

    /** J6: the search icon opens SearchMainActivity. */
    @Test
    public void searchIconOpensSearch() {
        MainActivity main = startAs(COOK);
        click(main, R.id.btn_main_go_search);
        startedScreen(SearchMainActivity.class);
    }

    /** J7, J16: the menu button opens the drawer and back closes it. */
    @Test
    public void drawerOpensAndBackClosesIt() {
        MainActivity main = startAs(COOK);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.layout_main_drawer);
        click(main, R.id.btn_main_show_side_menu);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        back(main);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Every started intent is drained. Back with the drawer open must only close the drawer
        // and must not open the fridge clean-up screen that a plain back opens.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            assertFalse(i.toString(), ExitRefrigeratorActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        assertFalse(main.isFinishing());
    }

    /** J9, J10, J11, J15: the side menu rows open their screens. */
    @Test
    public void sideMenuRowsOpenTheirScreens() {
        MainActivity main = startAs(COOK);
        click(main, R.id.layout_clickable_side_menu_my_recipe);
        startedScreen(ProfileMyActivity.class);
        click(main, R.id.layout_clickable_side_menu_bookmark_recipe);
        startedScreen(ProfileBookActivity.class);
        click(main, R.id.layout_clickable_side_menu_review_recipe);
        startedScreen(ProfileReviewActivity.class);
        click(main, R.id.layout_clickable_side_menu_setting);
        startedScreen(SettingActivity.class);
    }

    /** J13: the nine store rows open MallActivity with their basket. */
    @Test
    public void storeRowsOpenMall() {
        MainActivity main = startAs(COOK);
        // The three arrays are parallel: row i must open the mall with basket i and a title
        // containing title i. The first row is the store itself.
        int[] rows = {R.id.layout_clickable_side_menu_goods, R.id.layout_clickable_side_menu_goods_0_0,
                R.id.layout_clickable_side_menu_goods_0_1, R.id.layout_clickable_side_menu_goods_1_0,
                R.id.layout_clickable_side_menu_goods_1_1, R.id.layout_clickable_side_menu_goods_2_0,
                R.id.layout_clickable_side_menu_goods_2_1, R.id.layout_clickable_side_menu_goods_3_0,
                R.id.layout_clickable_side_menu_goods_3_1};
        String[] baskets = {"1000", "1", "8", "40", "50", "60", "27", "19", "33"};
        String[] titles = {"밥타임 스토어", "#신선식품", "#가공식품", "#즉석식품", "#반찬/김치", "#맛집메뉴", "#식기/용기",
                "#주방도구", "#가전/생활"};
        for (int i = 0; i < rows.length; i++) {
            // startedScreen takes each click's intent, so the next pass of the loop sees only its
            // own.
            click(main, rows[i]);
            Intent mall = startedScreen(MallActivity.class);
            assertEquals(baskets[i], mall.getStringExtra("basket_no"));
            assertTrue(mall.getStringExtra("basket_title"), mall.getStringExtra("basket_title").contains(titles[i]));
        }
    }

    /** J14: "친구에게 앱 공유하기" sends the KakaoTalk link message (stand-in: the share chooser). */
    @Test
    public void shareRowSendsKakaoLink() {
        MainActivity main = startAs(COOK);
        click(main, R.id.layout_clickable_side_menu_share);
        // The toast comes first, then a chooser that wraps the send intent under EXTRA_INTENT.
        assertEquals("많이 많이 소문내 주세요!", ShadowToast.getTextOfLatestToast());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("냉장고 속 재료로 레시피를 찾아주는 신기한 어플"));
        // The shared link carries the source and the medium as query values.
        assertTrue(text, text.contains("onelink3.php?source=bobtime&medium=menubar"));
    }

    /** J16: back shows the app review dialog once when armed, then the fridge clean-up before leaving; other keys pass. */
    @Test
    public void backKeyAsksForReviewOnceThenCleanUp() {
        MainActivity main = startAs(COOK);
        // The review flag is armed by hand; the plan tests show that the third planned recipe arms
        // it in normal use.
        app.setReviewFlag(true);
        back(main);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppReviewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Showing the dialog clears the flag, which makes it a one-time prompt.
        assertFalse(app.getReviewFlag());
        // The dialog is dismissed so that the next back reaches the clean-up step.
        ShadowDialog.getLatestDialog().dismiss();

        back(main);
        // The second back opens ExitRefrigeratorActivity, and MainActivity stays open while that
        // screen is shown.
        Intent exit = startedScreen(ExitRefrigeratorActivity.class);
        assertTrue(exit.getStringExtra("clean_refri_notice").contains("꾹 눌러 지워 주세요!"));
        assertFalse(main.isFinishing());
        // other keys, such as volume, are left to the system
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
