// Stand-in for the Google Play in-app billing helper's purchase (Purchase), which can't be had
// here: order id, sku, developer payload and token, with a JSON text and a signature derived from it.
package cn.calbefen.android.billing.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	Purchase(String orderId, String sku, String developerPayload, String purchaseToken) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", orderId);
			json.put("productId", sku);
			json.put("developerPayload", developerPayload == null ? "" : developerPayload);
			json.put("purchaseToken", purchaseToken);
			this.originalJson = json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(originalJson.getBytes(StandardCharsets.UTF_8));
			// The signature is only a Base64 SHA-256 digest of the JSON text, unlike Google
			// Play's, which is an RSA signature made with the developer's private key.
			this.signature = Base64.getEncoder().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
