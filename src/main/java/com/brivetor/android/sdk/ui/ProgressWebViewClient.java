/*
 * Hides the given progress bar once a page finishes loading, and sets it to 10 and logs the URL
 * when a page starts.
 */
package com.brivetor.android.sdk.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

final class ProgressWebViewClient extends WebViewClient {
	private final ProgressBar progressBar;

	ProgressWebViewClient(ProgressBar bar) {
		this.progressBar = bar;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		this.progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		Log.e("brivetor", "onPageStarted()" + url);
		this.progressBar.setProgress(10);
	}
}
