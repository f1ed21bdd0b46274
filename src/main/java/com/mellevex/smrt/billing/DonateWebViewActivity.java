package com.mellevex.smrt.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.mellevex.smrt.R;

/**
 * Shows the donation page; progress goes to the window's progress bar and a load error closes the
 * screen (see DonateChromeClient, DonateWebViewClient).
 */
public class DonateWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DonateWebViewClient(this));
		webView.setWebChromeClient(new DonateChromeClient(this));
		setContentView(webView);

		webView.loadUrl(getString(R.string.app_donate_url));
	}
}
