// Stand-in for Facebook Audience Network (com.facebook.ads): the callbacks of an ad request.
package com.facebook.ads;

/**
 * Told how an ad request ended and what happened to the shown ad.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
