/*
 * Drives CommentActivity, the cook talk of one recipe, under Robolectric: paging, the friends
 * strip, the lock that asks for today's plan, posting with a photo and a mention, opening other
 * screens, and the guest login and push reload. Tests seed comments and plans with write() and
 * plan(), open the screen through openTalk(), then act on views and check the requests sent, the
 * kept state() and the shown text. openTalk() returns only once the screen shows either the talk
 * or the empty message, so the lists can be read at once.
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

import de.greenrobot.event.EventBus;

import gaia.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ralranor.bobtime.login.ChangeLoginStateEvent;
import net.ralranor.bobtime.util.gcm.ReloadCommentEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Cook talk (CommentActivity): shared/JOBS.md section 21. */
public class CommentTest extends TalkTestBase {

    /**
     * The recipe whose talk most tests open.
     */
    private static final String KIMCHI = "2001";

    CommentActivity openTalk(String memberNo, String recipeNo) {
        signIn(memberNo);
        final CommentActivity talk = launch(CommentActivity.class, new Intent(app, CommentActivity.class).putExtra("recipe_no", recipeNo));
        // Loading ends in one of two ways, the empty layout hidden or the empty message shown;
        // waiting on only one would hang on a recipe of the other kind.
        waitFor("cook talk", () -> talk.findViewById(R.id.layout_comment_empty).getVisibility() == View.GONE
                || shownText(talk).contains("등록된 쿡톡 대화가 없습니다."));
        return talk;
    }

    /** J110: the first page shows the newest ten (oldest on top), friends of the week; "more" adds the older page above. */
    @Test
    public void talkPagesAndFriends() {
        // Twelve talks with rising times (t+1 to t+12) give a known order, two more than the
        // newest ten that fit on the first page.
        long t = 1470000000;
        for (int i = 1; i <= 12; i++) {
            write("C", EDITOR, KIMCHI, "talk " + i, t + i);
        }
        // The editor plans the recipe for today and the cook for tomorrow; both are in the week,
        // so both show in the friends strip with the editor first.
        plan(EDITOR, KIMCHI, 0);
        plan(COOK, KIMCHI, 1);
        final CommentActivity talk = openTalk(COOK, KIMCHI);

        // The first load asks for comment_type "C" from page "0".
        Map<String, String> first = requests("recipe_comment/list").get(0);
        assertEquals("C", first.get("comment_type"));
        assertEquals("0", first.get("page"));
        assertTrue(shownText(talk).contains("쿡톡 - 돼지고기 김치찌개"));
        RecyclerView list = laidOut(talk, R.id.recycler_comment_content);
        // Twelve items: talk 3 to talk 12 (ten), the more row, and one further row.
        assertEquals(12, list.getAdapter().getItemCount());
        String shown = shownText(list);
        assertTrue(shown, shown.contains("이전 쿡톡 더보기"));
        assertTrue(shown, shown.indexOf("talk 3") < shown.indexOf("talk 12"));
        // Talk 1 and talk 2 belong to the older page and are not shown yet.
        assertFalse(shown, shown.contains("talk 2\n"));

        RecyclerView friends = laidOut(talk, R.id.recycler_comment_friends);
        assertEquals(View.VISIBLE, friends.getVisibility());
        String strip = shownText(friends);
        assertTrue(strip, strip.indexOf("밥타임에디터") < strip.indexOf("요리왕"));
        // the member plans it for tomorrow only: talking needs today's plan
        assertEquals(View.VISIBLE, talk.findViewById(R.id.layout_clickable_comment_non_plan_user).getVisibility());

        // The more row sits at position 0, above the oldest shown talk.
        row(list, 0, R.id.layout_item_comment_more).performClick();
        // The older page adds talk 1, talk 2 and the earlier seeded comment and drops the more
        // row: 12 - 1 + 3 = 14 items.
        waitFor("older page", () -> requests("recipe_comment/list").size() == 2
                && laidOut(talk, R.id.recycler_comment_content).getAdapter().getItemCount() == 14);
        assertEquals("2", requests("recipe_comment/list").get(1).get("page"));
        shown = shownText(laidOut(talk, R.id.recycler_comment_content));
        assertFalse(shown, shown.contains("이전 쿡톡 더보기"));
        // The newline keeps "talk 1" from matching talk 10, 11 or 12.
        assertTrue(shown, shown.indexOf("오늘 저녁 김치찌개 같이 만들어요.") < shown.indexOf("talk 1\n"));
        assertTrue(shown, shown.indexOf("talk 2\n") < shown.indexOf("talk 3"));
    }

    /** J110 rule: a member with the recipe in today's plan can still talk after loading the older page. */
    @Test
    public void olderPageKeepsTodaysCookTalking() {
        for (int i = 1; i <= 12; i++) {
            write("C", EDITOR, KIMCHI, "talk " + i, 1470000000 + i);
        }
        // Planned for today, so the lock is hidden from the start, and the check after paging
        // shows that reloading keeps it hidden.
        plan(COOK, KIMCHI, 0);
        final CommentActivity talk = openTalk(COOK, KIMCHI);
        View locked = talk.findViewById(R.id.layout_clickable_comment_non_plan_user);
        assertEquals(View.GONE, locked.getVisibility());
        row(laidOut(talk, R.id.recycler_comment_content), 0, R.id.layout_item_comment_more).performClick();
        waitFor("older page", () -> laidOut(talk, R.id.recycler_comment_content).getAdapter().getItemCount() == 14);
        assertEquals(View.GONE, locked.getVisibility());
    }

    /** J111: joining today's plan unlocks talking and adds the member to the friends; leaving locks it again. */
    @Test
    public void joinAndLeaveTodaysPlan() {
        final CommentActivity talk = openTalk(COOK, KIMCHI);
        final View locked = talk.findViewById(R.id.layout_clickable_comment_non_plan_user);
        assertEquals(View.VISIBLE, locked.getVisibility());

        // Tapping the lock adds the recipe to the member's plan for today.
        locked.performClick();
        // Joining reloads the friends list, hides the lock and puts the cook into the strip; all
        // three are awaited together.
        waitFor("joined", () -> !requests("recipe_comment/friend_list").isEmpty() && locked.getVisibility() == View.GONE
                && shownText(laidOut(talk, R.id.recycler_comment_friends)).contains("요리왕"));
        assertTrue(state().inTodaysPlan(state().member(COOK), KIMCHI));
        assertEquals("오늘 식단에 메뉴가 등록되었습니다. 이제 대화에 참여하실수 있습니다.", ShadowToast.getTextOfLatestToast());

        RecyclerView list = laidOut(talk, R.id.recycler_comment_content);
        // The control for leaving today's plan is on the last row of the talk.
        View leave = row(list, list.getAdapter().getItemCount() - 1, R.id.text_item_comment_del_plan);
        assertEquals(View.VISIBLE, leave.getVisibility());
        leave.performClick();
        // A second friend_list request follows leaving, the lock shows again and the cook is no
        // longer in the strip.
        waitFor("left", () -> requests("recipe_comment/friend_list").size() == 2 && locked.getVisibility() == View.VISIBLE
                && !shownText(laidOut(talk, R.id.recycler_comment_friends)).contains("요리왕"));
        assertFalse(state().inTodaysPlan(state().member(COOK), KIMCHI));
        assertEquals("오늘 식단에서 메뉴가 삭제되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** J112: a photo and a text to a picked member are posted, then a photo alone; the row shows at once. */
    @Test
    public void postPhotoWithMention() throws Exception {
        // Today's plan is needed for the send controls to be open.
        plan(COOK, KIMCHI, 0);
        final CommentActivity talk = openTalk(COOK, KIMCHI);
        assertEquals(View.GONE, talk.findViewById(R.id.layout_clickable_comment_non_plan_user).getVisibility());

        // tapping a writer's name picks them for the mention
        row(laidOut(talk, R.id.recycler_comment_content), 0, R.id.text_item_comment_user_name).performClick();
        assertEquals("밥타임에디터", ((TextView) talk.findViewById(R.id.text_comment_picked_name)).getText().toString());

        pickPhoto(talk, talk.findViewById(R.id.btn_comment_gallery));
        waitFor("photo uploaded", () -> talk.findViewById(R.id.image_comment_upload_photo_cancel).getVisibility() == View.VISIBLE);
        State.Upload upload = state().uploads.values().iterator().next();
        // The upload is kept with kind "recipe_comment", and its key is what the add request must
        // carry.
        assertEquals("recipe_comment", upload.kind);

        ((EditText) talk.findViewById(R.id.edit_comment_text)).setText("저도 같이 해요");
        talk.findViewById(R.id.btn_comment_send).performClick();
        // The row is checked right after send and before the toast, as the new talk shows at once.
        idle();
        String shown = shownText(laidOut(talk, R.id.recycler_comment_content));
        assertTrue(shown, shown.contains("저도 같이 해요"));
        waitFor("posted", () -> "오늘 같이 요리하는 분들에게 알림이 전달 되었습니다".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> sent = requests("recipe_comment/add").get(0);
        assertEquals(upload.key, sent.get("img_url_key"));
        // Index 0 is the earlier seeded comment, so the new post is at index 1.
        State.Comment posted = comments("C", KIMCHI).get(1);
        assertEquals(COOK, posted.member_no);
        // The picked member is stored in the text as a {{member number,name}} prefix before the
        // typed words.
        assertEquals("{{1003,밥타임에디터}} 저도 같이 해요", posted.description);
        assertEquals(upload.url, posted.img_url);
        // After posting, the input is emptied and the picked name hidden.
        assertEquals("", ((EditText) talk.findViewById(R.id.edit_comment_text)).getText().toString());
        assertEquals(View.GONE, talk.findViewById(R.id.text_comment_picked_name).getVisibility());

        // a photo alone is posted too
        pickPhoto(talk, talk.findViewById(R.id.btn_comment_gallery));
        // The send waits until the second upload is recorded and pending work has run, so the post
        // can carry that upload.
        waitFor("second photo uploaded", () -> state().uploads.size() == 2);
        settle();
        idle();
        talk.findViewById(R.id.btn_comment_send).performClick();
        waitFor("photo posted", () -> comments("C", KIMCHI).size() == 3);
        // A photo-only post has an empty description and the second upload's url.
        assertEquals("", comments("C", KIMCHI).get(2).description);
        assertEquals(new ArrayList<>(state().uploads.values()).get(1).url, comments("C", KIMCHI).get(2).img_url);
    }

    /** J113: a comment's photo opens the review screen, avatars and friends the profile, the recipe image the recipe. */
    @Test
    public void openPhotoFriendsAndRecipe() {
        State.Comment photo = write("C", EDITOR, KIMCHI, "완성!", State.now());
        // write() returns the kept comment, so setting img_url afterwards gives the new talk a
        // photo.
        photo.img_url = State.fileUrl("recipe.png");
        // The editor plans the recipe two days ahead, which puts the editor at position 0 of the
        // friends strip.
        plan(EDITOR, KIMCHI, 2);
        CommentActivity talk = openTalk(COOK, KIMCHI);
        RecyclerView list = laidOut(talk, R.id.recycler_comment_content);

        // Row 1 is the new photo talk; row 0 is the older seeded comment, also by the editor.
        row(list, 1, R.id.image_item_comment_photo).performClick();
        Intent review = nextStarted();
        assertEquals(RecipeReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(photo.recipe_comment_no, review.getStringExtra("review_no"));
        assertEquals(KIMCHI, review.getStringExtra("recipe_no"));
        assertEquals("돼지고기 김치찌개", review.getStringExtra("recipe_name"));
        assertEquals(photo.img_url, review.getStringExtra("review_photo"));
        assertEquals(EDITOR, review.getStringExtra("review_writer_no"));

        row(list, 0, R.id.image_item_comment_user_photo).performClick();
        assertEquals(EDITOR, nextStarted().getStringExtra("friend_no"));

        // Position 0 of the friends strip is the editor planned above.
        laidOut(talk, R.id.recycler_comment_friends).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent friend = nextStarted();
        assertEquals(FriendProfileActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals(EDITOR, friend.getStringExtra("friend_no"));

        talk.findViewById(R.id.image_comment_recipe_photo).performClick();
        Intent recipe = nextStarted();
        assertEquals(RecipeActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(KIMCHI, recipe.getStringExtra("recipe_no"));
    }

    /** J114: a guest is sent to login; a login lifts the overlay; a push for this recipe reloads the talk. */
    @Test
    public void guestLoginAndPushReload() {
        // A guest gets the sign-up overlay, and the plan lock stays hidden behind it.
        final CommentActivity talk = openTalk(GUEST, KIMCHI);
        View guest = talk.findViewById(R.id.layout_clickable_comment_non_register_user);
        assertEquals(View.VISIBLE, guest.getVisibility());
        assertEquals(View.GONE, talk.findViewById(R.id.layout_clickable_comment_non_plan_user).getVisibility());
        guest.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn(COOK);
        // The overlay is hidden as soon as the event is posted, so no wait is needed.
        EventBus.getDefault().post(new ChangeLoginStateEvent());
        assertEquals(View.GONE, guest.getVisibility());

        write("C", EDITOR, KIMCHI, "방금 완성했어요", State.now());
        // A push for another recipe (2002) must not reload, so the check below still counts only
        // two list loads.
        ReloadCommentEvent other = new ReloadCommentEvent();
        other.mRecipeNo = "2002";
        EventBus.getDefault().post(other);
        ReloadCommentEvent push = new ReloadCommentEvent();
        push.mRecipeNo = KIMCHI;
        EventBus.getDefault().post(push);
        waitFor("reloaded", () -> shownText(laidOut(talk, R.id.recycler_comment_content)).contains("방금 완성했어요"));
        List<Map<String, String>> loads = requests("recipe_comment/list");
        assertEquals(2, loads.size());
        // The reload starts again at page "0".
        assertEquals("0", loads.get(1).get("page"));
    }

    /** Rules: a recipe without talk says so; an empty send asks for text or a photo and sends nothing. */
    @Test
    public void emptyTalkAndEmptySend() {
        // Recipe 2004 has no talk, so the empty message shows, no rows are listed and the friends
        // strip is hidden.
        final CommentActivity talk = openTalk(COOK, "2004");
        assertTrue(shownText(talk).contains("등록된 쿡톡 대화가 없습니다."));
        assertEquals(0, ((RecyclerView) talk.findViewById(R.id.recycler_comment_content)).getAdapter().getItemCount());
        assertEquals(View.GONE, talk.findViewById(R.id.recycler_comment_friends).getVisibility());

        // Sending with no text and no photo shows the prompt and sends no add request.
        talk.findViewById(R.id.btn_comment_send).performClick();
        idle();
        assertTrue(shownText(talk).contains("쿡톡 또는 사진선택을 해주세요."));
        assertTrue(requests("recipe_comment/add").isEmpty());
        // The empty send opens no other screen.
        assertNull(nextStarted());
    }
}
