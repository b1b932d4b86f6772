/*
 * Connects the native game layer to the calbefen platform and to four payment channel objects, all
 * held by one lazily created instance. initSDK must run first: it stores the activity and context,
 * registers the platform callbacks, starts the platform and creates the Google Play, MyCard and
 * Brivetor channels. A successful login stores the user id, creates the MOL channel with it and
 * reports the uid and state to JavaForSdkInfo; logout clears them. Each channel pay method splits
 * a comma-separated string into fixed fields before calling its channel, and the lifecycle methods
 * forward activity events to the platform.
 */
package org.cocos2dx.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.Logger;
import cn.calbefen.googleplay.PayByGooglePlay;
import cn.calbefen.middleware.EnvironmentType;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.LoginResult;
import cn.calbefen.middleware.model.PayResult;
import cn.calbefen.mol.PayByMol;
import cn.calbefen.mycard.PayByMyCard;
import cn.calbefen.brivetor.util.PayByBrivetor;

import java.util.Map;

/**
 * Process-wide bridge to the calbefen SDK and its Google Play, MOL, MyCard and Brivetor payment
 * channels; callers reach it through getInstance(), never a constructor.
 */
public class JavaForSoutheastAsia {
    /**
     * Holds the single bridge; it stays null until the first getInstance call and is then reused
     * for the life of the process.
     */
    static JavaForSoutheastAsia m_instance = null;
	/**
	 * The platform handle is taken once, when the bridge object is constructed, and every method
	 * below goes through it.
	 */
	private CalbefenPlatform calbefen = CalbefenPlatform.getInstance();
	/**
	 * Set only by initSDK; the Toast calls in the login callback and in molPay use this context.
	 */
	private Context mContext = null;
    private Activity mActivity = null;
	/**
	 * Each channel field stays null until its init method runs; mol stays null until a login
	 * succeeds or molPay passes its guard.
	 */
	private PayByGooglePlay  googlePlay = null;
	private PayByMol   mol = null;
	private PayByMyCard myCard = null;
	private PayByBrivetor brivetor = null;
	
	/**
	 * -1 means no logged-in user; the login callback sets it and the logout callback puts it back,
	 * and molPay checks it.
	 */
	private long lUserId = -1;
	
    /**
     * Creates the bridge on the first call and returns that same object on every later call.
     */
    public static JavaForSoutheastAsia getInstance() {
		if (m_instance == null) {
			m_instance = new JavaForSoutheastAsia();
		}
		return m_instance;
	}
	
    /**
     * Callbacks are registered before calbefen.init so none of the init or login events can arrive
     * unhandled. Google Play, MyCard and Brivetor are set up here, but MOL waits for a login
     * because it needs the user id.
     */
    public void initSDK(Activity act, Context ctx){
    	mActivity = act;
    	mContext = ctx;
    	
    	// The environment is chosen before calbefen.init is called further down.
    	calbefen.setEnvironment(EnvironmentType.AWS);
    	
		calbefen.setInitCallback(new CalbefenCallback<String>() {
			@Override
			public void callback(String result, boolean isSuccess) {
				Log.d("SoutheastAsia", "initCallback:" + result + ";" + isSuccess);
			}
		});
		
		calbefen.setLoginCallback(new CalbefenCallback<LoginResult>() {
			@Override
			public void callback(LoginResult result, boolean isSuccess) {
				Log.d("SoutheastAsia", "LoginCallback:" + result.getMsg()+ ";" + isSuccess);
                if(isSuccess){
                	// The uid is kept for molPay, which has to rebuild the MOL channel with it
                	// later.
                	lUserId = result.getUserId();
					molPayInit(mActivity,result.getUserId());
					Log.d("SoutheastAsia", "LoginCallback:" + result.getUserId());
                    // JavaForSdkInfo gets the uid as text plus state 1 on success, or state 0 with
                    // the platform message shown on failure.
                    JavaForSdkInfo.SetSDKLoginUid(result.getUserId().toString());
                    JavaForSdkInfo.SetSDKLoginState(1);
                }else{
                    JavaForSdkInfo.SetSDKLoginState(0);
                	Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_LONG).show();
                }
			};
		});
		
		// Logout resets the login state to 0 and lUserId to -1, so molPay refuses until the next
		// login.
		calbefen.setLogoutCallback(new CalbefenCallback<String>() {
			@Override
			public void callback(String result, boolean isSuccess) {
				Log.d("SoutheastAsia", "initCallback:" + result+";"+isSuccess);
                JavaForSdkInfo.SetSDKLoginState(0);
                lUserId = -1;
			}
		});

		calbefen.setPayCallback(new CalbefenCallback<PayResult>() {
			@Override
			public void callback(PayResult result, boolean isSuccess) {
				Log.d("SoutheastAsia", result.getOrderId() + ";payCallback:" + result.getMsg()+";"+isSuccess);
			}
		});
		
		calbefen.setExitCallback(new CalbefenCallback<String>() {
			@Override
			public void callback(String result, boolean isSuccess) {
				Logger.i("exitCallback:" + result+";"+isSuccess);
				Log.d("SoutheastAsia", "exitCallback:" + result+";"+isSuccess);
			}
		});
		
		// Init comes after all five callbacks are registered and before the splash and the channel
		// setup.
		calbefen.init(act);
		
		// 开屏画面
		if (calbefen.hasSplash()) {
			calbefen.splash();
		}
		
		// The channels are created after the platform init, in the order Google Play, MyCard,
		// Brivetor.
		googlePlayInit(act);
		myCardInit(act);
		briveTorInit(act);
    }

    public void googlePlayInit(Activity act){
    	// The callback given to the Google Play channel has an empty body, so this class takes no
    	// action on its results.
    	googlePlay = new PayByGooglePlay(new CalbefenCallback<String>() {
			
			@Override
			public void callback(String result, boolean isSuccess) {
				
			}
		});
		googlePlay.init(act);
    }

    /**
     * Replaces any earlier MOL channel with a new one bound to uid; the login callback and every
     * molPay call both run it.
     */
    public void molPayInit(Activity act, long uid) {
        mol = new PayByMol(PayByMol.PayWay.WITHOUT_MONEY, uid);
        mol.init(act);
    }
    
	public void myCardInit(Activity act){
		myCard = new PayByMyCard("INGAME");
		myCard.init(act);
	}
	
	public void briveTorInit(Activity act){
		brivetor = new PayByBrivetor();
		brivetor.init(act);
	}
	
    public void loginSDK(){
    	calbefen.login();
    }
    public void loginoutSDK(){
    	calbefen.logout();
    }
    
    public void switchAccount() {
    	calbefen.switchAccount();
	}
    
    public void createHero(String strId, String strName, String strServerSeqNum) {

		// Both numbers come in as text; a value such as "12a" makes parseLong or parseInt throw
		// NumberFormatException before createRole runs.
		Long roleId = Long.parseLong(strId);
		int gameServerSeqNum = Integer.parseInt(strServerSeqNum);
		calbefen.createRole(roleId, strName, gameServerSeqNum);
    }

    public void loginGameServer(final long gameServerSeqNum) {

		calbefen.loginGameServer(gameServerSeqNum);
    }
    
    /**
     * Every argument is a literal: an amount of 129 in USD at exchange rate 2, with no extra map,
     * whatever the caller's state.
     */
    public void calbefenPay(){
    	String pay_serverId = "1";
    	String pay_serverName = "TestServerName";
    	String pay_extInfo = "testExtInfo";
    	Integer pay_amount = 129;
    	MoneyType pay_moneyType = MoneyType.USD;
    	Integer pay_exchangeRate = 2;
    	String pay_productName = "钻石";
    	String pay_userRoleId = "122111afaa";
    	String pay_userRoleName = "roleName";
    	String pay_userRoleLevel = "2";
    	String pay_userVipLevel = "1";
    	String pay_userUnion = "趣派";
    	String pay_userBalance = "0";
    	Map<String, String> pay_other = null;
    	calbefen.pay(pay_serverId, pay_serverName, pay_extInfo, pay_amount, pay_moneyType, pay_exchangeRate, pay_productName
				, pay_userRoleId, pay_userRoleName, pay_userRoleLevel, pay_userVipLevel, pay_userUnion
				, pay_userBalance, pay_other);
    }
    
	/* 0: pay_serverId
	 * 1: pay_serverName
	 * 2: pay_extInfo
	 * 3: pay_amount
	 * 4: pay_productName
	 * 5: pay_userRoleId
	 * 6: pay_userRoleName
	 * 7: pay_userRoleLevel
	 * 8: pay_userVipLevel
	 * 9: pay_userUnion
	 * 10: pay_userBalance*/
	 public void googlePay(String strSplit){
		// split drops trailing empty strings, so the input needs eleven fields with a non-empty
		// last one; for example "1,S1,x,99,Gem,r1,Bob,5,0,U,100" sends amount 99 and balance
		// "100", while fewer fields throws ArrayIndexOutOfBoundsException.
		String[] sourceStrArray = strSplit.split("\\,");
    	String pay_serverId = sourceStrArray[0];
    	String pay_serverName = sourceStrArray[1];
    	String pay_extInfo = sourceStrArray[2];
    	// A non-numeric amount field throws NumberFormatException here, before the channel is
    	// called.
    	Integer pay_amount = Integer.parseInt(sourceStrArray[3]);
    	// The currency and rate are fixed rather than read from the string; Google Play uses USD
    	// at rate 10.
    	MoneyType pay_moneyType = MoneyType.USD;
    	Integer pay_exchangeRate = 10;
    	String pay_productName = sourceStrArray[4];
    	String pay_userRoleId = sourceStrArray[5];
    	String pay_userRoleName = sourceStrArray[6];
    	String pay_userRoleLevel = sourceStrArray[7];
    	String pay_userVipLevel = sourceStrArray[8];
    	String pay_userUnion = sourceStrArray[9];
    	String pay_userBalance = sourceStrArray[10];
    	Map<String, String> pay_other = null;
    	// googlePlay is only set by googlePlayInit, so calling this before initSDK throws
    	// NullPointerException.
    	googlePlay.pay(pay_serverId, pay_serverName, pay_extInfo, pay_amount, pay_moneyType, pay_exchangeRate, pay_productName
				, pay_userRoleId, pay_userRoleName, pay_userRoleLevel, pay_userVipLevel, pay_userUnion
				, pay_userBalance, pay_other);
    }
    public void molPay(String strSplit){

        // Both the activity and a logged-in uid are needed because molPayInit builds the channel
        // from them.
        if(mActivity == null || lUserId == -1){
            Toast.makeText(mContext, "Act or Uid Error", Toast.LENGTH_LONG).show();
        } else {
            // The MOL channel is rebuilt and re-initialised on every call, using the uid stored at
            // login.
            molPayInit(mActivity,lUserId);
            // The layout is the same as googlePay, but index 3 is never read and the amount
            // argument passed to mol.pay is null.
            String[] sourceStrArray = strSplit.split("\\,");
            String pay_serverId = sourceStrArray[0];
            String pay_serverName = sourceStrArray[1];
            String pay_extInfo = sourceStrArray[2];
            MoneyType pay_moneyType = MoneyType.USD;
            Integer pay_exchangeRate = 10;
            String pay_productName = sourceStrArray[4];
            String pay_userRoleId = sourceStrArray[5];
            String pay_userRoleName = sourceStrArray[6];
            String pay_userRoleLevel = sourceStrArray[7];
            String pay_userVipLevel = sourceStrArray[8];
            String pay_userUnion = sourceStrArray[9];
            String pay_userBalance = sourceStrArray[10];
            Map<String, String> pay_other = null;
            mol.pay(pay_serverId, pay_serverName, pay_extInfo, null,pay_moneyType, pay_exchangeRate, pay_productName
                    , pay_userRoleId, pay_userRoleName, pay_userRoleLevel, pay_userVipLevel, pay_userUnion
                    , pay_userBalance, pay_other);
        }

    }
    public void mycardPay(String strSplit){
    	String[] sourceStrArray = strSplit.split("\\,");
    	String pay_serverId = sourceStrArray[0];
    	String pay_serverName = sourceStrArray[1];
    	String pay_extInfo = sourceStrArray[2];
    	Integer pay_amount = Integer.parseInt(sourceStrArray[3]);
    	// MyCard is priced in TWD at exchange rate 10.
    	MoneyType pay_moneyType = MoneyType.TWD;
    	Integer pay_exchangeRate = 10;
    	String pay_productName = sourceStrArray[4];
    	String pay_userRoleId = sourceStrArray[5];
    	String pay_userRoleName = sourceStrArray[6];
    	String pay_userRoleLevel = sourceStrArray[7];
    	String pay_userVipLevel = sourceStrArray[8];
    	String pay_userUnion = sourceStrArray[9];
    	String pay_userBalance = sourceStrArray[10];
    	Map<String, String> pay_other = null;
    	// myCard is only set by myCardInit, so calling this before initSDK throws
    	// NullPointerException.
    	myCard.pay(pay_serverId, pay_serverName, pay_extInfo, pay_amount, pay_moneyType, pay_exchangeRate, pay_productName
				, pay_userRoleId, pay_userRoleName, pay_userRoleLevel, pay_userVipLevel, pay_userUnion
				, pay_userBalance, pay_other);
    }
    public void brivetorPay(String strSplit){
    	String[] sourceStrArray = strSplit.split("\\,");
    	String pay_serverId = sourceStrArray[0];
    	String pay_serverName = sourceStrArray[1];
    	String pay_extInfo = sourceStrArray[2];
    	Integer pay_amount = Integer.parseInt(sourceStrArray[3]);
    	// Brivetor is also priced in TWD at rate 10; the field layout matches googlePay.
    	MoneyType pay_moneyType = MoneyType.TWD;
    	Integer pay_exchangeRate = 10;
    	String pay_productName = sourceStrArray[4];
    	String pay_userRoleId = sourceStrArray[5];
    	String pay_userRoleName = sourceStrArray[6];
    	String pay_userRoleLevel = sourceStrArray[7];
    	String pay_userVipLevel = sourceStrArray[8];
    	String pay_userUnion = sourceStrArray[9];
    	String pay_userBalance = sourceStrArray[10];
    	Map<String, String> pay_other = null;
    	brivetor.pay(pay_serverId, pay_serverName, pay_extInfo, pay_amount, pay_moneyType, pay_exchangeRate, pay_productName
				, pay_userRoleId, pay_userRoleName, pay_userRoleLevel, pay_userVipLevel, pay_userUnion
				, pay_userBalance, pay_other);
    }
    
    /**
     * The pause, resume, restart, back, new-intent and stop methods pass events only to the
     * platform; the channel objects get nothing from them.
     */
    public void onPause() {
		calbefen.onPause();
	}
    
    public void onResume() {
		calbefen.onResume();
	}

	public void onRestart() {
		calbefen.onRestart();
	}

	public void onBackPressed() {
		calbefen.onBackPressed();
	}

	public void onNewIntent(Intent intent) {
		calbefen.onNewIntent(intent);
	}
	
	public void onStop(){
		calbefen.onStop();
	}
	
	public void onDestroy(){
		// The platform is destroyed first; a failure in the Google Play teardown is logged rather
		// than thrown, and the other channels get no teardown call here.
		calbefen.onDestroy();
		try{
			if(googlePlay != null)
			    googlePlay.onDestroy();
		}catch(Exception e){
			Logger.e(e);
		}
	}

	/**
	 * The result goes to the platform first, then to each channel in its own try block, so one
	 * channel failing does not stop the next. MOL and Brivetor get no result here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		calbefen.onActivityResult(requestCode, resultCode, intent);
		try{
			if(googlePlay != null)
				googlePlay.onActivityResult(requestCode, resultCode, intent);
		}catch(Exception e){
			Logger.e(e);
		}
		try{
			if(myCard != null)
				myCard.onActivityResult(requestCode, resultCode, intent);
		}catch(Exception e){
			Logger.e(e);
		}
	}    
}
