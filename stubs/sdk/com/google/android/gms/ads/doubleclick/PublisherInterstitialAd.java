// Stand-in for Google Mobile Ads' doubleclick PublisherInterstitialAd (play-services-ads 19.x), an ad service
// that no registry here serves. Loading it shows nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

public final class PublisherInterstitialAd {
    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(PublisherAdRequest request) {
    }
}
