/*
 * Builds the payment-method screen as a vertical layout holding one full-size ListView with id
 * WIDGET_ID_LISTVIEW, which the activity finds after setting this layout as its content view.
 */
package cn.calbefen.brivetor.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.calbefen.common.view.BaseViewGroup;

public class PayChannelSelectView extends BaseViewGroup {

	/**-----------------------控件ID--------------------------**/
	public static final int WIDGET_ID_LISTVIEW = 275;

	
	private Context context;
	
	public PayChannelSelectView(Context context) {
		super(context);
		// Assigned before createBody, which uses it to build the ListView.
		this.context = context;
		createBody();
	}


	@Override
	protected void createBody() {
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		ListView listView = new ListView(context);
		listView.setId(WIDGET_ID_LISTVIEW);
		layout.addView(listView, lp);
	
	}


	@Override
	protected void initResource() {
		
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}

}
