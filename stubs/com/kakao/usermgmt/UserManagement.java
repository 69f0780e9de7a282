// Stand-in for the Kakao SDK (com.kakao.usermgmt): the signed-in user's profile and logout.
// The profile comes from Java system properties: kakao.user.id (a number, default 1),
// kakao.user.nickname (default "KakaoUser") and kakao.user.image (an image URL, default "").
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

/**
 * Requests about the user of the current session. Answers come on the main thread.
 */
public class UserManagement {

    private static final String PROPERTY_USER_ID = "kakao.user.id";
    private static final String PROPERTY_USER_NICKNAME = "kakao.user.nickname";
    private static final String PROPERTY_USER_IMAGE = "kakao.user.image";

    /** Answers with the user's profile while the session is open. */
    public static void requestMe(final MeResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Session.getCurrentSession().isOpened()) {
                    callback.onSessionClosed(new ErrorResult("session is closed"));
                    return;
                }
                callback.onSuccess(new UserProfile(
                        Long.parseLong(System.getProperty(PROPERTY_USER_ID, "1")),
                        System.getProperty(PROPERTY_USER_NICKNAME, "KakaoUser"),
                        System.getProperty(PROPERTY_USER_IMAGE, "")));
            }
        });
    }

    /** Logs the user out: closes the session, then tells the callback. */
    public static void requestLogout(final LogoutResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Session.getCurrentSession().close();
                callback.onCompleteLogout();
            }
        });
    }
}
