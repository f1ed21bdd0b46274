/*
 * Keeps in-app purchase records in the SQLite tables history, purchased and status, opened through
 * PurchaseDbHelper, and decides from them whether ads should show. recordPurchase writes a history
 * row, then updateStatus2 stores or deletes the product's status row, then the purchased count is
 * recomputed. shouldShowAds, isExpired and getExpireDate read status rows in ascending
 * purchase-time order and take values from the last row whose productId lacks "donate". The
 * ad_remove and ad_display flags go to default shared preferences held in a static field.
 */
package com.mellevex.smrt.billing;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellevex.smrt.billing.iab.PurchaseState;
import com.mellevex.smrt.crypto.PasswordCipher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PurchaseDatabase {
	private PurchaseDbHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Static, so every instance shares the preferences of whichever instance was constructed last.
	 */
	private static SharedPreferences prefs;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final String[] historyColumns = { "_id", "productId",
			"state", "purchaseTime", "developerPayload" };
	private static final String[] purchasedColumns = { "_id", "quantity" };
	/**
	 * Status query columns, read by name through getColumnIndexOrThrow rather than by position.
	 */
	private static final String[] statusColumns = { "productId", "key", "end", "created", "purchased"};

	public PurchaseDatabase(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// If opening fails the error is only printed and database stays null, so later queries
		// throw; shouldShowAds catches that and returns true.
		try {
			dbHelper = new PurchaseDbHelper(this, context);
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Closing the helper also closes the database obtained from it.
     */
    public void close() {
       if ( dbHelper != null ) {
    	   dbHelper.close();
       }
    }
    
    /**
     * Ads stay off only when the newest non-donate status row decrypts to its own purchase time
     * and is either the permanent product or has an end time not yet passed; any exception yields
     * true.
     */
    public synchronized boolean shouldShowAds() {
		
    	boolean isShow = true;
    	
    	try {
			Cursor cursor = database.query("status", statusColumns, null, null, null, null, "purchased ASC");
			if ( cursor == null || cursor.getCount() == 0) {
				Log.d("PurchaseDatabase", "Any purchase info is not exists!");
				return isShow;
			}
			
			Calendar cal = Calendar.getInstance();
			
			final int productIdCol = cursor.getColumnIndexOrThrow("productId");
			final int keyCol = cursor.getColumnIndexOrThrow("key");
			final int endCol = cursor.getColumnIndexOrThrow("end");
			final int purchaseTimeCol = cursor.getColumnIndexOrThrow("purchased");
	        String productId = "";
			String purchaseTime = "";
			String enkey = "";
			String endTime = "";
			
			// Rows come oldest first, so after the loop the key and times belong to the newest
			// non-donate row, while productId is set before the donate check and can name a donate
			// row that comes last.
			while ( cursor.moveToNext() ) {
				
				
				productId = cursor.getString(productIdCol);
				if (productId.contains("donate")) {
					// donate
					continue;
				}
				
				enkey = cursor.getString(keyCol);
				endTime = cursor.getString(endCol);
				purchaseTime = cursor.getString(purchaseTimeCol);
			}

			String key = "";
			if (productId != null)
				productId = productId.toLowerCase();

			// With no non-donate row purchaseTime is still empty, so Long.valueOf throws
			// NumberFormatException and the outer catch returns true.
			cal.setTime(new Date(Long.valueOf(purchaseTime)));
			
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			
			PasswordCipher pc = null;
			try {
				// The stored key is the purchase time encrypted with the purchase date.
				pc = new PasswordCipher(""+year+month+day);
				key = pc.decrypt(enkey);
			} catch (Exception e) {
				Log.d("PurchaseDatabase", "Decryption error!");
				e.printStackTrace();
				return true;
			}
			
			// The decrypted text must equal the stored purchased value, otherwise ads stay on.
			if ( key.equals("") || !purchaseTime.equals(key) ) {
				Log.d("PurchaseDatabase", "Key is not match!");
				return true;
			} else {
				// Reached when the last row in order was a donate row, which leaves ads on.
				if (productId.contains("donate")) {
					return isShow;
				}
				
				if ( productId.equals("permanent")) {
					isShow = false;
					Log.d("PurchaseDatabase", "Using permanent ad removal!");
					saveAdRemove( productId );
					return isShow;
				}
				
				Date today = new Date();
				Log.d("PurchaseDatabase", "Using or used yearly ad removal!" 
													+ " Expire : " + dateFormat.format(new Date(Long.valueOf(endTime)))
										);
				Log.d("PurchaseDatabase", "Today  : " + dateFormat.format(new Date(Long.valueOf(today.getTime()))) + "(" + today.getTime() + ")");
				Log.d("PurchaseDatabase", "Expire : " + dateFormat.format(new Date(Long.valueOf(endTime))) + "(" + endTime + ")");
				// end holds milliseconds; ads return only once the current time is strictly
				// greater than it.
				isShow = Long.valueOf(today.getTime()) > Long.valueOf(endTime) ? true : false;
				if (!isShow) {
					saveAdRemove( productId );
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			isShow = true;
		}
    	
		return isShow;
	}

	private void saveAdRemove(String productId) {
		prefs.edit().putString( "ad_remove", productId).apply();
	}

	/**
	 * For PURCHASED, stores one status row per lowercased product id with the purchase time
	 * encrypted and an end time; REFUNDED or CANCELED delete the row for the id as given and
	 * remove ad_remove; other states change nothing. Donate products never get a status row.
	 */
	public void updateStatus2( String productId, String purchaseTime, PurchaseState purchaseState ) {
		Log.i("PurchaseDatabase", "updateStatus() productId : " + productId
														+ " time : " + purchaseTime + ", " + purchaseState);
		
		String key = "";
    	
		if ( PurchaseState.PURCHASED == purchaseState ) {
			if ( productId.contains("donate") ) {
				return;
			}
			if ( productId != null)
				productId = productId.toLowerCase();
		    Calendar cal = Calendar.getInstance(); 
			// purchaseTime must be a decimal millisecond string, otherwise Long.valueOf throws and
			// recordPurchase swallows it.
			cal.setTime(new Date(Long.valueOf(purchaseTime)));
			
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			
			PasswordCipher pc = null;
			try {
				pc = new PasswordCipher(""+year+month+day);
				key = pc.encrypt(purchaseTime);
			} catch (Exception e) {
				Log.d("PurchaseDatabase", "Encryption error!");
				e.printStackTrace();
				return;
			}
			
			if ( productId != null && productId.equals("permanent")) {
				// permanent moves the year to 9999; any other product ends one calendar year after
				// purchase, e.g. 5 March 2021 ends 5 March 2022 at the same time of day.
				cal.set(Calendar.YEAR, 9999);
			} else {
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
			}
			
			String end = String.valueOf(cal.getTimeInMillis());
			
			ContentValues values = new ContentValues();
			values.put("productId", productId);
			values.put("key", key);
			values.put("end", end);
			values.put("created", String.valueOf(new Date().getTime()));
			values.put("purchased", purchaseTime);
			// replace on the productId primary key overwrites an earlier row for the same product.
			database.replace("status", null, values);
			
			return;
		} else if ( PurchaseState.REFUNDED == purchaseState ) {
			database.delete("status", "productId=?", new String[] { productId });

			SharedPreferences.Editor editor = prefs.edit();
			editor.remove( "ad_remove" );
			editor.apply();
		} else if ( PurchaseState.CANCELED == purchaseState ) {
			database.delete("status", "productId=?", new String[] { productId });
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove( "ad_remove" );
			editor.apply();
		}
	}
	
	/**
	 * Returns true when no non-donate row has a non-blank end or the cursor is null; otherwise
	 * whether now is past the newest such end.
	 */
	public boolean isExpired() {
		
		boolean isExpired = true;
    	
		Cursor cursor = database.query("status", statusColumns, null, null, null, null, "purchased ASC");
		if ( cursor != null ) {
			final int productIdCol = cursor.getColumnIndexOrThrow("productId");
			final int endCol = cursor.getColumnIndexOrThrow("end");
			String endTime = "";
			while ( cursor.moveToNext() ) {
				if ( cursor.getString(productIdCol).contains("donate") ) {
					continue;
				}
				String etime = cursor.getString(endCol);
				// Blank end values are skipped so an older row's end stays in use.
				if ( etime != null && "".equals(etime.trim()) ) {
					continue;
				}
				endTime = etime;
			}

			if ( endTime != null && "".equals(endTime.trim()) ) {
				return isExpired;
			}

			Date today = new Date();
			isExpired = Long.valueOf(today.getTime()) > Long.valueOf(endTime) ? true : false;
		}
		
		return isExpired;
	}

	/**
	 * With no non-donate row endTime stays empty and Long.valueOf throws NumberFormatException to
	 * the caller.
	 */
	public String getExpireDate() {
		Cursor cursor = database.query("status", statusColumns, null, null, null, null, "purchased ASC");
		String endTime = "";
		final int productIdCol = cursor.getColumnIndexOrThrow("productId");
		final int endCol = cursor.getColumnIndexOrThrow("end");

		while ( cursor.moveToNext() ) {
			if ( cursor.getString(productIdCol).contains("donate") ) {
				continue;
			}
			endTime = cursor.getString(endCol);
		}
		
		return dateFormat.format(new Date(Long.valueOf(endTime)));
	}
    
    /**
     * Clears the stored ad-removal status and turns ad display back on.
     */
    public synchronized void resetPurchases() {
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( "ad_display", true);
        editor.remove( "ad_remove" );
        editor.apply();
        // History and purchased tables keep their rows; only status and the preferences are
        // cleared.
        database.delete("status", null, null);
    }
    
	/**
	 * Inserts a purchase into history.
	 */
	private void insertHistory(String orderId, String productId,
			PurchaseState purchaseState, long purchaseTime,
			String developerPayload) {
		// replace on the order-id primary key makes a repeated order overwrite its entry; state is
		// stored as the enum ordinal.
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("productId", productId);
		values.put("state", purchaseState.ordinal());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		database.replace("history", null, values);
	}

	/**
	 * Updates the table that keeps track of number of purchased quantity.
	 */
	private void updatePurchasedQuantity(String productId, int quantity) {
		// A zero count removes the product's row instead of storing 0.
		if (quantity == 0) {
			database.delete("purchased", "_id=?", new String[] { productId });
		} else {
			ContentValues values = new ContentValues();
			values.put("_id", productId);
			values.put("quantity", quantity);
			database.replace("purchased", null, values);
		}
	}

	/**
	 * Records a purchase state. This records the purchase into a "history"
	 * table, updates the ad-removal status and stores in a "purchased" table
	 * the number of purchased or refunded history entries of the item.
	 * 
	 * @param orderId
	 *            a unique order identifier for the transaction
	 * @param productId
	 *            the product identifier
	 * @param purchaseState
	 *            the purchase state of the product
	 * @param purchaseTime
	 *            the time when this purchase was completed, in milliseconds
	 * @param developerPayload
	 *            the developer-specified payload that was provided at the time
	 *            of purchase (if any)
	 * @return number of purchased or refunded history entries for this product.
	 */
	public synchronized int recordPurchase(String orderId, String productId,
			PurchaseState purchaseState, long purchaseTime,
			String developerPayload) {
		// History is written first, so the count below includes this call's entry.
		insertHistory(orderId, productId, purchaseState, purchaseTime,
				developerPayload);

		Cursor cursor = database.query("history", historyColumns,
				"productId=?", new String[] { productId }, null, null, null,
				null);
		if (cursor == null) {
			Log.d("PurchaseDatabase", "updateStatus() : cursor is null");
			return 0;
		}

		Log.d("PurchaseDatabase", "updateStatus() " + productId);
		try {
			// Any exception here is dropped so the history count still runs.
			updateStatus2( productId, String.valueOf(purchaseTime), purchaseState );
		} catch (Exception e) {
			// status update failures are ignored
		}
		
		// Counts the purchased and refunded history entries of this product.
        int quantity = 0;
        try {
			while (cursor.moveToNext()) {
				// Index 2 is state, the third entry of historyColumns.
				int state = cursor.getInt(2);
				PurchaseState purchaseState1 = PurchaseState.fromCode(state);
				if (purchaseState1 == PurchaseState.REFUNDED
						|| purchaseState1 == PurchaseState.PURCHASED) {
					quantity++;
				}
			}
			updatePurchasedQuantity(productId, quantity);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

		return quantity;
	}

}
