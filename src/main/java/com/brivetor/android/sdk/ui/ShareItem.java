package com.brivetor.android.sdk.ui;

/**
 * An entry of the share menu: the action's id, its icon's asset name and its label.
 */
final class ShareItem {
	int id;
	String icon;
	String label;
}
