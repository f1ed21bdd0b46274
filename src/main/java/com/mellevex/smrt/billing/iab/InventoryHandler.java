/*
 * Handles the inventory query started by SetupHandler: an empty purchase list resets the stored
 * ad-removal status, otherwise each purchase not in the PURCHASED state goes to recordPurchase and
 * the billing helper is then destroyed.
 */
package com.mellevex.smrt.billing.iab;

import android.util.Log;

import java.util.List;

final class InventoryHandler implements QueryInventoryListener {

	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		Log.d(BillingHelper.TAG, "Query inventory finished.");

		// A null helper means BillingHelper.destroy already ran, so the result is ignored.
		if (BillingHelper.iabHelper == null) {
			return;
		}

        if (result.isFailure()) {
        	Log.e(BillingHelper.TAG, "Failed to query inventory: " + result);
            return;
        } else {
        	Log.d(BillingHelper.TAG, "Query inventory was successful.");
        }
        
        List<Purchase> items = inv.getAllPurchases();
        
        if ( items.size() == 0 ) {
        	BillingHelper.purchaseDatabase.resetPurchases();
        } else {
        	
            for (int i = 0; i < items.size(); i++) {
                final Purchase purchase = items.get(i);
                Log.i( BillingHelper.TAG, "Purchased item: " + purchase );

                // Active purchases are skipped; only other states reach recordPurchase, where
                // refunds and cancellations delete the status row.
                if ( PurchaseState.fromCode(purchase.getPurchaseState()) == PurchaseState.PURCHASED) {
                	continue;
                }
                
    			BillingHelper.purchaseDatabase.recordPurchase( purchase.getOrderId(),
            			purchase.getSku(),
            			PurchaseState.fromCode(purchase.getPurchaseState()),
            			purchase.getPurchaseTime(),
            			purchase.getDeveloperPayload() );
            }
        	
        	// Only this branch destroys the helper; after an empty inventory it stays alive.
        	BillingHelper.destroy();
        }
    }
}
