/*
 * Robolectric tests of sign-in and sign-up through Kakao, Facebook and email, plus password reset
 * and the form and nickname rules. Each test drives LoginActivity or ProfileRegisterActivity with
 * clicks and typed text, waits for the app's server requests, and then checks both the server-side
 * State and what the app stored about the member. The Kakao identity comes from system properties,
 * and the Graph "me" answer comes from the static sFacebookMe read by ShadowMeRequest. Both are
 * set inside a test before the flow starts, and closeKakao resets the Kakao side after every test.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.kakao.auth.Session;

import gaia.State;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GaiaTestBase {

    /** The Graph "me" answer the Facebook stand-in gives (there is no Graph server here). */
    static JSONObject sFacebookMe;

    /**
     * Answers a Graph "me" request from sFacebookMe through the request's own callback, on the main
     * thread, as the SDK does after its network call.
     */
    @Implements(GraphRequest.class)
    public static class ShadowMeRequest {
        /**
         * Robolectric injects the GraphRequest being shadowed, so the answer goes through the
         * caller's own request and callback.
         */
        @RealObject
        private GraphRequest mRequest;

        @Implementation
        public GraphRequestAsyncTask executeAsync() throws Exception {
            // getDeclaredConstructor plus setAccessible reach a GraphResponse constructor the SDK
            // does not expose publicly.
            Constructor<GraphResponse> answer = GraphResponse.class.getDeclaredConstructor(
                    GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
            answer.setAccessible(true);
            // The connection is null, and both the raw text and the parsed object come from
            // sFacebookMe. A test must set sFacebookMe before any Graph request executes, or
            // toString throws a NullPointerException.
            final GraphResponse response = answer.newInstance(mRequest, null, sFacebookMe.toString(), sFacebookMe);
            final GraphRequest.Callback callback = mRequest.getCallback();
            // Posting keeps the callback asynchronous, so it runs only when the test lets the main
            // looper idle, after executeAsync has already returned.
            new android.os.Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
            return null;
        }
    }

    @After
    public void closeKakao() {
        // JUnit runs this after every test, so each test that reaches the Kakao path starts with
        // no open session and no identity properties. The new-user test relies on that to see
        // exactly one session/init.
        Session.getCurrentSession().close();
        System.clearProperty("kakao.user.id");
        System.clearProperty("kakao.user.nickname");
    }

    /** A small JPEG in the app's cache, as a file Uri the photo picker would return. */
    static Uri jpeg(Context context) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Red comes from x*4 (at most 252), green from y*5 (at most 235), and blue is
                // fixed at 0x40. Multiplication binds before the shifts and the shifts before the
                // OR, so x=10, y=2 gives 0x280A40.
                image.setRGB(x, y, x * 4 << 16 | y * 5 << 8 | 0x40);
            }
        }
        // The fixed name means each call overwrites the previous picture in the cache.
        File file = new File(context.getCacheDir(), "picked.jpg");
        ImageIO.write(image, "jpg", file);
        return Uri.fromFile(file);
    }

    static EditText edit(Activity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the email form of a LoginActivity whose app already holds a session. */
    private LoginActivity openEmailForm() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.layout_clickable_fragment_start_select_email).performClick();
        idle();
        // Checking right after a single idle holds only when the app already has a session.
        // Without one, the form appears only after session/init, which is why
        // emailButtonOpensSessionThenForm waits instead.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("email_login"));
        return login;
    }

    /** Switches the email form to login mode and lets the shrink animation end. */
    private void toLoginMode(Activity screen) {
        screen.findViewById(R.id.btn_fragment_login_email_register).performClick();
        // The click switches from the sign-up form to login mode, and the wait lets the animation
        // finish before fields are read or clicked.
        idleFor(500);
    }

    /** J24 (code 250) + J32 (k): a new Kakao user is sent to ProfileRegisterActivity and registered there. */
    @Test
    public void kakaoNewUserRegistersThroughProfileScreen() {
        // Both properties are cleared again in closeKakao.
        System.setProperty("kakao.user.id", "777001");
        System.setProperty("kakao.user.nickname", "카카오친구");
        // The controller is kept so that the activity can be destroyed at the end of the test.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.layout_clickable_fragment_start_select_kakao).performClick();
        // The connecting label changes on the click itself, before any request is answered.
        assertEquals("카카오톡 연결중...", text(login, R.id.text_fragment_start_select_kakao));

        // no stored session: session/init first, then the SNS check answers 250
        Map<String, String> check = waitForRequest("user/sns_check");
        // The SNS check sends the Kakao id, login type "k" and the current Kakao session's access
        // token.
        assertEquals("777001", check.get("id"));
        assertEquals("k", check.get("login_type"));
        assertEquals(Session.getCurrentSession().getAccessToken(), check.get("access_token"));
        assertEquals(1, requests("session/init").size());
        // The profile screen is started only after the asynchronous check answers. Peeking does
        // not consume the intent, so nextStarted can still take it.
        waitFor("profile screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent register = nextStarted();
        assertEquals(ProfileRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("k", register.getStringExtra("login_type"));
        assertEquals("카카오친구", register.getStringExtra("nickname"));
        // The Kakao refresh token is passed on to the profile screen for the later registration.
        assertEquals(Session.getCurrentSession().getRefreshToken(), register.getStringExtra("refresh_token"));

        ProfileRegisterActivity profile = launch(ProfileRegisterActivity.class, register);
        assertEquals("카카오친구", text(profile, R.id.edit_profile_register_nickname));
        // The nickname arrives prefilled from the intent and is checked without being typed, so
        // the test waits for the available notice before pressing done.
        waitFor("nickname checked", () -> "사용 가능한 닉네임입니다.".equals(text(profile, R.id.text_profile_register_nickname_notice)));
        profile.findViewById(R.id.btn_profile_register_done).performClick();
        // Finishing is the sign that the registration call succeeded.
        waitFor("registered", profile::isFinishing);

        // The member is found by login type and SNS id, showing that registration linked the Kakao
        // id "777001".
        State.Member member = state().memberBySns("k", "777001");
        assertEquals("카카오친구", member.nick);
        assertEquals(member.member_no, app.getMemberNo());
        assertEquals("k", app.getLoginType());
        assertEquals("카카오친구", app.getNickName());
        // The profile screen must hand result code 11 back to whatever started it.
        assertEquals(11, shadowOf(profile).getResultCode());
        // the guest from session/init became the Kakao member
        assertEquals(requests("user/kakao_login").get(0).get("member_no"), member.member_no);
        controller.destroy();
    }

    /** J24 (code 1): a Kakao account already linked to a member logs in and the screen closes. */
    @Test
    public void kakaoLinkedUserLogsIn() {
        // Signing in as GUEST gives the app a session, which is why no session/init request is
        // expected.
        signIn(GUEST);
        // This Kakao id is already linked to EDITOR, as the assertions on member number and
        // nickname show.
        System.setProperty("kakao.user.id", "3003");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.layout_clickable_fragment_start_select_kakao).performClick();

        waitFor("logged in", login::isFinishing);
        assertTrue(requests("session/init").isEmpty());
        assertEquals(EDITOR, app.getMemberNo());
        assertEquals("k", app.getLoginType());
        assertEquals(EDITOR, state().sessions.get(app.getSessionKey()));
        assertEquals("밥타임에디터", app.getNickName());
        // A linked account goes straight to login, so no profile screen is started.
        assertNull(shadowOf(login).peekNextStartedActivity());
        controller.destroy();
    }

    /** J25 + J32 (f): Facebook sign-in, Graph "me", account check, then registration with fb_login. */
    @Test
    @Config(shadows = ShadowMeRequest.class)
    public void facebookNewUserRegisters() throws Exception {
        signIn(GUEST);
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.layout_clickable_fragment_start_select_facebook).performClick();
        idle();
        // The SDK's login screen is only checked for and never run; its result is delivered by
        // hand below.
        assertEquals(FacebookActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the SDK's login screen hands its result to the registered callback: the host's part
        sFacebookMe = new JSONObject().put("id", "5550123").put("name", "FbCook").put("email", "fb@example.com");
        // The expiry one hour (3600000 ms) ahead keeps the token valid, and its user id matches
        // the Graph answer.
        AccessToken token = new AccessToken("fb-token-1", com.facebook.FacebookSdk.getApplicationId(), "5550123",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        // The token is made current so that code reading the SDK's current token sees the same one
        // that is passed in the result.
        AccessToken.setCurrentAccessToken(token);
        // The inner-class callback is created on this LoginActivity instance and called directly,
        // as the SDK would after a successful login.
        login.new FacebookCallBack().onSuccess(new LoginResult(token,
                new HashSet<>(token.getPermissions()), Collections.<String>emptySet()));

        Map<String, String> check = waitForRequest("user/sns_check");
        assertEquals("5550123", check.get("id"));
        assertEquals("f", check.get("login_type"));
        // Facebook has no refresh token here, so the check sends an empty string, unlike Kakao.
        assertEquals("", check.get("refresh_token"));
        assertEquals("fb-token-1", check.get("access_token"));
        waitFor("profile screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent register = nextStarted();
        assertEquals("f", register.getStringExtra("login_type"));

        ProfileRegisterActivity profile = launch(ProfileRegisterActivity.class, register);
        waitFor("nickname checked", () -> "사용 가능한 닉네임입니다.".equals(text(profile, R.id.text_profile_register_nickname_notice)));
        profile.findViewById(R.id.btn_profile_register_done).performClick();
        waitFor("registered", profile::isFinishing);

        // The guest member itself is turned into the Facebook member, so it is looked up by GUEST
        // rather than by SNS id.
        State.Member member = state().member(GUEST);
        assertEquals("f", member.login);
        assertEquals("5550123", member.fb_id);
        assertEquals("FbCook", member.nick);
        // The profile picture URL is built from the Facebook id.
        assertEquals("http://graph.facebook.com/5550123/picture?type=large", member.pic);
        assertEquals("f", app.getLoginType());
    }

    /** J26: with no session yet, the email button first opens a guest session, then the email form. */
    @Test
    public void emailButtonOpensSessionThenForm() {
        // There is no signIn here, so the app starts with no session.
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.layout_clickable_fragment_start_select_email).performClick();
        // The form waits for a guest session to be opened first, so a single idle is not enough.
        waitFor("email form", () -> login.getSupportFragmentManager().findFragmentByTag("email_login") != null);

        // The new guest is stored with login "n", and the app's session key maps to it on the
        // server.
        State.Member guest = state().member(app.getMemberNo());
        assertEquals("n", guest.login);
        assertEquals(guest.member_no, state().sessions.get(app.getSessionKey()));
        assertEquals(View.GONE, login.findViewById(R.id.layout_login_activity_main).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_email_login_container).getVisibility());
    }

    /** J27 + J30-J32 (e): email and password checked, then photo, nickname and join on the profile screen. */
    @Test
    public void emailSignUp() throws Exception {
        signIn(GUEST);
        // The email form opens in sign-up mode; only toLoginMode switches it to login.
        LoginActivity login = openEmailForm();
        edit(login, R.id.edit_fragment_login_email_input_email).setText("new@bobtime.example");
        // Availability is checked against the server, so the test waits for the notice before
        // going on.
        waitFor("email allowed", () -> "등록 가능한 이메일 입니다.".equals(text(login, R.id.text_fragment_login_email_notice)));
        edit(login, R.id.edit_fragment_login_email_input_pass).setText("secret1");
        edit(login, R.id.edit_fragment_login_email_input_re_pass).setText("secret1");
        login.findViewById(R.id.btn_fragment_login_email_done).performClick();

        // This is checked without waiting: the sign-up path must finish the login screen straight
        // from the click and pass the fields on in the intent.
        assertTrue(login.isFinishing());
        Intent register = nextStarted();
        assertEquals("e", register.getStringExtra("login_type"));
        assertEquals("new@bobtime.example", register.getStringExtra("email"));
        assertEquals("secret1", register.getStringExtra("password"));

        ProfileRegisterActivity profile = launch(ProfileRegisterActivity.class, register);
        // J30: the photo the picker returns is uploaded and kept
        profile.findViewById(R.id.image_profile_register_photo).performClick();
        // Tapping the photo starts ACTION_PICK for a result, and receiveResult hands back the JPEG
        // Uri as the picker would.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(jpeg(app)));
        // The picked photo is uploaded at once under the guest's member number, before the join.
        Map<String, String> upload = waitForRequest("upfile/profile");
        assertEquals(GUEST, upload.get("member_no"));
        // J31: the nickname is checked as it is typed
        edit(profile, R.id.edit_profile_register_nickname).setText("새요리사");
        waitFor("nickname checked", () -> "사용 가능한 닉네임입니다.".equals(text(profile, R.id.text_profile_register_nickname_notice)));
        // J32
        profile.findViewById(R.id.btn_profile_register_done).performClick();
        waitFor("joined", profile::isFinishing);

        State.Member member = state().member(GUEST);
        assertEquals("e", member.login);
        assertEquals("new@bobtime.example", member.email);
        assertEquals("secret1", member.pw);
        assertEquals("새요리사", member.nick);
        // The join request's pic_key names the upload in state.uploads. Its URL must end up as
        // both the member's picture and the app's saved profile photo path.
        State.Upload photo = state().uploads.get(requests("user/join").get(0).get("pic_key"));
        assertEquals("profile", photo.kind);
        assertEquals(photo.url, member.pic);
        assertEquals("e", app.getLoginType());
        assertEquals(photo.url, app.getProfilePhotoPath());
    }

    /** J28: email login saves the member's session and push options, then closes. */
    @Test
    public void emailLogin() {
        signIn(GUEST);
        // COOK's talk option on the server is changed so that the final check proves the saved
        // push options came from COOK's record.
        state().member(COOK).pushopts.talk_yn = "N";
        LoginActivity login = openEmailForm();
        toLoginMode(login);
        // The title text confirms that the form is now in login mode.
        assertEquals("이메일로 시작하기", text(login, R.id.text_fragment_login_email_title));
        edit(login, R.id.edit_fragment_login_email_input_email).setText("cook@bobtime.example");
        edit(login, R.id.edit_fragment_login_email_input_pass).setText("pass1234");
        login.findViewById(R.id.btn_fragment_login_email_done).performClick();

        waitFor("logged in", login::isFinishing);
        assertEquals(COOK, app.getMemberNo());
        assertEquals("e", app.getLoginType());
        // The app's session key now maps to COOK on the server, not to the guest it started as.
        assertEquals(COOK, state().sessions.get(app.getSessionKey()));
        assertEquals("요리왕", app.getNickName());
        assertEquals("N", app.getPushOptsState().talk_yn);
    }

    /** J29: the find-password dialog asks the server for a reset mail and closes. */
    @Test
    public void findPassword() {
        signIn(GUEST);
        LoginActivity login = openEmailForm();
        toLoginMode(login);
        login.findViewById(R.id.btn_fragment_login_email_find_password).performClick();
        // getLatestDialog returns the find-password dialog that the click just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_find_password_input)).setText("cook@bobtime.example");
        dialog.findViewById(R.id.layout_clickable_dialog_find_password_done).performClick();

        // The dialog closing is the sign that the server accepted the reset request.
        waitFor("reset sent", () -> !dialog.isShowing());
        assertEquals("cook@bobtime.example", requests("user/pw_reset").get(0).get("email"));
        assertEquals("이메일을 통해서 비밀번호를 변경하실 수 있습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** Rules of J27: email format and uniqueness, password length and confirmation. */
    @Test
    public void signUpFormRules() {
        signIn(GUEST);
        LoginActivity login = openEmailForm();
        EditText email = edit(login, R.id.edit_fragment_login_email_input_email);
        email.setText("cook@bobtime");
        // The format check runs locally and at once, while the uniqueness check below needs a
        // server answer and so is waited for.
        assertEquals("유효하지 않은 이메일 형식 입니다.", text(login, R.id.text_fragment_login_email_notice));
        email.setText("cook@bobtime.example");
        waitFor("taken email", () -> "이미 가입된 이메일 입니다.".equals(text(login, R.id.text_fragment_login_email_notice)));
        // Done is refused with a toast while the email is taken.
        login.findViewById(R.id.btn_fragment_login_email_done).performClick();
        assertEquals("이메일을 확인해 주세요.", ShadowToast.getTextOfLatestToast());

        email.setText("free@bobtime.example");
        waitFor("free email", () -> "등록 가능한 이메일 입니다.".equals(text(login, R.id.text_fragment_login_email_notice)));
        // Three characters are below the minimum of four; the 21-letter string "a" to "u" is over
        // the maximum of twenty.
        edit(login, R.id.edit_fragment_login_email_input_pass).setText("abc");
        assertEquals("4자 이상 입력 하세요.", text(login, R.id.text_fragment_login_email_pass_notice));
        edit(login, R.id.edit_fragment_login_email_input_pass).setText("abcdefghijklmnopqrstu");
        assertEquals("20자 이하로 입력 하세요.", text(login, R.id.text_fragment_login_email_pass_notice));
        edit(login, R.id.edit_fragment_login_email_input_pass).setText("abcd");
        // The two passwords differ in their last letter, so the mismatch notice replaces the
        // length notice.
        edit(login, R.id.edit_fragment_login_email_input_re_pass).setText("abce");
        assertEquals("비밀 번호가 일치 하지 않습니다.", text(login, R.id.text_fragment_login_email_pass_notice));
        login.findViewById(R.id.btn_fragment_login_email_done).performClick();
        assertEquals("비밀번호를 확인해 주세요.", ShadowToast.getTextOfLatestToast());
        // No profile screen is started while any rule fails.
        assertNull(nextStarted());
    }

    /** Rules of J28/J29: a wrong password or an unknown email is refused with the server's reason. */
    @Test
    public void wrongPasswordAndUnknownEmailRefused() {
        signIn(GUEST);
        LoginActivity login = openEmailForm();
        toLoginMode(login);
        edit(login, R.id.edit_fragment_login_email_input_email).setText("cook@bobtime.example");
        edit(login, R.id.edit_fragment_login_email_input_pass).setText("pass9999");
        login.findViewById(R.id.btn_fragment_login_email_done).performClick();
        // The server's reason for the refusal is shown as a toast.
        waitFor("refused", () -> "비밀번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));

        edit(login, R.id.edit_fragment_login_email_input_email).setText("nobody@bobtime.example");
        edit(login, R.id.edit_fragment_login_email_input_pass).setText("pass1234");
        login.findViewById(R.id.btn_fragment_login_email_done).performClick();
        waitFor("unknown", () -> "가입되지 않은 이메일입니다.".equals(ShadowToast.getTextOfLatestToast()));
        // After both refusals the app still holds the guest, and the login screen stays open.
        assertEquals(GUEST, app.getMemberNo());
        assertTrue(!login.isFinishing());

        login.findViewById(R.id.btn_fragment_login_email_find_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_find_password_input)).setText("nobody@bobtime.example");
        dialog.findViewById(R.id.layout_clickable_dialog_find_password_done).performClick();
        // Counting toasts separates this refusal from the identical earlier one: two login
        // refusals plus the reset refusal make three.
        waitFor("reset refused", () -> requests("user/pw_reset").size() == 1 && ShadowToast.shownToastCount() == 3);
        assertEquals("가입되지 않은 이메일입니다.", ShadowToast.getTextOfLatestToast());
        // Unlike a successful reset, a refused one leaves the dialog open.
        assertTrue(dialog.isShowing());
    }

    /** Rules of J31/J32: a taken or malformed nickname is refused and nothing is registered. */
    @Test
    public void nicknameRules() {
        signIn(GUEST);
        // The intent carries by hand the extras the email path would send, so the profile screen
        // is tested alone.
        Intent register = new Intent(app, ProfileRegisterActivity.class)
                .putExtra("login_type", "e").putExtra("email", "n@bobtime.example").putExtra("password", "abcd");
        ProfileRegisterActivity profile = launch(ProfileRegisterActivity.class, register);
        EditText nick = edit(profile, R.id.edit_profile_register_nickname);
        // COOK already uses this nickname, so the server reports it as taken.
        nick.setText("요리왕");
        waitFor("taken", () -> "이미 사용 중인 닉네임입니다.".equals(text(profile, R.id.text_profile_register_nickname_notice)));
        profile.findViewById(R.id.btn_profile_register_done).performClick();
        assertEquals("닉네임을 확인해 주세요.", ShadowToast.getTextOfLatestToast());
        // One character is below the 2 to 12 range, and the space is outside the allowed
        // characters; these notices still appear only asynchronously.
        nick.setText("a");
        waitFor("too short", () -> "닉네임은 2~12자로 입력해 주세요.".equals(text(profile, R.id.text_profile_register_nickname_notice)));
        nick.setText("요리 왕");
        waitFor("bad sign", () -> "닉네임은 한글, 영문, 숫자, _ 만 쓸 수 있습니다.".equals(text(profile, R.id.text_profile_register_nickname_notice)));
        profile.findViewById(R.id.btn_profile_register_done).performClick();
        idle();
        // No join was sent, and the guest still has login "n", so nothing was registered.
        assertTrue(requests("user/join").isEmpty());
        assertEquals("n", state().member(GUEST).login);
    }
}
