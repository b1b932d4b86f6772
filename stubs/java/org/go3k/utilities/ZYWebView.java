// Stand-in for the engine-side web view helper (org.go3k.utilities.ZYWebView), which can't be had
// here: it only keeps the activity it is given.
package org.go3k.utilities;

import android.app.Activity;

public class ZYWebView {

	private static Activity activity;

	public static void setActivity(Activity a) {
		activity = a;
	}
}
