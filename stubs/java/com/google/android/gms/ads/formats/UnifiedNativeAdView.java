/*
 * Stand-in for Google Mobile Ads (legacy API, not served by Maven Central). As the real service does
 * for this app's placeholder unit ids, no ad loads: a load reports onAdFailedToLoad later on the
 * main thread.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headline, body, callToAction, icon, price, store;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView media) {
    }

    public void setImageView(View image) {
    }

    public void setHeadlineView(View headline) {
        this.headline = headline;
    }

    public View getHeadlineView() {
        return headline;
    }

    public void setBodyView(View body) {
        this.body = body;
    }

    public View getBodyView() {
        return body;
    }

    public void setCallToActionView(View callToAction) {
        this.callToAction = callToAction;
    }

    public View getCallToActionView() {
        return callToAction;
    }

    public void setIconView(View icon) {
        this.icon = icon;
    }

    public View getIconView() {
        return icon;
    }

    public void setPriceView(View price) {
        this.price = price;
    }

    public View getPriceView() {
        return price;
    }

    public void setStoreView(View store) {
        this.store = store;
    }

    public View getStoreView() {
        return store;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
