/*
 * Implements IEventTrack by forwarding game lifecycle events to the AppsFlyer SDK. dev_key must be
 * set before init. init rejects an empty key or a non-Activity context, passes the stored IMEI to
 * AppsFlyer and starts tracking on the Application. The role, login and purchase callbacks each
 * build an event map and send it with the Context kept by init, so init must run first. onResume
 * and onPause do nothing.
 */
package cn.calbefen.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.calbefen.Constants;
import cn.calbefen.common.util.CalbefenSharePreferences;
import cn.calbefen.common.util.Logger;
import cn.calbefen.middleware.ConfigData;
import cn.calbefen.middleware.IEventTrack;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.LoginResult;
import cn.calbefen.middleware.model.PayResult;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerEventTrack implements IEventTrack{

	public String dev_key;
	private Context mContext = null;
	/**
	 * Both values are fetched from the platform singleton when this tracker is constructed, so the
	 * platform must already hold its config and preferences by then.
	 */
	private ConfigData configData = CalbefenPlatform.getInstance().getConfigData();
	CalbefenSharePreferences preference = CalbefenPlatform.getInstance().getPreferences();
	 
	@Override
	public void init(Context context) {
		if(TextUtils.isEmpty(dev_key)){
			throw new RuntimeException("dev_key is not be null!!!");
		}
		if(!(context instanceof Activity)){
			throw new RuntimeException("context must be Activity instance!!!");
		}
		mContext = context;
		Activity ac = (Activity) context;
		
		
		// If no IMEI was stored, an empty string is what gets handed to AppsFlyer.
		String imei = preference.get(Constants.COMMON_HTTP_PARAM_IMEI, "");
		Logger.d("appsFlyer init params imie="+imei);
		AppsFlyerLib.getInstance().setImeiData(imei);
		// Tracking starts on the Application taken from the Activity that the check above
		// guarantees.
		AppsFlyerLib.getInstance().startTracking(ac.getApplication(), dev_key);
		Logger.d("appsFlyer init already...");
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onCreateRole(Long roleId, String roleName, Integer serverSeqNum) {
		Map<String,Object> eventValue = new HashMap<String,Object>();
		eventValue.put("roleId", roleId);
		eventValue.put("roleName", roleName);
		eventValue.put("gameserverid", serverSeqNum);
		// mContext stays null until init succeeds, so this relies on init having been called.
		AppsFlyerLib.getInstance().trackEvent(mContext, "createRole", eventValue);
		Logger.d("appsFlyer onCreateRole event has been invoke ...");
	}

	@Override
	public void onLogin(LoginResult result) {
		Map<String,Object> eventValue = new HashMap<String,Object>();
		int cpId = configData.getCpId();
		int seqNum = configData.getGameSeqNum();
		// The user id is combined with cpId and game seq num, e.g. userId 1001, cpId 5, seqNum 2
		// gives 1001_5_2.
		String uid =  result.getUserId()+ "_" + cpId + "_" + seqNum;
		AppsFlyerLib.getInstance().setCustomerUserId(uid);
		// The login event map is empty. The identity reaches AppsFlyer only through the customer
		// user id set just above.
		AppsFlyerLib.getInstance().trackEvent(mContext,"af_login", eventValue);
		Logger.d("appsFlyer onLogin event has been invoke and userId = "+uid);
	}

	@Override
	public void onPurchase(PayResult result) {
		Map<String,Object> eventValue = new HashMap<String,Object>();
		// Maps PayResult fields onto AppsFlyer's purchase keys: amount as revenue, pay channel as
		// content type, order id as content id, money type as currency.
		eventValue.put("af_revenue", result.getAmount());
		eventValue.put("af_content_type", result.getPayChannel());
		eventValue.put("af_content_id", result.getOrderId());
		eventValue.put("af_currency", result.getMoneyType());
		AppsFlyerLib.getInstance().trackEvent(mContext,"af_purchase", eventValue);
		Logger.d("appsFlyer onPurchase event has been invoke...");
	}

	public String getDev_key() {
		return dev_key;
	}

	public void setDev_key(String dev_key) {
		this.dev_key = dev_key;
	}




}
