package net.ralranor.bobtime.login;

import android.app.Activity;
import android.content.Context;

import com.kakao.auth.AuthType;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;

/**
 * Does what a tap on the Kakao login button does: opens the current session with the first
 * sign-in way of the SDK settings, so the registered session callbacks hear of it. A session that
 * is already open is left alone; checkAndImplicitOpen has reported it to the callbacks.
 */
public class KakaoLoginButtonManager {

    public KakaoLoginButtonManager(Context context, Activity activity) {
        Session session = Session.getCurrentSession();
        if (!session.isOpened()) {
            AuthType[] authTypes = KakaoSDK.getAdapter().getSessionConfig().getAuthTypes();
            session.open(authTypes[0], activity);
        }
    }
}
