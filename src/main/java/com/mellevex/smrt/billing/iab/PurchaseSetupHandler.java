package com.mellevex.smrt.billing.iab;

import android.app.Activity;
import android.util.Log;

/**
 * Starts the purchase flow once billing is set up; a failed setup goes to the purchase handler as
 * the purchase's result.
 */
final class PurchaseSetupHandler implements SetupFinishedListener {
	static final int PURCHASE_REQUEST = 10001;

	final Activity activity;
	final String sku;
	final PurchaseFinishedListener purchaseHandler;

	PurchaseSetupHandler(Activity activity, String sku, PurchaseFinishedListener purchaseHandler) {
		this.activity = activity;
		this.sku = sku;
		this.purchaseHandler = purchaseHandler;
	}

	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess() || BillingHelper.iabHelper == null) {
			Log.e(BillingHelper.TAG, "Problem setting up in-app billing: " + result);
			purchaseHandler.onIabPurchaseFinished(result, null);
			return;
		}

		Log.d(BillingHelper.TAG, "Setup successful. Launching purchase flow for " + sku);
		BillingHelper.iabHelper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST, purchaseHandler, "");
	}
}
