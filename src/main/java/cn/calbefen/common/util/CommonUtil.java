/*
 * Gathers UI and file helpers: the SD card path, alert and loading dialogs, a path's file name,
 * and a download into app storage. A single loading dialog is kept in a static field, so opening a
 * new one first closes the previous one.
 */
package cn.calbefen.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtil {

	private static ProgressDialog loadingDialog;

	/**
	 * The SD card's directory, or "" when no card is mounted.
	 */
	public static String getSDCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	public static void showAlertDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", null).show();
	}

	public static void showLoadingDialog(Context context, String text) {
		closeLodingDialog();
		loadingDialog = ProgressDialog.show(context, null, text);
	}

	public static void closeLodingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the field makes a second close do nothing.
			loadingDialog = null;
		}
	}

	/**
	 * The part of the path after its last '/'.
	 */
	public static String getFilename(String path) {
		// Example: "a/b/c.apk" gives "c.apk". A path with no '/' has lastIndexOf -1, so adding one
		// gives 0 and the whole path comes back.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Downloads the url into the app's files directory under filename; false when the server does
	 * not answer 200.
	 */
	public static boolean downloadApktoappDir(Context context, String url, String filename) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Only the connect timeout is set here, using HttpUtil's 30000 ms.
		connection.setConnectTimeout(HttpUtil.getTimeoutForHTTPConnection());
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			// Private mode replaces any existing file with the same name.
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} finally {
			// This runs on the early false return and on any IOException as well.
			connection.disconnect();
		}
	}
}
