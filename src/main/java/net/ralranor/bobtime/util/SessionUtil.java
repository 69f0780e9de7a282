package net.ralranor.bobtime.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import net.ralranor.bobtime.session.FaCleanRefrigerator;
import net.ralranor.bobtime.session.ForceAction;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session helpers: the device density sent with session/init, and the force action ("f_act")
 * that session/start may return.
 */
public class SessionUtil {

    /** The screen's density bucket name, "ldpi" .. "xxxhdpi". */
    public static String getDeviceResolution(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /**
     * Runs the force action session/start returned in "f_act". Its shape is
     * {"cmd": "REFRI_IGD_DEL", "data": {"target": "...", "msg": "..."}}: cmd names the action and
     * data is what the action reads (for REFRI_IGD_DEL, FaCleanRefrigerator.Data; msg becomes the
     * clean-up screen's notice). Null, empty, unreadable or unknown actions do nothing.
     */
    public static void setForceAction(Activity activity, String fActJson) {
        if (StringUtils.isEmpty(fActJson)) {
            return;
        }
        try {
            JSONObject action = new JSONObject(fActJson);
            String cmd = action.optString("cmd");
            JSONObject data = action.optJSONObject("data");
            String dataJson = (data == null) ? "{}" : data.toString();

            if (StringUtils.equals(cmd, ForceAction.FA_CLEAN_REFRIGERATOR)) {
                new FaCleanRefrigerator(activity, dataJson).runAction();
            }
        } catch (JSONException e) {
            Log.d("session", "unreadable f_act: " + e.getMessage());
        }
    }
}
