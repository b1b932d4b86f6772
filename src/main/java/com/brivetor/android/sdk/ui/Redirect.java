/*
 * Shows the payment provider's redirect page in a WebView under the shared header, with a centred
 * progress bar over it. JavaScript is enabled, and this object is exposed to the page as
 * "BrivetorSDK", so the page can call onReturn to finish the activity with RESULT_OK. The header
 * title comes from the intent's "title" extra when one is present.
 */
package com.brivetor.android.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivetor.android.sdk.BrivetorBaseActivity;
import com.brivetor.android.sdk.model.PayResponse;
import com.norsarix.http.client.AsyncHttpClient;

public class Redirect extends PayPageBase {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final void setup(BrivetorBaseActivity baseActivity, PayResponse r) {
		super.setup(baseActivity, r);
		// Marks this page as web-based for isWebMode().
		webMode = true;
		
		// root
		LinearLayout root = AsyncHttpClient.createLinearLayout(baseActivity, LinearLayout.VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.addView(createHeader());
		
		RelativeLayout main = AsyncHttpClient.createRelativeLayout(baseActivity, ViewGroup.LayoutParams.MATCH_PARENT);
		root.addView(main);
		
		WebView wv = new WebView(baseActivity);
		main.addView(wv, 
			AsyncHttpClient.newRelativeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ProgressBar progress = new ProgressBar(baseActivity, null, android.R.attr.progressBarStyle);
		RelativeLayout.LayoutParams lp = AsyncHttpClient.newRelativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		main.addView(progress, lp);
		
		baseActivity.setContentView(root);
		
		// Exposes onReturn, the only @JavascriptInterface method here, to page scripts under the
		// name BrivetorSDK.
		wv.addJavascriptInterface(this, "BrivetorSDK");
		
		WebSettings s = wv.getSettings();
		s.setJavaScriptEnabled(true);
		s.setSupportZoom(true);
		s.setBuiltInZoomControls(true);
		s.setDomStorageEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(true);
		
		wv.setWebViewClient(new DefaultPageClient());
		// Appends an SDK marker to the default user agent so the server can tell requests come
		// from the SDK.
		s.setUserAgentString(s.getUserAgentString() + "; BrivetorSDK/1.0.0");
		
		// With no title extra, a ProgressChromeClient is attached with this page and the progress
		// bar. With a title, that title replaces the localized header text. createHeader has
		// already run, so titleView exists.
		String title = baseActivity.getIntent().getStringExtra(titleKey);
		if ((title == null) || (title.length() <= 0)) {
			wv.setWebViewClient(new ProgressWebViewClient(progress));
			wv.setWebChromeClient(new ProgressChromeClient(this, progress));
		} else {
			wv.setWebViewClient(new ProgressWebViewClient(progress));
			setTitle(title);
		}
		
		wv.loadUrl(r.getRedirectUrl());
	}
	
	@JavascriptInterface
	public void onReturn(String s) {
		Log.v("onreturn", s);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	
	private static String titleKey = "title";

}
