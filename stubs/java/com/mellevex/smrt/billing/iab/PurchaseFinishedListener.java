/* Stand-in for the in-app billing purchase callback (Google's sample OnIabPurchaseFinishedListener). */
package com.mellevex.smrt.billing.iab;

public interface PurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
