// Stand-in for Google Play Billing (the 2.x-3.x API), a billing service that no registry here serves.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
