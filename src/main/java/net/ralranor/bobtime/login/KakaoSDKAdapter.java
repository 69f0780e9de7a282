package net.ralranor.bobtime.login;

import android.app.Activity;
import android.content.Context;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;

/**
 * App settings for the Kakao SDK. Sign-in goes through the KakaoTalk app when it is installed,
 * otherwise through a Kakao account.
 */
public class KakaoSDKAdapter extends KakaoAdapter {

    private static final String KAKAO_TALK_PACKAGE = "com.kakao.talk";

    private final AuthType mAuthType;

    public KakaoSDKAdapter(Context context, Activity activity) {
        boolean talkInstalled = context.getPackageManager().getLaunchIntentForPackage(KAKAO_TALK_PACKAGE) != null;
        mAuthType = talkInstalled ? AuthType.KAKAO_TALK : AuthType.KAKAO_ACCOUNT;
    }

    @Override
    public ISessionConfig getSessionConfig() {
        return new ISessionConfig() {
            @Override
            public AuthType[] getAuthTypes() {
                return new AuthType[] {mAuthType};
            }
        };
    }
}
