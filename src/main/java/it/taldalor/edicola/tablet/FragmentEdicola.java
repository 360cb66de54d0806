package it.taldalor.edicola.tablet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.taldalor.DSApplication;
import it.taldalor.edicola.ActivityEdicola;
import it.taldalor.edicola.ActivityReload;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.AbsActivityEdicola;
import it.taldalor.edicola.sceltaedizione.ActivitySceltaEdizione;
import it.taldalor.flipper.Starter;
import it.taldalor.gele.EdicolaGuidHandler;
import it.taldalor.gele.stats.Stats;
import it.taldalor.gele.stats.StatsWebtrekk;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
import it.taldalor.utility.adv.AdvCallBack;
import it.taldalor.utility.adv.AdvType;
import it.taldalor.utility.adv.FactoryAdv;
import it.taldalor.utility.adv.GoogleAdv;

import java.util.ArrayList;

public class FragmentEdicola extends Fragment {
    /**
     * Created in onCreateView and destroyed in onDestroyView, so it can only be used between those
     * two calls.
     */
    private WebView webView;
    /**
     * Covers the web content while a page loads. onCreateView and reloadWebview show it, and
     * onPageFinished fades it out.
     */
    private View overlay;
    /**
     * Holds at most one banner, because bannerEdicolaLoadSuccess removes old views before it adds
     * the new one.
     */
    private RelativeLayout advContainer;

    /**
     * Set by onActivityResult after an edition is chosen and cleared in onResume. This delays the
     * reload until the fragment is resumed again.
     */
    private boolean reloadEdicola = false;

    private static final String TAG = "FragmentEdicola";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edicola, parent, false);

        webView = (WebView) view.findViewById(R.id.webview);
        overlay = view.findViewById(R.id.overlay);
        advContainer = (RelativeLayout) view.findViewById(R.id.advContainer);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Hides the page until the first onPageFinished fades the overlay out.
        overlay.setVisibility(View.VISIBLE);

        // Outside production, a cookie is set on three fixed hosts and on the VPN cookie domain
        // before the first load, so that requests made by the page carry it.
        if (!DSApplication.isProd) {
            CookieSyncManager.createInstance(getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            // Fills the "KEY=VALUE; path=/" template with DSApplication.cookieKey and cookieValue,
            // so the cookie applies to every path on each host.
            String cookie = "KEY=VALUE; path=/".replace("KEY", DSApplication.cookieKey).replace("VALUE", DSApplication.cookieValue);
            CookieManager.getInstance().setCookie("https://test.news-portal.example/", cookie);
            CookieManager.getInstance().setCookie("https://test-login.news-auth.example/", cookie);
            CookieManager.getInstance().setCookie("https://test.news-static.example/", cookie);
            CookieManager.getInstance().setCookie(DSApplication.getVpnCookieDomain(getContext()), cookie);
            // Flushes the cookies set above so the WebView uses them for the load that follows.
            CookieSyncManager.getInstance().sync();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DSLog.d(TAG, "onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DSLog.d(TAG, "onPageFinished " + url);
                // Runs on every finished page, including reloads, so the overlay shown by
                // reloadWebview goes away here as well.
                AnimationUtils.fadeOut(overlay);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link the page opens passes through here. Returning true stops the WebView
                // from loading it itself.
                DSLog.e(TAG, "shouldOverrideUrlLoading " + url);

                if (url.startsWith("dsh://")) {

                    // Changing the edition goes through ActivitySceltaEdizione for a result. On
                    // RESULT_OK, onActivityResult sets reloadEdicola.
                    if (url.startsWith("dsh://open.changeEdition")) {
                        startActivityForResult(ActivitySceltaEdizione.getIntent(getContext()), ActivitySceltaEdizione.REQUEST_CODE);
                    }
                    else if (url.startsWith("dsh://issue.open/")) {
                        String[] paths = url.replace("dsh://issue.open/", "").split("/");
                        // With only one segment there is no code, and nothing opens.
                        if (paths.length > 1) {
                            String code = paths[1];
                            String giorno = "";
                            if(code.indexOf(":")>=0){
                                String[] codeSplit  = code.split(":");
                                code = codeSplit[0];
                                giorno = codeSplit[1];
                            }
                            // "-1" means the link had no fourth segment. It selects the
                            // homepage-cover origin for StatsWebtrekk instead of the edition-box
                            // origin.
                            String pubId = "-1";
                            if(paths.length > 3){
                                pubId =  paths[3];
                            }
                            // At least three segments are needed, because paths[2] is passed on.
                            // With exactly two, the link is consumed but nothing opens.
                            if (paths.length > 2) {
                                StatsWebtrekk.OriginTrack = pubId.equals("-1") ? "app_homepage_copertina" : "app_homepage_box-edizione";
                                if (giorno.equals(""))
                                    ((AbsActivityEdicola) getActivity()).apriIssue(paths[0], code, paths[2], pubId);
                                else
                                    ((AbsActivityEdicola) getActivity()).apriIssueWithNumber(paths[0], code, paths[2], giorno,pubId);

                            }
                        }
                    }
                    else if(url.startsWith("dsh://edicola.loadADV")){
                        // The page decides when the banner is requested. loadAdv later calls back
                        // into the page once the banner is shown.
                        loadAdv();
                    }
                    else if (url.startsWith("dsh://edicola.refresh")) {
                        // Same reload flow that onResume starts after an edition change. The
                        // result is handled in onActivityResult.
                        startActivityForResult(ActivityReload.getIntentReload(getContext()), ActivityReload.REQUEST_CODE);
                    }
                    else if (url.startsWith("dsh://edicola.open.profile")) {
                        ((ActivityEdicola) getActivity()).openProfile();
                    }
                    else if (url.startsWith("dsh://edicola.open.paywall")) {
                        ((ActivityEdicola) getActivity()).openPaywall(null, null, null, null);
                    }
                    else if (url.startsWith("dsh://edicola.open.arretrati")) {
                        ((ActivityEdicola) getActivity()).openArchive(false);
                    }
                    else if (url.startsWith("dsh://edicola.open.url?url=")) {
                        // strip the "dsh://edicola.open.url?url=" prefix
                        String newurl = url.substring(27);
                        ((ActivityEdicola) getActivity()).openStoreUrl(newurl);
                    }
                    else if(url.startsWith("dsh://summary.open/")) {
                        String[] paths = url.replace("dsh://summary.open/", "").split("/");
                        // code stays empty when the link has fewer than three segments.
                        String code = paths.length > 2 ? paths[2] : "";
                        String giorno = "";
                        if(code.indexOf(":")>=0){
                            String[] codeSplit  = code.split(":");
                            code = codeSplit[0];
                            giorno = codeSplit[1];
                        }
                        if(paths.length >=4 ) {
                            ((AbsActivityEdicola) getActivity()).apriSommario(paths[0], paths[1], code,giorno,paths[3]);
                        }
                    }
                    return true;
                } else if (url.startsWith("market://")) {
                    String packageName = getActivity().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + packageName)));
                    }
                    return true;

                } else if (url.startsWith("http")) {
                    ((ActivityEdicola) getActivity()).openWebview(url);
                    return true;
                }

                // Any other scheme falls back to the default WebView handling, which returns false
                // and lets the WebView load the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DSLog.e(TAG, "onReceivedSslError " + error.toString());
                // Only logs the error and then leaves the default handling in place.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DSLog.e(TAG, "onReceivedError " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });



        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = consoleMessage.message();
                DSLog.d(TAG, "CONSOLE MESSAGE = " + (msg != null ? msg : ""));
                if (msg != null && msg.startsWith("edicola_")) {
                    // Example: "edicola_x|edicola_banner_editoriale_click" splits into two events.
                    // Only the second one triggers a stats call, and both are logged. The edicola_
                    // prefix is checked only on the whole message.
                    String[] events = msg.split("\\|");
                    for (String event :
                            events) {
                        if(event.equals("edicola_banner_comunicazione_click"))
                            Stats.openBannerComunicazione(getContext());
                        else if(event.equals("edicola_banner_editoriale_click"))
                        Stats.openBannerEditoriale(getContext());
                        DSLog.d(TAG, "LOG Event " + event);
                    }
                }

                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Runs after both clients are set, so the first page load already has its link handling
        // and console hooks.
        loadEdicola();

        // Counts the newsstand opening only on a fresh creation, not when the fragment is
        // recreated from saved state.
        if(savedInstanceState==null)
            Stats.openEdicola(getContext());
        if(DSApplication.getIssuePathToOpen()!=null){
            // The pending path is expected in "a/b/c" form. It is opened with a null pubId and
            // then cleared, so it runs only once.
            String[] paths = DSApplication.getIssuePathToOpen().split("/");
            ((AbsActivityEdicola) getActivity()).apriIssue(paths[0], paths[1], paths[2], null);
            DSApplication.setIssuePathToOpen(null);
        }

        return view;
    }

    private void loadEdicola() {
        // The host activity must be an ActivityEdicola. Its offline flag decides whether the
        // offline or the online page path is loaded.
        if(((ActivityEdicola) getActivity()).isOffline())
            webView.loadUrl(EdicolaGuidHandler.getPathOffline(getContext()));
        else
            webView.loadUrl(EdicolaGuidHandler.getPathHtml(getContext()));
    }

    @Override
    public void onPause() {
        // Pauses the WebView's JavaScript and timers along with the fragment. onResume resumes
        // them.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the pending reload requested after an edition change, then clears the flag so
        // that a later resume does not start it again.
        if (reloadEdicola) {
            startActivityForResult(ActivityReload.getIntentReload(getContext()), ActivityReload.REQUEST_CODE);
            reloadEdicola = false;
        }
        webView.onResume();
    }


    private void reloadWebview() {
        // Shows the overlay again so the old page stays hidden until the new load finishes.
        overlay.setVisibility(View.VISIBLE);
        loadEdicola();
    }



    public void loadAdv() {
        // Without a current edition code there is no unit id to look up, so no banner is
        // requested.
        if(NewsstandContainer.getCurrentEditionCode(getContext())==null)
            return;

        // A smallest width below 700 counts as a phone. That choice sets both the unit id prefix
        // and the banner size.
        boolean phone =Utility.getSmallestWidth(getContext())<700;
        // Example: edition code "XY" on a tablet gives "dfp_banner_edicola_unitid_xy". On a phone
        // it gives "dfp_banner_tabbar_flipper_unitid_xy".
        String unitId = "dfp_banner_edicola_unitid_"+ NewsstandContainer.getCurrentEditionCode(getContext()).toLowerCase();
        if(phone)
            unitId = "dfp_banner_tabbar_flipper_unitid_"+ NewsstandContainer.getCurrentEditionCode(getContext()).toLowerCase();

        // The unit id is only a key. The actual banner id comes from the application's service
        // lookup and is null when no entry exists.
        String bannerID = DSApplication.getInstance(getContext()).getService(unitId);
        if(bannerID!=null) {
            // Holds the single banner size requested, the tablet or the smartphone newsstand size.
            final ArrayList arraySize = new ArrayList<>();
            if (!phone)
                arraySize.add(DSApplication.BANNER_TABLET_EDICOLA);
            else
                arraySize.add(DSApplication.BANNER_SMARTPHONE_EDICOLA);

                DSApplication dsApplication = DSApplication.getInstance(getContext());
                Location location = dsApplication.getLastDetectedLocation();
                FactoryAdv.getAdv(AdvType.GOOGLE, getContext(), bannerID, arraySize, Starter.OAS_CLIENTE_SYNC, location, new AdvCallBack<PublisherAdView, String>() {
                    @Override
                    public void loadSuccess(final PublisherAdView v) {
                        try {
                            // In non-production ad-test mode, the ad logs and the size are shown
                            // in a dialog, and the banner is attached only after OK is tapped.
                            if (!DSApplication.isProd && DSApplication.testAdv) {
                                String size = arraySize.size() > 0 ? arraySize.get(0).toString() : "";
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("ADV RESPONSE")
                                        .setMessage(GoogleAdv.logsToString() + " - size = " + size)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                bannerEdicolaLoadSuccess(v);
                                            }
                                        }).show();
                            } else {
                                bannerEdicolaLoadSuccess(v);
                            }
                        }catch (Exception ex){
                            // Any exception while showing the dialog or attaching the banner is
                            // printed and the banner is left out.
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void loadFailed(final PublisherAdView v) {
                        // Hides the container when the load fails. In production nothing else
                        // happens.
                        advContainer.setVisibility(View.INVISIBLE);
                        if (!DSApplication.isProd && DSApplication.testAdv) {
                            String size = arraySize.size() > 0 ? arraySize.get(0).toString() : "";
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("ADV RESPONSE")
                                    .setMessage(GoogleAdv.logsToString() + " size = " + size)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            bannerEdicolaLoadFailed();
                                        }
                                    }).show();
                        }

                    }

                    @Override
                    public void onEventReceived(String s) {
                        bannerEdicolaLoadFailed();
                    }
                }).loadBanner();

                // Hides the container right after the request is issued. bannerEdicolaLoadSuccess
                // is the only place in this class that makes it visible.
                advContainer.setVisibility(View.INVISIBLE);
            }
            else {
            // With no banner id configured, only ad-test builds report it, naming the unit id that
            // was looked up.
            if (!DSApplication.isProd && DSApplication.testAdv) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("ADV RESPONSE")
                        .setMessage("Edicola unit id NULL in " + unitId)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                bannerEdicolaLoadFailed();
                            }
                        }).show();

            }
            }
    }

    private void bannerEdicolaLoadSuccess(View v) {
        // Replaces any earlier banner, so repeated loads never stack views.
        advContainer.removeAllViews();
        advContainer.addView(v);
        advContainer.setVisibility(View.VISIBLE);
        // Skipped once the fragment has no context, such as after it is detached from the
        // activity.
        if (getContext() != null){
            boolean phone =Utility.getSmallestWidth(getContext())<700;
            // Slides the banner in from the bottom by 50 dp on a phone or 90 dp on a tablet,
            // converted to pixels.
            AnimationUtils.showBottom(advContainer, AnimationUtils.convertDpToPixel(phone ? 50 : 90));
            // Lets the page know the banner is showing, so the page can react to it.
            webView.loadUrl("javascript:dsh.addADVEdicola();");
        }
    }

    private  void bannerEdicolaLoadFailed(){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and the newsstand page stays as it is.
        if (resultCode == Activity.RESULT_OK) {
            // No reload happens here. reloadEdicola makes onResume start the reload activity.
            if (requestCode == ActivitySceltaEdizione.REQUEST_CODE)
                reloadEdicola = true;
            else if (requestCode == ActivityReload.REQUEST_CODE) {
                // The reload activity's result decides offline mode. It is stored on the host
                // activity before reloadWebview, because loadEdicola reads it there.
                boolean offline = data.getBooleanExtra(ActivityReload.ARG_OFFLINE, false);
                ((ActivityEdicola) getActivity()).setOffline(offline);
                reloadWebview();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView together with the fragment's view. webView must not be used after
        // this until onCreateView runs again.
        webView.destroy();
        super.onDestroyView();
    }
}
