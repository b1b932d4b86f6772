/*
 * Opens the date field's picker each time the field gains focus; losing focus does nothing.
 */
package com.brivetor.android.sdk.ui;

import android.view.View;

import com.brivetor.android.sdk.ui.widget.FormDate;

final class DateFocusListener implements View.OnFocusChangeListener {

	private final FormDate date;

	DateFocusListener(FormDate date) {
		this.date = date;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			date.showDatePicker();
		}
	}
}
