/*
 * Closes the share menu, then runs the share action whose id is the tapped row's id from the
 * adapter, cast to int.
 */
package com.brivetor.android.sdk.ui;

import android.view.View;
import android.widget.AdapterView;

final class ShareItemClickListener implements AdapterView.OnItemClickListener {

	private final PayPageBase page;

	ShareItemClickListener(PayPageBase page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		page.dismissMenu();
		page.runShareAction((int) id);
	}
}
