/*
 * Runs the same purchase check as a fragment whose inputs arrive as arguments set by newInstance:
 * the SSO transaction URL and the purchase type. onCreate starts billing setup only when both
 * arguments are present. After setup reports OK, the type selects a subscription or in-app query,
 * and each purchase the billing manager reports is posted to the SSO endpoint on a new thread.
 * Outcomes are only written to the log and no result leaves the fragment; setup failures and
 * product-details callbacks take no action beyond logging.
 */
package it.taldalor.purchase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import it.taldalor.purchase.model.SSOTransactionResponse;
import it.taldalor.utility.DSLog;

public class CheckPurchasesFragment extends Fragment{

    public final String TAG = "CheckPurchasesFragment";

    public static final String SSO_TRANSACTION_URL = "SSO_TRANSACTION_URL";
    public static final String PURCHASES_TYPE = "PURCHASES_TYPE";

    public static final String SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE";
    public static final String ONE_SHOT_TYPE = "ONE_SHOT_TYPE";

    private String mSSOTranasctionUrl;
    private String mPurchaseType;

    private BillingManager inAppBillingManager;

    public CheckPurchasesFragment() {
    }

    /**
     * The fragment reads its inputs only from the arguments Bundle, which the system keeps when it
     * recreates the fragment, so this factory is the way to supply them.
     */
    public static CheckPurchasesFragment newInstance(String ssoTransactionUrl, String purchaseType) {
        CheckPurchasesFragment fragment = new CheckPurchasesFragment();
        Bundle args = new Bundle();
        args.putString(SSO_TRANSACTION_URL, ssoTransactionUrl);
        args.putString(PURCHASES_TYPE, purchaseType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either key is missing, the error is logged and no billing work starts, so the
        // fragment stays idle.
        if (getArguments() != null && getArguments().containsKey(SSO_TRANSACTION_URL)
                && getArguments().containsKey(PURCHASES_TYPE)) {
            // The "" defaults apply when a stored value is null; an empty type then matches
            // neither constant in startCheckPurchases.
            mSSOTranasctionUrl = getArguments().getString(SSO_TRANSACTION_URL, "");
            mPurchaseType = getArguments().getString(PURCHASES_TYPE, "");
            initInAppBillingManager();
        } else{
            DSLog.e(TAG,"Error CheckPurchasesFragment params empty");
        }
    }

    private void initInAppBillingManager(){
        // onCreate runs while the fragment is attached, so getActivity() returns the host activity
        // that BillingManager is built on.
        inAppBillingManager = new BillingManager(getActivity());
        inAppBillingManager.initialize(new PaymentsHandlerListener() {

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "Billing service connected.");
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(inAppBillingManager.ismSetupDone()){
                        startCheckPurchases();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG,"Billing service disconnected.");
            }

            @Override
            public void onPurchasePurchased(Purchase mPurchase) {
                // getContext() is read when the purchase is reported. If the fragment is detached
                // by then, it is null, EntitlementHandler returns null, and the task takes its
                // error-log branch.
                new Thread(new SsoTransactionTask(getContext(), mPurchase)).start();
            }

            @Override
            public void onPurchaseError(BillingResult billingResult) {

            }

            @Override
            public void onLaunchPurchaseFlowError(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceNotConnected() {
                Log.d(TAG,"Billing service Not connected");
            }

            @Override
            public void onSkuDetailsError() {

            }

            @Override
            public void onSkuDetailsEmpty() {

            }

        });
    }

    private void startCheckPurchases(){
        // Unlike CheckPurchases, an unknown type does nothing here: no query and no error.
        if(mPurchaseType.equals(SUBSCRIPTION_TYPE)){
            checkSubscriptionPurchases();
        }else if(mPurchaseType.equals(ONE_SHOT_TYPE)){
            checkOneShotPurchases();
        }
    }

    public void checkSubscriptionPurchases() {
        inAppBillingManager.checkPurchases(BillingClient.SkuType.SUBS);
    }

    public void checkOneShotPurchases() {
        inAppBillingManager.checkPurchases(BillingClient.SkuType.INAPP);
    }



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
            // A status of exactly "200" logs completion, and a null response or any other status
            // logs an error; nothing else happens either way.
            if(mSSOTransactionResponse != null && mSSOTransactionResponse.getStatus().equals("200")){
                Log.i(TAG, "Check purchase completed ");
            }else{
                Log.e(TAG, "Error in check purchase");
            }
        }
    }
}
