package com.mellevex.smrt.billing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevex.smrt.R;
import com.mellevex.smrt.billing.iab.BillingHelper;
import com.mellevex.smrt.billing.iab.IabResult;
import com.mellevex.smrt.billing.iab.Purchase;
import com.mellevex.smrt.billing.iab.PurchaseFinishedListener;

/**
 * Ad-removal screen. It shows the stored status from the purchase database; the purchase button
 * buys the yearly ad removal through BillingHelper, which records a completed purchase. Whether ads
 * show is decided by the purchase check at the next start (Splash).
 */
public class BillingPrefActivity extends AppCompatActivity implements View.OnClickListener,
		PurchaseFinishedListener {

	static final String SKU_AD_REMOVAL = "remove_ads";

	private PurchaseDatabase db;
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_pref);

		status = (TextView) findViewById(R.id.billing_status);
		db = new PurchaseDatabase(this);
		showStatus();

		Button purchase = (Button) findViewById(R.id.billing_purchase);
		purchase.setOnClickListener(this);
	}

	private void showStatus() {
		try {
			// getExpireDate reads the status rows, so it is only called when one is still valid.
			if (db.isExpired()) {
				status.setText(R.string.billing_status_not_purchased);
			} else {
				status.setText(getString(R.string.billing_status_purchased, db.getExpireDate()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			status.setText(R.string.billing_status_not_purchased);
		}
	}

	@Override
	public void onClick(View view) {
		BillingHelper.purchase(this, db, SKU_AD_REMOVAL, this);
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
		}
		showStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BillingHelper.destroy();
		db.close();
	}
}
