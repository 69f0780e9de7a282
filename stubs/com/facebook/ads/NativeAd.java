// Stand-in for Facebook Audience Network (com.facebook.ads): a native ad whose every request
// answers "no ad" (NO_FILL), since no ad network is reached.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native ad for one placement. {@link #loadAd()} reports {@link AdError#NO_FILL} to the
 * listener on the main thread. As no ad ever loads, the ad has no texts and no icon.
 */
public class NativeAd implements Ad {

    private AdListener mAdListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /** Makes the views open the ad when tapped; without a loaded ad there is nothing to open. */
    public void registerViewForInteraction(View view, List<View> clickViews) {
    }

    /** Stops the views opening the ad; they were never made to open one. */
    public void unregisterView() {
    }

    /** Frees the ad; this stand-in holds nothing. */
    public void destroy() {
    }

    /** Shows the ad image in the view; without a loaded ad there is none, so the view is cleared. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    /** An image of a loaded ad. */
    public static class Image {
    }
}
