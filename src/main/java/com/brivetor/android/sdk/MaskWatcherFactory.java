package com.brivetor.android.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Makes watchers that keep a field's digits in the shape of a mask: '#' holds one digit, and every
 * other mask character is put in as soon as a digit follows it. With "###.###.###-##", typing
 * 12345678901 gives 123.456.789-01; digits beyond the mask are dropped.
 */
public class MaskWatcherFactory {

    public static TextWatcher create(String mask, EditText field) {
	return new MaskWatcher(mask, field);
    }

    private static final class MaskWatcher implements TextWatcher {

	private final String mask;
	private final EditText field;
	private boolean updating;

	MaskWatcher(String mask, EditText field) {
	    this.mask = mask;
	    this.field = field;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	    if (updating) {
		return;
	    }
	    String text = s.toString();
	    String formatted = format(text);
	    if (!formatted.equals(text)) {
		// setText calls this watcher again; the flag lets that call through unchanged.
		updating = true;
		field.setText(formatted);
		// The cursor goes to the end, so typing continues after the last digit.
		field.setSelection(formatted.length());
		updating = false;
	    }
	}

	private String format(String text) {
	    // Everything but digits goes, the mask's own characters included, before the mask is laid
	    // again.
	    String digits = text.replaceAll("[^0-9]", "");
	    StringBuilder sb = new StringBuilder();
	    int d = 0;
	    // Stops once digits run out, so no separator trails: "123." with "###.###" becomes "123",
	    // which is also how backspace removes a separator.
	    for (int i = 0; i < mask.length() && d < digits.length(); i++) {
		char c = mask.charAt(i);
		if (c == '#') {
		    sb.append(digits.charAt(d++));
		} else {
		    sb.append(c);
		}
	    }
	    return sb.toString();
	}
    }
}
