package com.brivetor.android.sdk.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's loading progress on the bar, hiding it once loaded, and the page's title in
 * the header.
 */
final class ProgressChromeClient extends WebChromeClient {

	private final PayPageBase page;
	private final ProgressBar progressBar;

	ProgressChromeClient(PayPageBase page, ProgressBar bar) {
		this.page = page;
		this.progressBar = bar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progressBar.setProgress(newProgress);
		// Progress runs from 0 to 100. At 100 the bar is hidden and keeps its last value.
		if (newProgress >= 100) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// The header takes each new title the page reports.
		page.setTitle(title);
	}
}
