// Stand-in for the Kakao SDK (com.kakao.usermgmt.callback): the answer to UserManagement.requestMe.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.model.UserProfile;

/**
 * Gets the user's profile, or hears that the session is closed or the user not signed up.
 */
public abstract class MeResponseCallback {

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onSuccess(UserProfile result);
}
