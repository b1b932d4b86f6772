/*
 * Base for the SDK's payment pages. It holds the host activity, builds the dark header with its
 * title, and derives a shareable pay link from the transaction id in setup. When that link exists,
 * the header gets an action button. Share actions (email or copy the link) are listed in a popup
 * menu built by showShareMenu, whose ShareAdapter reads shareItems. runShareAction carries out the
 * chosen action, and handleBack and dismissMenu close the popup.
 */
package com.brivetor.android.sdk.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetor.android.sdk.BrivetorBaseActivity;
import com.brivetor.android.sdk.constant.Localizer;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.util.SignUtils;
import com.norsarix.http.client.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public class PayPageBase {
	
	/**
	 * Host activity. It must be set, through setup or a subclass, before dp, localize or any view
	 * building is called.
	 */
	BrivetorBaseActivity activity;
	
	/**
	 * Current ShareItem list shown in the popup. ShareAdapter reads it for its count, items and
	 * ids.
	 */
	List shareItems;

	
	/**
	 * Converts dp to pixels through the activity, so activity must already be set.
	 */
	protected final int dp(float value) {
		return this.activity.toPixels(value);
	}
	
	/**
	 * Builds the header and keeps it and its title view in fields for setTitle and popup
	 * placement. Actions 1 and 2 (email and copy link) are offered only when setup produced a pay
	 * URL.
	 */
	protected final View createHeader() {
		int[] actions = null;
		if (!SignUtils.isEmpty(payUrl)) {
			actions = new int[] { 1, 2 };
		}

		headerLayout = AsyncHttpClient.createRelativeLayout(activity, dp(44));
		headerLayout.setBackgroundColor(0xFF1F222C);
		
		titleView = new TextView(activity);
		RelativeLayout.LayoutParams htp = AsyncHttpClient.newRelativeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		htp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(17);
		titleView.setText(localize("TITLE_PAYMENT_PAGE"));
		titleView.setGravity(Gravity.CENTER);
		headerLayout.addView(titleView, htp);

		if ((actions != null) && (actions.length > 0)) {
			ImageButton more = new ImageButton(activity);
			more.setBackgroundDrawable(AsyncHttpClient.createColorSelector());
			more.setImageBitmap(AsyncHttpClient.loadAssetBitmap(activity, "title_btn"));

			RelativeLayout.LayoutParams p = AsyncHttpClient.newRelativeLayoutParams(dp(70), dp(44));
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			p.rightMargin = dp(5);
			// Adds vertical centering to the title's params object, which is already attached to
			// the title view.
			htp.addRule(RelativeLayout.CENTER_VERTICAL);
			
			more.setOnClickListener(new BackClickListener(this, actions));
			
			headerLayout.addView(more, p);
		}
		return headerLayout;
	}

	/**
	 * Formats the localized template with arg. For example, if SEND_PAYMENT_URL is localized as
	 * "Send %s", an appName of "Shop" gives "Send Shop". If no localized text exists, the key
	 * itself is returned unformatted.
	 */
	protected final String localizedFormat(String key,
			String arg) {
		final String str = localize(key);
		if (!SignUtils.isEmpty(str)) {
			return String.format(str, arg);
		}
		return key;
	}

	/**
	 * Runs share action 1 (email the link) or 2 (copy the link). Other codes do nothing.
	 */
	protected final void runShareAction(int type) {
		switch (type) {
		default:
			break;
		case 1: // send the link by email
			String emailContent = localizedFormat("PAY_LINK_EMAIL_CONTENT",
					this.payUrl);
			String emailSubject = localizedFormat("SEND_PAYMENT_URL",
					this.appName);
			
			List<Intent> targetShareIntents = new ArrayList<Intent>();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// Lists every activity that accepts plain-text ACTION_SEND. If there are none, this
			// case ends without any message to the user.
			List<ResolveInfo> resInfos = activity.getPackageManager()
					.queryIntentActivities(shareIntent, 0);
			if (!resInfos.isEmpty()) {
				System.out.println("Have package");
				for (ResolveInfo resInfo : resInfos) {
					String packageName = resInfo.activityInfo.packageName;
					Log.i("Package Name", packageName);
					// Handlers whose package name contains this fragment are left out of the
					// chooser.
					if (packageName.contains("com.paypal.android")) {
						continue;
					}
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName,
							resInfo.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, emailContent);
					intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
					intent.setPackage(packageName);
					targetShareIntents.add(intent);
				}
				// The first remaining intent becomes the chooser's main target, and the rest are
				// passed as EXTRA_INITIAL_INTENTS so they appear as extra choices.
				if (!targetShareIntents.isEmpty()) {
					Intent chooserIntent = Intent.createChooser(
							targetShareIntents.remove(0),
							localize("SEND_PAYMENT_URL"));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetShareIntents
									.toArray(new Parcelable[0]));
					activity.startActivity(chooserIntent);
				} else {
					activity.showToast("No email app was found", 1500);
				}
			}
			break;
		// Copies payUrl, which may be null if setup saw no transaction id, and confirms with a
		// one-second toast.
		case 2: // copy the link
			ClipboardManager cmb = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(payUrl);
			activity.showToast(localize("ALERT_COPY_PAYMENT"),
					1000);
		}
	}
	
	/**
	 * Stores the activity. The app name and pay link are set only when the response has a
	 * non-empty transaction id; the link is the fixed paylink path followed by that id.
	 */
	public void setup(BrivetorBaseActivity baseActivity,
			PayResponse response) {
		this.activity = baseActivity;
		if (!SignUtils.isEmpty(response.getTransactionId())) {
			this.appName = response.getAppName();
			this.payUrl = ("https://" + "www.brivetor.com" + "/paylink/"
					+ response.getTransactionId());
		}
	}
	
	protected final void setTitle(String title) {
		if (this.titleView != null)
			this.titleView.setText(title);
	}
	
	/**
	 * Turns action ids into ShareItems with an icon asset name and a localized label, then shows
	 * them in a focusable popup below the header.
	 */
	protected final void showShareMenu(int[] actions) {
		ArrayList items = new ArrayList();
		for (int n : actions) {
			String label;
			String icon;
			switch (n) {
			case 1:
				icon = "email";
				label = this.localize("EMAIL_PAYMENT_URL");
				break;
			case 2:
				icon = "copy";
				label = this.localize("COPY_PAYMENT_URL");
				break;
			case 3:
				icon = "open_url";
				label = this.localize("OPEN_PAYMENT_URL");
				break;
			case 4:
				icon = "send";
				label = this.localize("SEND_PAYMENT_URL");
				break;
			// Unknown ids are skipped, so the menu may hold fewer items than actions.
			default:
				continue;
			}
				
			ShareItem si = new ShareItem();
			si.id = n;
			si.icon = icon;
			si.label = label;
				
			items.add(si);
		}

		// Must be assigned before the adapter is set, since ShareAdapter reads this list on
		// demand.
		this.shareItems = items;

		ListView lv = new ListView(this.activity);
		LinearLayout.LayoutParams lp = AsyncHttpClient.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 10, 0, Gravity.LEFT);
		lv.setLayoutParams(lp);
		lv.setOnItemClickListener(new ShareItemClickListener(this));
		lv.setAdapter(new ShareAdapter(this));
		lv.setDivider(new ColorDrawable(0xff13141a));
		lv.setDividerHeight(2);

		LinearLayout ll = AsyncHttpClient.createLinearLayout(activity, LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp2 = AsyncHttpClient.newLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.topMargin = 2;
		ll.setBackgroundDrawable(new ColorDrawable(0xff0e0f12));
		ll.addView(lv, lp2);

		// px
		int menuWidth = dp(200);

		// The popup is dp(200) wide, matching the row width ShareAdapter uses. The final true
		// makes it focusable, so key events reach the list.
		this.sharePopup = new PopupWindow(ll, menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		this.sharePopup.setBackgroundDrawable(new ColorDrawable(0xff111318));
		this.sharePopup.setOutsideTouchable(true);
		this.sharePopup.setAnimationStyle(android.R.style.Animation_Dialog);

		View thisPage = activity.getWindow().getDecorView();
		DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
		Log.v("DM", "" + metrics.widthPixels + metrics.heightPixels);
		
		// Places the popup flush right, just under the header. For example, a 1080 px wide screen
		// with dp(200) at 600 px gives x = 480, and y is the header's current height.
		this.sharePopup.showAtLocation(thisPage, Gravity.LEFT|Gravity.TOP, (metrics.widthPixels - dp(200)), headerLayout.getHeight());
		lv.setOnKeyListener(new ShareKeyListener(this));
	}
	
	protected final String localize(String key) {
		return Localizer.get(this.activity, key, this.activity.getLocale());
	}
	
	/**
	 * Closes the share popup if it is showing, and returns false either way.
	 */
	public final boolean handleBack() {
		if ((this.sharePopup != null) && (this.sharePopup.isShowing())) {
			this.sharePopup.dismiss();
		}
		return false;
	}
	
	protected final void dismissMenu() {
		if (this.sharePopup != null)
			this.sharePopup.dismiss();
	}

	/**
	 * Header view from the latest createHeader call. Its height sets the popup's vertical offset.
	 */
	private ViewGroup headerLayout;
	
	private TextView titleView;
	
	private PopupWindow sharePopup;

	private String appName;
	
	private String payUrl;
	
	/**
	 * Set to true by Redirect, which shows a WebView page instead of a native form.
	 */
	boolean webMode = false;
	
	public final boolean isWebMode() {
		return this.webMode;
	}
}
