/*
 * Encrypts text with a key string and turns the result into Base64; decode undoes encode's steps
 * in reverse order.
 */
package cn.calbefen.common.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encoding of stored values: the text's UTF-8 bytes, encrypted with the key, as Base64.
 */
public class DES {

	public static String encode(String data, String key) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encode(out);
	}

	public static String decode(String data, String key) throws Exception {
		byte[] in = java.util.Base64.getDecoder().decode(data);
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 form, and throws
		// InvalidKeyException if there are fewer than 8.
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		// PKCS5 padding fills the text out to whole 8-byte blocks. For example, 5 bytes of text
		// become 8 bytes, which encode turns into 12 Base64 characters.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}
