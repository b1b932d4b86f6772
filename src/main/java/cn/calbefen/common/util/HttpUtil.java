/*
 * Builds each SDK request by merging the device, config and language parameters with the caller's
 * parameters. It then sends the request either asynchronously on a connection or synchronously.
 * Asynchronous answers come back as Messages to a Handler, which unpacks them into a
 * JoyCallbackHandler call. The method decides how the data is encoded: a query string for GET and
 * POST, JSON for POST_JSON.
 */
package cn.calbefen.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.calbefen.Constants;
import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.network.AsyncHttpConnection;
import cn.calbefen.common.network.SyncHttpConnection;
import cn.calbefen.common.type.HttpMethodType;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.ConfigData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's requests with the common parameters. Asynchronous answers reach the handler on
 * the Looper of the thread that sent the request.
 */
public class HttpUtil {

	private static final HttpUtil instance = new HttpUtil();

	private HttpUtil() {
	}

	public static HttpUtil getInstance() {
		return instance;
	}

	public static int getTimeoutForHTTPConnection() {
		return 30000;
	}

	public boolean httpAsynSend(String url, HttpMethodType method, Map<String, String> params,
			JoyCallbackHandler handler) {
		Map<String, String> all = withCommonParams(params);
		httpAsynDirectSend(url, method, method == HttpMethodType.POST_JSON ? ParameterUtil.generateQueryJson(all)
				: ParameterUtil.generateQueryString(all), handler);
		// Always true: the outcome arrives later through the handler.
		return true;
	}

	/**
	 * Sends the data as it is, without the common parameters.
	 */
	public void httpAsynDirectSend(String url, HttpMethodType method, String data, JoyCallbackHandler handler) {
		AsyncHttpConnection connection = new AsyncHttpConnection(handlerFor(handler));
		switch (method) {
		case GET:
			// An empty or null query leaves the url bare. Otherwise "a=1" on url U gives "U?a=1".
			connection.get(data == null || data.length() == 0 ? url : url + "?" + data);
			break;
		case POST:
			connection.post(url, data);
			break;
		case POST_JSON:
			connection.postJson(url, data);
			break;
		}
	}

	/**
	 * Returns the answer's body, or null when the request failed.
	 */
	public String httpSynSend(String url, HttpMethodType method, Map<String, String> params) {
		return new SyncHttpConnection(url, method, withCommonParams(params), null).execute();
	}

	private static Map<String, String> withCommonParams(Map<String, String> params) {
		// Later puts overwrite earlier ones. Caller params therefore win over config values, and
		// config values win over device values; for example, a caller's CP_ID replaces the config
		// one.
		Map<String, String> all = new HashMap<String, String>();
		Map<String, String> base = DeviceInfoTool.getBaseParams();
		if (base != null) {
			all.putAll(base);
			all.put(Constants.COMMON_HTTP_PARAM_DEVICE_INFO_MYID, UUIDUtil.readUUID());
		}
		ConfigData config = CalbefenPlatform.getInstance().getConfigData();
		if (config != null) {
			all.put(Constants.CP_ID, String.valueOf(config.getCpId()));
			all.put(Constants.PROMPT_CHANNEL_ID, String.valueOf(config.getChannelId()));
			all.put(Constants.SEQ_NUM, String.valueOf(config.getGameSeqNum()));
		}
		CalbefenSharePreferences chosen = CalbefenPlatform.getInstance().getPreferences();
		String language = chosen == null ? null : chosen.get(Constants.COMMON_HTTP_PARAM_CURRENT_LANGUAGE, null);
		if (language != null) {
			// the language option that CalbefenPlatform.setLanguageOption stored
			all.put(Constants.COMMON_HTTP_PARAM_CURRENT_LANGUAGE, language);
			// The country defaults to an empty string when only a language was stored.
			all.put(Constants.COMMON_HTTP_PARAM_CURRENT_COUNTRY, chosen.get(Constants.COMMON_HTTP_PARAM_CURRENT_COUNTRY, ""));
		}
		if (params != null) {
			all.putAll(params);
		}
		return all;
	}

	private static Handler handlerFor(final JoyCallbackHandler callback) {
		if (callback == null) {
			return null;
		}
		// A thread without a Looper, such as a plain worker thread, gets its callbacks on the main
		// thread instead.
		Looper looper = Looper.myLooper();
		return new Handler(looper != null ? looper : Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == AsyncHttpConnection.DID_SUCCEED) {
					// The obj holds the status code as text at index 0 and the body at index 1;
					// for example, "200" parses to 200.
					String[] result = (String[]) msg.obj;
					callback.onSuccess(result[1], Integer.parseInt(result[0]));
				} else if (msg.what == AsyncHttpConnection.DID_ERROR) {
					// A Throwable is wrapped with its own message. A String[] becomes a message
					// built from its code and body, such as "HTTP 500: …".
					if (msg.obj instanceof Throwable) {
						callback.onFailure(new JoyCallbackException((Throwable) msg.obj));
					} else {
						String[] result = (String[]) msg.obj;
						callback.onFailure(new JoyCallbackException("HTTP " + result[0] + ": " + result[1]));
					}
				}
			}
		};
	}
}
