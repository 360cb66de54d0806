/*
 * Checks that a purchase the billing library reports as paid is posted to the backend's
 * transaction endpoint, and that the refusal ends the purchase screen cancelled with error code
 * 5000. The test fills BillingClient.PURCHASES before buying and empties it afterwards.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import it.taldalor.BackendRule;
import it.taldalor.backend.Backend;
import it.taldalor.purchase.PurchaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/**
 * Sets the billing stand-in to paid (only a test in its package can): the purchase goes to the
 * purchase service, which stands in for a licence server and refuses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidPurchaseTest {

    /**
     * PURCHASES is static, so it is cleared after each test to keep this purchase out of later
     * tests in the same process.
     */
    @After
    public void tearDown() {
        BillingClient.PURCHASES.clear();
    }

    @Test
    public void aPaidPurchaseIsPostedToTheServiceAndRefused() throws Exception {
        Backend backend = BackendRule.get();
        BillingClient.PURCHASES.add(new Purchase("{\"orderId\":\"GPA.7\",\"productId\":\"abbonamento_mensile\","
                + "\"purchaseToken\":\"tok\",\"purchaseState\":1,\"acknowledged\":true}", "signature"));
        // PaywallTest.buy drives the paywall up to the purchase screen, which by now has its
        // result.
        PurchaseActivity purchase = it.taldalor.PaywallTest.buy();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertEquals(5000, shadowOf(purchase).getResultIntent().getIntExtra(PurchaseActivity.PURCHASE_FAILED_ERROR_CODE, 0));
        // Takes the first request sent to /sso/transaction; get() fails the test when none was
        // posted.
        Map<String, String> posted = backend.requests.stream().filter(r -> "/sso/transaction".equals(r.get("path"))).findFirst().get();
        // The token sent to the service carries the order id from the purchase's JSON.
        assertTrue(posted.get("subscriptionToken").contains("GPA.7"));
    }
}
