/*
 * Sends debug, info and error lines under the single tag CalbefenSDK.
 */
package cn.calbefen.common.util;

import android.util.Log;

import cn.calbefen.Constants;

/**
 * The SDK's log, written to android.util.Log only while Constants.PRINT_LOG is set.
 */
public class Logger {

	private static final String TAG = "CalbefenSDK";

	public static void d(String msg) {
		if (Constants.PRINT_LOG) {
			// String.valueOf turns a null message into the text "null".
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (Constants.PRINT_LOG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (Constants.PRINT_LOG) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void e(Throwable t) {
		if (Constants.PRINT_LOG) {
			// Passing the Throwable as well adds its stack trace to the log line.
			Log.e(TAG, String.valueOf(t), t);
		}
	}
}
