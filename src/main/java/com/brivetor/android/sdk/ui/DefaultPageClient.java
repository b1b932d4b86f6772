package com.brivetor.android.sdk.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens every link in the page's own WebView rather than in a browser.
 */
final class DefaultPageClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView the URL is handled, because it was just loaded here.
		view.loadUrl(url);
		return true;
	}
}
