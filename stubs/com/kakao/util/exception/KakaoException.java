// Stand-in for the Kakao SDK (com.kakao.util.exception): why opening a session failed.
package com.kakao.util.exception;

/**
 * A failure of the SDK.
 */
public class KakaoException extends RuntimeException {

    public KakaoException(String message) {
        super(message);
    }
}
