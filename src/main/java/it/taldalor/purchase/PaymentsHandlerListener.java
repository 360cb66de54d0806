/*
 * Callbacks that a BillingManager delivers to its owner for setup, connection loss, completed
 * purchases and failures; each of the three purchase classes implements all of them in an
 * anonymous class.
 */
package it.taldalor.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public interface PaymentsHandlerListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
    void onPurchasePurchased(Purchase mPurchase);
    void onPurchaseError(BillingResult responseCode);
    void onBillingServiceNotConnected();
    void onSkuDetailsError();
    void onSkuDetailsEmpty();
    void onLaunchPurchaseFlowError(BillingResult result);
}
