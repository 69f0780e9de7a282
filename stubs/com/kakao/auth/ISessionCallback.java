// Stand-in for the Kakao SDK (com.kakao.auth): told when a session opens or fails to open.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

/**
 * Callbacks of the current session, called on the main thread.
 */
public interface ISessionCallback {

    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
