package com.brivetor.android.sdk.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one share menu row, kept in the row's tag.
 */
final class ShareItemHolder {
	ImageView icon;
	TextView label;
}
