package com.brivetor.android.sdk.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brivetor.android.sdk.MaskWatcherFactory;

import java.util.regex.Pattern;

/**
 * A text field of a payment form. Its error message is kept (setError/getError) and only shown
 * by showError.
 */
public class FormEdit extends EditText {

	/**
	 * Only 4 (CPF) changes what isValid does.
	 */
	private int fieldType;
	private String errorMessage;
	private Pattern rule;
	private TextWatcher maskWatcher;

	public FormEdit(Context context) {
		super(context);
	}

	public FormEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 1 text, 4 CPF, 5 date, 6 number, 7 e-mail. */
	public void setFieldType(int type) {
		this.fieldType = type;
	}

	public int getFieldType() {
		return fieldType;
	}

	/** Shapes the input with the mask ('#' = a digit); null or empty removes the mask. */
	public void setMask(String mask) {
		// The old watcher is removed first, so two masks never shape the same text.
		if (maskWatcher != null) {
			removeTextChangedListener(maskWatcher);
			maskWatcher = null;
		}
		if (mask != null && mask.length() > 0) {
			maskWatcher = MaskWatcherFactory.create(mask, this);
			addTextChangedListener(maskWatcher);
		}
	}

	/**
	 * The value must match regex as a whole (no rule when regex is null or empty); error is the
	 * message for a value that does not. type is the kind of rule: 0, a regular expression, is the
	 * only kind.
	 */
	public void setRule(int type, String error, String regex) {
		this.errorMessage = error;
		// Compiled here, so a bad regex throws PatternSyntaxException from this call. type is
		// ignored.
		this.rule = (regex == null || regex.length() == 0) ? null : Pattern.compile(regex);
	}

	/** Keeps the message; showError shows it. */
	public void setError(String error) {
		this.errorMessage = error;
	}

	@Override
	public String getError() {
		return errorMessage;
	}

	/** Shows the kept message on the field. */
	public void showError() {
		// Calls EditText's setError, which shows the message. This class's setError only stores
		// it.
		super.setError(errorMessage);
	}

	/** Empty is invalid; a CPF needs 11 digits; a rule's regex must match. */
	public boolean isValid() {
		String value = getValue();
		// Checked before the rule, so an empty value fails even when the regex accepts empty.
		if (value.length() == 0) {
			return false;
		}
		// Tested on getValue, so a masked 123.456.789-09 is checked as 12345678909.
		if (4 == fieldType && !value.matches("\\d{11}")) {
			return false;
		}
		return rule == null || rule.matcher(value).matches();
	}

	/** The text; for a masked field, its digits only. */
	public String getValue() {
		String text = getText().toString();
		// Only masked text loses its non-digits. An unmasked field keeps every character.
		return maskWatcher == null ? text : text.replaceAll("[^0-9]", "");
	}
}
