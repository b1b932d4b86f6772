package com.brivetor.android.sdk.ui.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice among options; its value is valid only when it is one of them. Its error message is
 * kept (setError/getError).
 */
public class FormSelect extends AutoCompleteTextView {

	private List<String> options = new ArrayList<String>();
	private String errorMessage;

	public FormSelect(Context context) {
		super(context);
	}

	public void setOptions(List<String> options) {
		// A null list becomes empty, and then isValid is false for every value.
		this.options = (options == null) ? new ArrayList<String>() : options;
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_dropdown_item_1line, this.options));
	}

	public void setError(String error) {
		this.errorMessage = error;
	}

	@Override
	public String getError() {
		return errorMessage;
	}

	public boolean isValid() {
		// Exact, case-sensitive match, so typed text that is not one of the options is invalid.
		return options.contains(getValue());
	}

	public String getValue() {
		return getText().toString();
	}
}
