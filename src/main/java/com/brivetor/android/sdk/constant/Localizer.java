package com.brivetor.android.sdk.constant;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The texts of the payment pages. Only English is held, so every locale gets it.
 */
public class Localizer {

    private static final Map<String, String> TEXTS = new HashMap<String, String>();

    static {
	TEXTS.put("TITLE_PAYMENT_PAGE", "Payment");
	TEXTS.put("TEXT_PAY", "Pay");
	TEXTS.put("PAY_LINK_EMAIL_CONTENT", "Please complete your payment at this link: %s");
	TEXTS.put("SEND_PAYMENT_URL", "Payment link from %s");
	TEXTS.put("EMAIL_PAYMENT_URL", "Email payment link");
	TEXTS.put("COPY_PAYMENT_URL", "Copy payment link");
	TEXTS.put("OPEN_PAYMENT_URL", "Open payment link");
	TEXTS.put("ALERT_COPY_PAYMENT", "The payment link has been copied.");
    }

    /** The text for key, or "" for an unknown key. */
    public static String get(Context context, String key, Locale locale) {
	// context and locale go unused, so every caller gets English. Texts holding %s are format
	// strings for String.format.
	String text = TEXTS.get(key);
	return text == null ? "" : text;
    }
}
