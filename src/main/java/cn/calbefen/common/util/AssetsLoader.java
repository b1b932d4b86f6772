package cn.calbefen.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the SDK's configuration files from the assets.
 */
public class AssetsLoader {

	/**
	 * The properties of a .properties asset; empty when it can't be read.
	 */
	public static Map<String, String> getAssetPropConfig(Context context, String name) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// A missing asset throws here too, giving an empty map rather than null.
			InputStream is = getAssetConfig(context, name);
			try {
				Properties props = new Properties();
				props.load(is);
				// stringPropertyNames lists only entries whose key and value are both Strings.
				for (String key : props.stringPropertyNames()) {
					map.put(key, props.getProperty(key));
				}
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Logger.e(e);
		}
		return map;
	}

	/**
	 * The caller must close the stream.
	 */
	public static InputStream getAssetConfig(Context context, String name) throws IOException {
		return context.getAssets().open(name);
	}
}
