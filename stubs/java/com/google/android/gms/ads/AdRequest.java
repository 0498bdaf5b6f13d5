/*
 * Stand-in for Google Mobile Ads (legacy API, not served by Maven Central). As the real service does
 * for this app's placeholder unit ids, no ad loads: a load reports onAdFailedToLoad later on the
 * main thread.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
