/*
 * Event carrying a GCM token, posted on the EventBus by RegistrationIntentService.
 */
package net.ralranor.bobtime.util.gcm;

public class GetGcmTokenEvent {
    public String mGcmToken;

    public GetGcmTokenEvent(String gcmToken){
        mGcmToken = gcmToken;
    }
}
