// Stand-in for the ad service's native ad view (no ad server here): a view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AdRequestData;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the ad for the request: without an ad server, nothing. */
    public void loadAd(AdRequestData request) {
    }
}
