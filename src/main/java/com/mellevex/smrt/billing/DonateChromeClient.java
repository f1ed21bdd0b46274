/*
 * Forwards WebView page-load progress to the donation activity's progress indicator.
 */
package com.mellevex.smrt.billing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class DonateChromeClient extends WebChromeClient {
	final DonateWebViewActivity activity;

	DonateChromeClient(DonateWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// WebView reports progress from 0 to 100 while Activity.setProgress expects 0 to 10000, so
		// 50 becomes 5000.
		activity.setProgress(newProgress * 100);
	}

}
