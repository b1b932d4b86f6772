package com.brivetor.android.sdk.ui;

import android.view.View;

/**
 * The header's menu button: opens the share menu with the page's actions.
 */
final class BackClickListener implements View.OnClickListener {

	private final PayPageBase page;
	private final int[] actions;

	BackClickListener(PayPageBase page, int[] actions) {
		this.page = page;
		this.actions = actions;
	}

	@Override
	public void onClick(View v) {
		// Every click passes the same actions array, as given to the constructor.
		page.showShareMenu(actions);
	}
}
