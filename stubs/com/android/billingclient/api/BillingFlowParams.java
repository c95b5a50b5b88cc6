// Stand-in for the Play Billing Library (billing is a service not rebuilt here): only what
// GGInAppPurchase calls.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
