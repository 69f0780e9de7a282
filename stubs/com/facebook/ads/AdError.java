// Stand-in for Facebook Audience Network (com.facebook.ads): why an ad request failed.
package com.facebook.ads;

/**
 * The reason an ad request gave no ad.
 */
public class AdError {

    /** No ad was available for the request. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return mErrorCode + " " + mErrorMessage;
    }
}
