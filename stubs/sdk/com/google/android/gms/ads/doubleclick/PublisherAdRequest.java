// Stand-in for Google Mobile Ads' doubleclick PublisherAdRequest (play-services-ads 19.x), which no registry
// here serves. Nothing is sent anywhere, so the targeting it is given goes nowhere.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

public final class PublisherAdRequest {

    public static final class Builder {
        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
