package cn.calbefen.common.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON to objects and back; unknown fields are ignored.
 */
public class JsonUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		// Answers that carry fields the target classes lack still parse.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * Returns null for null, empty or unreadable JSON.
	 */
	public static <T> T Json2Object(String json, TypeReference<T> ref) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			// Any parse error is logged and gives null, the same result as empty input.
			return mapper.readValue(json, ref);
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}

	/**
	 * Null when serialization fails.
	 */
	public static String Object2Json(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}
}
