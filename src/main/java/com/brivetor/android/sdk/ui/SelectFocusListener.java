/*
 * Opens the choice field's drop-down list of options each time it gains focus; losing focus does
 * nothing.
 */
package com.brivetor.android.sdk.ui;

import android.view.View;

import com.brivetor.android.sdk.ui.widget.FormSelect;

final class SelectFocusListener implements View.OnFocusChangeListener {

	private final FormSelect select;

	SelectFocusListener(FormSelect select) {
		this.select = select;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			select.showDropDown();
		}
	}
}
