/*
 * Handles the pay button. It validates each field in formViews in order, copies valid values into
 * the activity's request parameters keyed by the view tag, and submits only when every FormEdit
 * and FormSelect passed.
 */
package com.brivetor.android.sdk.ui;

import android.view.View;

import com.brivetor.android.sdk.ui.widget.FormEdit;
import com.brivetor.android.sdk.ui.widget.FormSelect;

import java.util.Iterator;

final class SubmitListener implements
		View.OnClickListener {
			
		private Fillform theForm;
		
		SubmitListener(Fillform f) {
			theForm = f;
		}

		@Override
		public final void onClick(View v) {
			// Values are written as each field passes, so fields before a failing one are already
			// in the request parameters when the error shows.
			boolean valid = true;
			for (Iterator it = theForm.formViews.iterator(); it.hasNext();) {
				View obj = (View) it.next();
				if (obj instanceof FormEdit) {
				   FormEdit e = (FormEdit)obj;
				   if (e.isValid()) {
					   // The view's tag holds the field key set in createFormView, such as
					   // "payer_email".
					   theForm.activity.getRequestParams().set((String)e.getTag(), e.getValue());
					   if(theForm.rememberFields){
						   theForm.activity.putValue((String)e.getTag(), e.getValue());
							// CPF field
							if (4 == e.getFieldType()) {
								theForm.activity.putValue("CPF", e.getValue());
							}
							
							// email field
							if (7 == e.getFieldType()) {
								theForm.activity.putValue("EMAIL", e.getValue());
							}
					   }
				   } else {
					   // Stops at the first invalid field and shows its error, so only one message
					   // appears per click.
					   theForm.activity.showError("info", e.getError(), null);
					   valid = false;
					   break;
				   }
				} else if (obj instanceof FormSelect) {
				   FormSelect e = (FormSelect)obj;
				   if (e.isValid()) {
					   theForm.activity.getRequestParams().set((String)e.getTag(), e.getValue());
				   } else {
					   theForm.activity.showError("info", e.getError(), null);
					   valid = false;
					   break;
				   }
				}
			}
			// Views that are neither FormEdit nor FormSelect, such as checkboxes, do not block
			// submission and add no parameters.
			if (valid) {
				theForm.activity.submit(theForm.activity.getRequestParams());
			}
		}
		
}
