package com.brivetor.android.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

    /**
     * True for a null or empty string, false otherwise.
     */
    public static boolean isEmpty(String s) {
	return s == null || s.length() == 0;
    }

    /** The parts separated by sep; a null part counts as "". */
    public static String join(String sep, String[] parts) {
	StringBuilder sb = new StringBuilder();
	// An empty array gives "". With sep "," the parts {"a", null, "b"} give "a,,b".
	for (int i = 0; i < parts.length; i++) {
	    if (i > 0) {
		sb.append(sep);
	    }
	    if (parts[i] != null) {
		sb.append(parts[i]);
	    }
	}
	return sb.toString();
    }

    /** Lower-case hex SHA-256 of the string's UTF-8 bytes. */
    public static String sign(String s) {
	try {
	    // Java must provide SHA-256 and UTF-8, so the catches below only rewrap.
	    byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < digest.length; i++) {
		// & 0xff turns the signed byte into 0..255, so -1 prints as ff. The result is 64 hex
		// characters.
		sb.append(String.format("%02x", digest[i] & 0xff));
	    }
	    return sb.toString();
	} catch (NoSuchAlgorithmException e) {
	    throw new IllegalStateException(e);
	} catch (UnsupportedEncodingException e) {
	    throw new IllegalStateException(e);
	}
    }
}
