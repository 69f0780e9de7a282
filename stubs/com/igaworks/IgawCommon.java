// Stand-in for the IGAWorks SDK (com.igaworks.IgawCommon): app-usage tracking calls that do
// nothing, as no tracking service is reached.
package com.igaworks;

import android.app.Activity;
import android.content.Context;

/**
 * Start and session markers of the usage tracker; each call does nothing.
 */
public class IgawCommon {

    public static void startApplication(Context context) {
    }

    public static void startSession(Activity activity) {
    }

    public static void endSession() {
    }
}
