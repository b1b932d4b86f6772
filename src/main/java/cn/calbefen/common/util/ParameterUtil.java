/*
 * Turns parameter maps into query strings or JSON, and parses query strings back into ordered
 * JoyOpParams. It also builds the common request headers from the platform's context, its
 * preferences and the ticket.
 */
package cn.calbefen.common.util;

import android.content.Context;

import cn.calbefen.Constants;
import cn.calbefen.common.JoyOpParams;
import cn.calbefen.middleware.CalbefenPlatform;

import com.norsarix.http.client.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Query strings and JSON bodies of the SDK's requests, and their common headers.
 */
public class ParameterUtil {

	public static String generateQueryString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries follow the map's iteration order. For example, {a:"x y", b:null} gives
				// "a=x+y&b=", because null becomes empty and URLEncoder writes a space as '+'.
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(encode(entry.getKey())).append('=').append(encode(value));
			}
		}
		return sb.toString();
	}

	public static String generateQueryJson(Map<String, String> params) {
		// A null map is sent as "{}".
		return JsonUtil.Object2Json(params == null ? new HashMap<String, String>() : params);
	}

	public static JoyOpParams getParameters(String query) {
		JoyOpParams params = new JoyOpParams();
		if (query != null && query.length() > 0) {
			// "a=1&b" gives a="1" and b="". A repeated key keeps its first position but takes the
			// last value. split drops trailing empty pairs, and decode turns '+' back into a
			// space.
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(decode(key), decode(value));
			}
		}
		return params;
	}

	/**
	 * The network type, the location LocationService saved, and the session's ticket.
	 */
	public static Map<String, String> buildCommonHttpHeader() {
		Map<String, String> headers = new HashMap<String, String>();
		CalbefenPlatform platform = CalbefenPlatform.getInstance();
		Context context = platform.getContext();
		if (context != null) {
			// The net type is added only when the platform has a context; the location keys
			// default to "".
			headers.put(Constants.HTTP_HEADER_NETTYPE, AsyncHttpClient.getNetworkType(context));
		}
		CalbefenSharePreferences preferences = platform.getPreferences();
		if (preferences != null) {
			headers.put(Constants.HTTP_HEADER_COUNTRY, preferences.get("country", ""));
			headers.put(Constants.HTTP_HEADER_PROVINCE, preferences.get("province", ""));
			headers.put(Constants.HTTP_HEADER_CITY, preferences.get("city", ""));
		}
		headers.put(Constants.TICKET, ClientUtil.getTicket());
		return headers;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
