// Stand-in for Google Instance ID (com.google.android.gms.iid): makes a token once per install
// and keeps it in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out the token for a sender and scope. The first request makes a random token; later
 * requests return the same one until the app's data is cleared.
 */
public class InstanceID {

    private static final String PREFERENCES_NAME = "com.google.android.gms.iid";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = mPreferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                mPreferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
