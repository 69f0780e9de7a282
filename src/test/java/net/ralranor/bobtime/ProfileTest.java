/*
 * Robolectric tests of the member's own page, the my-recipes list, bookmarks, my reviews and
 * another member's page. Each test signs a member in and seeds the server State through draft,
 * like and review before opening the screen, since the screens load their data as they open. It
 * then waits for lists filled from the server's replies. Next it clicks rows or buttons and checks
 * the started Intent, the fields of recorded requests or the changed State. row lays out a
 * RecyclerView so a row exists to be clicked, and started asserts which activity the next started
 * Intent targets.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import gaia.State;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page, my recipes, bookmarks, my reviews and a friend's page (J128-J133, J138, J139, J141, J144). */
public class ProfileTest extends GaiaTestBase {

    /**
     * Opens a screen with an Intent that carries no extras, through the base class's open.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    /** Puts a draft of the member into the server state, as ucc_recipe/start and update leave it. */
    static State.Draft draft(State state, String memberNo, String title, String open, String check) {
        State.Draft d = new State.Draft();
        // The new recipe number comes from the state, so it is what tests compare against the
        // recipe_no extra of started screens.
        d.recipe_no = state.newNo();
        // The title is placed into the JSON text as it stands; the callers pass only plain titles.
        d.ucc_data = "{\"imgs\":[],\"title\":\"" + title + "\",\"ingredients\":[\"두부 1모\"],\"steps\":[],\"tags\":[]}";
        // In these tests "N" marks a draft still being written, which opens in edit mode, and "Y"
        // one handed in, which opens in read mode and lists as under review.
        d.ucc_open_yn = open;
        d.check_status = check;
        d.regdt = State.now();
        // Drafts are kept per member in a list made on first use, and each call appends to it.
        state.drafts.computeIfAbsent(memberNo, k -> new ArrayList<>()).add(d);
        return d;
    }

    private void like(String memberNo, String... recipeNos) {
        // Recipe numbers are appended in order, so the last one given is the newest like; the
        // bookmark list shows 2003 before 2001.
        state().likes.computeIfAbsent(memberNo, k -> new ArrayList<>()).addAll(Arrays.asList(recipeNos));
    }

    private State.Comment review(String memberNo, String recipeNo, String text) {
        State.Comment c = new State.Comment();
        c.recipe_comment_no = state().newNo();
        // Type "R" is the review type, which recipe_comment/del later sends back as comment_type.
        c.comment_type = "R";
        c.recipe_no = recipeNo;
        c.member_no = memberNo;
        c.description = text;
        c.regdt = State.now();
        state().comments.add(c);
        return c;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The row of a list at a position, laid out (Robolectric lays out nothing off screen). */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only takes effect at the next layout, so a second measure and layout
        // pass binds the wanted row; width is fixed at 1080 and height may grow up to 4000.
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            list.scrollToPosition(position);
        }
        // If the position still has no holder, this throws a NullPointerException instead of
        // returning null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent started(Class<?> screen) {
        Intent next = nextStarted();
        // nextStarted is null when no activity was started, so the message names the screen that
        // was expected.
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** J128: my page shows the profile, level and points, the counts, the weekly chart and the three strips. */
    @Test
    public void myPageShowsWhatTheMemberDid() throws Exception {
        signIn(COOK);
        like(COOK, "2001", "2003");
        review(COOK, "2002", "불고기 양념이 딱 맞아요");
        // This draft counts as one of the member's recipes, giving the my-recipe count of 1.
        draft(state(), COOK, "두부조림", "N", "P");
        MyProfileActivity page = open(MyProfileActivity.class);
        // The summary arrives asynchronously, so the nickname appearing marks that the header is
        // filled.
        waitFor("summary", () -> "요리왕".equals(text(page, R.id.text_my_profile_header_nick)));

        // 150 stored + 2 reviews x 10 + 2 likes x 1 = 172: level 2 of 100..299, next from 300
        assertEquals("172", text(page, R.id.text_my_profile_level_point_tip_point));
        assertEquals("초보 요리사", text(page, R.id.text_my_profile_header_level_title));
        assertEquals("중급 요리사", text(page, R.id.text_my_profile_level_info_right_title));
        assertEquals("300", text(page, R.id.text_my_profile_level_info_end_point));
        // Counts: one draft, two likes and one seeded review plus one more the state already holds
        // for this member.
        assertEquals("1", text(page, R.id.text_my_profile_header_my_recipe_cnt));
        assertEquals("2", text(page, R.id.text_my_profile_header_bookmark_recipe_cnt));
        assertEquals("2", text(page, R.id.text_my_profile_header_review_recipe_cnt));
        assertEquals(2, count((RecyclerView) page.findViewById(R.id.recycler_my_profile_bookmark_recipe)));
        assertEquals(2, count((RecyclerView) page.findViewById(R.id.recycler_my_profile_review_recipe)));
        assertEquals(1, count((RecyclerView) page.findViewById(R.id.recycler_my_profile_my_recipe)));

        // the chart: 12 weeks, this week's review earns its 10 points in the last bar, labelled 이번주
        Field data = BarChart.class.getDeclaredField("mData");
        data.setAccessible(true);
        BarData chart = (BarData) data.get(page.findViewById(R.id.chart_my_profile_weekly_statistic));
        assertEquals(12, chart.getDataSets().get(0).getEntryCount());
        // Index 11 is the last of the 12 weekly entries, this week; index 10, last week, has no
        // points.
        assertEquals(10f, chart.getDataSets().get(0).getEntryForIndex(11).getVal(), 0f);
        assertEquals(0f, chart.getDataSets().get(0).getEntryForIndex(10).getVal(), 0f);
        assertEquals(Arrays.asList("3주전", "2주전", "지난주", "이번주"), chart.getXVals().subList(8, 12));
    }

    /** J129: strip items open the recipe or the draft; the header counts open the three lists. */
    @Test
    public void myPageStripsAndCountsOpenTheirScreens() {
        signIn(COOK);
        like(COOK, "2001");
        State.Draft writing = draft(state(), COOK, "두부조림", "N", "P");
        State.Draft handedIn = draft(state(), COOK, "감자전", "Y", "P");
        // Making the handed-in draft 60 units older puts the draft being written at row 0 of the
        // strip and this one at row 1.
        handedIn.regdt -= 60;
        MyProfileActivity page = open(MyProfileActivity.class);
        RecyclerView recipes = (RecyclerView) page.findViewById(R.id.recycler_my_profile_my_recipe);
        waitFor("summary", () -> count(recipes) == 2);

        row((RecyclerView) page.findViewById(R.id.recycler_my_profile_bookmark_recipe), 0).performClick();
        assertEquals("2001", started(RecipeActivity.class).getStringExtra("recipe_no"));
        row(recipes, 0).performClick();
        Intent edit = started(RecipeUploadActivity.class);
        // The "N" draft opens for editing and the "Y" draft opens read-only, both by their recipe
        // number.
        assertEquals("edit", edit.getStringExtra("up_recipe_mode"));
        assertEquals(writing.recipe_no, edit.getStringExtra("recipe_no"));
        row(recipes, 1).performClick();
        Intent read = started(RecipeUploadActivity.class);
        assertEquals("read", read.getStringExtra("up_recipe_mode"));
        assertEquals(handedIn.recipe_no, read.getStringExtra("recipe_no"));

        // Each header count is a clickable layout that opens the full list of that kind.
        page.findViewById(R.id.layout_my_profile_header_my_recipe_cnt).performClick();
        started(ProfileMyActivity.class);
        page.findViewById(R.id.layout_my_profile_header_bookmark_recipe_cnt).performClick();
        started(ProfileBookActivity.class);
        page.findViewById(R.id.layout_my_profile_header_review_recipe_cnt).performClick();
        started(ProfileReviewActivity.class);
    }

    /** J130: my recipes come in sections, drafts first; J133: "register" opens the guide page. */
    @Test
    public void myRecipesListInSections() {
        signIn(EDITOR);
        draft(state(), EDITOR, "두부조림", "N", "P");
        draft(state(), EDITOR, "감자전", "Y", "P");
        ProfileMyActivity mine = open(ProfileMyActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_profile_my_list);
        // 2 drafts + the editor's 7 published recipes + 3 section headers
        waitFor("my recipes", () -> count(list) == 12);
        // The first request asks for a page of 20 items.
        assertEquals("20", requests("profile/myrecipes").get(0).get("count"));
        // Rows: 0 is the writing header, 1 the "N" draft, 2 the review header over the "Y" draft
        // at 3, 4 the published header and 5 the first published recipe.
        assertEquals("작성중인 레시피", ((TextView) row(list, 0).findViewById(R.id.text_item_profile_my_category_title)).getText());
        View draftRow = row(list, 1);
        assertEquals("두부조림", ((TextView) draftRow.findViewById(R.id.text_item_profile_my_name)).getText());
        assertEquals("작성중", ((TextView) draftRow.findViewById(R.id.text_item_profile_my_codi_name)).getText());
        assertEquals("검수중인 레시피", ((TextView) row(list, 2).findViewById(R.id.text_item_profile_my_category_title)).getText());
        assertEquals("배포 완료한 레시피", ((TextView) row(list, 4).findViewById(R.id.text_item_profile_my_category_title)).getText());
        assertEquals("수정요청", ((TextView) row(list, 5).findViewById(R.id.btn_item_profile_my_edit_recipe)).getText());

        mine.findViewById(R.id.fab_profile_my_new_recipe).performClick();
        Intent guide = nextStarted();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        // The register button opens the guide page in a browser through ACTION_VIEW rather than an
        // app screen.
        assertTrue(guide.getDataString(), guide.getDataString().startsWith("http://blog.example/"));
    }

    /** Rules of my recipes: pages of 20 follow as the list is scrolled; an empty change request is not sent. */
    @Test
    public void myRecipesPageOnAndRefuseAnEmptyRequest() {
        signIn(EDITOR);
        for (int i = 0; i < 14; i++) {
            draft(state(), EDITOR, "초안" + i, "N", "P");
        }
        ProfileMyActivity mine = open(ProfileMyActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_profile_my_list);
        // page 1: 14 drafts and 6 of the 7 published recipes, under 2 headers
        waitFor("page 1", () -> count(list) == 22);
        // Laying out and scrolling to row 21, the last one, is what makes the list ask for page 2,
        // which adds the one remaining published recipe.
        row(list, 21);
        waitFor("page 2", () -> count(list) == 23);
        Map<String, String> second = requests("profile/myrecipes").get(1);
        assertEquals("2", second.get("page"));
        // No more than the two requests has been sent by this point.
        assertEquals(2, requests("profile/myrecipes").size());

        // Row 16 is the first published recipe, after the header at 0, 14 drafts and the published
        // header at 15; its edit button opens the change-request dialog.
        row(list, 16).findViewById(R.id.btn_item_profile_my_edit_recipe).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.layout_clickable_dialog_up_recipe_modify_done).performClick();
        assertEquals("수정이 필요한 사항을 적어주세요.", ShadowToast.getTextOfLatestToast());
        // With no message the dialog stays open after the toast and no add_msg request is sent.
        assertTrue(ask.isShowing());
        assertTrue(requests("ucc_recipe/add_msg").isEmpty());
    }

    /** J131: a published recipe takes a change request; a draft opens for editing. */
    @Test
    public void publishedRecipeTakesAChangeRequestAndDraftOpens() {
        signIn(EDITOR);
        State.Draft d = draft(state(), EDITOR, "두부조림", "N", "P");
        ProfileMyActivity mine = open(ProfileMyActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_profile_my_list);
        // One draft and seven published recipes under two headers make 10 rows: the draft at 1,
        // the published header at 2 and the first published recipe at 3.
        waitFor("my recipes", () -> count(list) == 10);

        row(list, 1).findViewById(R.id.btn_item_profile_my_edit_recipe).performClick();
        Intent edit = started(RecipeUploadActivity.class);
        assertEquals("edit", edit.getStringExtra("up_recipe_mode"));
        assertEquals(d.recipe_no, edit.getStringExtra("recipe_no"));

        row(list, 3).findViewById(R.id.btn_item_profile_my_edit_recipe).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_dialog_up_recipe_modify_message_input)).setText("사진을 바꿔 주세요");
        ask.findViewById(R.id.layout_clickable_dialog_up_recipe_modify_done).performClick();
        // The request carries the recipe number, which must be one of the editor's own recipes.
        Map<String, String> sent = waitForRequest("ucc_recipe/add_msg");
        waitFor("toast", () -> "수정요청 메시지를 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()));
        String recipeNo = sent.get("recipe_no");
        assertEquals(EDITOR, state().recipe(recipeNo).writer_no);
        // The server keeps the message as a history note of type "E" for the recipe's writer.
        State.UccHistory note = state().ucc_histories.get(EDITOR).get(0);
        assertEquals(recipeNo, note.recipe_no);
        assertEquals("E", note.ucc_history_type);
        assertEquals("사진을 바꿔 주세요", note.ucc_recipe_description);
    }

    /** J132: deleting a draft asks first, then removes it on the server and from the list. */
    @Test
    public void deletingADraftRemovesIt() {
        signIn(COOK);
        draft(state(), COOK, "두부조림", "N", "P");
        ProfileMyActivity mine = open(ProfileMyActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_profile_my_list);
        waitFor("my recipes", () -> count(list) == 2);

        // Row 1 is the draft under its header; its delete button only opens a confirm dialog.
        row(list, 1).findViewById(R.id.btn_item_profile_my_delete_recipe).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is sent before the member confirms.
        assertTrue(requests("ucc_recipe/blind").isEmpty());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count falls from 2 to 1 once the server has removed the draft.
        waitFor("row removed", () -> count(list) == 1);
        assertTrue(state().drafts.get(COOK).isEmpty());
    }

    /** J138: bookmarks by tag, one tab per tag of search/taglist; J139: un-bookmark and open a recipe. */
    @Test
    public void bookmarksByTagAndToggle() {
        signIn(COOK);
        like(COOK, "2001", "2003");
        ProfileBookActivity book = open(ProfileBookActivity.class);
        TabLayout tabs = (TabLayout) book.findViewById(R.id.tablayout_profile_book);
        // Tabs are added only after the tag list arrives, so the wait is for more than the fixed
        // first tab.
        waitFor("tabs", () -> tabs.getTabCount() > 1);
        assertEquals("전체", tabs.getTabAt(0).getText().toString());
        assertEquals("찌개/국", tabs.getTabAt(1).getText().toString());
        List<State.Tag> tags = new ArrayList<>();
        for (State.TagDir dir : state().tagdirs) {
            tags.addAll(dir.tags);
        }
        // One tab for each tag across all tag folders, in order, plus the leading 전체 tab.
        assertEquals(tags.size() + 1, tabs.getTabCount());
        assertEquals(tags.get(tags.size() - 1).title, tabs.getTabAt(tags.size()).getText().toString());
        // The pager makes its fragments lazily, so bookList is null until the page's view exists.
        waitFor("all bookmarks", () -> bookList(book, 0) != null && count(bookList(book, 0)) == 2);
        // The all tab asks with an empty tag and pages of 10.
        assertEquals("", requests("profile/mybookmarks").get(0).get("tag"));
        assertEquals("10", requests("profile/mybookmarks").get(0).get("count"));
        waitFor("tag bookmarks", () -> bookList(book, 1) != null && count(bookList(book, 1)) == 1);
        assertEquals("찌개/국", requests("profile/mybookmarks").get(1).get("tag"));

        RecyclerView list = bookList(book, 0);
        // newest like first: 2003, then 2001
        View first = row(list, 0);
        assertEquals("북마크 취소", ((TextView) first.findViewById(R.id.text_item_profile_book_cancel)).getText());
        // The cancel control toggles the bookmark: the first click removes 2003, the second adds
        // it back.
        first.findViewById(R.id.layout_item_profile_book_cancel).performClick();
        waitFor("unbookmarked", () -> "북마크가 취소 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("2001"), state().likes.get(COOK));
        first.findViewById(R.id.layout_item_profile_book_cancel).performClick();
        waitFor("bookmarked again", () -> "북마크 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(state().likes.get(COOK).contains("2003"));

        // Row 1 is 2001, the older like; tapping its photo opens the recipe.
        row(list, 1).findViewById(R.id.image_item_profile_book_main_photo).performClick();
        assertEquals("2001", started(RecipeActivity.class).getStringExtra("recipe_no"));
    }

    /** The bookmark list of the tab's page, once the pager has made it. */
    private static RecyclerView bookList(ProfileBookActivity book, int tab) {
        ViewPager pager = (ViewPager) book.findViewById(R.id.pager_profile_book_item_list);
        for (android.support.v4.app.Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileBookFragment && f.getView() != null
                    && f.getArguments().getString("tag_title").equals(tab == 0 ? "" : pager.getAdapter().getPageTitle(tab).toString())) {
                return (RecyclerView) f.getView().findViewById(R.id.recycler_profile_book_list);
            }
        }
        // Null means the pager has not yet made this tab's page, so callers check for it before
        // counting.
        return null;
    }

    /** J141: my reviews; a review opens in its screen, its recipe opens, delete removes it. */
    @Test
    public void myReviewsOpenAndDelete() {
        signIn(COOK);
        State.Comment mine = review(COOK, "2002", "불고기 양념이 딱 맞아요");
        ProfileReviewActivity reviews = open(ProfileReviewActivity.class);
        RecyclerView list = (RecyclerView) reviews.findViewById(R.id.recycler_profile_review_list);
        // Two rows, with the seeded review newest at row 0.
        waitFor("reviews", () -> count(list) == 2);
        View newest = row(list, 0);
        assertEquals("불고기 양념이 딱 맞아요", ((TextView) newest.findViewById(R.id.text_item_profile_review_description)).getText());
        assertEquals("소불고기", ((TextView) newest.findViewById(R.id.text_item_profile_review_recipe_name)).getText());

        newest.findViewById(R.id.image_item_profile_review_main_photo).performClick();
        Intent review = started(RecipeReviewActivity.class);
        // The photo opens the review's own screen, keyed by the comment number.
        assertEquals(mine.recipe_comment_no, review.getStringExtra("review_no"));
        newest.findViewById(R.id.layout_clickable_item_profile_review_show_recipe).performClick();
        assertEquals("2002", started(RecipeActivity.class).getStringExtra("recipe_no"));

        // Delete needs no confirmation here and sends recipe_comment/del at once.
        newest.findViewById(R.id.btn_item_profile_review_delete).performClick();
        waitFor("review removed", () -> count(list) == 1);
        assertEquals("R", waitForRequest("recipe_comment/del").get("comment_type"));
        assertFalse(state().comments.contains(mine));
    }

    /** J144: another member's page: profile, blog link, counts, and their recipes open. */
    @Test
    public void friendPageShowsTheirRecipesAndBlog() {
        signIn(COOK);
        // This like gives the friend a bookmark count of 1.
        like(EDITOR, "2004");
        FriendProfileActivity friend = open(FriendProfileActivity.class,
                new Intent(app, FriendProfileActivity.class).putExtra("friend_no", EDITOR));
        waitFor("friend summary", () -> "밥타임에디터".equals(text(friend, R.id.text_friend_profile_header_nick)));
        // The friend_no extra is what the summary request sends.
        assertEquals(EDITOR, waitForRequest("profile/friend_summary").get("friend_no"));
        // 1800 stored + 1 review + 7 recipes x 30 + 1 like = 2021: the top level
        assertEquals("요리 달인", text(friend, R.id.text_friend_profile_header_level_title));
        assertEquals("7", text(friend, R.id.text_friend_profile_header_my_recipe_cnt));
        assertEquals("1", text(friend, R.id.text_friend_profile_header_bookmark_recipe_cnt));
        assertEquals("1", text(friend, R.id.text_friend_profile_header_review_recipe_cnt));

        // The blog text opens the friend's blog address as an Intent's data.
        friend.findViewById(R.id.text_friend_profile_header_blog).performClick();
        assertEquals("https://web.service.example/editor", nextStarted().getDataString());
        row((RecyclerView) friend.findViewById(R.id.recycler_friend_profile_bookmark_recipe), 0).performClick();
        assertEquals("2004", started(RecipeActivity.class).getStringExtra("recipe_no"));
        row((RecyclerView) friend.findViewById(R.id.recycler_friend_profile_my_recipe), 0).performClick();
        // A row of the friend's recipes opens the recipe screen with some recipe number.
        assertNotNull(started(RecipeActivity.class).getStringExtra("recipe_no"));
    }
}
