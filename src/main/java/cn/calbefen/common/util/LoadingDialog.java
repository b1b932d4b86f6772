package cn.calbefen.common.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "requesting" dialog a payment channel shows while it waits for the server.
 */
public class LoadingDialog {

	private final ProgressDialog dialog;

	public LoadingDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(ResourceUtil.getString(context, "requesting_load_txt"));
		// Not cancelable, so only closeLodingDialog removes it.
		dialog.setCancelable(false);
	}

	public void showLoadingDialog() {
		dialog.show();
	}

	public void closeLodingDialog() {
		// Does nothing when the dialog isn't showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
