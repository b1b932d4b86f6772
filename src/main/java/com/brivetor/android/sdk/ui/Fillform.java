/*
 * Builds the payment form screen and lets the user submit it. show() works from a PayRequest and
 * adds only an email field and a payer reference field, each only when the request lacks that
 * value. setup() works from a PayResponse and adds one widget for each FormField the server sent.
 * Both paths go through createFormView, which records every widget in formViews in on-screen
 * order. The pay button's SubmitListener later walks that list to validate the fields and collect
 * their values.
 */
package com.brivetor.android.sdk.ui;

import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivetor.android.sdk.BrivetorBaseActivity;
import com.brivetor.android.sdk.model.FormField;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.ui.widget.FormDate;
import com.brivetor.android.sdk.ui.widget.FormEdit;
import com.brivetor.android.sdk.ui.widget.FormSelect;
import com.brivetor.android.sdk.util.SignUtils;
import com.norsarix.http.client.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fillform extends PayPageBase {
	
	/**
	 * Widgets created by createFormView, in creation order. SubmitListener validates them in this
	 * same order, so the first invalid field on screen is the one reported.
	 */
	ArrayList formViews = new ArrayList();
	
	/**
	 * When true, SubmitListener also saves each valid edit value through activity.putValue. It
	 * starts false.
	 */
	boolean rememberFields = false;
	
	/**
	 * Maps field.type codes to widgets: 1, 4, 6 and 7 give a FormEdit, 2 a CheckBox, 3 a
	 * FormSelect and 5 a FormDate. Any other code creates nothing, adds nothing to the parent or
	 * formViews, and returns null.
	 */
	private View createFormView(ViewGroup parent, FormField field) {
		View view = null;
		switch (field.type) {
		case 1:
		case 4: // CPF
		case 6:
		case 7: // email
			final FormEdit edit = new FormEdit(activity);
			view = edit;
			edit.setFieldType(field.type);
			edit.setTag(field.key);
			edit.setHint(field.label);
			edit.setMask(field.mask);
			
			// Type 4 gets numeric input and its error text set directly, and no pattern rule,
			// unlike the other edit types.
			if (4 == field.type) {
				edit.setInputType(InputType.TYPE_CLASS_NUMBER);
				edit.setError(field.error);
			} else {
				if (6 == field.type || 5 == field.type) {
					edit.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if (7 == field.type) {
					edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				}
				
				// A rule is added only when the field carries a pattern, so a type 1 field with no
				// pattern gets only its hint and mask here.
				if (!SignUtils.isEmpty(field.pattern)) {
					edit.setRule(0, field.error, field.pattern);
				}
			}
			edit.setOnFocusChangeListener(new EditFocusListener(edit));
			
			break;
		case 2: // checkbox
			// The checkbox gets no tag, so the field key is not attached to it. It is still added
			// to formViews, but SubmitListener only reads FormEdit and FormSelect views.
			CheckBox cb = new CheckBox(activity);
			view = cb;
			cb.setOnCheckedChangeListener(new CheckChangeListener(this));
			cb.setText(field.label);
			break;
		case 3: // select
			FormSelect sel = new FormSelect(activity);
			view = sel;
			sel.setTag(field.key);
			sel.setHint(field.label);
			sel.setError(field.error);
			sel.setOptions(field.options);
            sel.setOnFocusChangeListener(new SelectFocusListener(sel));
            break;
		case 5: // date
				// The date widget takes numeric input and, unlike the edit branch, always has
				// setRule called on it, even when the pattern is empty.
				FormDate date = new FormDate(activity);
				view = date;
				date.setFieldType(field.type);
				date.setTag(field.key);
				date.setHint(field.label);
				date.setMask(field.mask);
				if (4 == field.type) {
					date.setInputType(InputType.TYPE_CLASS_NUMBER);
					date.setError(field.error);
				} else {
					if (6 == field.type || 5 == field.type) {
						date.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else if (7 == field.type) {
						date.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					}
					
					date.setRule(0, field.error, field.pattern);
				}
				date.setOnFocusChangeListener(new DateFocusListener(date));
			break;
		default:
			break;

		}
		// The widget is registered in formViews before it is attached, so everything shown can be
		// reached by the submit listener.
		if (view != null) {
			formViews.add(view);
			parent.addView(view, AsyncHttpClient.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, dp(10), 0, 0));
		}
		return view;
	}
	
	/**
	 * Adds the localized pay button. Its SubmitListener holds this form, so a click reads this
	 * instance's formViews and rememberFields.
	 */
	private void addPayButton(ViewGroup parent) {
		int padding = dp(10);
		int margin = dp(15);
		
		Button pay = new Button(activity);
		LinearLayout.LayoutParams lp = AsyncHttpClient.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin, padding, margin, padding, Gravity.CENTER);
		
		pay.setTextColor(Color.WHITE);
		pay.setBackgroundDrawable(AsyncHttpClient.createGradientSelector());
		pay.setText(localize("TEXT_PAY"));
		pay.setOnClickListener(new SubmitListener(this));
		
		parent.addView(pay, lp);
	}
	
	/**
	 * Builds the form before any server response. super.setup is not called, so no pay URL exists
	 * and createHeader shows the title without the action button.
	 */
	public final void show(BrivetorBaseActivity baseActivity, PayRequest r) {
		// This must run first, because dp() and createHeader() both read activity.
		this.activity = baseActivity;
		
		int pl = dp(20);
		int padding = dp(10);
		
		// root
		LinearLayout root = AsyncHttpClient.createLinearLayout(baseActivity, LinearLayout.VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setBackgroundColor(0xfff4f5f7);
		root.addView(createHeader());
		
		// fillViewport stretches the content to the scroll view's height when the form is shorter
		// than the screen.
		ScrollView sv = new ScrollView(baseActivity);
		root.addView(sv, 
			AsyncHttpClient.newLinearLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sv.setFillViewport(true);
		
		// content
		LinearLayout content = AsyncHttpClient.createLinearLayout(baseActivity, LinearLayout.VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.setPadding(pl,0,pl,0);
		sv.addView(content);
		
		// icon
		ImageView pmimg = new ImageView(baseActivity);
		LinearLayout.LayoutParams lp = AsyncHttpClient.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, dp(30), 0, dp(5), Gravity.CENTER);
		pmimg.setScaleType(ScaleType.FIT_XY);
		pmimg.setImageBitmap(AsyncHttpClient.loadAssetBitmap(baseActivity, r.getPMId(), "brivetor/pm/icon"));
		content.addView(pmimg, lp);
		
		// fill the form
		LinearLayout form = AsyncHttpClient.createLinearLayout(baseActivity, LinearLayout.VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.addView(form);
		form.setPadding(padding, padding, padding, padding);
		
		TextView tip = new TextView(baseActivity);
		LinearLayout.LayoutParams tippara = AsyncHttpClient.newLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tip.setTextColor(Color.BLACK);
		tip.setTextSize(16);
		tip.setText("Please fill in the following to continue:");
		form.addView(tip, tippara);
		
		// One FormField instance is filled in for both optional fields. createFormView reads its
		// values at call time, so reusing it between the two calls is possible.
		FormField field = new FormField();
		if (SignUtils.isEmpty(r.getPayerEmail())) {
			field.key = "payer_email";
			field.type = 7;
			field.label = "Email";
			createFormView(form, field);
		}
		
		if (SignUtils.isEmpty(r.getPayerRef())) {
			field.type = 1;
			field.key = "payer_ref";
			String pmid = r.getPMId();
			// For example, a PM id of "x_br" turns the reference into type 4 with mask
			// ###.###.###-## and label "CPF". "qiwi" in any case gets an empty label. Other ids
			// keep type 1.
			if (pmid.compareToIgnoreCase("qiwi") == 0) {
				field.label = "";
			} else if (pmid.endsWith("_br")) {
				field.type = 4;
				field.mask = "###.###.###-##";
				field.label = "CPF";
				field.error = "wrong cpf";
			}
			
			createFormView(form, field);
		}
		
		// Here the button goes inside the padded form. setup() instead adds it to content, below
		// the form.
		addPayButton(form);
		
		baseActivity.setContentView(root);
	}

	@Override
	public final void setup(BrivetorBaseActivity baseActivity, PayResponse r) {
		super.setup(baseActivity, r);
		
		int pl = dp(20);
		int padding = dp(10);
		
		// root
		LinearLayout root = AsyncHttpClient.createLinearLayout(baseActivity, LinearLayout.VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setBackgroundColor(0xfff4f5f7);
		root.addView(createHeader());
		
		ScrollView sv = new ScrollView(baseActivity);
		root.addView(sv, 
			AsyncHttpClient.newLinearLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sv.setFillViewport(true);
		
		// content
		LinearLayout content = AsyncHttpClient.createLinearLayout(baseActivity, LinearLayout.VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.setPadding(pl,0,pl,0);
		sv.addView(content);
		
		// icon
		ImageView pmimg = new ImageView(baseActivity);
		LinearLayout.LayoutParams lp = AsyncHttpClient.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, dp(30), 0, dp(5), Gravity.CENTER);
		pmimg.setScaleType(ScaleType.FIT_XY);
		pmimg.setImageBitmap(AsyncHttpClient.loadAssetBitmap(baseActivity, r.getPMId(), "brivetor/pm/icon"));
		content.addView(pmimg, lp);
		
		// fill the form
		LinearLayout form = AsyncHttpClient.createLinearLayout(baseActivity, LinearLayout.VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.addView(form);
		form.setPadding(padding, padding, padding, padding);
		
		TextView tip = new TextView(baseActivity);
		LinearLayout.LayoutParams tippara = AsyncHttpClient.newLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tip.setTextColor(Color.BLACK);
		tip.setTextSize(16);
		tip.setText("Please fill in the following to continue:");
		form.addView(tip, tippara);
		
		List formLst = r.getForm();
		if (formLst != null) {
			for (Iterator it = formLst.iterator(); it.hasNext();) {
				FormField ff = (FormField) it.next();
				createFormView(form, ff);
			}
		}
		
		addPayButton(content);
		
		baseActivity.setContentView(root);
	}

}
