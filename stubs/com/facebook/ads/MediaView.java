// Stand-in for Facebook Audience Network (com.facebook.ads): the view that shows a native ad's
// cover image; a plain view here, as no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Where a loaded native ad's cover would show.
 */
public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
