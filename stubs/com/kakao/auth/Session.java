// Stand-in for the Kakao SDK (com.kakao.auth): the sign-in session. Opening it signs in at once
// (no Kakao server or login screen) and gives it fresh tokens; it stays open until closed.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The process-wide session. While it is open it has an access token and a refresh token; each
 * opening, explicit or implicit, is reported to the registered callbacks on the main thread.
 */
public class Session {

    private static Session sCurrentSession;

    private final List<ISessionCallback> mCallbacks = new ArrayList<>();
    private String mAccessToken;
    private String mRefreshToken;

    private Session() {
    }

    public static synchronized Session getCurrentSession() {
        if (sCurrentSession == null) {
            sCurrentSession = new Session();
        }
        return sCurrentSession;
    }

    public void addCallback(ISessionCallback callback) {
        synchronized (mCallbacks) {
            if (callback != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void removeCallback(ISessionCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    public synchronized boolean isOpened() {
        return mAccessToken != null;
    }

    /**
     * Opens the session again from the tokens it still holds, without the user. Returns false
     * when there are none, that is when the session was never opened or has been closed.
     */
    public synchronized boolean checkAndImplicitOpen() {
        if (mAccessToken == null) {
            return false;
        }
        notifyOpened();
        return true;
    }

    /** Signs in with the given way from the caller's screen; here it succeeds at once. */
    public synchronized void open(AuthType authType, Activity callerActivity) {
        mAccessToken = UUID.randomUUID().toString();
        mRefreshToken = UUID.randomUUID().toString();
        notifyOpened();
    }

    /** Forgets the tokens. */
    public synchronized void close() {
        mAccessToken = null;
        mRefreshToken = null;
    }

    public synchronized String getAccessToken() {
        return mAccessToken;
    }

    public synchronized String getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * Takes the result of a sign-in screen the session started. This session starts none, so no
     * result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void notifyOpened() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<ISessionCallback> callbacks;
                synchronized (mCallbacks) {
                    callbacks = new ArrayList<>(mCallbacks);
                }
                for (ISessionCallback callback : callbacks) {
                    callback.onSessionOpened();
                }
            }
        });
    }
}
