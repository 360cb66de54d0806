/*
 * Builds Google Mobile Ads banners and interstitials and reports how banner loads turn out. Every
 * banner path ends in one of two six-argument getAdvBanner overloads, which differ only in
 * container type. Each creates a PublisherAdView, picks its sizes and builds a request through
 * getRequest. It then attaches a listener that inserts the view into the container on success or
 * hides the container on failure. Outcomes go to the shared static advInterface and the static
 * loaded flag. So the last registered listener hears from every banner, and the flag reflects
 * whichever request finished most recently.
 */
package it.taldalor.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;

public class ADVGoogle {
    public static final String ADV_MODE = "adv_mode", ADV_BOTTOMBAR = "adv_bottombar", ADV_FLOORPORTRAIT = "adv_floorportrait", COUNT_ADV_FLOORPORTRAIT = "adv_floorportrait_swipe_counter", ADV_INTERSTITIAL = "adv_intropage", COUNT_ADV_INTERSTITIAL = "adv_intropage_swipe_counter";
    private static final String BOTTOMBAR = "bottombar", FLOORPORTRAIT = "floor_portrait", INTERSTITIAL = "intropage";
    public static final String ADV_UNIT_ID = "ADVGoogle.ADV_UNIT_ID", TEST_ADV_UNIT_ID = "/6499/example/banner";
    public static final boolean TEST_ADV_MODE = false;
    private static final String testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB";
    /**
     * There is one listener for the whole process, and setAdvGoogleInterface replaces it. A null
     * listener simply suppresses callbacks.
     */
    private static AdvGoogleInterface advInterface;
    /**
     * Every banner listener writes this flag: true after a load, false after a failure. With
     * several banners it therefore reports only the latest result.
     */
    private static boolean loaded;

    public interface AdvGoogleInterface {
        void isAdvLoaded(PublisherAdView publisherAdView);

        void failedLoadAdv(int code);
    }

    public static void setAdvGoogleInterface(AdvGoogleInterface advGoogleInterface) {
        advInterface = advGoogleInterface;
    }

    /**
     * Carica l'adv
     *
     * @param context      contesto dell'ultima attività chiamata
     * @param linearLayout layout sul quale verrà scritto l'adv
     * @param unit         unità pubblicitaria
     */
    public static void getAdvBanner(Context context, final LinearLayout linearLayout, String unit) {
        // Delegates with no size list, which ends in a single AdSize.BANNER and an untargeted
        // request.
        getAdvBanner(context, linearLayout, unit, null);
    }

    /**
     * Creare banner adv
     *
     * @param context   contesto dell'ultima attività chiamata
     * @param linearLayout  layout sul quale verrà scritto l'adv
     * @param unit      unità pubblicitaria
     * @param adSizeArrayList dimensioni adv
     */
    public static void getAdvBanner(Context context, final LinearLayout linearLayout, String unit, ArrayList adSizeArrayList) {
        // Passing null for both targeting values makes the six-argument overload use a request
        // without custom targeting.
        getAdvBanner(context, linearLayout, unit, adSizeArrayList, null, null);
    }

    private static void setIsLoaded(boolean loaded) {
        ADVGoogle.loaded = loaded;
    }

    public static boolean getIsLoaded() {
        return loaded;
    }

    /**
     * Creare banner adv
     *
     * @param context   contesto dell'ultima attività chiamata
     * @param relativeLayout layout sul quale verrà scritto l'adv
     * @param unit      unità pubblicitaria
     * @param adSizeArrayList dimensioni adv
     */
    public static void getAdvBanner(final Context context, final RelativeLayout relativeLayout, final String unit, ArrayList adSizeArrayList, final String ksg, final String kuid) {
        final PublisherAdView adView = new PublisherAdView(context);

        // Caller sizes are copied into a fresh list. When none are given, the banner falls back to
        // the standard BANNER size.
        ArrayList listSize = new ArrayList<AdSize>();
        if (adSizeArrayList != null)
            listSize.addAll(adSizeArrayList);
        else
            listSize.add(AdSize.BANNER);

        PublisherAdRequest request;
        // Targeting is applied only when both values are present; a single null value drops both.
        if (ksg != null && kuid != null)
            request = getRequest(ksg, kuid);
        else
            request = getRequest();

        // The list is raw, so any element that is not an AdSize throws ArrayStoreException here.
        adView.setAdSizes((AdSize[]) listSize.toArray(new AdSize[0]));

        // The unit id has to be set before loadAd runs at the end of the method.
        adView.setAdUnitId(unit);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setIsLoaded(true);
                // onAdLoaded can fire again for the same view. The parent check stops the view
                // being added twice, which Android rejects with IllegalStateException. It also
                // limits the isAdvLoaded callback to the first successful load.
                if (adView.getParent() == null) {
                    relativeLayout.addView(adView);
                    relativeLayout.setVisibility(View.VISIBLE);
                    if(advInterface != null)
                        advInterface.isAdvLoaded(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                setIsLoaded(false);

                // The failed view is destroyed and the container is set INVISIBLE, which hides it
                // while still reserving its layout space.
                adView.destroy();
                relativeLayout.setVisibility(View.INVISIBLE);
                if(advInterface != null)
                    advInterface.failedLoadAdv(errorCode);

            }
        });

        adView.loadAd(request);
    }

    /**
     * Creare banner adv
     *
     * @param context   contesto dell'ultima attività chiamata
     * @param linearLayout  layout sul quale verrà scritto l'adv
     * @param unit      unità pubblicitaria
     * @param adSizeArrayList dimensioni adv
     */
    public static void getAdvBanner(final Context context, final LinearLayout linearLayout, final String unit, ArrayList adSizeArrayList, final String ksg, final String kuid) {
        // Same flow as the RelativeLayout overload, with a LinearLayout as the container.
        final PublisherAdView adView = new PublisherAdView(context);

        ArrayList listSize = new ArrayList<AdSize>();
        if (adSizeArrayList != null)
            listSize.addAll(adSizeArrayList);
        else
            listSize.add(AdSize.BANNER);

        PublisherAdRequest request;
        if (ksg != null && kuid != null)
            request = getRequest(ksg, kuid);
        else
            request = getRequest();

        adView.setAdSizes((AdSize[]) listSize.toArray(new AdSize[0]));

        adView.setAdUnitId(unit);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setIsLoaded(true);
                if (adView.getParent() == null) {
                    linearLayout.addView(adView);
                    linearLayout.setVisibility(View.VISIBLE);
                   if(advInterface != null)
                    advInterface.isAdvLoaded(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                setIsLoaded(false);

                adView.destroy();
                linearLayout.setVisibility(View.INVISIBLE);
                if(advInterface != null)
                    advInterface.failedLoadAdv(errorCode);

            }
        });


        adView.loadAd(request);
    }

    /**
     * Carica l'adv
     *
     * @param activity contesto dell'ultima attività chiamata
     * @param unit      unità pubblicitaria
     */
    public static PublisherInterstitialAd loadInterstitial(Activity activity, String unit){
        // Loading starts before the object is returned, and no listener is attached here, so the
        // caller decides when the ad is ready to show. This request never carries targeting.
        final PublisherInterstitialAd publisherInterstitialAd = new PublisherInterstitialAd(activity);
        publisherInterstitialAd.setAdUnitId(unit);
        publisherInterstitialAd.loadAd(getRequest());
        return publisherInterstitialAd;
    }

    private static PublisherAdRequest getRequest() {
        return getRequest(null, null);
    }

    private static PublisherAdRequest getRequest(String ksg, String kuid) {
        PublisherAdRequest adRequest = null;

        // Both getRequest forms end here. The custom targeting keys ksg and kuid are added
        // together or not at all.
        if (ksg != null && kuid != null){
            adRequest = new PublisherAdRequest.Builder()
                    .addCustomTargeting("ksg",ksg)
                    .addCustomTargeting("kuid",kuid)
                    .build();
        }else{
            adRequest = new PublisherAdRequest.Builder().build();
        }


        return adRequest;
    }
}
