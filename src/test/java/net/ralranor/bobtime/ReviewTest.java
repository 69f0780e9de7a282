/*
 * Drives the review screens against the in-process test server and checks both the UI and the
 * server's `state()`. Small helpers read and seed reviews and love-its, and `openReview` builds
 * the same intent the recipe's review list would, then waits until the screen has loaded. Each
 * test signs in first, because the screens send their requests as the signed-in member. Assertions
 * that read shared server state take the `state()` lock, because the server answers requests on
 * other threads.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gaia.State;

import java.util.Map;

import net.ralranor.bobtime.util.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reviews: RecipeReviewActivity, CommentLoveItActivity, RecipeAddReviewActivity, RecipeEditReviewActivity (shared/JOBS.md 22-25). */
public class ReviewTest extends TalkTestBase {

    /** Seed reviews: the cook's on 김치찌개, the editor's on 계란말이. */
    private static final String COOKS_REVIEW = "6001";
    private static final String EDITORS_REVIEW = "6003";

    /**
     * Scans every comment under the `state()` lock so a server thread cannot change the list
     * during the loop; the returned object is the live server record, not a copy.
     */
    State.Comment review(String no) {
        synchronized (state()) {
            for (State.Comment c : state().comments) {
                if (c.recipe_comment_no.equals(no)) {
                    return c;
                }
            }
        }
        // Null means the review was deleted or never seeded; `ownReviewShareEditDelete` relies on
        // this to prove a deletion.
        return null;
    }

    /**
     * Seeds a love-it straight into the server state, without a request, so tests can start from a
     * review that someone already loves.
     */
    void loveIt(String reviewNo, String memberNo) {
        State.LoveIt l = new State.LoveIt();
        l.loveit_no = state().newNo();
        l.member_no = memberNo;
        // Type "1" is the kind the `plus_1` button sends in `secondLoveItCountsOnce`;
        // `loveItSheet` shows that `plus_2` sends "2".
        l.loveit_type = "1";
        l.regdt = State.now();
        // Throws a NullPointerException if the review number is not seeded, because `review`
        // returns null.
        review(reviewNo).loveits.add(l);
    }

    /** Opens a review the way RecipeActivity's review list does. */
    RecipeReviewActivity openReview(String memberNo, String reviewNo) {
        signIn(memberNo);
        State.Comment c = review(reviewNo);
        State.Member writer = state().member(c.member_no);
        Intent intent = new Intent(app, RecipeReviewActivity.class)
                .putExtra("recipe_no", c.recipe_no)
                .putExtra("recipe_codi", state().recipe(c.recipe_no).codi_name)
                .putExtra("recipe_name", state().recipe(c.recipe_no).title)
                .putExtra("review_no", reviewNo)
                .putExtra("review_photo", c.img_url)
                .putExtra("review_description", c.description)
                .putExtra("review_writer_no", c.member_no)
                .putExtra("review_writer_name", writer.nick)
                .putExtra("review_writer_photo", writer.pic);
        // All extras come from the seed data, so the header can be drawn before either request is
        // answered.
        final RecipeReviewActivity screen = launch(RecipeReviewActivity.class, intent);
        // The screen is only ready once it has made exactly one request of each kind, shown one of
        // the two action buttons, and filled in the writer's level. The love-it button is for
        // other people's reviews and the share button is for one's own, so either one shows that
        // the ownership check has run.
        waitFor("review and love-its", () -> requests("recipe_comment/loveit_list").size() == 1
                && requests("recipe_comment/get").size() == 1
                && (screen.findViewById(R.id.layout_clickable_recipe_review_loveit).getVisibility() == View.VISIBLE
                        || screen.findViewById(R.id.layout_clickable_recipe_review_share).getVisibility() == View.VISIBLE)
                && ((TextView) screen.findViewById(R.id.text_recipe_review_detail_user_level)).length() > 0);
        return screen;
    }

    /**
     * The love-it bar's title reads "좋아요 취소" when the signed-in member already loves the review,
     * and the invitation text otherwise.
     */
    String loveItTitle(RecipeReviewActivity screen) {
        return ((TextView) screen.findViewById(R.id.text_menu_recipe_review_loveit_title)).getText().toString();
    }

    /** J115: a review shows the recipe, writer with level, text and who loved it; the banner below. */
    @Test
    public void viewReview() {
        // The new friend's nick is what the liker line shows later ("친구님이 …").
        State.Member friend = state().newMember("e");
        friend.nick = "친구";
        loveIt(EDITORS_REVIEW, friend.member_no);
        final RecipeReviewActivity screen = openReview(COOK, EDITORS_REVIEW);

        // The review is fetched by its number, and the first love-it page asks for 10 rows.
        assertEquals(EDITORS_REVIEW, requests("recipe_comment/get").get(0).get("recipe_comment_no"));
        Map<String, String> loveits = requests("recipe_comment/loveit_list").get(0);
        assertEquals("1", loveits.get("page"));
        assertEquals("10", loveits.get("count"));
        // The bottom banner is requested with the screen's code and the review number, and it only
        // becomes visible after its answer arrives.
        Map<String, String> banner = waitForRequest("ad/get");
        assertEquals("recipe_review_body", banner.get("code"));
        assertEquals(EDITORS_REVIEW, banner.get("review_no"));
        waitFor("banner", () -> screen.findViewById(R.id.image_recipe_review_bottom_banner).getVisibility() == View.VISIBLE);

        String shown = shownText(laidOut(screen, R.id.recycler_recipe_review_main));
        assertTrue(shown, shown.contains("폭신한 계란말이"));
        assertTrue(shown, shown.contains("아이들 아침 반찬으로 최고예요."));
        // The writer's nick and level are shown on two lines of the same header.
        assertTrue(shown, shown.contains("밥타임에디터\n요리 달인"));
        assertTrue(shown, shown.contains("1명이 이 리뷰를 좋아합니다."));
        assertTrue(shown, shown.contains("친구님이 완성사진을 좋아합니다."));
        // The member has not loved this review, so the title invites a love-it. Since the review
        // is someone else's, edit, delete and share stay hidden.
        assertEquals("도움이 되셨다면 눌러주고 가세요~", loveItTitle(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_recipe_review_edit).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_recipe_review_delete).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_clickable_recipe_review_share).getVisibility());
    }

    /** J116: un-loving cancels on the server and reloads the list; loving opens the love-it sheet. */
    @Test
    public void unloveAndLove() {
        loveIt(EDITORS_REVIEW, COOK);
        // These 10 points are taken back by the cancel, leaving the writer at 1800; `loveItSheet`
        // shows that a new love-it brings them to 1810.
        state().member(EDITOR).points += 10;
        final RecipeReviewActivity screen = openReview(COOK, EDITORS_REVIEW);
        assertEquals("좋아요 취소", loveItTitle(screen));

        // When the member already loves the review, the same bar cancels the love-it instead of
        // opening the sheet.
        screen.findViewById(R.id.layout_clickable_recipe_review_loveit).performClick();
        waitFor("reloaded", () -> requests("recipe_comment/loveit_list").size() == 2
                && "도움이 되셨다면 눌러주고 가세요~".equals(loveItTitle(screen)));
        assertEquals(EDITORS_REVIEW, requests("recipe_comment/loveit_cancel").get(0).get("recipe_comment_no"));
        assertEquals("좋아요가 취소되었습니다", ShadowToast.getTextOfLatestToast());
        assertTrue(review(EDITORS_REVIEW).loveits.isEmpty());
        assertEquals(1800, state().member(EDITOR).points);
        // With no love-its left, the "N명이 …" line is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_recipe_review_lovit_count_desc).getVisibility());

        // Now that the love-it is gone, the bar opens the love-it sheet for this review instead of
        // calling the server.
        screen.findViewById(R.id.layout_clickable_recipe_review_loveit).performClick();
        Intent sheet = nextStarted();
        assertEquals(CommentLoveItActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(EDITORS_REVIEW, sheet.getStringExtra("review_no"));
    }

    /** J117: on one's own review: share the review link, edit it, delete it and close. */
    @Test
    public void ownReviewShareEditDelete() {
        final RecipeReviewActivity screen = openReview(COOK, COOKS_REVIEW);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_clickable_recipe_review_loveit).getVisibility());

        screen.findViewById(R.id.layout_clickable_recipe_review_share).performClick();
        // Sharing starts a chooser, and the real share intent travels inside it as `EXTRA_INTENT`.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share link is built from the mobile web host and the review number.
        assertEquals("http://" + Const.getMWebHost() + "/rv/" + COOKS_REVIEW, share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.btn_recipe_review_edit).performClick();
        Intent edit = nextStarted();
        assertEquals(RecipeEditReviewActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(COOKS_REVIEW, edit.getStringExtra("review_no"));
        assertEquals("2001", edit.getStringExtra("recipe_no"));
        assertEquals(review(COOKS_REVIEW).description, edit.getStringExtra("review_description"));

        screen.findViewById(R.id.btn_recipe_review_delete).performClick();
        waitFor("deleted", screen::isFinishing);
        // Deletion sends comment type "R", the type the review lists are filtered by
        // (`comments("R", …)`).
        assertEquals("R", requests("recipe_comment/del").get(0).get("comment_type"));
        assertEquals("삭제 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(review(COOKS_REVIEW));
    }

    /** J118: a liker's row and the writer's photo open their profiles. */
    @Test
    public void openLikerAndWriter() {
        loveIt(EDITORS_REVIEW, GUEST);
        RecipeReviewActivity screen = openReview(COOK, EDITORS_REVIEW);
        RecyclerView list = laidOut(screen, R.id.recycler_recipe_review_main);

        // Position 0 holds the review itself, so position 1 is the first liker row, here the
        // guest's.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent liker = nextStarted();
        assertEquals(FriendProfileActivity.class.getName(), liker.getComponent().getClassName());
        assertEquals(GUEST, liker.getStringExtra("friend_no"));

        // The writer's photo opens the writer's profile, here the editor's.
        screen.findViewById(R.id.image_recipe_review_detail_user_photo).performClick();
        assertEquals(EDITOR, nextStarted().getStringExtra("friend_no"));
    }

    /** J119: picking a love-it type records it, raises the writer's points and closes the sheet. */
    @Test
    public void loveItSheet() {
        signIn(COOK);
        final CommentLoveItActivity sheet = launch(CommentLoveItActivity.class,
                new Intent(app, CommentLoveItActivity.class).putExtra("review_no", EDITORS_REVIEW));
        sheet.findViewById(R.id.layout_comment_loveit_plus_2).performClick();
        // The sending toast appears at once on the tap; the thanks toast follows only after the
        // server has answered.
        assertEquals("전송중입니다. 잠시만 기다려주세요~", ShadowToast.getTextOfLatestToast());
        waitFor("sent", () -> "작성자의 셰프내공이 UP 되었습니다. 감사합니다".equals(ShadowToast.getTextOfLatestToast()));
        // The sheet closes a short while after the thanks, so the test idles before checking that
        // it is finishing.
        idleFor(1000);
        assertTrue(sheet.isFinishing());

        // The button's number becomes the `loveit_type`, and the server stores the love-it with
        // that type for the signed-in member.
        assertEquals("2", requests("recipe_comment/loveit").get(0).get("loveit_type"));
        State.LoveIt l = review(EDITORS_REVIEW).loveits.get(0);
        assertEquals(COOK, l.member_no);
        assertEquals("2", l.loveit_type);
        assertEquals(1810, state().member(EDITOR).points);
    }

    /** J120: a photo and a comment make a review; the screen closes without waiting for the server. */
    @Test
    public void addReview() throws Exception {
        signIn(COOK);
        final RecipeAddReviewActivity screen = launch(RecipeAddReviewActivity.class,
                new Intent(app, RecipeAddReviewActivity.class).putExtra("recipe_no", "2002"));
        // The photo is uploaded at once, and the empty-photo placeholder disappears only after the
        // upload finishes.
        pickPhoto(screen, screen.findViewById(R.id.btn_fragment_add_review_main_photo));
        waitFor("photo uploaded", () -> screen.findViewById(R.id.layout_fragment_add_review_main_photo_empty).getVisibility() == View.GONE);
        // The upload's kind tells the server which area the photo belongs to.
        State.Upload upload = state().uploads.values().iterator().next();
        assertEquals("recipe_review", upload.kind);

        // The comment is typed on a separate writing panel. Its done button copies the text back
        // into the add screen's comment field.
        screen.findViewById(R.id.layout_clickable_fragment_add_review_comment).performClick();
        idle();
        ((EditText) screen.findViewById(R.id.edit_fragment_write_review)).setText("양념이 잘 배었어요");
        screen.findViewById(R.id.btn_fragment_write_review_done).performClick();
        idle();
        assertEquals("양념이 잘 배었어요", ((TextView) screen.findViewById(R.id.text_fragment_add_review_comment)).getText().toString());

        // The screen finishes right away and the add request goes out afterwards, so the stored
        // review has to be awaited.
        screen.findViewById(R.id.btn_fragment_add_review_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("리뷰가 등록 되었습니다. 감사합니다.", ShadowToast.getTextOfLatestToast());
        waitFor("stored", () -> comments("R", "2002").size() == 1);
        State.Comment added = comments("R", "2002").get(0);
        assertEquals(COOK, added.member_no);
        assertEquals("양념이 잘 배었어요", added.description);
        // The review keeps the URL of the photo that was uploaded earlier.
        assertEquals(upload.url, added.img_url);
    }

    /** J121: the own review's text and photo are changed. */
    @Test
    public void editReview() throws Exception {
        signIn(COOK);
        // `c` is the live server record, so the wait below can watch its description change.
        final State.Comment c = review(COOKS_REVIEW);
        final RecipeEditReviewActivity screen = launch(RecipeEditReviewActivity.class, new Intent(app, RecipeEditReviewActivity.class)
                .putExtra("recipe_no", c.recipe_no).putExtra("review_no", COOKS_REVIEW)
                .putExtra("review_photo", c.img_url).putExtra("review_description", c.description)
                .putExtra("review_writer_no", COOK));
        TextView text = (TextView) screen.findViewById(R.id.text_fragment_edit_review_comment);
        assertEquals(c.description, text.getText().toString());
        pickPhoto(screen, screen.findViewById(R.id.btn_fragment_edit_review_main_photo));
        // The done button stays disabled until the new photo's upload has finished.
        waitFor("photo uploaded", () -> !state().uploads.isEmpty() && screen.findViewById(R.id.btn_fragment_edit_review_done).isEnabled());

        screen.findViewById(R.id.layout_clickable_fragment_edit_review_comment).performClick();
        idle();
        ((EditText) screen.findViewById(R.id.edit_fragment_write_review)).setText("두 번째엔 더 맛있었어요");
        screen.findViewById(R.id.btn_fragment_write_review_done).performClick();
        idle();
        assertEquals("두 번째엔 더 맛있었어요", text.getText().toString());

        screen.findViewById(R.id.btn_fragment_edit_review_done).performClick();
        assertTrue(screen.isFinishing());
        waitFor("updated", () -> !requests("recipe_comment/update").isEmpty() && "두 번째엔 더 맛있었어요".equals(c.description));
        State.Upload upload = state().uploads.values().iterator().next();
        // The update refers to the photo by its upload key, and the server stores the matching
        // URL.
        assertEquals(upload.key, requests("recipe_comment/update").get(0).get("img_url_key"));
        assertEquals(upload.url, c.img_url);
    }

    /** Rules: someone else's review can be neither deleted nor changed; a review needs a photo and a comment. */
    @Test
    public void onlyWriterChangesAndReviewNeedsPhoto() {
        // The delete button is hidden for someone else's review, but clicking it still sends the
        // request, which the server refuses; the screen then shows the failure toast and stays
        // open.
        final RecipeReviewActivity screen = openReview(COOK, EDITORS_REVIEW);
        screen.findViewById(R.id.btn_recipe_review_delete).performClick();
        waitFor("refused", () -> "삭제에 실패 했습니다. 다시 시도해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The text is kept so the refused update below can be checked against it.
        String text = review(EDITORS_REVIEW).description;

        // The extras claim another writer's review and carry no writer number, so only the server
        // can refuse this change.
        RecipeEditReviewActivity edit = launch(RecipeEditReviewActivity.class, new Intent(app, RecipeEditReviewActivity.class)
                .putExtra("recipe_no", "2003").putExtra("review_no", EDITORS_REVIEW)
                .putExtra("review_photo", "").putExtra("review_description", "바꿔치기"));
        edit.findViewById(R.id.btn_fragment_edit_review_done).performClick();
        waitForRequest("recipe_comment/update");
        // The server logs a request and answers it while holding this lock. Once the request is
        // visible, taking the lock therefore waits until the answer has been applied.
        synchronized (state()) {
            // the server logs a request and answers it under this lock
            assertEquals(text, review(EDITORS_REVIEW).description);
        }

        RecipeAddReviewActivity add = launch(RecipeAddReviewActivity.class, new Intent(app, RecipeAddReviewActivity.class).putExtra("recipe_no", "2002"));
        // With neither a photo nor a comment, the screen shows its own notice and sends nothing.
        add.findViewById(R.id.btn_fragment_add_review_done).performClick();
        idle();
        assertTrue(shownText(add).contains("사진과 코멘트를 등록해 주세요."));
        assertFalse(add.isFinishing());
        assertTrue(requests("recipe_comment/add").isEmpty());
    }

    /** Rules: a member's love-its count once, however often the sheet is tapped. */
    @Test
    public void secondLoveItCountsOnce() {
        signIn(COOK);
        CommentLoveItActivity sheet = launch(CommentLoveItActivity.class,
                new Intent(app, CommentLoveItActivity.class).putExtra("review_no", EDITORS_REVIEW));
        // Two quick taps both reach the server before the sheet can close.
        sheet.findViewById(R.id.layout_comment_loveit_plus_1).performClick();
        sheet.findViewById(R.id.layout_comment_loveit_plus_1).performClick();
        // Both requests are answered; the wait only counts what was sent, not what was stored.
        waitFor("both answered", () -> requests("recipe_comment/loveit").size() == 2);
        // Gives any late answer time to change the state before the checks.
        idleFor(1000);
        synchronized (state()) {
            assertEquals(1, review(EDITORS_REVIEW).loveits.size());
            // The second love-it adds neither a record nor points, so the writer ends at 1810, as
            // after a single love-it.
            assertEquals(1810, state().member(EDITOR).points);
        }
    }
}
