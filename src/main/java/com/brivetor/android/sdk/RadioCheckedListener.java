package com.brivetor.android.sdk;

import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Gives the field the CNPJ mask while rdCNPJ is checked and the CPF mask otherwise; the text typed
 * for the other mask is cleared.
 */
final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {

    private final MainActivity activity;
    private final EditText field;

    RadioCheckedListener(MainActivity activity, EditText field) {
	this.activity = activity;
	this.field = field;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	// Both watchers come off before the clear so neither acts on it; the chosen one goes back on
	// only once the field is empty.
	field.removeTextChangedListener(activity.cpfWatcher);
	field.removeTextChangedListener(activity.cnpjWatcher);
	field.setText("");
	if (checkedId == activity.cnpjRadio.getId()) {
	    field.addTextChangedListener(activity.cnpjWatcher);
	} else {
	    field.addTextChangedListener(activity.cpfWatcher);
	}
    }
}
