/* Stand-in for the in-app billing setup callback (Google's sample OnIabSetupFinishedListener). */
package com.mellevex.smrt.billing.iab;

public interface SetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
