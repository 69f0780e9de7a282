// Stand-in for Google Play services (com.google.android.gms.common): the result code of an
// availability check. Only the code the app compares with is here.
package com.google.android.gms.common;

public class ConnectionResult {

    /** Play services are present and usable. */
    public static final int SUCCESS = 0;
}
