package com.brivetor.android.sdk;

import android.view.View;

import com.brivetor.android.sdk.ui.widget.FormEdit;

/**
 * When the first-name field loses focus, shows its error if its value is not valid.
 */
final class EditFocusListener implements View.OnFocusChangeListener {

    private final MainActivity activity;

    EditFocusListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
	// Acts only when focus is lost, and checks firstNameField whichever view lost it.
	if (!hasFocus) {
	    FormEdit field = activity.firstNameField;
	    if (!field.isValid()) {
		field.showError();
	    }
	}
    }
}
