package cn.calbefen.common.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A screen built in code: subclasses fill the layout in createBody.
 */
public abstract class BaseViewGroup extends ViewGroup {

	protected LinearLayout layout;

	public BaseViewGroup(Context context) {
		super(context);
		layout = new LinearLayout(context);
		// initResource runs from the constructor, before subclass fields are set. createBody is
		// not called here.
		initResource();
	}

	public LinearLayout getLayout() {
		return layout;
	}

	protected abstract void createBody();

	protected abstract void initResource();
}
