// Stand-in for Google Play Billing Library 1.x (billing, not served): told of the connection to
// the store.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
