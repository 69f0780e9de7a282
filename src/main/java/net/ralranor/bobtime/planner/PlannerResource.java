/*
 * Holds planner sizes in pixels and the plus icon drawable, created once and shared through a
 * synchronized lazy singleton.
 */
package net.ralranor.bobtime.planner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;

public class PlannerResource {

    public static float CONTENT_IMAGE_DIAMETER;

    public Drawable mDrawableIconPlus;

    public int mDP_30;
    public int mDP_40;
    public int mDP_10;

    private static PlannerResource instance = null;
    /**
     * The first caller's context fixes every value and later contexts are ignored;
     * CONTENT_IMAGE_DIAMETER stays 0 until this first call.
     */
    public static synchronized PlannerResource getInstance(Context context) {
        if (instance == null) {
            instance = new PlannerResource(context);
        }
        return instance;
    }

    private PlannerResource(Context context) {
        mDrawableIconPlus = ContextCompat.getDrawable(context, R.drawable.icon_plus);

        mDP_30 = MyUtil.dp2px(context, 30);
        mDP_40 = MyUtil.dp2px(context, 40);
        mDP_10 = MyUtil.dp2px(context, 10);
        CONTENT_IMAGE_DIAMETER = MyUtil.dp2px(context, 60);
    }
}
