/*
 * Shows a payment picker for one purchase whose details are placed in static fields by
 * setPayParams before the activity is launched. onCreate registers payCallback with the
 * CalbefenPlatform singleton and starts Google Play setup. Unless Google Play alone is requested,
 * it also sets up MOL, MyCard and brivetor and adds one button per channel, each handing the same
 * stored parameters to that channel's pay. Channel results come back through payCallback, which
 * closes the screen on success and alerts on failure. onActivityResult forwards results from
 * launched screens to Google Play and MyCard.
 */
package cn.calbefen.middleware.facebook.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.Logger;
import cn.calbefen.googleplay.PayByGooglePlay;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.PayResult;
import cn.calbefen.mol.PayByMol;
import cn.calbefen.mol.PayByMol.PayWay;
import cn.calbefen.mycard.PayByMyCard;
import cn.calbefen.brivetor.util.PayByBrivetor;

import java.util.Map;

public class PayActivity extends Activity{
	
	/**
	 * Static so setPayParams can fill it before any instance exists; it keeps its value across
	 * launches until the next setPayParams call.
	 */
	private static Long userId;
	private static boolean useGoogleOnly=false;
	
	/**
	 * Must run before the activity starts, because onCreate and every click handler read these
	 * statics rather than intent extras; a later call also changes what an already open screen
	 * charges. Values are stored as given, with no checks.
	 */
	public static void setPayParams(Long userId,boolean useGoogleOnly, String serverId, String serverName,
									String extInfo, Integer amount, MoneyType moneyType, Integer exchangeRate, String productName,
									String roleId, String roleName, String roleLevel, String vipLevel, String union,String blance,Map<String, String> otherParams){
		PayActivity.useGoogleOnly=useGoogleOnly;
		PayActivity.userId=userId;
		PayActivity.serverId = serverId;
		PayActivity.serverName = serverName;
		PayActivity.extInfo = extInfo;
		PayActivity.amount = amount;
		PayActivity.moneyType = moneyType;
		PayActivity.exchangeRate = exchangeRate;
		PayActivity.productName = productName;
		PayActivity.roleId = roleId;
		PayActivity.roleName = roleName;
		PayActivity.roleLevel = roleLevel;
		PayActivity.vipLevel = vipLevel;
		PayActivity.union = union;
		PayActivity.blance = blance;
		PayActivity.otherParams = otherParams;
	}
	
	private PayByMol mol;
	private PayByMyCard myCard;
	private PayByBrivetor brivetor;
	private PayByGooglePlay googlePlay=null;
	
	/**
	 * Registered with CalbefenPlatform in onCreate, so channel classes that report through
	 * calbefen.payCallback land here. A failure keeps the screen open with the message so another
	 * channel can be tried; a success finishes the activity. Every result is logged either way.
	 */
	private CalbefenCallback<PayResult> payCallback=new CalbefenCallback<PayResult>() {
		public void callback(PayResult result, boolean isSuccess) {
			if(!isSuccess){
				alert("ERROR:"+result.getMsg());
			}else{
				finish();
			}
			Logger.i(result.getOrderId()+";payCallback:"+result.getMsg()+";"+isSuccess);
		}
	};
	
	private static String serverId;
	private static String serverName;
	private static String extInfo;
	private static Integer amount;
	private static MoneyType moneyType;
	private static Integer exchangeRate;
	private static String productName;
	private static String roleId;
	private static String roleName;
	private static String roleLevel;
	private static String vipLevel;
	private static String union;
	private static String blance;
	private static Map<String, String> otherParams;
	
	/**
	 * Appends one wrap-sized button to the vertical list, so buttons appear in call order.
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
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// The list sits in a ScrollView so every channel button stays reachable on short screens.
		ScrollView sv=new ScrollView(this);
		sv.addView(layout);
		setContentView(sv);
		
		CalbefenPlatform calbefen=CalbefenPlatform.getInstance();
		// Set before any channel is created, so results from every channel reach this instance's
		// payCallback.
		calbefen.setPayCallback(payCallback);
		
		// With useGoogleOnly there are no buttons: Google Play pays as soon as its setup succeeds,
		// and a setup failure closes the activity instead of leaving an empty screen; the alert is
		// still shown.
		googlePlay=new PayByGooglePlay(new CalbefenCallback<String>(){
			public void callback(String result, boolean isSuccess) {
				if(useGoogleOnly && !isSuccess){
					finish();
				}
				if(useGoogleOnly && isSuccess){
					googlePlay.pay(serverId, serverName, extInfo, amount, moneyType, exchangeRate, productName, roleId, roleName, roleLevel, vipLevel, union, blance, otherParams);
				}
				if(!isSuccess){
					alert(result);
				}
			}});
		// The setup result arrives through the callback above; in button mode a failed setup only
		// alerts, and the Google Play button is still added.
		googlePlay.init(this);
		
		// The other channels and all buttons exist only in this branch; with useGoogleOnly, mol,
		// myCard and brivetor stay null.
		if(!useGoogleOnly){
			// WITHOUT_MONEY makes PayByMol send no amount to MOL and read the amount and currency
			// back from MOL's result instead.
			mol=new PayByMol(PayWay.WITHOUT_MONEY,userId);
			mol.init(this);
			myCard=new PayByMyCard("INGAME");
			myCard.init(this);
			brivetor = new PayByBrivetor();
			brivetor.init(this);
		
			addButton(layout, "Google Play", new OnClickListener(){
				public void onClick(View v) {
					googlePlay.pay(serverId, serverName, extInfo, amount, moneyType, exchangeRate, productName, roleId, roleName, roleLevel, vipLevel, union, blance, otherParams);
				}
				
			});
			
			addButton(layout, "Mol", new OnClickListener(){
				public void onClick(View v) {
					// PayByMol rejects any currency other than USD.
					mol.pay(serverId, serverName, extInfo, amount, moneyType, exchangeRate, productName, roleId, roleName, roleLevel, vipLevel, union, blance, otherParams);
				}
			});
			
			addButton(layout, "MyCard", new OnClickListener(){
				public void onClick(View v) {
					// PayByMyCard rejects any currency other than TWD.
					myCard.pay(serverId, serverName, extInfo, amount, moneyType, exchangeRate, productName, roleId, roleName, roleLevel, vipLevel, union, blance, otherParams);
				}
			});
			
			addButton(layout, "brivetor", new OnClickListener(){
				public void onClick(View v) {
					brivetor.pay(serverId, serverName, extInfo, amount, moneyType, exchangeRate, productName, roleId, roleName, roleLevel, vipLevel, union, blance, otherParams);
				}
			}); 
		}
	}
	
	/**
	 * Offers each result first to Google Play, then to MyCard; each one that reports it handled
	 * the result closes the screen. Exceptions are only logged, so the activity stays open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (googlePlay.onActivityResult(requestCode, resultCode, data)) {
				finish();
			}
			if(myCard.onActivityResult(requestCode, resultCode, data)){
				finish();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Releases the Google Play helper after the framework teardown; any exception is logged and
	 * swallowed.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			googlePlay.onDestroy();
		}catch(Exception e){
			Logger.e(e);
		}
	}
	
	/**
	 * Builds a dialog whose single OK button only dismisses it, leaving the activity on screen.
	 */
	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
}
