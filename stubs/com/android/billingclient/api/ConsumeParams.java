// Stand-in for the Play Billing Library (billing is a service not rebuilt here): only what
// GGInAppPurchase calls.
package com.android.billingclient.api;

public class ConsumeParams {
    private String purchaseToken;

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
