package com.jalbenex.payment.utils;

import cn.calbefen.Constants;
import cn.calbefen.common.util.DES;

/**
 * Encrypts the values PaymentUtils stores, with the SDK's DES key; an empty value stays empty.
 */
public final class PrefCipher {

	public static String encrypt(String value) throws Exception {
		// "" is returned without calling DES. A null value throws NullPointerException here.
		return value.length() == 0 ? value : DES.encode(value, Constants.DES_KEY);
	}

	public static String decrypt(String value) throws Exception {
		return value.length() == 0 ? value : DES.decode(value, Constants.DES_KEY);
	}
}
