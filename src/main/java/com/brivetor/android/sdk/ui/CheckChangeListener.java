/*
 * Copies the checkbox state into the form's rememberFields flag on each change, so the flag
 * follows the box.
 */
package com.brivetor.android.sdk.ui;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final Fillform form;

	CheckChangeListener(Fillform form) {
		this.form = form;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		form.rememberFields = isChecked;
	}
}
