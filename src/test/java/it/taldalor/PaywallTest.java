/*
 * Robolectric tests of the paywall and purchase flow: a tapped cover whose access is refused opens
 * the paywall web page, a purchase with the store unpaid ends in an error, a validated purchase
 * loads the redirect page, closing the page makes the newsstand reload on phone and tablet, and
 * each sign-in button starts its SDK's sign-in activity. Static helpers build the paywall activity
 * from the intent the newsstand started, find its page fragment and read the last URL its WebView
 * loaded.
 */
package it.taldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.taldalor.edicola.ActivityEdicola;
import it.taldalor.edicola.ActivityEdicolaSmartphone;
import it.taldalor.edicola.ActivityReload;
import it.taldalor.edicola.ActivityWebview;
import it.taldalor.edicola.R;
import it.taldalor.edicola.smartphone.profilo.FragmentWebview;
import it.taldalor.purchase.PurchaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaywallTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        BackendRule.get();
        context = RuntimeEnvironment.getApplication();
    }

    /** A phone at the newsstand, and the paywall the access check opened for its latest issue. */
    static ActivityWebview paywall(ActivityEdicolaSmartphone home) {
        // Tapping the cover runs the access check; when the backend refuses the issue the paywall
        // is started, and the wait for it is capped at 20.
        home.findViewById(R.id.cover).performClick();
        Intent paywall = App.started(ActivityWebview.class, 20);
        return Robolectric.buildActivity(ActivityWebview.class, paywall).setup().get();
    }

    static FragmentWebview page(androidx.fragment.app.FragmentActivity host) {
        // The paywall page lives as a fragment in fragment_container.
        return (FragmentWebview) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String loaded(Fragment page) {
        // The shadow reports the URL handed to the WebView; no page is actually rendered.
        return shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aRefusedIssueReachesThePaywallWithTheIssueInItsUrl() {
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        String url = loaded(page(paywall(home)));
        // The issue date 20261217 appears as 2026-12-17, next to the issue number 217 and the
        // edition and newspaper codes.
        assertTrue(url, url.contains("/paywall?publication=NAZIONALE&issue=2026-12-17&number=217&newspaper=TALDALOR"));
    }

    public static PurchaseActivity buy() {
        // The transaction URL names port 8089 on the loopback address directly rather than reading
        // the backend's base URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra(PurchaseActivity.SUBSCRIPTION_ID_KEY, "abbonamento_mensile")
                .putExtra(PurchaseActivity.SSO_TRANSACTION_URL, "http://127.0.0.1:8089/sso/transaction");
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // Waits for the purchase dialog, then presses its negative button; idling the looper lets
        // the activity set its result before the checks run.
        App.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        return purchase;
    }

    @Test
    public void withTheStoreUnpaidABuyEndsInTheErrorAndACancelledResult() {
        PurchaseActivity purchase = buy();
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        // The error code travels in the result intent; the default 0 would mean no code was set.
        assertEquals(4000, shadowOf(purchase).getResultIntent().getIntExtra(PurchaseActivity.PURCHASE_FAILED_ERROR_CODE, 0));
    }

    @Test
    public void aValidatedPurchaseLoadsTheRedirectPage() throws Exception {
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        FragmentWebview page = page(paywall(home));
        // The purchase data holds subscriptionToken as a JSON string nested inside the outer
        // object, from which product abbonamento_mensile and transaction GPA.1 are read.
        JSONObject purchase = new JSONObject().put("subscriptionToken",
                new JSONObject().put("productId", "abbonamento_mensile").put("orderId", "GPA.1").toString());
        // The purchase result is delivered straight to the fragment, as if PurchaseActivity had
        // returned it.
        page.onActivityResult(PurchaseActivity.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(PurchaseActivity.PURCHASE_DATA, purchase.toString()));
        assertTrue(loaded(page).contains("/sso/redirect?product=abbonamento_mensile&transaction=GPA.1&publication=NAZIONALE&issue=202612"));
    }

    @Test
    public void closingThePageHandsBackToTheNewsstandWhichReloads() {
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        ActivityWebview web = paywall(home);
        // finishReload ends the web activity with RESULT_OK; that result is then handed to the
        // newsstand by hand, which answers by starting ActivityReload for a result.
        web.finishReload();
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        shadowOf(home).receiveResult(new Intent(home, ActivityWebview.class), Activity.RESULT_OK, null);
        assertNotNull(App.startedForResult(home, ActivityReload.class));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletClosingThePageReturnsToTheReloadedNewsstand() {
        ActivityEdicola edicola = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicola.class);
        edicola.openPaywall("TALDALOR", "NAZIONALE", "2026-12-17", "217");
        ShadowLooper.idleMainLooper();
        assertTrue(page(edicola) instanceof FragmentWebview);
        // Going back swaps the tablet newsstand fragment into the container again and starts the
        // reload.
        edicola.backWebViewLogin();
        ShadowLooper.idleMainLooper();
        assertTrue(edicola.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof it.taldalor.edicola.tablet.FragmentEdicola);
        assertNotNull(App.startedForResult(edicola, ActivityReload.class));
    }

    @Test
    public void eachSignInStartsItsSdksSignIn() {
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        ActivityWebview web = paywall(home);
        // Each sign-in call starts its SDK's sign-in activity for a result from the web activity.
        page(web).doGoogleLogin();
        assertNotNull(App.startedForResult(web, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class));
        page(web).doFacebookLogin();
        assertNotNull(App.startedForResult(web, com.facebook.FacebookActivity.class));
    }
}
