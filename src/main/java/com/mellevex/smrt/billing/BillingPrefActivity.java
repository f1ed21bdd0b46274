package com.mellevex.smrt.billing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevex.smrt.R;

/**
 * Ad-removal screen. It only shows the stored status; purchasing is not available in this build,
 * so the purchase button reports that billing is unavailable and nothing is recorded.
 */
public class BillingPrefActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_pref);

		TextView status = (TextView) findViewById(R.id.billing_status);
		PurchaseDatabase db = new PurchaseDatabase(this);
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
		} finally {
			db.close();
		}

		Button purchase = (Button) findViewById(R.id.billing_purchase);
		purchase.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
	}
}
