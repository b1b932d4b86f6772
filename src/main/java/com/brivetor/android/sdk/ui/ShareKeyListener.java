/*
 * Consumes the back key after closing the share menu, so nothing else acts on it; every other key
 * is left to the view.
 */
package com.brivetor.android.sdk.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Closes the share menu on the back key.
 */
final class ShareKeyListener implements View.OnKeyListener {

	private final PayPageBase page;

	ShareKeyListener(PayPageBase page) {
		this.page = page;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			page.dismissMenu();
			return true;
		}
		return false;
	}
}
