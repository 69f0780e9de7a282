// Stand-in for the Kakao SDK (com.kakao.auth): what the app tells the SDK about itself.
package com.kakao.auth;

/**
 * The app's settings for the SDK.
 */
public abstract class KakaoAdapter {

    public abstract ISessionConfig getSessionConfig();
}
