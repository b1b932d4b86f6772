/*
 * Implements the channel interface by opening the platform's own screens: StartupActivity is
 * started with an "action" extra taken from Constants. login waits for a result under request code
 * 1010, pay opens the pay view without waiting for one, and logout goes through OpenApiService and
 * reports to CalbefenPlatform.logoutCallback. init must run first, because all three use the
 * stored activity.
 */
package cn.calbefen.middleware.platform.calbefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.calbefen.Constants;
import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.Logger;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.ThirdChannelApi;
import cn.calbefen.middleware.view.StartupActivity;

import java.util.Map;

public class XQPlatform implements ThirdChannelApi {
	
	/**
	 * Set by init and needed by login, logout and pay for launching screens and looking up the
	 * service.
	 */
	private Activity ctx;
	
	public void exit() {
		Logger.i("XQSDK exit");
	}

	public boolean hasSplash() {
		return false;
	}

	public boolean hasUserCenter() {
		return false;
	}

	public void init(Activity activity) {
		Logger.i("XQSDK init");
		ctx=activity;
	}

	public void login() {
		Logger.i("XQSDK login");
		
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putString("action", Constants.ACTION_NEWLOGIN_VIEW);
		intent.putExtras(bundle);
		intent.setClass(ctx, StartupActivity.class);
		// The result comes back to ctx's onActivityResult, not to this class, with request code
		// 1010.
		ctx.startActivityForResult(intent,1010);
	}

	public void logout() {
		// Both outcomes go to logoutCallback; on failure the exception's message takes the place
		// of the response body.
		OpenApiService.getInstance(ctx).logout(new JoyCallbackHandler() {
			public void onSuccess(String rspContent,int statusCode) {
				CalbefenPlatform.getInstance().logoutCallback(rspContent,true);
			}
			public void onFailure(JoyCallbackException exp) {
				CalbefenPlatform.getInstance().logoutCallback(exp.getErrorMessage(),false);
			}
		});
	}

	public void pay(String serverId, String serverName, String extInfo,
			Integer amount, MoneyType moneyType, Integer exchangeRate,
			String productName, String roleId, String roleName,
			String roleLevel, String vipLevel, String union, String balance,
			Map<String, String> otherParams) {
		// Only serverId, amount and extInfo reach the pay view, and every other argument is
		// ignored. putInt unboxes amount, so a null amount throws here before any screen starts.
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putString("action", Constants.ACTION_PAY_VIEW);
		bundle.putString("serverId", serverId);
		bundle.putInt("amount", amount);
		bundle.putString("extInfo", extInfo);
		
		intent.putExtras(bundle);
		intent.setClass(ctx, StartupActivity.class);
		ctx.startActivity(intent);
	}

	public void splash() {
		
	}

	public void switchAccount() {
		
	}

	public void uploadGameData(String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String union,
			String vipLevel, String balance, Map<String, String> otherParams) {
		
	}

	public void userCenter() {
		
	}

}
