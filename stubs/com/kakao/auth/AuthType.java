// Stand-in for the Kakao SDK (com.kakao.auth): the ways of signing in.
package com.kakao.auth;

/**
 * Sign in through the KakaoTalk app or with a Kakao account.
 */
public enum AuthType {
    KAKAO_TALK,
    KAKAO_ACCOUNT
}
