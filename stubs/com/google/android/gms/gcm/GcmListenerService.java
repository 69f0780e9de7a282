// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm): the service that receives a
// message from GcmReceiver and hands its data to onMessageReceived on a worker thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base class of the app's message service. Each start with a message intent calls
 * {@link #onMessageReceived(String, Bundle)} off the main thread, with the sender taken from the
 * "from" extra and the other extras as the data.
 */
public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        }, "GcmListenerService").start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
