/*
 * Exercises the fridge tab, its item sheet (PopActivity), and the clean-up and exit screens under
 * Robolectric. Each test seeds items with keep, opens a screen, and taps rows or buttons. It then
 * checks three things: the grid's rows, which are place headers each followed by that place's
 * items with their day counts; the freshness badge counts; and the server's stored items and
 * logged requests. Server answers come on worker threads, so checks poll with waitFor. Several
 * tests reopen a sheet or the tab after an action, relying on the tab reloading whenever an item
 * changes elsewhere.
 */
package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gaia.State;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.imageio.ImageIO;

import net.ralranor.bobtime.util.manager.RefrigeratorManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FridgeTest extends KitchenTestBase {

    /**
     * Rows alternate place headers and items. In every grid below, position 0 is a header.
     */
    private static RecyclerView grid(Activity main) {
        return (RecyclerView) main.findViewById(R.id.recycler_refri_content_container);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the fridge tab and waits for its grid (headers + items). */
    private MainActivity openFridge(int rows) {
        // Tab index 3 is the fridge. Its body request must be handled before the grid can hold the
        // server's items.
        MainActivity main = openTab(3);
        waitForRequest("refrigerator/body");
        final RecyclerView grid = grid(main);
        // With zero rows, the count is already 0 before the load finishes. The visible guide is
        // what shows that an empty fridge has actually loaded.
        waitFor("fridge grid", () -> count(grid) == rows
                && (rows > 0 || main.findViewById(R.id.layout_refri_guide).getVisibility() == View.VISIBLE));
        idle();
        return main;
    }

    /** J76: taps a grid cell and opens the PopActivity it starts. */
    private PopActivity pop(MainActivity main, int position) {
        tap(grid(main), position);
        return follow(PopActivity.class);
    }

    /** J75: the grid groups items under 냉장실/냉동실/상온 with day badges and freshness counts. */
    @Test
    public void fridgeTabShowsItemsByPlace() {
        keep("P", "남은 카레", "O", 7);
        keep("I", "1055", "I", 1);
        keep("I", "1382", "C", 1);
        // Three items in three places give three headers plus three items, so six rows.
        MainActivity main = openFridge(6);
        assertTrue(rows(grid(main)), rows(grid(main)).startsWith("냉장실\n1\n파프리카\n냉동실\n1\n닭가슴살\n"));
        // Scrolls to the last row and idles so the tail rows are laid out before the endsWith
        // check reads them.
        grid(main).scrollToPosition(5);
        idle();
        assertTrue(rows(grid(main)), rows(grid(main)).endsWith("상온\n7\n남은 카레\n"));
        // Each of the three items lands in a different badge.
        assertEquals("1", text(main, R.id.text_refri_badge_good_count));
        assertEquals("1", text(main, R.id.text_refri_badge_normal_count));
        assertEquals("1", text(main, R.id.text_refri_badge_bad_count));
        assertEquals(View.GONE, main.findViewById(R.id.layout_refri_guide).getVisibility());
    }

    /** J76: tapping an item opens its sheet with the item handed over. */
    @Test
    public void tapItemOpensSheet() {
        keep("I", "1382", "C", 2);
        MainActivity main = openFridge(2);
        // Position 1 is the first item, under the 냉장실 header at position 0.
        PopActivity pop = pop(main, 1);
        assertEquals("파프리카", text(pop, R.id.text_pop_name));
        // The stored days (2) appear in the sheet's editable number field.
        assertEquals("2", text(pop, R.id.edit_pop_date_number));
    }

    /** J77: the clean-up button opens CleanRefrigeratorActivity. */
    @Test
    public void cleanButtonOpensCleanScreen() {
        MainActivity main = openFridge(0);
        main.findViewById(R.id.layout_refrigerator_header_clear_button).performClick();
        assertEquals(CleanRefrigeratorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** J78: both add buttons open AddIngredientActivity for the fridge. */
    @Test
    public void addButtonsOpenAddIngredientForFridge() {
        MainActivity main = openFridge(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_refri_guide).getVisibility());
        main.findViewById(R.id.fab_refrigerator_menu).performClick();
        Intent started = nextStarted();
        assertEquals(AddIngredientActivity.class.getName(), started.getComponent().getClassName());
        // Both add buttons start AddIngredientActivity with where set to 2.
        assertEquals(2, started.getIntExtra("where", 0));
        main.findViewById(R.id.fab_refrigerator_ingredient).performClick();
        assertEquals(2, nextStarted().getIntExtra("where", 0));
    }

    /** J79: a camera photo gets a title, is uploaded and becomes a fridge item. */
    @Test
    public void cameraPhotoBecomesFridgeItem() throws Exception {
        // allow() grants only permissions the manifest declares, so both must be declared for the
        // camera path to run.
        allow(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = openFridge(0);
        main.findViewById(R.id.fab_refrigerator_camera).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its photo where it was asked to
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        photo.getParentFile().mkdirs();
        // Writes a real 80x60 JPEG at the path the capture intent asked for, because the app reads
        // that file after the result.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // RESULT_OK with no data intent, so the app can only find the photo through the
        // EXTRA_OUTPUT path.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup tags = (ViewGroup) dialog.findViewById(R.id.layout_dialog_refrigerator_pictem_autocomplete_container);
        // Tapping the first suggestion fills the title. The test relies only on the title ending
        // in " 밑반찬".
        tags.getChildAt(0).performClick();
        String title = ((EditText) dialog.findViewById(R.id.edit_dialog_refrigerator_pictem_input_title)).getText().toString();
        assertTrue(title, title.endsWith(" 밑반찬"));
        dialog.findViewById(R.id.text_dialog_refrigerator_pictem_done).performClick();

        // the progress dialog loops its icons until the item is added, so the looper never idles:
        // run its tasks one by one instead
        long end = System.currentTimeMillis() + 10000;
        // Stops once there are two rows (one header and the new item) or after ten seconds. The
        // assert below then reports a timeout.
        while (count(grid(main)) != 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        assertEquals(2, count(grid(main)));
        // The title from the dialog is the one uploaded. The new item is a typed item (P) in
        // refri_type C, with a URL under the server's files address.
        assertEquals(title, requests("upfile/pictem").get(0).get("title"));
        State.FridgeItem item = fridge().get(0);
        assertEquals("P", item.item_type);
        assertEquals("C", item.refri_type);
        assertEquals(title, item.title);
        assertTrue(item.img_url, item.img_url.startsWith(State.FILES_URL));
        // The local photo file is removed once the upload is done.
        assertFalse(photo.exists());
    }

    /** J80: a change made on another screen (clean up all) reloads the open fridge tab. */
    @Test
    public void fridgeTabReloadsAfterChangeElsewhere() {
        keep("I", "1382", "C", 1);
        MainActivity main = openFridge(2);
        // The clean-up screen is launched while the tab's MainActivity is still alive, so the tab
        // has to reload on its own.
        CleanRefrigeratorActivity clean = launch(CleanRefrigeratorActivity.class);
        // Two rows: the 냉장실 header and the paprika item.
        waitFor("clean list", () -> count((RecyclerView) clean.findViewById(R.id.recycler_clean_refri_content_container)) == 2);
        clean.findViewById(R.id.layout_plan_header_delete_all).performClick();
        waitFor("tab reloaded", () -> count(grid(main)) == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_refri_guide).getVisibility());
        assertTrue(fridge().isEmpty());
    }

    /** J81: days since stored, by + and typed, set elapsed-days mode and refresh the badges. */
    @Test
    public void pastDaysUpdateFreshness() {
        State.FridgeItem item = keep("I", "1382", "C", 1);
        MainActivity main = openFridge(2);
        PopActivity pop = pop(main, 1);
        // The + button turns 1 day into 2. The typed 6 then goes out as past=6.
        pop.findViewById(R.id.layout_pop_date_up).performClick();
        assertEquals("2", text(pop, R.id.edit_pop_date_number));
        waitFor("past 2", () -> rows(grid(main)).startsWith("냉장실\n2\n파프리카"));
        ((EditText) pop.findViewById(R.id.edit_pop_date_number)).setText("6");
        waitFor("past 6", () -> rows(grid(main)).startsWith("냉장실\n6\n파프리카"));
        assertEquals("6", waitForRequest("refrigerator/past").get("past"));
        // Setting past days switches the item to R and moves regdt back six whole days. Paprika
        // keeps 7 days, so 1 of 7 left (about 0.14) is not above 0.2, and the item counts as old.
        assertEquals("R", item.fresh_type);
        assertEquals(6, (State.now() - item.regdt) / DAY);
        waitFor("bad badge", () -> "1".equals(text(main, R.id.text_refri_badge_bad_count)));
        assertEquals("0", text(main, R.id.text_refri_badge_good_count));
    }

    /** J82: picking an expiry date sends it in epoch seconds and the item turns to expiry mode. */
    @Test
    public void expiryDatePickerSetsExpiry() {
        State.FridgeItem item = keep("I", "1382", "C", 0);
        // The item starts in expiry mode three days out, so the sheet opens with the expiry row
        // shown.
        item.fresh_type = "E";
        item.expdt = State.now() + 3 * DAY;
        MainActivity main = openFridge(2);
        PopActivity pop = pop(main, 1);
        assertEquals(View.VISIBLE, pop.findViewById(R.id.layout_pop_expr_date).getVisibility());
        pop.findViewById(R.id.layout_pop_expr_day).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = new GregorianCalendar();
        later.add(Calendar.DAY_OF_MONTH, 10);
        // Calendar.MONTH and DatePickerDialog both count months from 0, so the fields pass
        // straight through.
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(String.valueOf(later.get(Calendar.DAY_OF_MONTH)), text(pop, R.id.text_pop_expr_day));
        Map<String, String> sent = waitForRequest("refrigerator/freshday");
        long expdt = Long.parseLong(sent.get("expdt"));
        // The added 60 gives slack, so time passing between sending and this check cannot drop the
        // whole-day quotient from 10 to 9.
        assertEquals(10, (expdt - State.now() + 60) / DAY);
        // The server stores exactly the value sent, and the item stays in mode E.
        waitFor("expiry kept", () -> item.expdt == expdt);
        assertEquals("E", item.fresh_type);
    }

    /** J83: switching the freshness mode sends the expiry (E) or the days since stored (R). */
    @Test
    public void freshnessModeSwitch() {
        // Three days stored. Switching back to R resends past=3, the count the item already had.
        State.FridgeItem item = keep("I", "1382", "C", 3);
        MainActivity main = openFridge(2);
        PopActivity pop = pop(main, 1);
        pop.findViewById(R.id.radio_pop_fresh_type_2).performClick();
        waitFor("expiry mode", () -> "E".equals(item.fresh_type));
        // In expiry mode the expiry row replaces the past-days row.
        assertEquals(View.VISIBLE, pop.findViewById(R.id.layout_pop_expr_date).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.layout_pop_past_date).getVisibility());
        pop.findViewById(R.id.radio_pop_fresh_type_1).performClick();
        waitFor("days mode", () -> "R".equals(item.fresh_type));
        assertEquals("3", waitForRequest("refrigerator/past").get("past"));
    }

    /** J84: moving an item to the freezer; the tab shows it under 냉동실. */
    @Test
    public void moveToFreezer() {
        State.FridgeItem item = keep("I", "1382", "C", 1);
        MainActivity main = openFridge(2);
        PopActivity pop = pop(main, 1);
        // This action moves the item to refri_type I (냉동실), and it must be visible for an item
        // kept in C.
        View toFreezer = pop.findViewById(R.id.layout_clickable_pop_change_refri_type_1);
        assertEquals(View.VISIBLE, toFreezer.getVisibility());
        toFreezer.performClick();
        waitFor("moved", () -> "재료가 이동 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("I", item.refri_type);
        // Lets the sheet's delayed finish run before isFinishing is checked.
        idleFor(1000);
        assertTrue(pop.isFinishing());
        waitFor("grid reloaded", () -> rows(grid(main)).startsWith("냉동실\n1\n파프리카"));
    }

    /** J85: adding a fridge item (ingredient or typed) to the shopping list. */
    @Test
    public void addToShoppingList() {
        keep("P", "남은 카레", "O", 1);
        keep("I", "1382", "C", 1);
        // Four rows: 0 is the 냉장실 header, 1 is 파프리카, 2 is the 상온 header, 3 is 남은 카레.
        MainActivity main = openFridge(4);
        PopActivity pop = pop(main, 1);
        pop.findViewById(R.id.layout_clickable_pop_change_refri_type_3).performClick();
        waitFor("added", () -> "장보기 메모에 추가했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // An ingredient item is added to the shopping list by its ingredient_no. The typed item
        // below is added by its title and comes second.
        assertEquals("1382", shoppingList().get(0).ingredient_no);
        // Lets the first sheet close before the next tap opens a second one.
        idleFor(1000);
        pop = pop(main, 3);
        pop.findViewById(R.id.layout_clickable_pop_change_refri_type_3).performClick();
        waitFor("typed item added", () -> shoppingList().size() == 2);
        assertEquals("남은 카레", shoppingList().get(1).title);
    }

    /** J86: deleting an item; the tab reloads empty. */
    @Test
    public void deleteItem() {
        keep("I", "1382", "C", 1);
        MainActivity main = openFridge(2);
        PopActivity pop = pop(main, 1);
        pop.findViewById(R.id.layout_clickable_pop_delete_refri_content).performClick();
        waitFor("deleted", () -> "냉장고에서 삭제되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fridge().isEmpty());
        // With no items left, the grid drops to zero rows.
        waitFor("grid reloaded", () -> count(grid(main)) == 0);
    }

    /** J92: the clean-up screen moves selected items to the freezer, deletes selected, deletes all. */
    @Test
    public void cleanUpScreen() {
        State.FridgeItem onion = keep("I", "1405", "C", 20);
        State.FridgeItem leek = keep("I", "1313", "C", 9);
        // Two fridge items stored 20 and 9 days, plus one at room temperature.
        keep("I", "1382", "O", 1);
        signIn(COOK);
        CleanRefrigeratorActivity clean = launch(CleanRefrigeratorActivity.class);
        RecyclerView list = (RecyclerView) clean.findViewById(R.id.recycler_clean_refri_content_container);
        // Five rows: the 냉장실 header, onion, leek, the 상온 header and paprika. The onion's 20 days
        // list before the leek's 9 here.
        waitFor("clean list", () -> count(list) == 5);
        idle();
        assertTrue(shownText(clean).contains("정리할 재료를 선택하세요!"));
        assertEquals("냉장실\n20\n양파\n9\n대파\n상온\n1\n파프리카\n", rows(list));
        // Tapping position 1 selects the onion. The move button then sends only selected items to
        // I.
        tap(list, 1);
        clean.findViewById(R.id.layout_plan_header_move_select).performClick();
        waitFor("moved", () -> "I".equals(onion.refri_type));
        // After the reload, the leek stays under 냉장실 and the onion lists under a new 냉동실 header.
        waitFor("reloaded", () -> rows(list).startsWith("냉장실\n9\n대파\n냉동실\n20\n양파"));
        // Position 1 is now the leek, so delete-selected removes it. That leaves four rows: the
        // 냉동실 header, onion, the 상온 header and paprika.
        tap(list, 1);
        clean.findViewById(R.id.layout_plan_header_delete_select).performClick();
        waitFor("deleted", () -> !fridge().contains(leek));
        assertEquals(2, fridge().size());
        waitFor("reloaded", () -> count(list) == 4);
        clean.findViewById(R.id.layout_plan_header_delete_all).performClick();
        waitFor("all deleted", () -> fridge().isEmpty());
        waitFor("empty shown", () -> clean.findViewById(R.id.layout_clean_refri_empty).getVisibility() == View.VISIBLE);
    }

    /** J93: the exit screen deletes a tapped item at once; "delete selected" sends the tapped ones. */
    @Test
    public void exitScreen() {
        State.FridgeItem onion = keep("I", "1405", "C", 20);
        keep("I", "1382", "C", 1);
        signIn(COOK);
        Intent intent = new Intent(app, ExitRefrigeratorActivity.class);
        // The notice carries <b> markup, and the check below expects the words without the tags,
        // so the screen must render it as HTML.
        intent.putExtra("clean_refri_notice", "종료하기 전에 다 쓴 재료가 있으면 <b>꾹 눌러 지워 주세요!</b>");
        ExitRefrigeratorActivity exit = launch(ExitRefrigeratorActivity.class, intent);
        RecyclerView list = (RecyclerView) exit.findViewById(R.id.recycler_exit_refri_content_container);
        // Three rows: the 냉장실 header, onion and paprika, since both are in C.
        waitFor("exit list", () -> count(list) == 3);
        idle();
        assertTrue(shownText(exit).contains("종료하기 전에 다 쓴 재료가 있으면 꾹 눌러 지워 주세요!"));
        // On this screen a tap deletes at once, and the row's frame turns INVISIBLE.
        tap(list, 1);
        waitFor("deleted at once", () -> !fridge().contains(onion));
        View frame = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_item_clean_refri_content_frame);
        assertEquals(View.INVISIBLE, frame.getVisibility());

        // The tapped onion also counts as selected, so delete-selected sends a second del request
        // naming its item_no even though it is already gone.
        exit.findViewById(R.id.layout_plan_header_delete_select).performClick();
        waitFor("second delete", () -> requests("refrigerator/del").size() == 2);
        assertEquals("{\"item_nos\":[\"" + onion.item_no + "\"]}", requests("refrigerator/del").get(1).get("data"));
        // Two rows left: the header and paprika.
        waitFor("list reloaded without it", () -> count(list) == 2);
        assertEquals(1, fridge().size());

        exit.findViewById(R.id.layout_exit_refrigerator_add).performClick();
        Intent add = nextStarted();
        assertEquals(AddIngredientActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra("where", 0));
        // The exit button finishes the screen.
        exit.findViewById(R.id.layout_plan_header_exit_select).performClick();
        assertTrue(exit.isFinishing());
    }

    /**
     * Freshness: days left over the days the ingredient keeps; above 0.6 fresh, above 0.2 soon, else
     * old. Expiry-mode items count by the days to their expiry date.
     */
    @Test
    public void freshnessThresholds() {
        keep("I", "1402", "C", 3);  // 무 keeps 10 days: 7/10 fresh
        keep("I", "1330", "C", 4);  // 양배추 10: 6/10 soon
        keep("I", "1432", "C", 5);  // 새송이버섯 7: 2/7 soon
        keep("I", "1313", "C", 6);  // 대파 7: 1/7 old
        State.FridgeItem expiring = keep("I", "1382", "C", 0);
        expiring.fresh_type = "E";
        // The extra 600 gives slack, so time passing before the count is taken cannot drop the
        // days to expiry below five.
        expiring.expdt = State.now() + 5 * DAY + 600;  // 파프리카 7: 5/7 fresh
        // Six rows: one 냉장실 header and five items.
        MainActivity main = openFridge(6);
        // Fresh 2 (7/10 = 0.7, 5/7 ≈ 0.71). Soon 2 (6/10 = 0.6 is not above 0.6, and 2/7 ≈ 0.29).
        // Old 1 (1/7 ≈ 0.14).
        assertEquals("2", text(main, R.id.text_refri_badge_good_count));
        assertEquals("2", text(main, R.id.text_refri_badge_normal_count));
        assertEquals("1", text(main, R.id.text_refri_badge_bad_count));
        String shown = rows(grid(main));
        // Days-mode items show days since stored (3 and 6), not days left.
        assertTrue(shown, shown.contains("3\n무\n") && shown.contains("6\n대파\n"));
    }

    /** Places: "D" is kept as the fridge, an ingredient already kept is stored again from today, unknown places are refused. */
    @Test
    public void placesAndRepeatedAdds() {
        // Paprika is already in the freezer for 9 days before the add.
        State.FridgeItem old = keep("I", "1382", "I", 9);
        signIn(COOK);
        RefrigeratorManager manager = new RefrigeratorManager(app);
        // Adding 1382 again together with 1405, to place D, gives two items in all, not three.
        manager.addIngredientList(Arrays.asList("1382", "1405"), "D");
        waitFor("added", () -> fridge().size() == 2);
        State.FridgeItem onion = fridge().get(0);
        assertEquals("1405", onion.ingredient_no);
        // D is stored as C. The repeated paprika keeps its freezer place, and only its regdt moves
        // to today.
        assertEquals("C", onion.refri_type);
        assertEquals("I", old.refri_type);
        assertEquals(0, (State.now() - old.regdt) / DAY);
        // requests run one after another: the past-days answer comes after the refused move
        manager.changeRefriType(onion.item_no, "X");
        manager.setPastDay(onion.item_no, "2");
        waitFor("past days set", () -> (State.now() - onion.regdt) / DAY == 2);
        // The refused move to X left the onion in C.
        assertEquals("C", onion.refri_type);
        // A known place is accepted, and the item moves to O.
        manager.changeRefriType(onion.item_no, "O");
        waitFor("moved out", () -> "O".equals(onion.refri_type));
    }
}
