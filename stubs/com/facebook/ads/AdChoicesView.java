// Stand-in for Facebook Audience Network (com.facebook.ads): the "AdChoices" mark shown next to
// a native ad; a plain view here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The AdChoices mark of a native ad.
 */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
