/* Stand-in for the in-app billing inventory callback (Google's sample QueryInventoryFinishedListener). */
package com.mellevex.smrt.billing.iab;

public interface QueryInventoryListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
