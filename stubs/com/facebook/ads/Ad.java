// Stand-in for Facebook Audience Network (com.facebook.ads): the ad type the listener callbacks
// name.
package com.facebook.ads;

/**
 * An ad that can be requested.
 */
public interface Ad {

    void loadAd();
}
