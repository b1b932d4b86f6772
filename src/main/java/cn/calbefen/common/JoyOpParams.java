package cn.calbefen.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters parsed from a query string, in their original order.
 */
public class JoyOpParams {

	/**
	 * LinkedHashMap keeps insertion order. A repeated key keeps its first position and its last
	 * value.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}
}
