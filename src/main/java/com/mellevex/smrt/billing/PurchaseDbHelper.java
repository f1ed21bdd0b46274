/*
 * Opens purchase.db at version 1 and creates the history, purchased and status tables that
 * PurchaseDatabase reads and writes.
 */
package com.mellevex.smrt.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class PurchaseDbHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "purchase.db";

	final PurchaseDatabase purchaseDatabase;

	public PurchaseDbHelper(PurchaseDatabase purchaseDatabase, Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.purchaseDatabase = purchaseDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DB_VERSION != newVersion) {
			Log.w("PurchaseDatabase", "Database upgrade from old: "
					+ oldVersion + " to: " + newVersion);
			// Only history and purchased are dropped; status keeps its rows because createTables
			// uses IF NOT EXISTS.
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL("DROP TABLE IF EXISTS purchased");
			createTables(db);
		}
	}
	private void createTables(SQLiteDatabase db) {
		// history is keyed by order id, purchased and status by product id, so replace on status
		// keeps one row per product; status stores its times as text.
		db.execSQL("CREATE TABLE IF NOT EXISTS history(_id TEXT PRIMARY KEY, "
				+ "state INTEGER, "
				+ "productId TEXT, "
				+ "developerPayload TEXT, "
				+ "purchaseTime INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS purchased(_id TEXT PRIMARY KEY, "
				+ "quantity INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS status(productId TEXT PRIMARY KEY, "
				+ "key TEXT, "
				+ "end TEXT, "
				+ "created TEXT, "
				+ "purchased TEXT)");
	}
}
