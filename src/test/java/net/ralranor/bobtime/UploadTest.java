/*
 * Drives RecipeUploadActivity against the test server's shared state. Each test signs in COOK,
 * seeds drafts and history notes into state(), and opens the screen in one of two ways: directly,
 * with mode and recipe_no extras, or through MainActivity handling a push intent. It then taps
 * views and dialogs and checks the screen text, the requests the server logged and the JSON kept
 * in the draft's ucc_data. A change counts as saved once its ucc_recipe/update request is seen, so
 * the tests wait on a running count of those requests rather than on the screen.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gaia.State;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing a recipe: RecipeUploadActivity as the app reaches it (J134-J136). */
public class UploadTest extends GaiaTestBase {

    /**
     * A one-element image list. draftRules replaces this exact substring of FULL with an empty
     * array to build a draft that lacks its main photo, so FULL must keep PHOTOS verbatim.
     */
    private static final String PHOTOS = "[{\"key\":\"k1\",\"url\":\"https://api.service.example/files/recipe.png\"}]";
    /**
     * A complete draft: title, serving, time, two ingredients, description, one step and one tag.
     * The tests assert these values on screen, e.g. two ingredient rows and one step row. The
     * step's image entry has a blank key and url.
     */
    private static final String FULL = "{\"imgs\":" + PHOTOS + ","
            + "\"title\":\"두부조림\",\"serving\":\"2인분\",\"cooking_time\":\"20분\",\"ingredients\":[\"두부 1모\",\"간장 3큰술\"],"
            + "\"description\":\"밥도둑 두부조림\",\"steps\":[{\"ord_no\":\"1\",\"imgs\":[{\"key\":\"\",\"url\":\"\"}],"
            + "\"description\":\"두부를 굽는다\"}],\"tags\":[\"반찬\"]}";

    /** A draft of the member with this data. */
    private State.Draft draft(String memberNo, String data, String open, String check) {
        // ProfileTest.draft is called with empty data and the given open and check flags, and this
        // data is then set on the object it returns.
        State.Draft d = ProfileTest.draft(state(), memberNo, "", open, check);
        d.ucc_data = data;
        return d;
    }

    /**
     * Adds a history note of the given type for the recipe to the member's list. The note is
     * backdated by 3600 from State.now(). computeIfAbsent creates the list on the member's first
     * note. The tests use "E" for the member's own note (the kind a hand-in writes) and "D" for
     * the editor's.
     */
    private void note(String memberNo, String recipeNo, String type, String text) {
        State.UccHistory h = new State.UccHistory();
        h.ucc_recipe_history_no = state().newNo();
        h.recipe_no = recipeNo;
        h.ucc_history_type = type;
        h.ucc_recipe_description = text;
        h.ucc_history_regdt = State.now() - 3600;
        state().ucc_histories.computeIfAbsent(memberNo, k -> new ArrayList<>()).add(h);
    }

    /** The upload screen opened as my recipes open it. */
    private RecipeUploadActivity upload(String mode, String recipeNo) {
        // Passes the same start_from value the my-recipes list sends, together with the mode and
        // the draft's number.
        return open(RecipeUploadActivity.class, new Intent(app, RecipeUploadActivity.class)
                .putExtra("up_recipe_mode", mode).putExtra("start_from", "from_myrecipes").putExtra("recipe_no", recipeNo));
    }

    /** The screen a tapped VRST "R" push opens: MainActivity hands the draft to the upload screen. */
    private RecipeUploadActivity fromPush(String recipeNo) {
        // The push extras carry cmd VRST, type R and the draft's recipe_no; MainActivity decides
        // from them what to start.
        open(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("cmd", "VRST").putExtra("type", "R").putExtra("recipe_no", recipeNo));
        // MainActivity may start other screens first, so started intents are skipped until one
        // targets RecipeUploadActivity. The loop ends on null if none does, and the assertion then
        // fails.
        Intent next = nextStarted();
        while (next != null && !RecipeUploadActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertNotNull("the VRST push opened no upload screen", next);
        assertEquals("edit", next.getStringExtra("up_recipe_mode"));
        // Opens the very intent MainActivity built, so the upload screen gets whatever extras
        // MainActivity put on it, not ones the test chose.
        return open(RecipeUploadActivity.class, next);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Parses the draft's current ucc_data. Callers parse again after each wait so that they read
     * the latest saved data.
     */
    private static JsonObject stored(State.Draft d) {
        return JsonParser.parseString(d.ucc_data).getAsJsonObject();
    }

    /** Waits until the server has done the n-th update (a request is logged before it is handled, under the state's lock). */
    private void waitForUpdates(final int n) {
        // Compares with at least n, because the count only grows; n must be the running total of
        // updates since the test began, not the number of new ones.
        waitFor(n + " updates", () -> requests("ucc_recipe/update").size() >= n);
        // Taking the state's lock before idling waits out a handler still running under it, and
        // idle() then lets the app process the answer.
        synchronized (state()) {
            idle();
        }
    }

    /** Answers the photo picker the screen opened with a small JPEG file, as the gallery does. */
    private void pickPhoto(Activity screen) throws Exception {
        // Takes the picker intent that the last tap started for a result; it fails if the tap
        // started none or started a different action.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // Fills all 40 by 30 pixels, with a row stride of 40, from a zeroed array, giving a plain
        // black image that ImageIO can encode as JPEG.
        image.setRGB(0, 0, 40, 30, new int[40 * 30], 0, 40);
        File file = new File(app.getCacheDir(), "dish.jpg");
        ImageIO.write(image, "jpg", file);
        // Hands back the file's Uri with RESULT_OK, the same way a gallery answers ACTION_PICK.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** J134: a draft the editor sent back opens from the push with its fields and both notes. */
    @Test
    public void returnedDraftOpensWithItsFieldsAndNotes() {
        signIn(COOK);
        // Open flag "N" with check "R" is the state of a draft the editor sent back. The push path
        // below only opens such a draft in edit mode.
        State.Draft d = draft(COOK, FULL, "N", "R");
        note(COOK, d.recipe_no, "E", "처음 올려요");
        note(COOK, d.recipe_no, "D", "사진을 더 밝게 찍어 주세요");
        RecipeUploadActivity screen = fromPush(d.recipe_no);
        // The title appears only after ucc_recipe/get is answered, so this wait comes before the
        // request checks.
        waitFor("draft", () -> "두부조림".equals(text(screen, R.id.text_recipe_upload_title)));
        assertEquals(d.recipe_no, waitForRequest("ucc_recipe/get").get("recipe_no"));
        assertEquals(d.recipe_no, waitForRequest("ucc_recipe/history").get("recipe_no"));
        assertEquals("레시피 수정하기", text(screen, R.id.text_recipe_upload_top_title));
        assertEquals("20분", text(screen, R.id.text_recipe_upload_cooking_time));
        assertEquals("밥도둑 두부조림", text(screen, R.id.text_recipe_upload_description));
        // The container counts follow FULL: two ingredients and one step give one row each.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.layout_recipe_upload_ingredient_container)).getChildCount());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.layout_recipe_upload_step_container)).getChildCount());
        // The notes arrive by a separate ucc_recipe/history request, so they get their own wait:
        // one row for each of the two notes seeded above.
        waitFor("notes", () -> ((LinearLayout) screen.findViewById(R.id.layout_history_content)).getChildCount() == 2);
        String shown = shownText(screen.findViewById(R.id.layout_history_content));
        assertTrue(shown, shown.contains("나의 코멘트\n") && shown.contains("에디터의 코멘트\n"));
        assertTrue(shown, shown.contains("사진을 더 밝게 찍어 주세요"));
    }

    /** J135: from search's "request this recipe", the first change starts a draft, then every change is kept. */
    @Test
    public void firstChangeStartsADraftAndPhotosAreKept() throws Exception {
        signIn(COOK);
        allow(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "new" mode with no recipe_no: no draft exists on the server yet.
        RecipeUploadActivity screen = open(RecipeUploadActivity.class,
                new Intent(app, RecipeUploadActivity.class).putExtra("up_recipe_mode", "new"));
        screen.findViewById(R.id.btn_recipe_upload_add_tag).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.edit_dialog_up_recipe_tag_input)).setText("반찬");
        tags.findViewById(R.id.layout_clickable_dialog_up_recipe_tag_add).performClick();
        // The first change must first cause ucc_recipe/start and then the first update. The start
        // is checked to have happened exactly once and to have created COOK's only draft.
        waitForUpdates(1);
        assertEquals(1, requests("ucc_recipe/start").size());
        assertEquals(1, state().drafts.get(COOK).size());
        State.Draft d = state().drafts.get(COOK).get(0);
        // The update is checked to name the draft that start created, so the first change is saved
        // into it.
        assertEquals(d.recipe_no, requests("ucc_recipe/update").get(0).get("recipe_no"));
        assertEquals("반찬", stored(d).getAsJsonArray("tags").get(0).getAsString());
        // Closes the tag dialog so the next tap reaches the screen underneath.
        tags.findViewById(R.id.btn_dialog_up_recipe_tag_back).performClick();

        screen.findViewById(R.id.layout_clickable_recipe_upload_add_main_photo).performClick();
        pickPhoto(screen);
        waitForUpdates(2);
        // Only one photo has been uploaded so far, so the first value of uploads is that photo.
        State.Upload photo = state().uploads.values().iterator().next();
        assertEquals("recipe_main", photo.kind);
        // The main photo is stored by the upload's key. The second start count shows that later
        // changes reuse the draft instead of starting another.
        assertEquals(photo.key, stored(d).getAsJsonArray("imgs").get(0).getAsJsonObject().get("key").getAsString());
        assertEquals(1, requests("ucc_recipe/start").size());
    }

    /** J135: in a draft being edited, title, time, description, ingredients and a step with its photo are each saved. */
    @Test
    public void everyFieldOfADraftIsSaved() throws Exception {
        signIn(COOK);
        allow(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A draft with empty data, open "N" and check "P", opened in edit mode. The wait below
        // shows that such a draft still renders one ingredient row.
        State.Draft d = ProfileTest.draft(state(), COOK, "", "N", "P");
        RecipeUploadActivity screen = upload("edit", d.recipe_no);
        LinearLayout shownIngredients = (LinearLayout) screen.findViewById(R.id.layout_recipe_upload_ingredient_container);
        waitFor("draft", () -> shownIngredients.getChildCount() == 1);

        screen.findViewById(R.id.text_recipe_upload_title).performClick();
        Dialog title = ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.edit_dialog_up_recipe_title_input)).setText("감자조림");
        title.findViewById(R.id.layout_clickable_dialog_up_recipe_title_save).performClick();
        // Each dialog's save or done button sends one update, so the expected count rises by one
        // per field: title 1, time 2, description 3, ingredient 4, step 5.
        waitForUpdates(1);
        assertEquals("감자조림", stored(d).get("title").getAsString());

        screen.findViewById(R.id.text_recipe_upload_cooking_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((EditText) time.findViewById(R.id.edit_dialog_up_recipe_time_input)).setText("25분");
        time.findViewById(R.id.layout_clickable_dialog_up_recipe_time_done).performClick();
        waitForUpdates(2);

        screen.findViewById(R.id.text_recipe_upload_description).performClick();
        Dialog desc = ShadowDialog.getLatestDialog();
        ((EditText) desc.findViewById(R.id.edit_dialog_up_recipe_desc_input)).setText("달콤짭짤");
        desc.findViewById(R.id.layout_clickable_dialog_up_recipe_desc_save).performClick();
        waitForUpdates(3);

        screen.findViewById(R.id.layout_clickable_recipe_upload_add_ingredient).performClick();
        Dialog ingredients = ShadowDialog.getLatestDialog();
        ((EditText) ingredients.findViewById(R.id.edit_dialog_up_recipe_ingredient_input)).setText("감자 2개");
        ingredients.findViewById(R.id.layout_clickable_dialog_up_recipe_ingredient_add).performClick();
        // The ingredient's add button already sends the update; save only closes the dialog, and
        // no further update is waited for before the step dialog.
        waitForUpdates(4);
        ingredients.findViewById(R.id.layout_clickable_dialog_up_recipe_ingredient_save).performClick();

        screen.findViewById(R.id.layout_clickable_recipe_upload_add_step).performClick();
        Dialog step = ShadowDialog.getLatestDialog();
        step.findViewById(R.id.image_dialog_up_recipe_step_photo).performClick();
        // The picker was started from the step dialog, but its result goes through the activity,
        // so the same helper answers it.
        pickPhoto(screen);
        SimpleDraweeView stepPhoto = (SimpleDraweeView) step.findViewById(R.id.image_dialog_up_recipe_step_photo);
        // A controller on the step image shows that the picked photo was taken. The step is saved
        // only after that, so that it carries the photo.
        waitFor("step photo shown", () -> stepPhoto.getController() != null);
        ((EditText) step.findViewById(R.id.edit_dialog_up_recipe_step_desc)).setText("감자를 볶는다");
        step.findViewById(R.id.layout_clickable_dialog_up_recipe_step_save).performClick();
        waitForUpdates(5);

        JsonObject data = stored(d);
        assertEquals("25분", data.get("cooking_time").getAsString());
        assertEquals("달콤짭짤", data.get("description").getAsString());
        // Index 1, because the added ingredient follows the one row that was already shown.
        assertEquals("감자 2개", data.getAsJsonArray("ingredients").get(1).getAsString());
        JsonObject saved = data.getAsJsonArray("steps").get(0).getAsJsonObject();
        assertEquals("감자를 볶는다", saved.get("description").getAsString());
        State.Upload photo = state().uploads.values().iterator().next();
        assertEquals("recipe_step", photo.kind);
        // Unlike the main photo, which is checked by key, the step's photo is checked against the
        // upload by url.
        assertEquals(photo.url, saved.getAsJsonArray("imgs").get(0).getAsJsonObject().get("url").getAsString());
        // The step list numbers its rows starting at one.
        assertEquals("1. 감자를 볶는다", shownText(screen.findViewById(R.id.layout_recipe_upload_step_container)).trim());
    }

    /** J136: a complete draft is handed in with a note; opened from the push, the member lands on my recipes. */
    @Test
    public void handingInSendsTheDraftForReview() {
        signIn(COOK);
        State.Draft d = draft(COOK, FULL, "N", "R");
        RecipeUploadActivity screen = fromPush(d.recipe_no);
        waitFor("draft", () -> "두부조림".equals(text(screen, R.id.text_recipe_upload_title)));

        // With all of FULL's fields present, send opens the confirm dialog instead of a toast.
        screen.findViewById(R.id.layout_clickable_recipe_upload_send).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edit_dialog_up_recipe_confirm_input)).setText("사진 다시 찍었어요");
        // the "registering" dialog fades its icons in a loop until the answer: with the clock
        // standing still its frames would never end, so frames wait for the clock
        ShadowChoreographer.setPaused(true);
        confirm.findViewById(R.id.layout_clickable_dialog_up_recipe_confirm_done).performClick();
        // Finishing the screen is the sign the hand-in is done. Because the screen came from the
        // push, it is expected to start ProfileMyActivity next.
        waitFor("handed in", screen::isFinishing);
        assertEquals("검수 요청이 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(ProfileMyActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A hand-in sets open to "Y" and check to "P", the state that draftRules opens read-only.
        assertEquals("Y", d.ucc_open_yn);
        assertEquals("P", d.check_status);
        // This test seeded no notes, so the member's first note is the one the hand-in wrote.
        State.UccHistory note = state().ucc_histories.get(COOK).get(0);
        assertEquals("E", note.ucc_history_type);
        assertEquals("사진 다시 찍었어요", note.ucc_recipe_description);
    }

    /**
     * Rules: a draft the editor has seen is hidden on delete, not removed; a draft missing a field
     * is not handed in; one under review opens read-only, its ingredients too; another
     * member's draft is not served.
     */
    @Test
    public void draftRules() {
        signIn(COOK);
        State.Draft returned = draft(COOK, FULL, "N", "R");
        ProfileMyActivity mine = open(ProfileMyActivity.class, new Intent(app, ProfileMyActivity.class));
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_profile_my_list);
        // Two adapter items come from the one seeded draft; the checks below find the draft at row
        // 1.
        waitFor("my recipes", () -> list.getAdapter().getItemCount() == 2);
        View row = ProfileTest.row(list, 1);
        assertEquals("수정요청", ((TextView) row.findViewById(R.id.text_item_profile_my_codi_name)).getText());
        row.findViewById(R.id.btn_item_profile_my_delete_recipe).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("row removed", () -> list.getAdapter().getItemCount() == 1);
        // A returned draft (check "R") is only marked blind and stays in the member's drafts after
        // the row disappears.
        assertTrue(returned.blind);
        assertTrue(state().drafts.get(COOK).contains(returned));

        // FULL with its image list emptied. Sending then stops at the photo check, shows a toast
        // and sends no ucc_recipe/end request.
        State.Draft noPhoto = draft(COOK, FULL.replace(PHOTOS, "[]"), "N", "P");
        RecipeUploadActivity screen = upload("edit", noPhoto.recipe_no);
        waitFor("draft", () -> "두부조림".equals(text(screen, R.id.text_recipe_upload_title)));
        screen.findViewById(R.id.layout_clickable_recipe_upload_send).performClick();
        assertEquals("레시피 사진을 등록해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("ucc_recipe/end").isEmpty());

        // Open "Y" with check "P" is a draft under review, opened in "read" mode.
        State.Draft inReview = draft(COOK, FULL, "Y", "P");
        RecipeUploadActivity read = upload("read", inReview.recipe_no);
        waitFor("read draft", () -> "두부조림".equals(text(read, R.id.text_recipe_upload_title)));
        assertEquals("검수중인 레시피", text(read, R.id.text_recipe_upload_top_title));
        assertEquals(View.GONE, read.findViewById(R.id.layout_clickable_recipe_upload_send).getVisibility());
        // Read-only is checked by identity: tapping the title or the ingredients must leave the
        // same latest dialog, send no update and leave the stored data equal to FULL.
        Dialog before = ShadowDialog.getLatestDialog();
        read.findViewById(R.id.text_recipe_upload_title).performClick();
        assertTrue(before == ShadowDialog.getLatestDialog());
        read.findViewById(R.id.layout_recipe_upload_ingredient_container).performClick();
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertTrue(requests("ucc_recipe/update").isEmpty());
        assertEquals(FULL, inReview.ucc_data);

        // A draft owned by EDITOR, requested while COOK is signed in.
        State.Draft others = draft(EDITOR, FULL, "N", "P");
        RecipeUploadActivity foreign = upload("edit", others.recipe_no);
        // This is the third upload screen opened in this test, so a third ucc_recipe/get marks its
        // request. idle() then lets the refusal be handled, and the title keeps its empty-state
        // text.
        waitFor("refused", () -> requests("ucc_recipe/get").size() == 3);
        idle();
        assertEquals("레시피 제목을 입력해주세요", text(foreign, R.id.text_recipe_upload_title));
    }
}
