/*
 * Handles the refrigerator-clean command. The constructor parses the JSON payload into Data at
 * once, and runAction later opens CleanRefrigeratorActivity, passing the parsed message as the
 * clean_refri_notice extra.
 */
package net.ralranor.bobtime.session;

import android.app.Activity;
import android.content.Intent;

import net.ralranor.bobtime.CleanRefrigeratorActivity;

// REFRI_IGD_DEL
public class FaCleanRefrigerator extends ForceAction {

    private Activity mActivity;
    private Data dData;

    public class Data {
        public String target;
        public String msg;
    }

    public FaCleanRefrigerator(Activity activity, String jsonString) {
        super();
        mActivity = activity;
        dData = getData(jsonString, Data.class);
    }

    @Override
    public void runAction() {
        Intent intent = new Intent(mActivity, CleanRefrigeratorActivity.class);
        intent.putExtra("clean_refri_notice", dData.msg);
        mActivity.startActivity(intent);
    }
}
