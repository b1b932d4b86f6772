/*
 * Standalone test screen for the MOL payment library with two buttons. One starts a fixed-amount
 * USD purchase and the other a purchase without an amount. Both build an input Bundle with a fresh
 * reference id and a fixed customer id, call MOLPayment.pay, and show the returned Bundle or any
 * thrown message in a dialog.
 */
package cn.calbefen.mol;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalbenex.payment.MOLPayment;
import com.jalbenex.payment.PaymentListener;

public class MainActivity extends Activity {
	private static final String Application_Code = "YOUR_MOL_APPLICATION_CODE";
	private static final String Secret_Key = "YOUR_MOL_SECRET_KEY";
	
	/**
	 * Each call appends one wrap-sized button below the previous ones.
	 */
	private void addButton(LinearLayout layout,String text,OnClickListener onClickListener){
		Button btn=new Button(this);
		btn.setText(text);
		btn.setOnClickListener(onClickListener);
		btn.setEnabled(true);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(layoutParams);
		layout.addView(btn);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		ScrollView sv=new ScrollView(this);
		sv.addView(layout);
		setContentView(sv);
		
		// Runs in onCreate before either button can be pressed, so both test payments run with
		// test mode on.
		MOLPayment.setTestMode(true);
		
		addButton(layout, "支付", new OnClickListener(){
			public void onClick(View v) {
				onPay();
			}
		});
		
		addButton(layout, "PayWithOutAmount2", new OnClickListener(){
			public void onClick(View v) {
				onPayWithOutAmount();
			}
		});
	}
	
	/**
	 * Sends a fixed order of amount 5000 in USD with a set description. The listener shows the
	 * whole output Bundle whatever result code comes back.
	 */
	private void onPay() {
		MOLPayment molPayment = new MOLPayment(this, Secret_Key,Application_Code);
		Bundle inputBundle = new Bundle();

		inputBundle.putString("referenceId", makeReferenceId());

		inputBundle.putLong("amount", 5000);
		inputBundle.putString("currencyCode", "USD");
		inputBundle.putString("description", "50000 Diamond");

		inputBundle.putString("customerId", "12321144221");

		// Exceptions thrown by pay itself, rather than reported through onBack, end up in the same
		// dialog.
		try {
			molPayment.pay(this, inputBundle, new PaymentListener() {
				public void onBack(int action, Bundle outputBundle) {
					String result = (String) outputBundle.get("result");
					if ("A10000".equals(result)) {
						
					}
					showInfo(outputBundle.toString());
				}
			});
		} catch (Exception e) {
			showInfo(e.getMessage());
		}
	}
	
	/**
	 * Sends no amount or currency, only a virtual currency name and description, and shows the
	 * result Bundle unchanged.
	 */
	private void onPayWithOutAmount(){
		MOLPayment molPayment =new MOLPayment(this, Secret_Key, Application_Code);
		final Bundle inputBundle =new Bundle();

		inputBundle.putString("referenceId",makeReferenceId());

		inputBundle.putString("virtualCurrencyName", "Diamond");
		inputBundle.putString("description", "Diamond");
		
		inputBundle.putString("customerId", "12321144221");
		try{
			molPayment.pay(this, inputBundle, new PaymentListener(){
				public void onBack(int action,Bundle outputBundle){
					showInfo(outputBundle.toString());
				}
			});
		}catch(Exception e){
			showInfo(e.getMessage());
		}

		
	}

	private void showInfo(String message) {
		new AlertDialog.Builder(this).setTitle("Payment Result")
				.setMessage(message).setPositiveButton("OK", null).show();
	}

	/**
	 * Returns true without adding any items, so the menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	/**
	 * Keeps only the low 32 bits of the clock, so the number runs from 0 to 4294967295 and wraps
	 * back to 0 about every 49.7 days. For example, a time of 4294967396 ms gives RID100.
	 */
	public String makeReferenceId() {
		return "RID"+(System.currentTimeMillis()&0xFFFFFFFFL);
	}

}
