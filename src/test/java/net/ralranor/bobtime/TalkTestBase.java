package net.ralranor.bobtime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import gaia.State;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Helpers of the cook talk and review tests: server data, picked photos and laid-out lists. */
public abstract class TalkTestBase extends GaiaTestBase {

    /** yyyyMMdd of today plus days. */
    static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(c.getTime());
    }

    /** Puts the recipe into the member's day plan, as dplanner/add does. */
    void plan(String memberNo, String recipeNo, int days) {
        State.PlanEntry e = new State.PlanEntry();
        e.plan_recipe_no = state().newNo();
        e.day = day(days);
        e.recipe_no = recipeNo;
        e.regdt = State.now();
        if (!state().plans.containsKey(memberNo)) {
            state().plans.put(memberNo, new ArrayList<State.PlanEntry>());
        }
        state().plans.get(memberNo).add(e);
    }

    /** A comment or review already on the server. */
    State.Comment write(String type, String memberNo, String recipeNo, String text, long regdt) {
        State.Comment c = new State.Comment();
        c.recipe_comment_no = state().newNo();
        c.comment_type = type;
        c.recipe_no = recipeNo;
        c.member_no = memberNo;
        c.description = text;
        c.regdt = regdt;
        synchronized (state()) {
            state().comments.add(c);
        }
        return c;
    }

    /** The server's comments or reviews of a recipe (read under the lock the server answers under). */
    List<State.Comment> comments(String type, String recipeNo) {
        List<State.Comment> found = new ArrayList<>();
        synchronized (state()) {
            for (State.Comment c : state().comments) {
                if (c.comment_type.equals(type) && c.recipe_no.equals(recipeNo)) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    /** Lays a list out tall enough to bind every row. */
    static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The gallery's answer: a small JPEG the test writes, handed back as a file Uri. */
    Intent pickedPhoto() throws Exception {
        File jpeg = new File(app.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return new Intent().setData(Uri.fromFile(jpeg));
    }

    /** Grants storage, taps the picker button and answers the picker with a photo. */
    void pickPhoto(Activity screen, View button) throws Exception {
        allow(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, pickedPhoto());
    }
}
