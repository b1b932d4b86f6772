package cn.calbefen.common;

/**
 * Receives the outcome of an asynchronous request made through HttpUtil, on the thread that made
 * the request.
 */
public interface JoyCallbackHandler {

	void onSuccess(String content, int statusCode);

	/**
	 * Called instead of onSuccess for an unsuccessful status or a network error.
	 */
	void onFailure(JoyCallbackException exp);
}
