// Stand-in for the Kakao SDK (com.kakao.usermgmt.callback): the answer to UserManagement.requestLogout.
package com.kakao.usermgmt.callback;

/**
 * Told once the user is logged out.
 */
public abstract class LogoutResponseCallback {

    public abstract void onCompleteLogout();
}
