/*
 * When focus leaves a form field whose value fails isValid, such as an empty one, shows its kept
 * error message.
 */
package com.brivetor.android.sdk.ui;

import android.view.View;

import com.brivetor.android.sdk.ui.widget.FormEdit;

final class EditFocusListener implements View.OnFocusChangeListener {

	private final FormEdit edit;

	EditFocusListener(FormEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus && !edit.isValid()) {
			edit.showError();
		}
	}
}
