package org.cocos2dx.ext;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * What the SDK tells the native game: the host's handler and activity, the app's version, and the
 * login's uid and state (1 logged in, 0 not). The native side reads them through the getters.
 */
public class JavaForSdkInfo {

	/**
	 * Process-wide static state. Each Init or Set call replaces the previous value.
	 */
	private static Handler sdkHandler;
	private static Activity activity;
	private static Context context;
	private static String versionName = "";
	private static String loginUid = "";
	private static int loginState = 0;

	public static void InitSDKHandle(Handler handler, Activity act, Context ctx) {
		sdkHandler = handler;
		activity = act;
		context = ctx;
	}

	public static void InitAndroiInfo(Context ctx) {
		try {
			// Any lookup failure leaves "", so GetVersionName never throws.
			versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			versionName = "";
		}
	}

	public static void SetSDKLoginUid(String uid) {
		// A null uid is stored as it is. Only the starting value is "".
		loginUid = uid;
	}

	public static void SetSDKLoginState(int state) {
		loginState = state;
	}

	public static String GetVersionName() {
		return versionName;
	}

	public static String GetSDKLoginUid() {
		return loginUid;
	}

	public static int GetSDKLoginState() {
		return loginState;
	}
}
