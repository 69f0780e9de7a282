// Stand-in for the Kakao SDK (com.kakao.auth): how a session may be opened.
package com.kakao.auth;

/**
 * Session settings of the app.
 */
public interface ISessionConfig {

    /** The ways of signing in the app offers, the preferred first. */
    AuthType[] getAuthTypes();
}
