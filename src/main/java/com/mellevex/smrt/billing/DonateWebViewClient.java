package com.mellevex.smrt.billing;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class DonateWebViewClient extends WebViewClient {
	final DonateWebViewActivity activity;

	DonateWebViewClient(DonateWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// The view loads the URL itself, so the WebView must not load it a second time.
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.finish();
	}
}
