/*
 * Stand-in for Google Mobile Ads (legacy API, not served by Maven Central). As the real service does
 * for this app's placeholder unit ids, no ad loads: a load reports onAdFailedToLoad later on the
 * main thread.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Reports the failed load, later on the main thread, to the listener set by then. */
    static void failLater(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
