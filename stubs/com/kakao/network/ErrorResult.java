// Stand-in for the Kakao SDK (com.kakao.network): why a user-management request failed.
package com.kakao.network;

/**
 * The error a request ended with.
 */
public class ErrorResult {

    private final String mErrorMessage;

    public ErrorResult(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
