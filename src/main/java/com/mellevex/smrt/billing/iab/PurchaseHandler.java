package com.mellevex.smrt.billing.iab;

import android.util.Log;

/**
 * Records a completed purchase in the purchase database (whose key check then decides on ads) and
 * passes the result on.
 */
final class PurchaseHandler implements PurchaseFinishedListener {
	final PurchaseFinishedListener listener;

	PurchaseHandler(PurchaseFinishedListener listener) {
		this.listener = listener;
	}

	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d(BillingHelper.TAG, "Purchase finished: " + result + ", purchase: " + purchase);

		if (result.isSuccess() && purchase != null && BillingHelper.purchaseDatabase != null) {
			BillingHelper.purchaseDatabase.recordPurchase( purchase.getOrderId(),
					purchase.getSku(),
					PurchaseState.fromCode(purchase.getPurchaseState()),
					purchase.getPurchaseTime(),
					purchase.getDeveloperPayload() );
		}

		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
	}
}
