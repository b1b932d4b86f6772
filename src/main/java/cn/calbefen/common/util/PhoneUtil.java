/*
 * Answers device and app facts from Build, Locale, the package manager and secure settings. It
 * also checks connectivity and offers a dialog that leads to the wireless settings when there is
 * no network. A single eager instance serves the instance methods.
 */
package cn.calbefen.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

/**
 * The device's and the app's facts that go with every request.
 */
public class PhoneUtil {

	private static final PhoneUtil instance = new PhoneUtil();

	private PhoneUtil() {
	}

	public static PhoneUtil getInstance() {
		return instance;
	}

	public String getOsType() {
		return "android";
	}

	public String getPackName(Context context) {
		return context.getPackageName();
	}

	public int getVersion(Context context) {
		try {
			// Returns the versionCode of this app's own package; any failure is logged and gives
			// 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Logger.e(e);
			return 0;
		}
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public int getSDK_INT() {
		return Build.VERSION.SDK_INT;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceId(Context context) {
		// The value comes from Settings.Secure, not from the telephony service.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getLanguage() {
		// Read from the default Locale on each call, so a locale change shows up at once.
		return Locale.getDefault().getLanguage();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * A new random id on every call.
	 */
	public String getMyID() {
		// Removing the four dashes leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as unavailable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tells the user that there is no network and offers the network settings.
	 */
	public static void netWorkStatusAndSetting(final Context context) {
		// The dialog needs a context that can show windows, such as an Activity.
		new AlertDialog.Builder(context).setMessage("No network is available.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
