/*
 * Places two kinds of Google ad inside the page flipper: a full-screen interstitial shown over the
 * pages in a container the caller supplies, and a bottom banner loaded only on screens whose
 * smallest width exceeds 700 dp. Both look up an ad unit id in the app's service table. The key is
 * a fixed prefix plus the current edition code in lower case, and nothing loads when the edition
 * code or the unit id is null. loadInterstitial must run before closeInterstitial, since closing
 * hides the container that loading stores. The owner hears about interstitial load and close
 * through AdvEvents, and isInterstitialOpen tracks whether a loaded interstitial is on screen.
 */
package it.taldalor.flipper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.taldalor.DSApplication;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
import it.taldalor.utility.adv.AdvCallBack;
import it.taldalor.utility.adv.AdvType;
import it.taldalor.utility.adv.FactoryAdv;
import it.taldalor.utility.adv.GoogleAdv;

import java.util.ArrayList;

public class FlipperAdv {

    private static final String TAG = "FlipperAdv";
    /**
     * Owner callbacks, told when an interstitial becomes visible and when a loaded one is torn
     * down.
     */
    private AdvEvents advEvents;
    private Context context;
    // adv interstitial
    private View btnPrevIntertitial;
    private View btnNextInterstitial;
    private View btnCloseInterstitial;
    /**
     * Outer container from the latest loadInterstitial call; closeInterstitial hides it, so it
     * must be set before any close.
     */
    private RelativeLayout advInterstitialContainer;
    private RelativeLayout advBottomContainer;
    /**
     * Inner layout that receives the ad view; it is found once, on the first loadInterstitial
     * call, and reused after that.
     */
    private RelativeLayout advInterstital;
    /**
     * The loaded interstitial view; it is non-null only between a successful load and the next
     * close, which destroys it.
     */
    private PublisherAdView adViewInterstitial;
    /**
     * The previous and next buttons share this listener: it fades the tapped button in and closes
     * the interstitial, ending the same way as the close button.
     */
    private View.OnClickListener btnPrevNextOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnimationUtils.fadeIn(v);
            closeInterstitial();
        }
    };
    /**
     * True from a successful interstitial load until the next close or failed load.
     */
    private boolean isInterstitialOpen = false;

    FlipperAdv(Context context, AdvEvents advEvents) {
        this.context = context;
        this.advEvents = advEvents;
    }

    void loadInterstitial(final RelativeLayout advContainer) {
        loadInterstitial(advContainer, true);
    }

    /**
     * Runs after a failed load, and in test builds only once the debug dialog is dismissed with
     * OK; the caller has already cleared the open flag.
     */
    private void bannerInterstitialLoadFailed() {

    }

    /**
     * Adds the ad to the inner layout and makes both layouts visible before raising the flag and
     * notifying the owner, so interstitialLoaded fires with the ad already on screen.
     */
    private void bannerInterstitialLoadSuccess(final View view) {
        adViewInterstitial = (PublisherAdView) view;
        advInterstital.addView(adViewInterstitial);
        advInterstital.setVisibility(View.VISIBLE);

        isInterstitialOpen = true;
        advInterstitialContainer.setVisibility(View.VISIBLE);
        advEvents.interstitialLoaded();
        DSLog.d(TAG, "adViewInterstitial Loaded");

    }

    /**
     * When close_button is true only the close button shows; when false only the previous and next
     * buttons show, and they also close the interstitial.
     */
    void loadInterstitial(final RelativeLayout advContainer, boolean close_button) {
        advInterstitialContainer = advContainer;
        // Uses the shorter screen side in dp so orientation does not change the ad size; a 1280 by
        // 800 dp landscape tablet gives 800, the same as in portrait.
        double width = Utility.getScreenWidthDP(context);
        double height = Utility.getScreenHeightDP(context);
        if (width > height) {
            width = height;
        }
        DSLog.e(TAG, "loadInterstitial");
        // The buttons and inner layout are looked up only on the first call, from the first
        // container given; later calls reuse them even if a different container is passed.
        if (advInterstital == null) {
            btnPrevIntertitial = advContainer.findViewById(R.id.btn_prev_page_interstitial);
            btnNextInterstitial = advContainer.findViewById(R.id.btn_next_page_interstitial);
            btnCloseInterstitial = advContainer.findViewById(R.id.close_button);
            btnPrevIntertitial.setOnClickListener(btnPrevNextOnclick);
            btnNextInterstitial.setOnClickListener(btnPrevNextOnclick);
            advInterstital = (RelativeLayout) advContainer.findViewById(R.id.advInterstitial);
            btnCloseInterstitial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeInterstitial();

                }
            });
        }
        if (close_button) {
            btnPrevIntertitial.setVisibility(View.GONE);
            btnNextInterstitial.setVisibility(View.GONE);
            btnCloseInterstitial.setVisibility(View.VISIBLE);
        } else {
            btnCloseInterstitial.setVisibility(View.GONE);
            btnPrevIntertitial.setVisibility(View.VISIBLE);
            btnNextInterstitial.setVisibility(View.VISIBLE);
        }
        // Without an edition code no request is made, yet the buttons above are already configured
        // and the container's visibility is left as it was.
        if (NewsstandContainer.getCurrentEditionCode(context) != null) {
            // Example: edition code "ABC" yields the key
            // dfp_banner_interstitial_flipper_unitid_abc.
            String banner_var_name = "dfp_banner_interstitial_flipper_unitid_" + NewsstandContainer.getCurrentEditionCode(context).toLowerCase();
            String bannerInterstitialUnitid = DSApplication.getInstance(context).getService(banner_var_name);
            DSLog.d(TAG, "banner_var_name = " + banner_var_name);
            if (bannerInterstitialUnitid != null) {
                DSLog.d(TAG, "bannerInterstitialUnitid = " + bannerInterstitialUnitid);

                // Above 700 dp the tablet size is requested, otherwise the smartphone size; a 411
                // by 731 dp phone gives 411 and so the smartphone size.
                final AdSize size = width > 700 ? DSApplication.BANNER_TABLET_INTERSTITIAL : DSApplication.BANNER_SMARTPHONE_INTERSTITIAL;
                final Location userLocation = DSApplication.getInstance(context).getLastDetectedLocation();
                // Requests a Google ad for that single size, passing Starter's shared
                // OAS_CLIENTE_SYNC value and the last detected location; the outcome comes back
                // through the callback below.
                FactoryAdv
                        .getAdv(AdvType.GOOGLE, context, bannerInterstitialUnitid, new ArrayList<AdSize>() {
                                    {
                                        add(size);
                                    }
                                },
                                Starter.OAS_CLIENTE_SYNC,
                                userLocation,
                                new AdvCallBack<PublisherAdView, String>() {

                                    @Override
                                    public void loadSuccess(final PublisherAdView view) {
                                        // In non-production builds with ad testing on, the ad log
                                        // is shown in a dialog and the success handling waits for
                                        // its OK button.
                                        if (!DSApplication.isProd && DSApplication.testAdv) {
                                            new AlertDialog.Builder(context)
                                                    .setTitle("ADV RESPONSE")
                                                    .setMessage(GoogleAdv.logsToString())
                                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            bannerInterstitialLoadSuccess(view);
                                                        }
                                                    }).show();
                                        } else
                                            bannerInterstitialLoadSuccess(view);
                                    }

                                    @Override
                                    public void loadFailed(PublisherAdView view) {
                                        // Cleared at once, before any debug dialog, so
                                        // isInterstitialOpen reads false while the dialog is up.
                                        isInterstitialOpen = false;
                                        DSLog.e(TAG, "adViewInterstitial failed to load");
                                        if (!DSApplication.isProd && DSApplication.testAdv) {
                                            new AlertDialog.Builder(context)
                                                    .setTitle("ADV RESPONSE")
                                                    .setMessage(GoogleAdv.logsToString())
                                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            bannerInterstitialLoadFailed();
                                                        }
                                                    }).show();
                                        } else
                                            bannerInterstitialLoadFailed();
                                    }

                                    @Override
                                    public void onEventReceived(String event) {

                                    }
                                })
                        .loadBanner();
            } else {
                DSLog.d(TAG, "bannerInterstitialUnitid IS NULL");
            }
        }
    }

    /**
     * Loads the bottom banner into the given container and moves the zoom buttons depending on the
     * result and orientation.
     */
    void loadBottomAdv(final RelativeLayout advBottomContainer, final ViewGroup zoom_buttons_group) {

        this.advBottomContainer = advBottomContainer;
        // The smallest width is the same in both orientations, so a device either always or never
        // gets the bottom banner.
        double width = Utility.getSmallestWidth(context);
        if (width > 700) {

            if (NewsstandContainer.getCurrentEditionCode(context) != null) {
                String banner_var_name = "dfp_banner_tabbar_flipper_unitid_" + NewsstandContainer.getCurrentEditionCode(context).toLowerCase();
                String bannerTabbarUnitid = DSApplication.getInstance(context).getService(banner_var_name);
                if (bannerTabbarUnitid != null) {
                    // Built before the request so the success callback can pin the banner to the
                    // container's left edge.
                    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ArrayList<AdSize> sizes = new ArrayList<>();
                    // Only the tablet bottom size is requested, matching the 700 dp threshold
                    // above.
                    sizes.add(DSApplication.BANNER_TABLET_SFOGLIO_BOTTOM);
                    final Location userLocation = DSApplication.getInstance(context).getLastDetectedLocation();
                    FactoryAdv
                            .getAdv(AdvType.GOOGLE, context, bannerTabbarUnitid, sizes,
                                    Starter.OAS_CLIENTE_SYNC, userLocation, new AdvCallBack<PublisherAdView, String>() {

                                        @Override
                                        public void loadSuccess(final PublisherAdView view) {
                                            view.setLayoutParams(layoutParams);

                                            // The view is added before the try block, so an
                                            // exception while showing it or moving the buttons
                                            // still leaves the banner in the container.
                                            advBottomContainer.addView(view);
                                            try {
                                                advBottomContainer.setVisibility(View.VISIBLE);
                                                AnimationUtils.fadeIn(advBottomContainer);
                                                // Landscape centers the zoom buttons; any other
                                                // orientation pushes them to the parent's end.
                                                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                    moveButtonsContainer(zoom_buttons_group, 0);
                                                } else {
                                                    moveButtonsContainer(zoom_buttons_group, 1);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void loadFailed(PublisherAdView view) {
                                            // On failure the container is hidden and the zoom
                                            // buttons are centered, the same placement used in
                                            // landscape.
                                            advBottomContainer.setVisibility(View.GONE);

                                            moveButtonsContainer(zoom_buttons_group, 0);

                                        }

                                        @Override
                                        public void onEventReceived(String event) {

                                        }
                                    })
                            .loadBanner();

                }
            }
        }
    }

    boolean isInterstitialOpen() {
        return isInterstitialOpen;
    }

    /**
     * Always clears the flag and hides the container, but destroys the ad and calls
     * interstitialClosed only if an ad view was loaded, so closing an empty interstitial sends no
     * event.
     */
    void closeInterstitial() {
        isInterstitialOpen = false;
        if (adViewInterstitial != null) {
            adViewInterstitial.destroy();
            advInterstital.removeAllViews();
            adViewInterstitial = null;
            advEvents.interstitialClosed();
        }
        advInterstitialContainer.setVisibility(View.GONE);
    }

    // mode 1 aligns the buttons to the parent's end, any other value centers them horizontally
    private void moveButtonsContainer(final ViewGroup zoom_buttons_group, final int mode) {
        // The cast requires the zoom buttons' layout params to be RelativeLayout params, that is,
        // a RelativeLayout parent.
        final RelativeLayout.LayoutParams layLayoutParams = (RelativeLayout.LayoutParams) zoom_buttons_group.getLayoutParams();
        if (mode == 1) {
            // Each branch first removes the other branch's rule, so the two never apply together
            // and repeated calls switch cleanly.
            layLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            layLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        zoom_buttons_group.setLayoutParams(layLayoutParams);
    }

    /**
     * Implemented by the flipper's owner to react when the interstitial appears and when a loaded
     * one is closed.
     */
    interface AdvEvents {
        void interstitialLoaded();

        void interstitialClosed();
    }
}
