/*
 * Stand-in for Google Mobile Ads (legacy API, not served by Maven Central). As the real service does
 * for this app's placeholder unit ids, no ad loads: a load reports onAdFailedToLoad later on the
 * main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
