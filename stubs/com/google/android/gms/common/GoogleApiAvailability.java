// Stand-in for Google Play services (com.google.android.gms.common): the availability check. The
// host plays a device with Play services, so it reports them present, as the GCM stand-in beside it
// is always there to take the registration.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** {@link ConnectionResult#SUCCESS}: Play services are present. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
