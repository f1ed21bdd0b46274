/*
 * Wires in-app billing to PurchaseDatabase through static fields that SetupHandler and
 * InventoryHandler read. init creates an IabHelper and starts setup; on success SetupHandler
 * queries the inventory, and InventoryHandler records results and calls destroy. purchase replaces
 * the helper and database, then starts a setup that leads to buying one sku. destroy disposes the
 * helper and sets it to null so pending handlers stop, then closes the database.
 */
package com.mellevex.smrt.billing.iab;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mellevex.smrt.billing.PurchaseDatabase;

public class BillingHelper {
    static final String TAG = BillingHelper.class.getSimpleName();

	static Context context;
	static PurchaseDatabase purchaseDatabase;
    public static IabHelper iabHelper;
    
    /**
     * One shared listener instance answers every inventory query.
     */
    static QueryInventoryListener inventoryListener = new InventoryHandler();
    
	public static void init( Context context, PurchaseDatabase purchaseDatabase) {
		BillingHelper.context = context;
		BillingHelper.purchaseDatabase = purchaseDatabase;
        
        Log.d(TAG, "Creating IAB helper.");
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        
        iabHelper = new IabHelper(context, base64EncodedPublicKey);
        iabHelper.enableDebugLogging( true );

        Log.d(TAG, "Starting setup.");

        iabHelper.startSetup(new SetupHandler());
	}

	/**
	 * Buys sku through the store; PurchaseHandler records a completed purchase in purchaseDatabase
	 * and then hands the result to listener.
	 */
	public static void purchase(Activity activity, PurchaseDatabase purchaseDatabase, String sku,
			PurchaseFinishedListener listener) {
		// Keeps the application context rather than the activity itself.
		BillingHelper.context = activity.getApplicationContext();
		BillingHelper.purchaseDatabase = purchaseDatabase;

		iabHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		iabHelper.enableDebugLogging( true );
		iabHelper.startSetup(new PurchaseSetupHandler(activity, sku, new PurchaseHandler(listener)));
	}

	public static void destroy() {
        Log.d(TAG, "Destroying billing helper.");
        if (iabHelper != null) {
        	iabHelper.dispose();
        	iabHelper = null;
        }
        if (purchaseDatabase != null)
        	purchaseDatabase.close();
    }
}
