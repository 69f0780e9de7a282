// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm): the receiver named in the
// manifest. It passes an incoming message to the app's GcmListenerService.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Takes a "com.google.android.c2dm.intent.RECEIVE" broadcast and starts the app's own service
 * that handles the same action, with the message extras.
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction());
        service.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info == null || info.serviceInfo == null) {
            return;
        }
        service.setClassName(context.getPackageName(), info.serviceInfo.name);
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        context.startService(service);
    }
}
