// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm): the constants the app uses.
package com.google.android.gms.gcm;

/**
 * Constants of the messaging service.
 */
public class GoogleCloudMessaging {

    /** Scope of a token that lets the sender send messages to this install. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
