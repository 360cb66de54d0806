/*
 * Queries the billing library for existing purchases of one type and reports the outcome through a
 * CheckPurchasesListener. startCheck builds a BillingManager and registers a
 * PaymentsHandlerListener. Once setup reports OK and the manager flags setup as done, the stored
 * purchase type picks a subscription or an in-app query. Each purchase the manager reports is sent
 * to the SSO transaction endpoint on its own thread, and the server reply decides between
 * onCheckCompleted and onCheckFailed. Every failure path calls the listener without a null check,
 * so the constructor must receive one.
 */
package it.taldalor.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import it.taldalor.purchase.model.SSOTransactionResponse;
import it.taldalor.utility.DSLog;

public class CheckPurchases {

    public final String TAG = "CheckPurchases";

    /**
     * These are the accepted purchaseType values; startCheckPurchases compares against them with
     * equals, so any other string, such as "SUBS", ends in onCheckFailed.
     */
    public static final String SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE";
    public static final String ONE_SHOT_TYPE = "ONE_SHOT_TYPE";

    private String mSSOTranasctionUrl;
    private String mPurchaseType;
    private BillingManager inAppBillingManager;
    private CheckPurchasesListener mCheckPurchasesListener;
    private Activity activity;

    public CheckPurchases(String ssoTransactionUrl, String purchaseType, Activity activity, CheckPurchasesListener listener){
        mSSOTranasctionUrl = ssoTransactionUrl;
        mPurchaseType = purchaseType;
        this.activity = activity;
        mCheckPurchasesListener = listener;
    }

    /**
     * Nothing is queried until this is called, and each call creates a fresh BillingManager and
     * listener.
     */
    public void startCheck(){
        initInAppBillingManager();
    }

    private void initInAppBillingManager(){
        inAppBillingManager = new BillingManager(activity);
        inAppBillingManager.initialize(new PaymentsHandlerListener() {

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "Billing service connected.");
                // A non-OK response code is reported as a failure, and so is an OK code when setup
                // is not yet flagged done.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(inAppBillingManager.ismSetupDone()){
                        startCheckPurchases();
                    }else {
                        mCheckPurchasesListener.onCheckFailed();
                    }
                }else{
                    mCheckPurchasesListener.onCheckFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                DSLog.d(TAG,"Billing service disconnected.");
            }

            @Override
            public void onPurchasePurchased(Purchase mPurchase) {
                // Each reported purchase starts its own thread, so two reported purchases lead to
                // two server calls and two listener results.
                new Thread(new SsoTransactionTask(activity.getApplicationContext(), mPurchase)).start();
            }

            @Override
            public void onPurchaseError(BillingResult billingResult) {

            }

            @Override
            public void onLaunchPurchaseFlowError(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceNotConnected() {
                DSLog.d(TAG,"Billing service Not connected");
                mCheckPurchasesListener.onCheckFailed();
            }

            @Override
            public void onSkuDetailsError() {
                mCheckPurchasesListener.onCheckFailed();
            }

            @Override
            public void onSkuDetailsEmpty() {
                // An empty product-details result counts as a completed check rather than a
                // failure.
                mCheckPurchasesListener.onCheckCompleted();
            }

        });
    }

    private void startCheckPurchases(){
        // mPurchaseType is dereferenced here, so the purchaseType passed to the constructor must
        // be non-null.
        if(mPurchaseType.equals(SUBSCRIPTION_TYPE)){
            checkSubscriptionPurchases();
        }else if(mPurchaseType.equals(ONE_SHOT_TYPE)){
            checkOneShotPurchases();
        }else{
            mCheckPurchasesListener.onCheckFailed();
        }
    }

    public void checkSubscriptionPurchases() {
        inAppBillingManager.checkPurchases(BillingClient.SkuType.SUBS);
    }

    public void checkOneShotPurchases() {
        inAppBillingManager.checkPurchases(BillingClient.SkuType.INAPP);
    }

    /**
     * run executes on a worker thread, so the listener callbacks it issues arrive on that thread,
     * not the UI thread.
     */
    class SsoTransactionTask implements Runnable {
        Purchase mPurchase;
        Context mContext;

        public SsoTransactionTask(Context context, Purchase purchase){
            mContext = context;
            mPurchase = purchase;
        }

        @Override
        public void run() {
            SSOTransactionResponse mSSOTransactionResponse = EntitlementHandler.callSSOTransaction(mContext, mSSOTranasctionUrl, mPurchase);
            // Success needs a non-null response whose status string is exactly "200". A null
            // response, for example from a null context, or a status of "500" goes to
            // onCheckFailed.
            if(mSSOTransactionResponse != null && mSSOTransactionResponse.getStatus().equals("200")){
                Log.i(TAG, "Check purchase completed ");
                mCheckPurchasesListener.onCheckCompleted();
            }else{
                Log.e(TAG, "Error in check purchase");
                mCheckPurchasesListener.onCheckFailed();
            }
        }
    }

    public interface CheckPurchasesListener {
        void onCheckCompleted();
        void onCheckFailed();
    }
}
