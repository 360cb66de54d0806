/*
 * Wraps a Play Billing client for one Activity and reports every outcome to a
 * PaymentsHandlerListener. initialize must run first: it builds the client and starts the
 * connection, and the mSetupDone flag set from that connection gates launchPurchaseFlow and
 * checkPurchases. launchPurchaseFlow records whether a SKU is consumable, fetches its details and
 * opens the billing screen. Results return through onPurchasesUpdated to handlePurchase, which
 * acknowledges purchases recorded as non-consumable. checkPurchases runs owned purchases through
 * the same handler after caching their details.
 */
package it.taldalor.purchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import it.taldalor.utility.DSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingManager
        implements BillingClientStateListener,
        PurchasesUpdatedListener,
        ConsumeResponseListener,
        AcknowledgePurchaseResponseListener {


    private final String TAG = "BillingManager";

    /**
     * Used both to build the client and to launch the billing screen; a null activity makes
     * launchPurchaseFlow report an error instead of launching.
     */
    private Activity mActivity;

    private PaymentsHandlerListener paymentsHandlerListener;

    /**
     * Set only by the connection callbacks: true after a successful setup, and false after a
     * failed setup or a disconnect.
     */
    private boolean mSetupDone = false;

    /**
     * Details per SKU, filled by both detail queries and read by getSkuDetails.
     */
    private HashMap<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Consumability per SKU as recorded by launchPurchaseFlow; a SKU absent here, or mapped to
     * null, is never acknowledged by handlePurchase.
     */
    private HashMap<String, Boolean> mConsumableSkuMap = new HashMap<>();
    private HashMap<String, SkuDetails> mPurchasesMap = new HashMap<>();

    private BillingClient mBillingClient;

    public BillingManager(Activity activity) {
        this.mActivity = activity;
    }

    public void initialize(PaymentsHandlerListener listener) {
        try {
            // Purchase updates from this client come back to this object's onPurchasesUpdated.
            mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
            // The listener is set before startConnection so that the setup callback can reach it.
            paymentsHandlerListener = listener;
            mBillingClient.startConnection(this);
        } catch (java.lang.RuntimeException e) {
            DSLog.e(TAG, "ERRORE building BillingClient " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean ismSetupDone() {
        return mSetupDone;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        DSLog.d(TAG, "onBillingSetupFinished. STATUS CODE = " + billingResult.getResponseCode());

        // Any code other than OK leaves launches and checks refused until a later setup succeeds;
        // the raw result goes to the listener either way.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            mSetupDone = true;
            DSLog.d(TAG, "Billing service setup DONE TRUE");
        } else {
            mSetupDone = false;
            DSLog.d(TAG, "Billing service setup DONE FALSE");
        }
        if (paymentsHandlerListener != null)
            paymentsHandlerListener.onBillingSetupFinished(billingResult);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // After a disconnect, launches and checks report onBillingServiceNotConnected until setup
        // succeeds again; no reconnection is started here.
        mSetupDone = false;
        if (paymentsHandlerListener != null)
            paymentsHandlerListener.onBillingServiceDisconnected();
    }

    protected void acknowledgeNonConsumablePurchase(Purchase p) {

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(p.getPurchaseToken())
                .build();
        // The response arrives in this class's onAcknowledgePurchaseResponse.
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        DSLog.d(TAG, "onPurchasesUpdated - responseCode = " + billingResult.getResponseCode());
        // Every non-OK code, including a user cancelling, is reported through onPurchaseError with
        // the raw result.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases)
                handlePurchase(purchase);
        } else {
            if (paymentsHandlerListener != null)
                paymentsHandlerListener.onPurchaseError(billingResult);
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    private void handlePurchase(Purchase purchase) {

        // Pending purchases and other states skip both the listener and acknowledgment; only
        // completed purchases go further.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (paymentsHandlerListener != null)
                paymentsHandlerListener.onPurchasePurchased(purchase);

            // Only purchases known to be non-consumable are acknowledged here
            if (!purchase.isAcknowledged()) {
                // Acknowledges only when the SKU was recorded with false. The one-shot and
                // subscription helpers both record false, so their purchases are acknowledged; a
                // SKU launched with true, with null, or never launched in this instance is left
                // alone.
                if (mConsumableSkuMap.get(purchase.getSku()) != null &&
                        !mConsumableSkuMap.get(purchase.getSku())) {

                    acknowledgeNonConsumablePurchase(purchase);
                }
            }
        }
    }


    public void launchPurchaseFlow(String sku,
                                   String skuType,
                                   OldSkuInfo oldSkuInfo,
                                   Boolean isConsumable
    ) {

        // Subscriptions are forced to non-consumable so they always get acknowledged; skuType must
        // not be null because equals is called on it.
        if (skuType.equals(BillingClient.SkuType.SUBS)) {
            isConsumable = false;
        }

        // Recorded before the setup check, so the mapping is kept even when the launch is refused.
        mConsumableSkuMap.put(sku, isConsumable);

        if (!mSetupDone) {
            DSLog.d(TAG, "SETUP NOT DONE YET");
            if (paymentsHandlerListener != null)
                paymentsHandlerListener.onBillingServiceNotConnected();
            return;
        }

        DSLog.d(TAG, "GETTING SKU DETAILS");
        List<String> skuList = new ArrayList<>();

        skuList.add(sku);
        DSLog.d(TAG, "GETTING SKU DETAILS - skuList size = " + skuList.size());

        // Lets the callback look up upgrade info by the SKU returned in the details.
        HashMap<String, OldSkuInfo> skuOldSkuMap = new HashMap<>();
        skuOldSkuMap.put(sku, oldSkuInfo);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);

        // The callback runs later; everything after the setup check happens there.
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                DSLog.d(TAG, "SKU DETAILS RESPONSE - RESPONSE CODE = " + billingResult.getResponseCode());


                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    DSLog.d(TAG, "SKU DETAILS RESPONSE - skuDetailsList size = " + skuDetailsList.size());
                    // An OK response with no details means no product matched this SKU and type,
                    // which is reported through onSkuDetailsError.
                    if (skuDetailsList.size() == 0) {
                        DSLog.d(TAG, "GETTING SKU DETAILS - nessun prodotto trovato");
                        if (paymentsHandlerListener != null)
                            paymentsHandlerListener.onSkuDetailsError();
                    } else {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);

                            BillingFlowParams purchaseParams = null;

                            OldSkuInfo skuInfo = null;

                            if (skuOldSkuMap.containsKey(skuDetails.getSku()) && skuOldSkuMap.get(skuDetails.getSku()) != null)
                                skuInfo = skuOldSkuMap.get(skuDetails.getSku());

                            // With old SKU info, the flow replaces an existing subscription by
                            // passing the old SKU and its purchase token; otherwise it is a plain
                            // purchase.
                            if (skuInfo != null) {
                                DSLog.d(TAG, "SKU DETAILS RESPONSE - Subscription upgrade/downgrade");
                                purchaseParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .setOldSku(skuInfo.getOldSku(), skuInfo.getPurchaseToken()).build();
                            } else {
                                DSLog.d(TAG, "SKU DETAILS RESPONSE - Purchase");
                                purchaseParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails).build();
                            }

                            // When the activity is missing, onLaunchPurchaseFlowError receives the
                            // SKU details result, whose code is OK at this point.
                            if (mActivity != null && purchaseParams != null)
                                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                            else {
                                DSLog.d(TAG, "SKU DETAILS RESPONSE - ERROR activity is null");
                                if (purchaseParams == null) {
                                    DSLog.e(TAG, "Error launchPurchaseFlow - purchaseParams are null");
                                    if (paymentsHandlerListener != null)
                                        paymentsHandlerListener.onLaunchPurchaseFlowError(billingResult);
                                } else {
                                    DSLog.e(TAG, "Error launchPurchaseFlow - billing activity is null after getting sku Details");
                                    if (paymentsHandlerListener != null)
                                        paymentsHandlerListener.onLaunchPurchaseFlowError(billingResult);
                                }
                            }
                        }
                    }
                } else {
                    DSLog.e(TAG, "Error getting sku details");
                    if (paymentsHandlerListener != null)
                        paymentsHandlerListener.onSkuDetailsError();

                }
            }
        });
    }

    public void launchOneShotPurchaseFlow(String sku) {
        // One-shot purchases are recorded as non-consumable, so handlePurchase acknowledges them.
        launchPurchaseFlow(sku, BillingClient.SkuType.INAPP, null, false);
    }

    public void launchSubscriptionPurchaseFlow(String sku) {
        launchPurchaseFlow(sku, BillingClient.SkuType.SUBS, null, false);
    }

    /**
     * Returns only details cached by an earlier query, and null for a SKU not yet queried.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetailsMap.get(sku);
    }

    public void checkPurchases(String skuType) {
        if (!mSetupDone) {
            DSLog.d(TAG, "SETUP NOT DONE YET");
            if (paymentsHandlerListener != null)
                paymentsHandlerListener.onBillingServiceNotConnected();
            return;
        }
        List<String> skuList = new ArrayList<>();
        // Owned purchases are read synchronously, then details for their SKUs are fetched so
        // getSkuDetails can serve them before the purchases are handled.
        Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(skuType);
        List<Purchase> purchasesFound = purchaseResult.getPurchasesList();
        for (Purchase purchase : purchasesFound) {
            skuList.add(purchase.getSku());
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                DSLog.d(TAG, "SKU DETAILS RESPONSE - RESPONSE CODE = " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An OK but empty details list reports onSkuDetailsEmpty and handles none of
                    // the purchases found.
                    if (skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList)
                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);

                        // Purchases found are handled only here, after their details are cached;
                        // acknowledgment still depends on what mConsumableSkuMap recorded.
                        handlePurchases(purchasesFound);
                    } else {
                        Log.e(TAG, "Error getting sku details are empty");
                        if (paymentsHandlerListener != null)
                            paymentsHandlerListener.onSkuDetailsEmpty();
                    }
                } else {
                    Log.e(TAG, "Error getting sku details");
                    if (paymentsHandlerListener != null)
                        paymentsHandlerListener.onSkuDetailsError();

                }
            }
        });
    }

    /**
     * Reports onBillingServiceNotConnected when setup has not completed.
     */
    public void queryInventoryAsync() {
        if (!mSetupDone) {
            Log.d(TAG, "SETUP NOT DONE YET");
            if (paymentsHandlerListener != null)
                paymentsHandlerListener.onBillingServiceNotConnected();

        }

    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {

    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

    }
}
