/*
 * Robolectric tests of the profile edit screen, each starting from openAsCook, which signs the
 * COOK member in, stores a nickname and photo address in the app and launches the activity. Each
 * test drives the views by clicks and typed text. It then waits on the requests the base class
 * records and checks the server State it exposes, to confirm that a photo or nickname change
 * reaches the server, the app's stored profile and the screen. The rule test checks that an
 * unchanged or taken nickname sends nothing.
 */
package net.ralranor.bobtime;

import static net.ralranor.bobtime.LoginTest.edit;
import static net.ralranor.bobtime.LoginTest.jpeg;
import static net.ralranor.bobtime.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import gaia.State;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileEditTest extends GaiaTestBase {

    /** A member with the profile J3 stored, on the edit screen as the side menu and settings open it. */
    private ProfileEditActivity openAsCook() {
        signIn(COOK);
        // This stored nickname is what changeNickname expects to find in the field and what
        // takenNicknameRefused expects to stay on the server.
        app.saveProfileData("요리왕", "https://api.service.example/files/profile.png");
        return launch(ProfileEditActivity.class);
    }

    /** J142: the picked photo is uploaded and becomes the member's profile picture. */
    @Test
    public void changePhoto() throws Exception {
        ProfileEditActivity edit = openAsCook();
        edit.findViewById(R.id.image_profile_edit_photo).performClick();
        // storage permission first; the member allows it
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        allow(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.onRequestPermissionsResult(shadowOf(edit).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)});
        // Once storage is allowed the activity starts a picker for a result; receiveResult hands
        // it a JPEG Uri as if the member had picked a photo.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(jpeg(app)));

        // The upload reply's fields include pic_key, which names the stored upload in the server
        // state.
        Map<String, String> sent = waitForRequest("user/edit_pic");
        waitFor("saved", () -> shownText(edit).contains("프로필 이미지가 변경되었습니다."));
        State.Upload photo = state().uploads.get(sent.get("pic_key"));
        assertEquals("profile", photo.kind);
        assertEquals(COOK, photo.member_no);
        assertTrue(photo.bytes.length > 0);
        // Both the member's picture on the server and the path the app keeps must be the uploaded
        // file's URL.
        assertEquals(photo.url, state().member(COOK).pic);
        assertEquals(photo.url, app.getProfilePhotoPath());
        assertTrue(edit.findViewById(R.id.btn_profile_edit_done).isEnabled());
        // Unlike a nickname change, a photo change leaves the screen open.
        assertTrue(!edit.isFinishing());
    }

    /** J143: a new nickname is checked while typed, then saved and the screen closes. */
    @Test
    public void changeNickname() {
        ProfileEditActivity edit = openAsCook();
        EditText nick = edit(edit, R.id.edit_profile_edit_nickname);
        assertEquals("요리왕", nick.getText().toString());
        // Focusing the nickname field is what shows the done button.
        nick.requestFocus();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_profile_edit_done).getVisibility());
        nick.setText("요리여왕");
        // The availability check runs as the text changes and must finish before the click, since
        // an unchecked name is refused with a toast.
        waitFor("checked", () -> "사용 가능한 닉네임입니다.".equals(text(edit, R.id.text_profile_edit_nickname_notice)));
        edit.findViewById(R.id.btn_profile_edit_nickname).performClick();

        // The activity finishes itself only after the nickname is saved.
        waitFor("saved", edit::isFinishing);
        assertEquals("요리여왕", requests("user/edit_nick").get(0).get("nick"));
        assertEquals("요리여왕", state().member(COOK).nick);
        assertEquals("요리여왕", app.getNickName());
    }

    /** Rules of J143: the stored nickname is not taken as checked, and a taken one is refused. */
    @Test
    public void takenNicknameRefused() {
        ProfileEditActivity edit = openAsCook();
        // The field still holds the stored nickname, which counts as unchecked, so the click only
        // shows a toast.
        edit.findViewById(R.id.btn_profile_edit_nickname).performClick();
        assertEquals("닉네임을 확인해 주세요.", ShadowToast.getTextOfLatestToast());
        edit(edit, R.id.edit_profile_edit_nickname).setText("밥타임에디터");
        waitFor("taken", () -> "이미 사용 중인 닉네임입니다.".equals(text(edit, R.id.text_profile_edit_nickname_notice)));
        edit.findViewById(R.id.btn_profile_edit_nickname).performClick();
        // The click on a taken nickname adds a second toast and sends nothing.
        assertEquals(2, ShadowToast.shownToastCount());
        edit(edit, R.id.edit_profile_edit_nickname).setText("");
        // Emptying the field hides the check notice.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.text_profile_edit_nickname_notice).getVisibility());
        // idle runs any pending work, so the empty request list below is not just a reply still on
        // its way.
        idle();
        assertTrue(requests("user/edit_nick").isEmpty());
        assertEquals("요리왕", state().member(COOK).nick);
        assertTrue(!edit.isFinishing());
    }
}
