// Stand-in for the Kakao SDK (com.kakao.auth): set up once per process with the app's adapter.
package com.kakao.auth;

/**
 * Holds the adapter the app set the SDK up with. A second set-up is refused.
 */
public class KakaoSDK {

    private static KakaoAdapter sAdapter;

    public static synchronized void init(KakaoAdapter adapter) {
        if (sAdapter != null) {
            throw new AlreadyInitializedException("KakaoSDK is already initialized");
        }
        sAdapter = adapter;
    }

    public static KakaoAdapter getAdapter() {
        return sAdapter;
    }

    public static class AlreadyInitializedException extends RuntimeException {
        public AlreadyInitializedException(String message) {
            super(message);
        }
    }
}
