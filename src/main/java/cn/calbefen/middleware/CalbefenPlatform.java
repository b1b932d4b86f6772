/*
 * CalbefenPlatform is a process-wide singleton that sets up the SDK and forwards the game's calls
 * to plugins chosen by configuration. init stores the Activity and runs initConfig, which loads
 * sdk_config.properties into ConfigData, creates the shared preferences and resolves the channel,
 * activity-listener, event-tracking and location plugins. init then unpacks bundled resources when
 * the network is up and initialises each plugin. Game calls such as login or pay go to the channel
 * plugin. The *Callback methods pass results to the single listener registered for each event, and
 * a successful login also starts the heartbeat service.
 */
package cn.calbefen.middleware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.calbefen.Constants;
import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.app.CalbefenApplication;
import cn.calbefen.common.db.DBHelper;
import cn.calbefen.common.model.PromptChannelTO;
import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.AssetsLoader;
import cn.calbefen.common.util.Base64;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.DeviceInfoTool;
import cn.calbefen.common.util.FileUtil;
import cn.calbefen.common.util.CalbefenSharePreferences;
import cn.calbefen.common.util.Logger;
import cn.calbefen.common.util.PhoneUtil;
import cn.calbefen.common.util.UUIDUtil;
import cn.calbefen.common.util.UnzipAssets;
import cn.calbefen.middleware.model.LoginResult;
import cn.calbefen.middleware.model.PayResult;
import cn.calbefen.middleware.service.HeartbeatService;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 游戏平台 SDK的入口类
 * 
 */
public class CalbefenPlatform implements ThirdChannelApi, ActivityListener {

	/**
	 * Marked volatile so that, with the double-checked locking in getInstance, another thread
	 * never sees a half-built instance.
	 */
	private static volatile CalbefenPlatform instance;
	/**
	 * The channel plugin resolved in initConfig. It stays null before init or when none is
	 * configured, so every forwarding method checks it first.
	 */
	private ThirdChannelApi component;
	/**
	 * Assigned from the plugin factory in initConfig, so calling setActivityListener before init
	 * has no lasting effect, because init overwrites it.
	 */
	private ActivityListener activityListener;
	/**
	 * Set only by init. Until then, calls that pass it to OpenApiService or start services have no
	 * Activity to use.
	 */
	private Activity context;
	private ConfigData configData;
	private CalbefenSharePreferences preferences;
	/**
	 * Absolute path of the app's internal files directory, taken in initConfig and reused by the
	 * background re-extraction in initSdkResource.
	 */
	private String appdir;
	/**
	 * Each event holds one listener, and setting a new one replaces the old one. While a listener
	 * is null, results for that event are dropped without notice.
	 */
	private CalbefenCallback<PayResult> payCallback;
	private CalbefenCallback<LoginResult> loginCallback;
	private CalbefenCallback<String> logoutCallback;
	private CalbefenCallback<String> initCallback;
	private CalbefenCallback<String> exitCallback;
	private IEventTrack eventTrack;
	private LocationService locationService;
	
	// 异步调用主线程
	private Handler mainThreadHandler = new Handler(
			Looper.getMainLooper());

	/**
	 * Private so the only instance comes from getInstance.
	 */
	private CalbefenPlatform() {

	}

	/**
	 * The lock is taken only while instance is still null. After the first creation, calls return
	 * without synchronising.
	 */
	public static CalbefenPlatform getInstance() {
		if (instance == null) {
			synchronized (CalbefenPlatform.class) {
				if (instance == null) {
					instance = new CalbefenPlatform();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化 SDK
	 * 
	 * @param context
	 *            Activity 上下文
	 */
	@Override
	public void init(Activity context) {
		// context must be non-null, because toString() is called on it before anything else.
		Logger.d("CalbefenPlatform init..." + context.toString());
		this.context = context;
		initConfig();
		OpenApiService.getInstance(context).launch();
		// Any exception from the network check or resource setup is logged and swallowed, so the
		// plugin initialisation below always runs.
		try {
			if (PhoneUtil.isNetworkAvailable(this.context)) {
				if (configData.useCalbefenResource()) {
					initSdkResource(this.context);
				}
			}else{
				// When offline, resource unpacking is skipped for this launch and control passes
				// to PhoneUtil's network status handling.
				PhoneUtil.netWorkStatusAndSetting(this.context);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		if (component != null)
			component.init(context);
		if(eventTrack != null){
			eventTrack.init(context);
		}
		// Location updates start right after the location plugin is initialised, with no separate
		// call from the game.
		if (locationService != null) {
			locationService.init(context);
			locationService.startLocation();
		}
	}
	
	/**
	 * 设置当前环境.
	 */
	public void setEnvironment(EnvironmentType ent) {
		ClientUtil.setEnvironment(ent);
	}
	
	/**
	 * 获取存储的相关数据
	 * @return
	 */
	public CalbefenSharePreferences getPreferences(){
		return preferences;
	}
	
	/**
	 * 获得用户配置文件
	 * @return
	 */
	public ConfigData getConfigData(){
		return configData;
	}
	
	/**
	 * 设置activity生命周期回调
	 * @param callback
	 */
	public void setActivityListener(ActivityListener callback) {
		Logger.d("CalbefenPlatform setActivityCallback..." + callback.toString());
		this.activityListener = callback;
	}
	
	/**
	 * mainThreadHandler is set at construction and never reassigned, so the action is always
	 * posted to the main looper and runs later, even when the caller is already on the main
	 * thread.
	 */
	public void runOnMainThread(Runnable action) {
		if (mainThreadHandler != null) {
			mainThreadHandler.post(action);
		} else if (context != null) {
			context.runOnUiThread(action);
		}
	}
	
	public Activity getContext(){
		return context;
	}
	
	/**
	 * On success, the heartbeat service starts and the login is tracked before the game's listener
	 * hears of it. result must be non-null whenever a listener is registered, because getMsg() is
	 * called on it.
	 */
	public void loginCallback(LoginResult result, boolean isSuccess) {
		if(isSuccess){
			initHeartService(context);
			if(eventTrack != null){
				eventTrack.onLogin(result);
			}
		}
		if (loginCallback != null) {
			Logger.d("CalbefenPlatform loginCallback..." + result.getMsg() + ";isSuccess:" + isSuccess);
			loginCallback.callback(result, isSuccess);
		}
	}
	
	public void setLoginCallback(CalbefenCallback<LoginResult> callback) {
		this.loginCallback = callback;
	}
	
	public void logoutCallback(String result, boolean isSuccess) {
		if (logoutCallback != null) {
			logoutCallback.callback(result, isSuccess);
		}
	}
	
	public void setLogoutCallback(CalbefenCallback<String> callback) {
		this.logoutCallback = callback;
	}
	
	/**
	 * The game's listener is told first. A purchase is tracked only when isSuccess is true.
	 */
	public void payCallback(PayResult result, boolean isSuccess) {
		if (payCallback != null) {
			payCallback.callback(result, isSuccess);
		}
		if(isSuccess && eventTrack != null)
			eventTrack.onPurchase(result);
	}
	
	public void setPayCallback(CalbefenCallback<PayResult> callback) {
		this.payCallback = callback;
	}
	
	public void initCallback(String result, boolean isSuccess) {
		if (initCallback != null) {
			initCallback.callback(result, isSuccess);
		}
	}
	
	public void setInitCallback(CalbefenCallback<String> callback) {
		this.initCallback = callback;
	}
	
	public void exitCallback(String result, boolean isSuccess) {
		if (exitCallback != null) {
			exitCallback.callback(result, isSuccess);
		}
	}
	
	public void setExitCallback(CalbefenCallback<String> callback) {
		this.exitCallback = callback;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityListener != null) {
			activityListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (activityListener != null) {
			activityListener.onBackPressed();
		}
	}

	/**
	 * Pause and resume also reach the event tracker. The other lifecycle events go only to
	 * activityListener.
	 */
	@Override
	public void onPause() {
		if (activityListener != null) {
			activityListener.onPause();
		}
		if(eventTrack != null)
			eventTrack.onPause();
	}

	@Override
	public void onResume() {
		if (activityListener != null) {
			activityListener.onResume();
		}
		if(eventTrack != null)
			eventTrack.onResume();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		if (activityListener != null) {
			activityListener.onNewIntent(newIntent);
		}
	}

	@Override
	public void onStop() {
		if (activityListener != null) {
			activityListener.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (activityListener != null) {
			activityListener.onDestroy();
		}
	}

	@Override
	public void onRestart() {
		if(activityListener != null){
			activityListener.onRestart();
		}
	}

	/**
	 * With no channel plugin, the call is only logged, so no login callback will ever fire for it.
	 */
	@Override
	public void login(){
		if (component == null) {
			Logger.e("component == null");
		} else {
			component.login();
		}
	}
	
	/**
	 * 启动充值
	 */
	@Override
	public void pay(String serverId, String serverName, String extInfo,
			Integer amount, MoneyType moneyType, Integer exchangeRate,
			String productName, String roleId, String roleName,
			String roleLevel, String vipLevel, String union, String balance,
			Map<String, String> otherInfo) {
		Logger.d("CalbefenPlatform pay...");
		if (component == null) {
			Logger.e("component == null");
		} else {
			component.pay(serverId, serverName, extInfo, amount, moneyType, exchangeRate,
					productName, roleId, roleName, roleLevel, vipLevel, union, balance, otherInfo);
		}
		
	}
	
	/**
	 * 选服
	 * @param gameServerSeqNum
	 */
	public void loginGameServer(Long gameServerSeqNum) {
		Logger.d("CalbefenPlatform loginServer..." + gameServerSeqNum);
		try {
			// Failures from the server call are logged and dropped, and the caller gets no signal.
			OpenApiService.getInstance(context).loginGameServer(gameServerSeqNum);
		} catch (Exception e){
			Logger.e(e);
		}
	}
	
	@Override
	public void uploadGameData(String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String union,
			String vipLevel, String balance, Map<String, String> otherInfo) {
		Logger.d("CalbefenPlatform uploadGameData...");
		if (component == null) {
			Logger.e("component == null");
		} else {
			component.uploadGameData(serverId, serverName, roleId, roleName, roleLevel, union, vipLevel, balance, otherInfo);
		}
	}
	
	@Override
	public void logout() {
		Logger.d("CalbefenPlatform logout");
		if (component == null) {
			Logger.e("component == null");
		} else {
			component.logout();
		}

	}

	@Override
	public boolean hasUserCenter() {
		Logger.d("CalbefenPlatform hasUserCenter");
		// Reports no user center when no channel plugin exists, instead of failing.
		if (component == null) {
			Logger.e("component == null");
			return false;
		} else {
			return component.hasUserCenter();
		}
	}

	@Override
	public void userCenter() {
		Logger.d("CalbefenPlatform userCenter");
		if (component == null) {
			Logger.e("component == null");
		} else {
			component.userCenter();
		}
	}
	
	@Override
	public void exit() {
		Logger.d("CalbefenPlatform exit");
		if (component == null) {
			Logger.e("component == null");
		} else {
			component.exit();
		}
	}

	@Override
	public boolean hasSplash() {
		Logger.d("CalbefenPlatform hasSplash");
		if (component == null) {
			Logger.e("component == null");
			return false;
		} else {
			return component.hasSplash();
		}
	}

	@Override
	public void splash() {
		Logger.d("CalbefenPlatform splash");
		if (component == null) {
			Logger.e("component == null");
		} else {
			component.splash();

		}
	}

	@Override
	public void switchAccount() {
		Logger.d("CalbefenPlatform switchAccount");
		if (component == null) {
			Logger.e("component == null");
		} else {
			component.switchAccount();
		}
	}
	
	/**
	 * 创建角色
	 */
	public void createRole(Long roleId, String roleName, Integer gameServerSeqNum){
		Logger.d("CalbefenPlatform createRole");
		// Tracking runs before the server report. Unlike loginGameServer, exceptions from
		// OpenApiService are not caught here.
		if(eventTrack != null)
			eventTrack.onCreateRole(roleId, roleName, gameServerSeqNum);
		OpenApiService.getInstance(context).createRole(roleId, roleName, gameServerSeqNum);
	}
	
	/**
	 * 获取提示渠道 CHANNEL ID
	 * 
	 * @return
	 */
	public Integer getChannelId() {
		// Both channel getters read configData, which is null until init has run initConfig.
		return configData.getChannelId();
	}
	
	/**
	 * 获取提示渠道 CHANNEL NAME
	 * 
	 * @return
	 */
	public String getChannelName() {
		return configData.getChannelName();
	}
	/**
	 * 初始化 service
	 * 
	 * @param ctx
	 */
	private void initHeartService(Context ctx) {
		Logger.d("CalbefenPlatform initHeartService..." + ctx.toString());
		//启动心跳包
		Intent heartIntent = new Intent(ctx, HeartbeatService.class);
		// Started from the login path, so the heartbeat runs only after a successful login. The
		// intent is also recorded with CalbefenApplication.
		ctx.startService(heartIntent);
		CalbefenApplication.getInstance().addIntentService(heartIntent);
	}
	
	/**
	 * 读取 Conf
	 */
	private void initConfig() {
		// Order matters: context must already be set by init. Preferences and configData must
		// exist before init reads configData.useCalbefenResource(). Plugins must be resolved here
		// before init dispatches to them.
		Logger.d(String.format("sdk version:%s", Constants.SDK_VERSION));
		appdir = context.getApplicationContext().getFilesDir().getAbsolutePath();
		preferences = new CalbefenSharePreferences(context);
		// Key/value pairs from the bundled properties file become the ConfigData consulted by
		// init.
		Map<String, String> propConfigs = AssetsLoader
				.getAssetPropConfig(context,"sdk_config.properties");
		configData = new ConfigData(propConfigs);
		Logger.d("CalbefenPlatform initComponent");
		// The factory resolves one implementation per requested interface. Any of the four plugin
		// fields may end up null, which is why every use checks them.
		CalbefenConfigFactory config = new CalbefenConfigFactory();
		config.init(context);
		component = config.getPlugin(ThirdChannelApi.class);
		activityListener = config.getPlugin(ActivityListener.class);
		eventTrack = config.getPlugin(IEventTrack.class);
		locationService = config.getPlugin(LocationService.class);
		UUIDUtil.init(context);
		DeviceInfoTool.init(context);
	}
	
	/**
	 * 解压zip 文件
	 * 
	 * @param ctx
	 */
	private void initSdkResource(final Context ctx){
		Logger.d("CalbefenPlatform initSdkResource..." + ctx.toString());
		// An isZip value of 0 (or absent) marks first-run setup. For example, on a fresh install
		// the status request is sent and the archive is unpacked on the calling thread. Once the
		// response handler has stored 1, later inits take the else branch and re-extract in the
		// background.
		if (preferences.get("isZip", 0) == 0) {
			// The request is asynchronous, so the unzip below starts without waiting for this
			// response.
			OpenApiService.getInstance(ctx).checkPromptChannelStatus(new JoyCallbackHandler(){
				@Override
				public void onSuccess(String content, int statusCode) {
					//检查 请求是否正常 buisness 是否有正常返回
					ResponseTO<PromptChannelTO> res = ClientUtil.getResponseTO(content, new TypeReference<ResponseTO<PromptChannelTO>>(){});
					if (res != null && res.isSuccess()) {
						try {
							PromptChannelTO result = res.getBusinessResult();
							if(result != null && result.getSpNO() != null){
								// spNO is stored Base64-encoded under "proid" only when the
								// response carries it.
								preferences.put("proid", Base64.encode(result.getSpNO().getBytes()));
							}
							// The flag flips to 1 only here, after a successful response, and not
							// after the unzip. A failed request leaves 0, so the next init repeats
							// both steps.
							preferences.put("isZip", 1);
						} catch (Exception e) {
							preferences.put("isZip", 0);
							Logger.e(e);
						}
					} 
				}

				// Left empty, so a failed request keeps isZip at 0.
				@Override
				public void onFailure(JoyCallbackException exp) {
					
				}});
			
			try {
				String appdir = ctx.getApplicationContext().getFilesDir().getAbsolutePath();
				Logger.d(appdir);
				UnzipAssets.unZip(ctx, Constants.CALBEFEN_RESOURCE, appdir, true);
				Logger.d("unzip assets...");
			} catch (Exception e) {
				// A failed extraction resets the flag so the next init retries the first-run path.
				preferences.put("isZip", 0);
				Logger.e(e);
			}
		} else {
			// Re-extraction runs on a new thread each launch so the caller is not blocked. It
			// writes into the appdir captured by initConfig.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						UnzipAssets.unZip(ctx, Constants.CALBEFEN_RESOURCE, appdir, true);
						Logger.d("re unzip assets...");
					} catch (Exception e) {
						Logger.e(e);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 卸载 sdk
	 * 
	 * @param ctx
	 */
	public void unInstall(Context ctx){
		// Removes the database and the whole internal files directory. preferences must already
		// exist, so init must have run.
		DBHelper.deleteDatabase(ctx);
		String appdir = ctx.getApplicationContext().getFilesDir().getAbsolutePath();
		FileUtil.delete(new File(appdir));
		//重新安装
		preferences.put("isZip", 0);
	}
	
	/**
	 * Does nothing for a null locale or before init has created preferences. For example, a locale
	 * of language "zh" and country "CN" stores "zh" and "CN" under the two language keys.
	 */
	public void setLanguageOption(Locale locale) {
		if (locale != null) {
			CalbefenSharePreferences preferences = getPreferences();
			if (preferences != null) {
				String curLanguage = locale.getLanguage();
				String curCountry = locale.getCountry();
				preferences.put(Constants.COMMON_HTTP_PARAM_CURRENT_LANGUAGE, curLanguage);
				preferences.put(Constants.COMMON_HTTP_PARAM_CURRENT_COUNTRY, curCountry);
			}
		}
	}

	
}
