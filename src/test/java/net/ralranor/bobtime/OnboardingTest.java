/*
 * Tests of the onboarding in IngredientSetupActivity: starter ingredients are picked by tapping
 * their pictures, the bottom bar opens a login-choice fragment, and each way out (skip, Kakao,
 * email sign-up) ends in MainActivity with a session and a filled fridge in the server state. The
 * pick helper searches the view tree for a title, so a test does not depend on which pager page
 * holds an ingredient. The kakao.user.id system property sets which Kakao account a test sees, and
 * the tear-down clears it together with the Kakao session.
 */
package net.ralranor.bobtime;

import static net.ralranor.bobtime.LoginTest.edit;
import static net.ralranor.bobtime.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kakao.auth.Session;

import gaia.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OnboardingTest extends GaiaTestBase {

    /**
     * This runs after every test, so a Kakao session or account id set by one test never carries
     * into the next.
     */
    @After
    public void closeKakao() {
        Session.getCurrentSession().close();
        System.clearProperty("kakao.user.id");
    }

    /** Taps the picture of the starter ingredient with this title, on whichever page it is. */
    private static void pick(IngredientSetupActivity setup, String title) {
        // The missing title serves as the assertion message, so a failure names the ingredient
        // that was not found.
        View item = find(setup.findViewById(R.id.pager_start_container), title);
        assertNotNull(title, item);
        ((View) item.getParent()).findViewById(R.id.image_start_page_item_main).performClick();
    }

    /**
     * This is a depth-first search that returns the first title TextView whose text equals the
     * title, or null. contentEquals compares the CharSequence without converting it to a String.
     */
    private static View find(View view, String title) {
        if (view instanceof TextView && view.getId() == R.id.text_start_page_item_title
                && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, and the search stops at the first match found in any
            // subtree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks three ingredients (one per page) and opens the login choice. */
    private IngredientSetupActivity pickThreeAndOpenLogin() {
        // Each ingredient sits on a different page of the pager.
        IngredientSetupActivity setup = launch(IngredientSetupActivity.class);
        pick(setup, "계란");
        pick(setup, "양파");
        pick(setup, "두부");
        // The bottom bar only becomes visible a short while after a pick, so the wait must come
        // before its click.
        idleFor(300);
        setup.findViewById(R.id.relative_start_bottom_bar).performClick();
        idle();
        return setup;
    }

    private List<String> fridgeIngredients(String memberNo) {
        List<String> found = new ArrayList<>();
        // The list keeps fridge order. The member must already have a fridge entry in the state,
        // otherwise the loop fails on null.
        for (State.FridgeItem item : state().fridges.get(memberNo)) {
            found.add(item.ingredient_no);
        }
        return found;
    }

    /** J19: picking starter ingredients on the three pages; the bottom bar counts them. */
    @Test
    public void pickStarterIngredients() {
        IngredientSetupActivity setup = launch(IngredientSetupActivity.class);
        View bar = setup.findViewById(R.id.relative_start_bottom_bar);
        pick(setup, "계란");
        idleFor(300);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // One pick shows the count together with the "(3개이상 권장)" note.
        assertEquals("선택한 1개의 재료 등록하기 (3개이상 권장)", text(setup, R.id.text_start_bottom_title));
        pick(setup, "양파");
        pick(setup, "참치캔");
        // With three picks the note is gone.
        assertEquals("선택한 3개의 재료 등록하기", text(setup, R.id.text_start_bottom_title));
        // Tapping a picked ingredient again unpicks it, so the count drops from 3 to 2 and the
        // note returns.
        pick(setup, "양파");
        assertEquals("선택한 2개의 재료 등록하기 (3개이상 권장)", text(setup, R.id.text_start_bottom_title));
        assertEquals(2, setup.getCheckedItemCount());
        // Picking only changes the screen: no session is created and nothing is added to the
        // fridge yet.
        assertTrue(requests("session/init").isEmpty() && requests("refrigerator/add").isEmpty());
    }

    /** J20: the bottom bar opens the login choice (Kakao, Facebook, email, skip). */
    @Test
    public void bottomBarOpensLoginChoice() {
        IngredientSetupActivity setup = pickThreeAndOpenLogin();
        // The login choice is a fragment tagged "login".
        assertNotNull(setup.getSupportFragmentManager().findFragmentByTag("login"));
        String shown = shownText(setup.findViewById(R.id.layout_fragment_container));
        assertTrue(shown, shown.contains("카카오톡으로 시작하기") && shown.contains("페이스북으로 시작하기"));
        assertTrue(shown, setup.findViewById(R.id.text_login_fragment_start_skip).isShown());
    }

    /** J21: skip starts a guest session, fills its fridge with the picks and opens MainActivity. */
    @Test
    public void skipStartsGuestWithFilledFridge() {
        IngredientSetupActivity setup = pickThreeAndOpenLogin();
        setup.findViewById(R.id.text_login_fragment_start_skip).performClick();
        // While the picks are registered, the loading layout and its header are shown.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.layout_start_loading).getVisibility());
        assertEquals("선택한 재료들을 등록하고 있습니다.", text(setup, R.id.text_start_header_main_title));
        idleFor(2000);
        // The setup screen finishes only after MainActivity has been started.
        waitFor("main screen", setup::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        State.Member guest = state().member(app.getMemberNo());
        // A skipped login creates a member whose login type is "n", and the stored session key
        // maps to that member.
        assertEquals("n", guest.login);
        assertEquals(guest.member_no, state().sessions.get(app.getSessionKey()));
        // The new guest's fridge holds exactly these three ingredient numbers, in this order.
        assertEquals(Arrays.asList("1072", "1405", "1852"), fridgeIngredients(guest.member_no));
    }

    /** J22: Kakao sign-in from onboarding with a linked account goes straight to MainActivity. */
    @Test
    public void kakaoLinkedUserStartsFromOnboarding() {
        // This Kakao id is linked in the server state to EDITOR, as the member check below shows.
        System.setProperty("kakao.user.id", "3003");
        // A controller is kept, instead of using launch, so that the activity can be destroyed at
        // the end of the test.
        ActivityController<IngredientSetupActivity> controller = Robolectric.buildActivity(IngredientSetupActivity.class).setup();
        IngredientSetupActivity setup = controller.get();
        // One pick is enough to use the bottom bar.
        pick(setup, "계란");
        idleFor(300);
        setup.findViewById(R.id.relative_start_bottom_bar).performClick();
        idle();
        setup.findViewById(R.id.layout_clickable_login_fragment_start_select_kakao).performClick();

        waitFor("main screen", setup::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, requests("session/init").size());
        // The Kakao id is sent to user/sns_check, and one session/init request is made.
        assertEquals("3003", requests("user/sns_check").get(0).get("id"));
        assertEquals(EDITOR, app.getMemberNo());
        // A linked Kakao account signs in as the existing member with login type "k" and that
        // member's nick.
        assertEquals("k", app.getLoginType());
        assertEquals(EDITOR, state().sessions.get(app.getSessionKey()));
        assertEquals("밥타임에디터", app.getNickName());
        controller.destroy();
    }

    /** J23: email sign-up from onboarding; after the profile screen the picks go into the new member's fridge. */
    @Test
    public void emailSignUpFromOnboardingFillsFridge() {
        IngredientSetupActivity setup = pickThreeAndOpenLogin();
        setup.findViewById(R.id.layout_clickable_login_fragment_start_select_email).performClick();
        waitFor("email form", () -> setup.getSupportFragmentManager().findFragmentByTag("email_login") != null);
        edit(setup, R.id.edit_fragment_login_email_input_email).setText("start@bobtime.example");
        // The password is filled in only after the email has been checked and accepted.
        waitFor("email allowed", () -> "등록 가능한 이메일 입니다.".equals(text(setup, R.id.text_fragment_login_email_notice)));
        edit(setup, R.id.edit_fragment_login_email_input_pass).setText("start99");
        edit(setup, R.id.edit_fragment_login_email_input_re_pass).setText("start99");
        setup.findViewById(R.id.btn_fragment_login_email_done).performClick();

        // The done button starts ProfileRegisterActivity for a result. Robolectric only records
        // that intent, so the test launches the screen from it by hand.
        Intent register = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals("e", register.getStringExtra("login_type"));
        ProfileRegisterActivity profile = launch(ProfileRegisterActivity.class, register);
        edit(profile, R.id.edit_profile_register_nickname).setText("첫요리");
        waitFor("nickname checked", () -> "사용 가능한 닉네임입니다.".equals(text(profile, R.id.text_profile_register_nickname_notice)));
        profile.findViewById(R.id.btn_profile_register_done).performClick();
        waitFor("joined", profile::isFinishing);

        // The profile screen's result code is handed back to the setup screen, which then
        // registers the picks and moves on.
        shadowOf(setup).receiveResult(register, shadowOf(profile).getResultCode(), null);
        idleFor(2000);
        waitFor("main screen", setup::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        State.Member member = state().member(app.getMemberNo());
        // The member that was created carries the email, the nick and the login type "e" from the
        // forms.
        assertEquals("e", member.login);
        assertEquals("start@bobtime.example", member.email);
        assertEquals("첫요리", member.nick);
        assertEquals(Arrays.asList("1072", "1405", "1852"), fridgeIngredients(member.member_no));
    }
}
