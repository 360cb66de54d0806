/*
 * Runs one purchase for the calling activity and returns the outcome with setResult. onCreate
 * reads the SSO transaction URL from the intent and starts BillingManager setup. Once setup is OK,
 * it launches a one-shot or subscription purchase flow, chosen by which intent extra is present. A
 * completed purchase is validated on a worker thread through EntitlementHandler, and the result is
 * posted to a main-looper Handler that shows a success or error dialog. Closing that dialog sets
 * RESULT_OK with the request parameters, or RESULT_CANCELED with an error code, and then finishes
 * the activity.
 */
package it.taldalor.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import it.taldalor.purchase.model.SSOTransactionResponse;

import org.json.JSONObject;

public class PurchaseActivity extends Activity {

    private final String TAG = "PurchaseActivity";
    /**
     * These codes are returned in PURCHASE_FAILED_ERROR_CODE, so the caller can tell, for example,
     * a failed purchase flow (4000) from a rejected server validation (5000).
     */
    private static final int ERROR_GENERIC = 1000;
    private static final int ERROR_BILLING_SETUP = 2000;
    private static final int ERROR_NO_SKU_DETAILS = 3000;
    private static final int ERROR_PURCHASE_FLOW = 4000;
    private static final int ERROR_SSO_TRANSACTION = 5000;
    private static final int ERROR_SERVICE_DISCONNECTED = 6000;
    /**
     * Sent in PURCHASE_SUCCESS_RESULT_CODE; it has the same value, 1000, as ERROR_GENERIC, so
     * RESULT_OK versus RESULT_CANCELED is what separates success from failure.
     */
    private static final int RESULT_PURCHASE_VALIDATED = 1000;
    public static final int REQUEST_CODE = ERROR_PURCHASE_FLOW;
    public static final String SSO_TRANSACTION_URL = "SSO_TRANSACTION_URL";
    public static final String SUBSCRIPTION_ID_KEY = "SUBSCRIPTION_ID_KEY";
    public static final String SUBSCRIPTION_RECOVER_KEY = "SUBSCRIPTION_RECOVER_KEY";
    public static final String ONE_SHOT_PRODUCT_ID_KEY = "ONE_SHOT_PRODUCT_ID_KEY";
    public static final String ONE_SHOT_PRODUCT_TYPE_KEY = "ONE_SHOT_PRODUCT_TYPE_KEY";
    public static final String PURCHASE_DATA = "PURCHASE_DATA";
    public static final String PURCHASE_SUCCESS_RESULT_CODE = "PURCHASE_SUCCESS_RESULT_CODE";
    public static final String PURCHASE_FAILED_ERROR_CODE = "PURCHASE_FAILED_ERROR_CODE";

    private View loader;
    private TextView loadingMsg;
    private String mSSOTranasctionUrl;
    private BillingManager inAppBillingManager;
    private Handler mHandler;
    /**
     * These are the message codes from SsoTransactionTask to mHandler: 1 after a "200" reply, 0
     * otherwise.
     */
    private final static int VALIDATE_PURCHASE_TASK_COMPLETED = 1;
    private final static int VALIDATE_PURCHASE_TASK_KO = 0;

    public static final String TEST_CANCELED_ITEM_SKU = "android.test.canceled";
    public static final String TEST_PURCHASED_ITEM_SKU = "android.test.purchased";
    public static final String TEST_REFUNDED_ITEM_SKU = "android.test.refunded";
    public static final String TEST_UNAVAILABLE_ITEM_SKU = "android.test.item_unavailable";
    public static final int TEST_MODE_OFF = 0;
    public static final int TEST_MODE_PURCHASE = 1;
    public static final int TEST_MODE_CANCELED = 2;
    public static final int TEST_MODE_UNAVAILABLE = 3;
    public static final int TEST_MODE_REFUNDED = 4;

    public static final int TEST_MODE = TEST_MODE_OFF;

    /**
     * Lets the anonymous dialog click listeners finish this activity, since inside them a plain
     * this would refer to the listener.
     */
    private PurchaseActivity instance = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        loader = findViewById(R.id.loader_container);
        loadingMsg = findViewById(R.id.purchase_loading_message);

        // Without the SSO URL extra, the activity finishes at once and billing setup never starts.
        if(getIntent() != null){
            Intent intent = getIntent();
            if (intent.hasExtra(SSO_TRANSACTION_URL)){
                mSSOTranasctionUrl = intent.getStringExtra(SSO_TRANSACTION_URL);
                initInAppBillingManager();
            }else{
                Log.e(TAG, "SSO_TRANSACTION_URL is null");
                finish();
            }
        }

        // The handler is bound to the main looper, so the loader and dialog work triggered by the
        // worker thread runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // obj holds the request JSON on success and null on failure; only the success
                // branch reads it.
                JSONObject lastCallParams = (JSONObject) msg.obj;
                switch (msg.what) {
                    case VALIDATE_PURCHASE_TASK_KO:
                        managePurchaseError(ERROR_SSO_TRANSACTION);
                        break;
                    case VALIDATE_PURCHASE_TASK_COMPLETED:
                        managePurchaseSuccess(RESULT_PURCHASE_VALIDATED, lastCallParams);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }

        };
    }

    private void initInAppBillingManager(){
        inAppBillingManager = new BillingManager(this);
        inAppBillingManager.initialize(new PaymentsHandlerListener() {

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "Billing service connected.");
                // With an OK code but setup not flagged done, nothing further happens; any non-OK
                // code shows the setup error dialog with code 2000.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing manager has successfully re-connected to the Billing service.
                    if(inAppBillingManager.ismSetupDone()){
                        startPurchase();
                    }
                }else{
                    managePurchaseError(ERROR_BILLING_SETUP);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG,"Billing service disconnected.");
                managePurchaseError(ERROR_SERVICE_DISCONNECTED);
            }

            @Override
            public void onPurchasePurchased(Purchase mPurchase) {
                Log.d(TAG, "on Purchase Purchased ");
                callSSOTransaction(mPurchase);
            }

            @Override
            public void onPurchaseError(BillingResult responseCode) {
                managePurchaseError(ERROR_PURCHASE_FLOW);
            }

            @Override
            public void onLaunchPurchaseFlowError(BillingResult result) {
                Log.d(TAG,"onLaunchPurchaseFlowError");
                managePurchaseError(ERROR_PURCHASE_FLOW);
            }

            @Override
            public void onBillingServiceNotConnected() {
                // This uses the same 4000 code as purchase-flow errors, so the caller receives the
                // same value for both.
                managePurchaseError(ERROR_PURCHASE_FLOW);
            }

            @Override
            public void onSkuDetailsError() {
                managePurchaseError(ERROR_NO_SKU_DETAILS);
            }

            @Override
            public void onSkuDetailsEmpty() {
                // An empty product-details result is handled like a product-details error (3000),
                // whereas CheckPurchases treats it as a completed check.
                managePurchaseError(ERROR_NO_SKU_DETAILS);
            }

        });
    }

    private String getPurchaseSku(String skuKeyName){
        Intent intent = getIntent();
        String skuProduct = intent.getStringExtra(skuKeyName);
        return skuProduct;
    }

    private void startPurchase(){
        Intent intent = getIntent();
        // The one-shot extra takes precedence when both ids are present. An empty id string
        // launches nothing and leaves the loader on screen.
        if (intent.hasExtra(ONE_SHOT_PRODUCT_ID_KEY)){
            Log.d(TAG, "buyOneShotItem");
            String mOneShotProductId = getPurchaseSku(ONE_SHOT_PRODUCT_ID_KEY);
            if(!mOneShotProductId.equals("")){
                buyOneShotItem(mOneShotProductId);
            }
        }else if(intent.hasExtra(SUBSCRIPTION_ID_KEY)){
            String mSubscriptionId = getPurchaseSku(SUBSCRIPTION_ID_KEY);
            if(!mSubscriptionId.equals("")){
                Log.d(TAG, "buySubscription of " + mSubscriptionId );
                buySubscription(mSubscriptionId);
            }
        }else if(intent.hasExtra(SUBSCRIPTION_RECOVER_KEY)){

        }
    }


    public void buyOneShotItem(String productId) {
        // Only the loader text changes here; BillingManager reports the outcome later through the
        // listener callbacks.
        loadingMsg.setText(R.string.purchasing);
        inAppBillingManager.launchOneShotPurchaseFlow(productId);
    }

    public void buySubscription(String skuId) {
        loadingMsg.setText(R.string.purchasing);
        inAppBillingManager.launchSubscriptionPurchaseFlow(skuId);
    }

    /**
     * The dialog is non-cancelable, so back presses cannot dismiss it. Only Cancel returns
     * RESULT_CANCELED with errCode (for example, 3000 when no product details were found) and
     * finishes the activity.
     */
    private void showErrorAlert(String title, String msg, int errCode){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(PURCHASE_FAILED_ERROR_CODE, errCode);
                setResult(Activity.RESULT_CANCELED, resultIntent);
                instance.finish();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setPurchaseResult(int purchaseResultCode, JSONObject lastCallParams){
        Intent resultIntent = new Intent();
        resultIntent.putExtra(PURCHASE_SUCCESS_RESULT_CODE, purchaseResultCode);
        // lastCallParams must be non-null, since toString is called on it; it is the body sent to
        // the SSO endpoint and is returned as a JSON string in PURCHASE_DATA.
        resultIntent.putExtra(PURCHASE_DATA, lastCallParams.toString());
        setResult(Activity.RESULT_OK, resultIntent);
        instance.finish();
    }

    private void showSuccessAlert(String title, String msg, int purchaseResultCode, JSONObject lastCallParams){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setPurchaseResult(purchaseResultCode, lastCallParams);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void managePurchaseError(int errCode){
        loader.setVisibility(View.GONE);
        // A disconnect hides the loader but shows no dialog and does not finish, so this path sets
        // no result.
        if(errCode != ERROR_SERVICE_DISCONNECTED){
            showErrorAlert(getResources().getString(R.string.error), getResources().getString(R.string.billing_error), errCode);
        }
    }

    private void managePurchaseSuccess(int purchaseResultCode, JSONObject lastCallParams){
        loader.setVisibility(View.GONE);
        showSuccessAlert(getResources().getString(R.string.process_completed), getResources().getString(R.string.process_completed_with_success), purchaseResultCode, lastCallParams);
    }

    private void callSSOTransaction(Purchase purchase){
        // callSSOTransaction returns the server response synchronously, so it runs on a separate
        // thread, and its result comes back through notifyTaskResultToUi.
        new Thread(new SsoTransactionTask(PurchaseActivity.this, purchase)).start();
    }

    private void notifyTaskResultToUi(int what, JSONObject obj) {
        // obtainMessage fills what and obj, and sendToTarget queues the message on mHandler, so
        // handling happens later on the main thread.
        mHandler.obtainMessage(what, obj).sendToTarget();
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
            if(mSSOTransactionResponse != null && mSSOTransactionResponse.getStatus().equals("200")){
                // The success data comes from EntitlementHandler's static field, which holds the
                // request body, not from the response.
                JSONObject lastCallParams = EntitlementHandler.getLastCallParams();
                notifyTaskResultToUi(VALIDATE_PURCHASE_TASK_COMPLETED, lastCallParams);
            }else{
                notifyTaskResultToUi(VALIDATE_PURCHASE_TASK_KO, null);
            }
        }
    }
}
