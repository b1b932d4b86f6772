/*
 * Date field whose picker opens on the current date and writes the picked date into the field's
 * text.
 */
package com.brivetor.android.sdk.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date field: showDatePicker opens a date picker, which writes the chosen date as yyyy-MM-dd.
 */
public class FormDate extends FormEdit implements DatePickerDialog.OnDateSetListener {

	public FormDate(Context context) {
		super(context);
	}

	public void showDatePicker() {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(getContext(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// The picker's months start at 0, so month 0 is written as 01; each part is zero-padded,
		// and Locale.US keeps the digits ASCII.
		setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
	}
}
