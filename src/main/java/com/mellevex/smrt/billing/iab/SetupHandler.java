/*
 * Runs when billing setup ends and, on success with a helper still present, starts an asynchronous
 * inventory query answered by the shared InventoryHandler.
 */
package com.mellevex.smrt.billing.iab;

import android.util.Log;

final class SetupHandler implements SetupFinishedListener {
	public void onIabSetupFinished(IabResult result) {
		Log.d(BillingHelper.TAG, "Setup finished.");

        if (!result.isSuccess()) {
        	// Oh noes, there was a problem.
            Log.e(BillingHelper.TAG, "Problem setting up in-app billing: " + result);
            return;
        }

        // destroy can run while setup is pending, leaving the static helper null.
        if (BillingHelper.iabHelper == null) {
        	return;
        }
        
        Log.d(BillingHelper.TAG, "Setup successful. Querying inventory.");
        BillingHelper.iabHelper.queryInventoryAsync(BillingHelper.inventoryListener);
    }
}
