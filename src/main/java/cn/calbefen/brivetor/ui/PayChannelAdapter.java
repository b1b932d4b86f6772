/*
 * Feeds a list view with the gateway's payment methods. Each row shows an icon, loaded from assets
 * by the item's pmId, with the item's name beside it. setDatas swaps in a new list and refreshes
 * the view. getView builds each row once and then refills recycled rows.
 */
package cn.calbefen.brivetor.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calbefen.brivetor.model.PMItem;

import com.norsarix.http.client.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway's payment methods, each with its icon from assets/brivetor/pm/icon and its name.
 */
public class PayChannelAdapter extends BaseAdapter {

	private final Context context;

	private List<PMItem> datas = new ArrayList<PMItem>();

	public PayChannelAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept as given, not copied. It must not be null, because getCount calls size on
	 * it.
	 */
	public void setDatas(List<PMItem> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// A recycled row already holds the ImageView at child 0 and the TextView at child 1, and
		// the casts below depend on that order.
		if (row == null) {
			row = AsyncHttpClient.createLinearLayout(context, LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.addView(new ImageView(context));
			row.addView(new TextView(context));
		}
		PMItem item = datas.get(position);
		((ImageView) row.getChildAt(0)).setImageBitmap(
				AsyncHttpClient.loadAssetBitmap(context, item.getPMId(), "brivetor/pm/icon"));
		((TextView) row.getChildAt(1)).setText(item.getName());
		return row;
	}
}
