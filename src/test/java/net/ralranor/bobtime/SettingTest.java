/*
 * Robolectric tests drive SettingActivity against a fake server whose data the tests read and
 * change through state(). Each test signs a member in through openAs, clicks rows of the settings
 * screen, then checks started intents, dialogs, toasts, the requests recorded per path and the
 * server-side state. The two account tests share confirmAccountAction, which opens the account
 * page and accepts its dialog, and assertRestartedLoggedOut, which expects a fresh MainActivity
 * task and every stored login field emptied.
 */
package net.ralranor.bobtime;

import static net.ralranor.bobtime.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import gaia.State;

import net.ralranor.bobtime.util.manager.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends GaiaTestBase {

    /** A signed-in member with the profile J3 stored, on the settings screen. */
    private SettingActivity openAs(String memberNo) {
        signIn(memberNo);
        State.Member member = state().member(memberNo);
        // The profile is saved before launch, so the screen finds the nick and picture already
        // stored when it is created.
        app.saveProfileData(member.nick, member.pic);
        return launch(SettingActivity.class);
    }

    /** Opens the account page and confirms its dialog for the row. */
    private void confirmAccountAction(SettingActivity setting, int row) {
        setting.findViewById(R.id.layout_clickable_setting_account).performClick();
        // idle runs the pending fragment transaction; without it findFragmentByTag would still
        // return null.
        idle();
        assertNotNull(setting.getSupportFragmentManager().findFragmentByTag("setting_account"));
        setting.findViewById(row).performClick();
        // The row click must show an AlertDialog; the cast fails if the latest dialog is of
        // another type, and a missing dialog gives null here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void assertRestartedLoggedOut() {
        // The restart must be the next pending started intent; any other activity started first
        // fails the class check.
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Compared for equality, so any additional flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // Cleared fields are expected to read as empty strings, not null.
        assertEquals("", app.getMemberNo());
        assertEquals("", app.getSessionKey());
        assertEquals("", app.getNickName());
        assertEquals("", app.getProfilePhotoPath());
    }

    /** J145: the profile row opens ProfileEditActivity for a member and asks a guest to log in. */
    @Test
    public void profileRowOpensEditOrLoginDialog() {
        SettingActivity setting = openAs(COOK);
        setting.findViewById(R.id.layout_clickable_setting_profile).performClick();
        assertEquals(ProfileEditActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The same activity is reused after switching to the guest, so the row has to check the
        // login state when clicked, not when the screen opened.
        signIn(GUEST);
        setting.findViewById(R.id.layout_clickable_setting_profile).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("로그인이 필요한 서비스입니다."));
        // Null means no activity was started for the guest.
        assertNull(nextStarted());
    }

    /** J146 logout: the session ends on the server, local data is wiped and MainActivity restarts. */
    @Test
    public void logout() {
        SettingActivity setting = openAs(COOK);
        // Captured first because after logout getSessionKey() returns "".
        String session = app.getSessionKey();
        confirmAccountAction(setting, R.id.layout_clickable_setting_account_logout);

        // Logout finishes asynchronously, so the test polls for the toast before checking server
        // state.
        waitFor("logged out", () -> "로그아웃 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(state().sessions.containsKey(session));
        // Unlike withdrawal, logout leaves the member record on the server.
        assertNotNull(state().member(COOK));
        assertRestartedLoggedOut();
    }

    /** J146 withdrawal: the member is gone from the server, local data is wiped and MainActivity restarts. */
    @Test
    public void withdraw() {
        SettingActivity setting = openAs(EDITOR);
        confirmAccountAction(setting, R.id.layout_clickable_setting_account_withdraw);

        waitFor("withdrawn", () -> "회원탈퇴 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(state().member(EDITOR));
        // containsValue checks that no session of any key still maps to the withdrawn member.
        assertFalse(state().sessions.containsValue(EDITOR));
        // The member's social login link must be removed as well.
        assertNull(state().memberBySns("k", "3003"));
        assertRestartedLoggedOut();
    }

    /** J147: the switches show the server's push options; a toggle is sent with user/opts and kept locally. */
    @Test
    public void notificationOptions() throws Exception {
        SettingActivity setting = openAs(COOK);
        // stored at login: all on; since then plan_yn was turned off on the server
        UserManager.PushOpt stored = new UserManager(app).getPushOptInstance();
        // Reflection sets every public field of PushOpt to "Y", so flags added later are covered
        // without naming them; each field must be a public String.
        for (java.lang.reflect.Field flag : UserManager.PushOpt.class.getFields()) {
            flag.set(stored, "Y");
        }
        app.savePushOptsState(stored);
        // The server copy now differs from the local one, so the switch can only read off if the
        // screen fetches from the server.
        state().member(COOK).pushopts.plan_yn = "N";
        setting.findViewById(R.id.layout_clickable_setting_notification).performClick();
        idle();
        final SwitchCompat plan = (SwitchCompat) setting.findViewById(R.id.switch_notification_plan_recipe);
        final SwitchCompat talk = (SwitchCompat) setting.findViewById(R.id.switch_notification_cooking_talk);
        // Waits for both the unchecked plan switch and exactly one user/opts request, which shows
        // opening the page both reads and writes the options.
        waitFor("server options", () -> !plan.isChecked() && requests("user/opts").size() == 1);
        assertEquals(1, requests("user/mypushopts").size());
        // A plain substring match, so it relies on plan_yn being serialized directly before
        // weekplan_yn.
        assertTrue(requests("user/opts").get(0).get("data").contains("\"plan_yn\":\"N\",\"weekplan_yn\":\"Y\""));
        // The local copy is overwritten with the server's value.
        assertEquals("N", app.getPushOptsState().plan_yn);

        talk.performClick();
        // The local state changes at the click itself, while the server update arrives later and
        // has to be polled.
        assertEquals("N", app.getPushOptsState().talk_yn);
        waitFor("saved", () -> "N".equals(state().member(COOK).pushopts.talk_yn));
        State.PushOpts server = state().member(COOK).pushopts;
        // Flags other than the toggled one keep their server values, so the request carries the
        // full set, not just the change.
        assertEquals("N", server.plan_yn);
        assertEquals("Y", server.weekplan_yn);
        // Index 1 is the request sent by the toggle; index 0 came from opening the page.
        assertTrue(requests("user/opts").get(1).get("data").contains("\"talk_yn\":\"N\""));
    }

    /** J148: notice and help open the blog, mail goes to support, terms and app info are local pages. */
    @Test
    public void noticeHelpMailTermsAndAppInfo() {
        SettingActivity setting = openAs(COOK);
        // Exact match, including the two spaces between the mail part and the version part.
        assertEquals("email : support@mail.example  ver : 1.0.7.5", text(setting, R.id.text_setting_build_version));
        setting.findViewById(R.id.layout_clickable_setting_notice).performClick();
        Intent notice = nextStarted();
        assertEquals(Intent.ACTION_VIEW, notice.getAction());
        // The data string is passed as the failure message, so a wrong link is printed.
        assertTrue(notice.getDataString(), notice.getDataString().endsWith("categoryNo=13"));
        setting.findViewById(R.id.layout_clickable_setting_help).performClick();
        assertTrue(nextStarted().getDataString().endsWith("categoryNo=20"));
        setting.findViewById(R.id.layout_clickable_setting_send_mail).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());

        setting.findViewById(R.id.layout_clickable_setting_temrs).performClick();
        idle();
        assertTrue(text(setting, R.id.text_setting_terms_law_1).startsWith("밥타임 이용약관"));
        setting.findViewById(R.id.btn_setting_terms_back).performClick();
        idle();
        // The back button must remove the terms fragment, not just hide it.
        assertNull(setting.getSupportFragmentManager().findFragmentByTag("setting_terms"));
        setting.findViewById(R.id.layout_clickable_setting_app_info).performClick();
        idle();
        assertTrue(text(setting, R.id.text_setting_terms_law_2).startsWith("밥타임 개인정보 처리방침"));
    }
}
