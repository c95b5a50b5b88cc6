// Stand-in for the Play Billing Library (billing is a service not rebuilt here): only what
// GGInAppPurchase calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
