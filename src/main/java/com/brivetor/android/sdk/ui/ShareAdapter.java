/*
 * List adapter for the share popup. It reads items straight from the owner page's shareItems and
 * builds a horizontal row for each one, holding an icon and a white label. Rows are reused through
 * a ShareItemHolder kept in the view's tag.
 */
package com.brivetor.android.sdk.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsarix.http.client.AsyncHttpClient;

final class ShareAdapter extends BaseAdapter {
	
	private PayPageBase owner;
	
	ShareAdapter(PayPageBase page) {
		this.owner = page;
	}

	@Override
	public int getCount() {
		// The count comes from the owner's current list, so showShareMenu must set shareItems
		// before the ListView asks for it.
		return this.owner.shareItems.size();
	}

	@Override
	public Object getItem(int i) {
		return this.owner.shareItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the action number (1 to 4), not the position.
		return ((ShareItem) this.owner.shareItems.get(i)).id;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		ShareItemHolder h = null;
		// New rows are dp(200) wide to match the popup width set in showShareMenu.
		if (v == null) {
			LinearLayout ll = AsyncHttpClient.createLinearLayout(this.owner.activity, LinearLayout.HORIZONTAL);
			v = ll;
			
			ll.setLayoutParams(new AbsListView.LayoutParams(
					owner.dp(200), ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setPadding(owner.dp(15), owner.dp(15), owner.dp(15), owner.dp(10));
			ll.setBackgroundDrawable(AsyncHttpClient.createColorSelector());
			ImageView icon = new ImageView(owner.activity);
			LinearLayout.LayoutParams lp = AsyncHttpClient.createGravityLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
			lp.rightMargin = owner.dp(10);
			icon.setScaleType(ScaleType.FIT_XY);
			ll.addView(icon, lp);

			TextView label = new TextView(owner.activity);
			lp = AsyncHttpClient.createGravityLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
			label.setTextSize(15);
			label.setTextColor(Color.WHITE);
			ll.addView(label, lp);

			h = new ShareItemHolder();
			h.icon = icon;
			h.label = label;
			v.setTag(h);
		} else {
			// A recycled view always comes from this adapter, so its tag holds a ShareItemHolder.
			h = (ShareItemHolder) v.getTag();
		}

		ShareItem item = (ShareItem) getItem(i);
		h.icon.setImageBitmap(AsyncHttpClient.loadAssetBitmap(this.owner.activity, item.icon));
		h.label.setText(item.label);
		return v;
	}
}
