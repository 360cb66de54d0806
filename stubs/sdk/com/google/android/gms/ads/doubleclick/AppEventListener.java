// Stand-in for Google Mobile Ads' doubleclick AppEventListener (play-services-ads 19.x), which no registry here serves.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
