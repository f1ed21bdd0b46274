package com.mellevex.smrt.billing.iab;

import android.content.Context;
import android.util.Log;

import com.mellevex.smrt.billing.PurchaseDatabase;

public class BillingHelper {
    static final String TAG = BillingHelper.class.getSimpleName();

	static Context context;
	static PurchaseDatabase purchaseDatabase;
    public static IabHelper iabHelper;
    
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
