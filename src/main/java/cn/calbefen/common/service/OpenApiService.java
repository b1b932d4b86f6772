/*
 * Sends the SDK's requests to its back-end services: account, guest and third-party logins,
 * registration, game-server login and logout, orders and payments, resource lists and status
 * checks. Each method builds a string-keyed parameter map and appends an endpoint path to one of
 * the base URLs from ClientUtil (service, pay order, common or resource CDN). It then hands the
 * request to the shared HttpUtil instance, either asynchronously with a JoyCallbackHandler or
 * synchronously, taking the response text back. One process-wide instance holds a static Context,
 * which is used for alert and loading dialogs and for string resources. Most login and
 * registration calls reset the client ticket to an empty string before sending, while heartBeat
 * sends only when a ticket is present.
 */
package cn.calbefen.common.service;

import android.content.Context;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.ChargeLogTO;
import cn.calbefen.common.model.OtherOrderTO;
import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.model.PromptChannelTO;
import cn.calbefen.common.model.ResourceTO;
import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.common.type.HttpMethodType;
import cn.calbefen.common.util.AccountUtil;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.CommonUtil;
import cn.calbefen.common.util.HttpUtil;
import cn.calbefen.common.util.JsonUtil;
import cn.calbefen.common.util.Logger;
import cn.calbefen.common.util.ParameterUtil;
import cn.calbefen.common.util.ResourceUtil;
import cn.calbefen.middleware.ConfigData;
import cn.calbefen.middleware.CalbefenPlatform;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 
 * 接口服务类
 */
public class OpenApiService {
	/**
	 * Created once, on the first getInstance call, and shared by every caller afterwards.
	 */
	private static OpenApiService instance;
	/**
	 * Static, so it is shared across the process; each getInstance call with a non-null context
	 * replaces it, so the most recent caller's context wins.
	 */
	private static Context context;
	
	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private OpenApiService(){}
	
	public static OpenApiService getInstance(Context context) {
		// The context is replaced even when the instance already exists, while a null argument
		// keeps the previously stored context.
		if(context != null) {
			OpenApiService.context = context;
		}
		
		// The outer check skips the lock once the instance exists. The inner check, made while
		// holding the class lock, makes sure that two threads racing past the outer check create
		// only one object.
		if (instance == null) {
			synchronized (OpenApiService.class) {
				if (instance == null) {
					instance = new OpenApiService();
				}
			}
		}
		return instance;
	}
	
	/**
	 * When no context has ever been supplied, this logs an error but still returns null, and the
	 * dialog helpers then receive null.
	 */
	public Context getContext() {
		if(context == null) {
			Logger.e("OpenApiService context is null");
		}
		return context;
	}
	
	/**
	 * 心跳
	 */
	public void heartBeat(){
		Logger.i("hearBeat");
		
		// A null or empty ticket means no request is sent, so a heartbeat goes out only while a
		// ticket is held.
		String ticket = ClientUtil.getTicket();
		if (ticket != null && ticket.length() > 0) {
			
			String HEART_BEAT_URL = ClientUtil.getServiceUrl()+"heartbeat.html";
			// The synchronous send returns the response body as a string, and that string is
			// logged before it is parsed.
			String rspContent = HttpUtil.getInstance().httpSynSend(HEART_BEAT_URL, HttpMethodType.GET, null);
			Logger.i(rspContent);
			
			// Parses the reply as ResponseTO<String>; the parsed object is not kept here.
			ClientUtil.getResponseTO(rspContent, new TypeReference<ResponseTO<String>>(){});
		}
	}
	
	/**
	 * 异步获取SDK资源或SDK库
	 * @param resourceType 2: 表示SDK资源， 其他: 表示SDK库
	 * @param handler
	 * @return
	 */
	public boolean getSDKResources(int resourceType, JoyCallbackHandler handler){
		String GET_SDKRESOURCES_URL = null;
		// Only the value 2 selects the resource list. Any other value, for example 0 or 3, selects
		// the library list.
		if(resourceType == 2){
			GET_SDKRESOURCES_URL = ClientUtil.getServiceUrl()+"sdkresources.html";
		}else{
			GET_SDKRESOURCES_URL = ClientUtil.getServiceUrl()+"sdklibrarys.html";
		}
		// Returns the boolean from the asynchronous send, and the parsed result arrives later
		// through the handler.
		return HttpUtil.getInstance().httpAsynSend(GET_SDKRESOURCES_URL, HttpMethodType.GET, null, handler);
	}
	
	/**
	 * 同步获取SDK资源或SDK库
	 * @param resourceType 2: 表示SDK资源， 其他: 表示SDK库
	 * @return
	 */
	public List<ResourceTO> getSDKResources(int resourceType) {
		String GET_SDKRESOURCES_URL = null;
		if(resourceType == 2){
			GET_SDKRESOURCES_URL = ClientUtil.getServiceUrl()+"sdkresources.html";
		}else{
			GET_SDKRESOURCES_URL = ClientUtil.getServiceUrl()+"sdklibrarys.html";
		}
		// Same URL choice as the asynchronous overload above, but the response text is returned
		// directly.
		String rspContent = HttpUtil.getInstance().httpSynSend(GET_SDKRESOURCES_URL, HttpMethodType.GET, null);
		// The default when the body is null or empty is an immutable empty list, so callers must
		// not add to the returned list.
		List<ResourceTO> businessResult = Collections.emptyList();
		if(rspContent != null && rspContent.length()>0){
			// The anonymous TypeReference subclass keeps the full generic type, so Jackson builds
			// ResourceTO elements instead of plain maps.
			ResponseTO<List<ResourceTO>> res = ClientUtil.getResponseTO(rspContent, new TypeReference<ResponseTO<List<ResourceTO>>>(){});
			businessResult = res.getBusinessResult();
		}
		return businessResult;
	}
	
	/**
	 * 通用创建订单
	 * @param orderTO
	 * @param handler
	 */
	public void createOtherOrder(OtherOrderTO orderTO, JoyCallbackHandler handler) {
		
		// Numeric fields are turned into strings with String.valueOf, because every value in the
		// map must be text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("extinfo", orderTO.getExtInfo());
		params.put("spid", String.valueOf(orderTO.getSpId()));
		params.put("serverid", String.valueOf(orderTO.getGameServerId()));		
		params.put("amount", String.valueOf(orderTO.getAmount()));
		// The payChannel key is added only when a channel is set, so otherwise the request carries
		// no such parameter.
		if(orderTO.getPayChannel() != null) {
			params.put("payChannel", String.valueOf(orderTO.getPayChannel().getId()));
		}
		
		// Order calls use the pay-order base URL rather than the service URL that the login calls
		// use.
		String CREATE_PAY_ORDER_URL = ClientUtil.getPayOrderUrl()+"order/create.html";
		HttpUtil.getInstance().httpAsynSend(CREATE_PAY_ORDER_URL, HttpMethodType.GET, params, handler);
	}
	
	/**
	 * 订单错误信息
	 * @param orderid
	 * @param tradeno
	 * @param msg
	 * @param handler
	 */
	public void orderErrorMsg(String orderid, String tradeno, String msg, JoyCallbackHandler handler) {
		// Reports an error message for an order, keyed by both its order id and its trade number.
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		params.put("tradeno", tradeno);
		params.put("msg", msg);
		
		String ORDER_ERROR_URL = ClientUtil.getPayOrderUrl()+"order/error_msg.html";
		HttpUtil.getInstance().httpAsynSend(ORDER_ERROR_URL, HttpMethodType.GET, params, handler);
	}
	
	/**
	 * 多酷支付
	 * @param orderTO
	 * @param handler
	 */
	public void duokuCreateOtherOrder(OtherOrderTO orderTO, JoyCallbackHandler handler) {
		
		// Carries the same four fields as createOtherOrder, without the optional pay channel, and
		// goes to a different endpoint.
		Map<String, String> params = new HashMap<String, String>();
		params.put("extinfo", orderTO.getExtInfo());
		params.put("spid", String.valueOf(orderTO.getSpId()));
		params.put("serverid", String.valueOf(orderTO.getGameServerId()));		
		params.put("amount", String.valueOf(orderTO.getAmount()));
		
		String DUOKU_CREATE_ORDER_URL = ClientUtil.getPayOrderUrl()+"duoku/createorder.html";
		HttpUtil.getInstance().httpAsynSend(DUOKU_CREATE_ORDER_URL, HttpMethodType.GET, params, handler);
	}
	
	/**
	 * 充值日志
	 * @param orderTO
	 * @param handler
	 */
	public void createChargeLog(ChargeLogTO orderTO, JoyCallbackHandler handler) {
		
		// Unlike the order calls, this sends no spid, and it carries the channel under the key
		// pid.
		Map<String, String> params = new HashMap<String, String>();
		params.put("extinfo", orderTO.getExtInfo());
		params.put("serverid", String.valueOf(orderTO.getGameServerId()));		
		params.put("amount", String.valueOf(orderTO.getAmount()));
		params.put("pid", String.valueOf(orderTO.getPayChannelId()));
		
		String CREATE_CHARGE_LOG_URL = ClientUtil.getPayOrderUrl()+"order/createchargelog.html";
		HttpUtil.getInstance().httpAsynSend(CREATE_CHARGE_LOG_URL, HttpMethodType.GET, params, handler);
	}
	
	
	/**
	 * 当乐用户登陆
	 */
	public void downjoyLogin(String memberId, String token, JoyCallbackHandler h) {
		// Resets the ticket before the login request, so no earlier session ticket is still stored
		// while it runs.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mid", memberId);
		params.put("token", token);
		// The ua parameter carries the device model from android.os.Build.MODEL, as the other
		// login calls in this class also do.
		params.put("ua", android.os.Build.MODEL);
		
		String DOWNJOY_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/downjoylogin.html";
		HttpUtil.getInstance().httpAsynSend(DOWNJOY_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**
	 * 安智 登陆
	 * @param type
	 * @param sid
	 * @param account
	 * @param h
	 */
	public void anzhiLogin(String type, String sid, String account, JoyCallbackHandler h) {
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("account", account);
		params.put("sid", sid);
		params.put("ua", android.os.Build.MODEL);
		
		String ANZHI_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/anzhicheckuser.html";
		HttpUtil.getInstance().httpAsynSend(ANZHI_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**
	 * 游戏服务器登陆
	 */
	public void loginGameServer(Long gameServerSeqNum) throws Exception{
		// The sequence number is sent as text under the key gameserverid.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameserverid", String.valueOf(gameServerSeqNum));
		
		String LOGIN_GAME_SERVER = ClientUtil.getServiceUrl()+"loginserver.html";
	    // No handler is passed, so the caller gets no result or failure back from this
	    // asynchronous login.
	    HttpUtil.getInstance().httpAsynSend(LOGIN_GAME_SERVER, HttpMethodType.GET, params, null);
	}
	
	/**
	 * 游戏服务器角色创建
	 * @param roleId,roleName
	 */
	public void createRole(Long roleId, String roleName, Integer gameServerSeqNum) {
		// Sends role id, role name and server number, again with no handler, so the outcome is not
		// reported back.
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("roleId", String.valueOf(roleId));
		params.put("roleName", roleName);
		params.put("gameserverid", String.valueOf(gameServerSeqNum));
		
		String CREATE_ROLE_URL = ClientUtil.getServiceUrl()+"create_role.html";
		HttpUtil.getInstance().httpAsynSend(CREATE_ROLE_URL, HttpMethodType.GET, params, null);
	}
	
	/**
	 * 游戏服务器登陆
	 */
	public void loginSyncGameServer(Long gameServerSeqNum) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameserverid", String.valueOf(gameServerSeqNum));
		
		String LOGIN_GAME_SERVER = ClientUtil.getServiceUrl()+"loginserver.html";
		// Synchronous variant of loginGameServer that discards the returned response text.
		HttpUtil.getInstance().httpSynSend(LOGIN_GAME_SERVER, HttpMethodType.GET, params);
	}
	
	/**
	 * 注销
	 */
	public void logout(JoyCallbackHandler handler){
		// Nothing is sent when the client is not logged in, and in that case the handler is never
		// called.
		if (ClientUtil.isLogin() == true) {
			// The game-server logout is sent first and the account logout second. Both are
			// asynchronous and this code does not wait for either one, so their completion order
			// is not fixed here.
			logoutServer();
			String LOGOUT_URL = ClientUtil.getServiceUrl()+"logout.html";			
			HttpUtil.getInstance().httpAsynSend(LOGOUT_URL, HttpMethodType.GET, null, handler);
		}
	}
	
	/**
	 * 退出游戏服务器
	 */
	public void logoutServer() {
		// Sends no parameters and passes no handler, so the result is not observed.
		String LOGOUT_GAME_SERVER = ClientUtil.getServiceUrl()+"logoutserver.html";
		HttpUtil.getInstance().httpAsynSend(LOGOUT_GAME_SERVER, HttpMethodType.GET, null, null);
	}
	
	/**
	 * 第三方用户通用登陆
	 * @param tid
	 * @param nickname
	 * @param h
	 */
	public void thirdUserCommonLogin(String tid, String nickname, JoyCallbackHandler h) {
		// Generic third-party login: resets the ticket, then sends the third-party id, nickname
		// and device model.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		params.put("nickname", nickname);
		params.put("ua", android.os.Build.MODEL);
		
		String THIRD_USER_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/newlogin.html";
		HttpUtil.getInstance().httpAsynSend(THIRD_USER_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**
	 * 用户登陆
	 */
	public void login(String account, String password, JoyCallbackHandler handler) {
		
		// A null account type means the account text was not recognised. The user then sees an
		// alert, no request is sent and the handler is not called.
		AccountUtil.AccountType type = AccountUtil.getAccountType(account);
		if(type == null){
			CommonUtil.showAlertDialog(getContext(), "请输入正确的账号！");
			
		}else if(!AccountUtil.isAvailablePassword(password)){
			CommonUtil.showAlertDialog(getContext(), "请输入正确的密码！");
		}else{
			
			Map<String, String> params= new HashMap<String, String>();
			params.put("account", account);
			params.put("password", password);
			params.put("ua", android.os.Build.MODEL);
			
			// The ticket is reset only after validation succeeds, so a rejected input leaves the
			// current ticket unchanged.
			ClientUtil.setTicket("");
			String LOGIN_INTERFACE_URL = ClientUtil.getServiceUrl()+"login.html";
			// Sent as POST, unlike most calls here, which use GET.
			HttpUtil.getInstance().httpAsynSend(LOGIN_INTERFACE_URL, HttpMethodType.POST, params, handler);
		}
	}
	
	/**
	 * 游客登陆
	 * @param account
	 * @param password
	 * @param handler
	 */
	public void guestLogin(String account, String password, JoyCallbackHandler handler) {
		// Unlike login, this performs no local check of the account or password before sending.
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		params.put("ua", android.os.Build.MODEL);
		
		ClientUtil.setTicket("");
		String GUESTLOGIN_URL = ClientUtil.getServiceUrl()+"guestlogin.html";
		HttpUtil.getInstance().httpAsynSend(GUESTLOGIN_URL, HttpMethodType.POST, params, handler);
	}
	
	/**
	 * 获取游客注册信息
	 * @param handler
	 */
	public void guestRegister(JoyCallbackHandler handler) {
		// Only the device model is sent. The guest account details are expected in the response
		// delivered to the handler.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ua", android.os.Build.MODEL);
		
		ClientUtil.setTicket("");
		String GUESTREGISTER_URL = ClientUtil.getServiceUrl()+"guestregister.html";
		HttpUtil.getInstance().httpAsynSend(GUESTREGISTER_URL, HttpMethodType.GET, params, handler);
	}
	
	/**
	 * 游客绑定至账户
	 * @param guestAccount
	 * @param account
	 * @param password
	 * @param repassword
	 * @param handler
	 */
	public void bindingAccount(String guestAccount, String account, String password, String repassword, JoyCallbackHandler handler) {
		
		// The checks run in order (account, password, then matching repeat password), and only the
		// first failing check shows its alert.
		AccountUtil.AccountType type = AccountUtil.getAccountType(account);
		if(type == null){
			CommonUtil.showAlertDialog(getContext(), "请输入正确的账号！");
			
		}else if(!AccountUtil.isAvailablePassword(password)){
			CommonUtil.showAlertDialog(getContext(), "请输入正确的密码！");
			
		}else if(password.equals(repassword) == false) {
			CommonUtil.showAlertDialog(getContext(), "两次输入的密码不一致，请核对！");
		}else{
			
			Map<String, String> params= new HashMap<String, String>();
			// The guest account being bound is sent under accountold, and the new account goes
			// under account.
			params.put("accountold", guestAccount);
			params.put("account", account);
			params.put("password", password);
			params.put("repassword", repassword);
			params.put("ua", android.os.Build.MODEL);
			
			// The ticket is reset only when all three checks pass, just before the request is
			// sent.
			ClientUtil.setTicket("");
			String BINDINGACCOUNT_URL = ClientUtil.getServiceUrl()+"bindingaccount.html";
			HttpUtil.getInstance().httpAsynSend(BINDINGACCOUNT_URL, HttpMethodType.POST, params, handler);
		}
	}
	
	/**
	 * 注册账户
	 * @param account
	 * @param password
	 * @param repassword
	 * @param handler
	 */
	public void register(String account, String password, String repassword, JoyCallbackHandler handler) {
		
		// Uses the same three-step validation as bindingAccount, but without a guest account.
		AccountUtil.AccountType type = AccountUtil.getAccountType(account);
		if(type == null){
			CommonUtil.showAlertDialog(getContext(), "请输入正确的账号！");
			
		}else if(!AccountUtil.isAvailablePassword(password)){
			CommonUtil.showAlertDialog(getContext(), "请输入正确的密码！");
			
		}else if(password.equals(repassword) == false) {
			CommonUtil.showAlertDialog(getContext(), "两次输入的密码不一致，请核对！");
		}else{
			
			Map<String, String> params= new HashMap<String, String>();
			params.put("account", account);
			params.put("password", password);
			params.put("repassword", repassword);
			params.put("ua", android.os.Build.MODEL);
			
			// The ticket is reset only once the input is valid.
			ClientUtil.setTicket("");
			String REGISTER_URL = ClientUtil.getServiceUrl()+"register.html";
			HttpUtil.getInstance().httpAsynSend(REGISTER_URL, HttpMethodType.POST, params, handler);
		}
	}
	
	
	/**
	 * 神州付支付
	 * @param payChannel
	 * @param amount
	 * @param cardno
	 * @param cardpwd
	 */
	public void payWithCard(PayChannelType payChannel, Integer amount, String cardno, String cardpwd, Long serverId, String extinfo) {
		
		// The channel id is put into the map before validation, but the map is sent only if every
		// check below passes.
		Map<String, String> params= new HashMap<String, String>();
		params.put("pid", String.valueOf(payChannel.getId()));
		
		// A null or empty card number stops here with an alert, before the card password is
		// checked.
		if(cardno == null || cardno.length() == 0){
			CommonUtil.showAlertDialog(getContext(), "请输入充值卡卡号！");
		}else if(cardpwd == null || cardpwd.length() == 0){
			CommonUtil.showAlertDialog(getContext(), "请输入充值卡密码！");
		}else{
			
			params.put("cardno", cardno);
			params.put("cardpwd", cardpwd);
			params.put("amount", String.valueOf(amount));
			
			// A missing extinfo also stops the payment. It returns early after the alert, so the
			// card fields already added are never sent.
			if(extinfo != null && extinfo.length() > 0) {
				params.put("extinfo", extinfo);
			}else{
				CommonUtil.showAlertDialog(getContext(), "参数错误，扩展字段为空！");
				return;
			}
			
			// The server id is optional and is added only when present.
			if(serverId != null) {
				params.put("serverid", String.valueOf(serverId));
			}
			
			// Looks the loading text up by resource name through ResourceUtil. The resource must
			// exist under type "string" with that name.
			String loadingTxt = getContext().getString(ResourceUtil.getResourceId(getContext(), "string", "requesting_load_txt"));
			// The loading dialog is shown before the request, and each callback below closes it
			// before showing any result.
			CommonUtil.showLoadingDialog(getContext(), loadingTxt);
			String PAY_SHENZHOUFU_URL = ClientUtil.getPayOrderUrl()+"szf/dopay.html";
			HttpUtil.getInstance().httpAsynSend(PAY_SHENZHOUFU_URL, HttpMethodType.POST, params, new JoyCallbackHandler(){
				@Override
				public void onSuccess(String rspContent, int statusCode) {
					
					// The reply is parsed as ResponseTO<String>. On success the business result
					// text is shown, otherwise the error code's message is shown.
					ResponseTO<String> response = ClientUtil.getResponseTO(rspContent, new TypeReference<ResponseTO<String>>(){});
					CommonUtil.closeLodingDialog();
					if(response.isSuccess()) {
						String res = response.getBusinessResult();
						
						CommonUtil.showAlertDialog(getContext(), res);
						
					}else{
						String msg = response.getErrorCode().getMsg();
						
						CommonUtil.showAlertDialog(getContext(), msg);
					}
				}
				
				@Override
				public void onFailure(JoyCallbackException exp) {
					// A transport failure also closes the loading dialog and then shows the
					// exception's message.
					CommonUtil.closeLodingDialog();
					CommonUtil.showAlertDialog(getContext(), exp.getErrorMessage());
				}
			});
		}
	}
	
	/**
	 * 获取wap支付url
	 * @param payChannel
	 * @param amount
	 * @param extInfo
	 * @return
	 */
	public String getWapPayUrl(PayChannelType payChannel, Integer amount, Long serverId, String extInfo) {
		
		Map<String, String> params= new HashMap<String, String>();
		params.put("pid", String.valueOf(payChannel.getId()));
		
		// A null amount or an amount below 1 gives an alert and a null return. For example, 0
		// returns null and 1 is accepted.
		if(amount == null || amount < 1) {
			CommonUtil.showAlertDialog(getContext(), "请输入大于1元的金额！");
			return null;
			
		}else{
			
			params.put("amount", String.valueOf(amount));
			// extinfo and serverid are optional here and are simply left out when absent.
			if(extInfo != null && extInfo.length() > 0) {
				params.put("extinfo", extInfo);
			}
			
			if(serverId != null) {
				params.put("serverid", String.valueOf(serverId));
			}
			
			String url = "";
			// Only TENPAY_MOBILE selects the tenpay path, and every other channel uses the alipay
			// path.
			if(payChannel == PayChannelType.TENPAY_MOBILE) {
				url = ClientUtil.getPayOrderUrl()+"tenpay/dopay.html";
			}else {
				url = ClientUtil.getPayOrderUrl()+"alipay/dopay.html";
			}
			
			// Builds the full GET URL for the caller to open. Because the map is a HashMap, the
			// order of the query parameters is not fixed.
			return url + "?" + ParameterUtil.generateQueryString(params);
		}
	}
	
	/**
	 * 获取支付宝支付订单信息
	 * @param payChannel
	 * @param amount
	 * @param extInfo
	 * @param h
	 */
	public void getAliPayOrderInfo(PayChannelType payChannel, Integer amount, Long serverId, String extInfo, JoyCallbackHandler h) {
		Map<String, String> params= new HashMap<String, String>();
		params.put("pid", String.valueOf(payChannel.getId()));
		
		// Uses the same amount rule as getWapPayUrl. On an invalid amount the handler is never
		// called.
		if(amount == null || amount < 1) {
			CommonUtil.showAlertDialog(getContext(), "请输入大于1元的金额！");
			return;
			
		}else{
			
			params.put("amount", String.valueOf(amount));
			
			if(extInfo != null && extInfo.length() > 0) {
				params.put("extinfo", extInfo);
			}
			
			if(serverId != null) {
				params.put("serverid", String.valueOf(serverId));
			}
			
			// The order information is requested from the pay-order base URL, and the reply goes
			// to the handler.
			String ALIPAY_PLUGIN_URL = ClientUtil.getPayOrderUrl()+"alipay/paywithplugin.html";
			HttpUtil.getInstance().httpAsynSend(ALIPAY_PLUGIN_URL, HttpMethodType.GET, params, h);
		}
	}
	
	/**
	 * 检查服务器是否维护
	 * @param h
	 */
	public void checkRepair(JoyCallbackHandler h) {
		
		// Uses the common base URL, which is separate from both the service and pay-order bases.
		String CHECK_REPAIR_URL = ClientUtil.getCommonUrl()+"checkrepair.html";
		HttpUtil.getInstance().httpAsynSend(CHECK_REPAIR_URL, HttpMethodType.GET, null, h);
	}
	
	/**
	 * 检查SDK分支状态(同步)
	 */
	public ResponseTO<PromptChannelTO> checkPromptChannelStatus() {
		
		String CHECK_PROMPT_CHANNEL_STATUS_URL = ClientUtil.getServiceUrl()+"promptchannel.html";
		// Synchronous check. Unlike getSDKResources, the response text is parsed without first
		// testing for null or empty.
		String rspContent = HttpUtil.getInstance().httpSynSend(CHECK_PROMPT_CHANNEL_STATUS_URL, HttpMethodType.GET, null);
		
		return ClientUtil.getResponseTO(rspContent, new TypeReference<ResponseTO<PromptChannelTO>>(){});
	}
	
	/**
	 * 检查SDK分支状态(异步)
	 */
	public void checkPromptChannelStatus(JoyCallbackHandler h) {
		
		// Asynchronous form of the same request, with the result delivered to the handler.
		String CHECK_PROMPT_CHANNEL_STATUS_URL = ClientUtil.getServiceUrl()+"promptchannel.html";
		HttpUtil.getInstance().httpAsynSend(CHECK_PROMPT_CHANNEL_STATUS_URL, HttpMethodType.GET, null, h);
	}
	
	/**
	 * 从资源CDN获取当前渠道的分支信息(异步)
	 */
	public void checkPromptChannel(JoyCallbackHandler h) {
		
		// The path parts come from the platform's ConfigData, so the configuration must be loaded
		// before this call.
		ConfigData configData = CalbefenPlatform.getInstance().getConfigData();
		int cpId = configData.getCpId();
		int gameSeq = configData.getGameSeqNum();
		int channelId = configData.getChannelId();
		StringBuilder url = new StringBuilder();
		// No separator is added after the CDN base, so the base must end with a slash. For
		// example, cpId 12, game 3 and channel 45 give base + "12/3/45.txt".
		url.append(ClientUtil.getResCDNUrl()).append(cpId).append("/").append(gameSeq).append("/").append(channelId).append(".txt");
		Logger.d(url.toString());

		// A static text file is fetched through the direct send variant rather than the
		// service-style send used elsewhere.
		HttpUtil.getInstance().httpAsynDirectSend(url.toString(), HttpMethodType.GET, "", h);
	}

	/**Google支付 
	 * @param params
	 * @param h */ 
	public void googleConfirmOrder(Map<String, String> params, JoyCallbackHandler h) {
		
		// The caller builds the parameter map, and it is passed through unchanged to the verify
		// endpoint.
		String GOOGLE_CONFIRM_URL = ClientUtil.getPayOrderUrl() + "order/billingupdateandverify.html";
		HttpUtil.getInstance().httpAsynSend(GOOGLE_CONFIRM_URL, HttpMethodType.GET,params, h);
	}
	
	/**Google支付-批量 
	 * @param data */ 
	public String googleUpdateOrder(List<Map<String,String>> data) {
		// The whole list of maps is serialised into one JSON string and sent under the single key
		// data.
		Map<String, String> params = new HashMap<String, String>();
		String json = JsonUtil.Object2Json(data);
		params.put("data",json);
		String GOOGLE_BATCH_CONFIRM = ClientUtil.getPayOrderUrl()+"order/batchupdateandverify.html";
		// The POST is synchronous, and the raw response text is returned unparsed.
		return HttpUtil.getInstance().httpSynSend(GOOGLE_BATCH_CONFIRM, HttpMethodType.POST, params);
	}
	
	/**play168支付 
	 * @param params
	 * @param h */ 
	public void play168ConfirmOrder(Map<String,String> params,JoyCallbackHandler h) {
		// Like googleConfirmOrder, this forwards the caller's map unchanged, only to a different
		// endpoint.
		String PLAY168_CONFIRM_URL = ClientUtil.getPayOrderUrl()+"play168/dopay.html";
		HttpUtil.getInstance().httpAsynSend(PLAY168_CONFIRM_URL, HttpMethodType.GET, params, h);
	}

	/**360第三方登陆 
	 * @param token
	 * @param h */ 
	public void qihooLogin(String token, JoyCallbackHandler h) {

		// The token is sent under the key code, not token.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", token);
		params.put("ua", android.os.Build.MODEL);
		
		String QIHOO_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/qihoologin.html";
		HttpUtil.getInstance().httpAsynSend(QIHOO_LOGIN_URL, HttpMethodType.GET, params, h);
	}

	/**360第三方登陆 
	 * @param token
	 * @param h */ 
	public void qihooNewLogin(String token, JoyCallbackHandler h) {

		// Sends the same parameters as qihooLogin but to a different endpoint.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", token);
		params.put("ua", android.os.Build.MODEL);
		
		String QIHOO_NEW_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/qihoologinnew.html";
		HttpUtil.getInstance().httpAsynSend(QIHOO_NEW_LOGIN_URL, HttpMethodType.GET, params, h);
	}

	/**37玩第三方登陆 
	 * @param token
	 * @param h */ 
	public void wan37Login(String token, JoyCallbackHandler h) {

		// Also sends its token under code, and also resets the ticket first.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", token);
		params.put("ua", android.os.Build.MODEL);
		
		String WAN37_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/wan37login.html";
		HttpUtil.getInstance().httpAsynSend(WAN37_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**豌豆荚登陆
	 * @param tid
	 * @param token
	 * @param h */ 
	public void wandoujiaLogin(String tid, String token, JoyCallbackHandler h){
		// The id and token are sent under prefixed keys rather than the generic tid and token.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("wandoujia_uid", tid);
		params.put("wandoujia_token", token);
		params.put("ua", android.os.Build.MODEL);
		
		String WANDOUJIA_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/wandoujialogin.html";
		HttpUtil.getInstance().httpAsynSend(WANDOUJIA_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**多酷第三方登陆 
	 * @param dkId
	 * @param dkUsername
	 * @param h */ 
	public void duokuLogin(String dkId, String dkUsername, JoyCallbackHandler h) {
		// Sends the id and user name under the keys dkId and dkUsername.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("dkId", dkId);
		params.put("dkUsername", dkUsername);
		params.put("ua", android.os.Build.MODEL);
		
		String DUOKU_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/login_baidu_duoku.html";
		HttpUtil.getInstance().httpAsynSend(DUOKU_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**UC第三方登陆
	 * @param sid
	 * @param h */ 
	public void ucLogin(String sid, JoyCallbackHandler h){
		// A fixed platform value of "0" is added next to the session id.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("platform", "0");
		params.put("ua", android.os.Build.MODEL);
		
		String UC_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/uclogin.html";
		HttpUtil.getInstance().httpAsynSend(UC_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**oppo第三方登陆
	 * @param oauthToken
	 * @param oauthTokenSecret
	 * @param oppoId
	 * @param h */ 
	public void oppoLogin(String oauthToken, String oauthTokenSecret, String oppoId, JoyCallbackHandler h){
		// Sends both OAuth token values together with the user id.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_token", oauthToken);
		params.put("oauth_token_secret", oauthTokenSecret);
		params.put("oppoid", oppoId);
		params.put("ua", android.os.Build.MODEL);
		
		String OPPO_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/oppologin.html";
		HttpUtil.getInstance().httpAsynSend(OPPO_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**百纳第三方登陆
	 * @param sid
	 * @param comeFrom
	 * @param h */ 
	public void bainaLogin(String sid, String comeFrom, JoyCallbackHandler h){
		// These keys are sent with initial capitals (ComeFrom, SID), unlike the lowercase keys
		// used elsewhere in this class.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("ComeFrom", comeFrom);
		params.put("SID", sid);
		params.put("ua", android.os.Build.MODEL);
		
		String BAINA_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/bainalogin.html";
		HttpUtil.getInstance().httpAsynSend(BAINA_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**T-store校验
	 * @param appid
	 * @param txid
	 * @param orderId
	 * @param signdata
	 */
	public void tstoreConfirm(String appid, String txid, String orderId, String signdata, JoyCallbackHandler h) {
		// Not a login, so the ticket is left alone, and all four confirmation fields are passed as
		// given.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", appid);
		params.put("txid", txid);
		params.put("orderId", orderId);
		params.put("signdata", signdata);
		
		String TSTORE_ORDER_CONFIRM_URL = ClientUtil.getPayOrderUrl()+"tstore/confirm.html";
		HttpUtil.getInstance().httpAsynSend(TSTORE_ORDER_CONFIRM_URL, HttpMethodType.GET, params, h);
	}
	
	/**联想登陆
	 * @param token
	 * @param h
	 */
	public void lenovoLogin(String token, JoyCallbackHandler h){
		// Sends only the token and the device model.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("ua", android.os.Build.MODEL);
		
		String LENOVO_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/lenovologin.html";
		HttpUtil.getInstance().httpAsynSend(LENOVO_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**G3登陆
	 * @param token
	 * @param sid
	 * @param h
	 */
	public void g3Login(String token, String sid, JoyCallbackHandler h){
		// Sends the token together with the session id.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("sid", sid);
		params.put("ua", android.os.Build.MODEL);
		
		String G3_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/g3login.html";
		HttpUtil.getInstance().httpAsynSend(G3_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**拇指玩登陆
	 * @param token
	 * @param h */ 
	public void muzhiLogin(String token, JoyCallbackHandler h){
		// Sends the token and device model to the muzhiwanlogin endpoint.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("ua", android.os.Build.MODEL);
		
		String MUZHI_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/muzhiwanlogin.html";
		HttpUtil.getInstance().httpAsynSend(MUZHI_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**小米登陆
	 * @param xid
	 * @param session
	 * @param h */ 
	public void xiaomiLogin(String xid, String session, JoyCallbackHandler h){
		// The xid argument is sent under the key tid, and the session under sessionid.
		ClientUtil.setTicket("");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", xid);
		params.put("sessionid", session);
		params.put("ua", android.os.Build.MODEL);
		
		String XIAOMI_LOGIN_URL = ClientUtil.getServiceUrl()+"thirduser/xiaomilogin.html";
		HttpUtil.getInstance().httpAsynSend(XIAOMI_LOGIN_URL, HttpMethodType.GET, params, h);
	}
	
	/**保存地址信息
	 * @param country
	 * @param province
	 * @param city
	 * @param h */ 
	public void saveLocation(String country, String province, String city, JoyCallbackHandler h) {
		// Sends the three location parts, without touching the ticket.
		Map<String, String> params = new HashMap<String, String>();
		params.put("country", country);
		params.put("province", province);
		params.put("city", city);
		
		String SAVE_LOCATION_URL = ClientUtil.getServiceUrl()+"service/loc_info.html";
		HttpUtil.getInstance().httpAsynSend(SAVE_LOCATION_URL, HttpMethodType.GET, params, h);
	}
	
	
	/**
	 * A fire-and-forget request with no parameters and no handler.
	 */
	public void launch(){
		String LAUNCH_URL = ClientUtil.getServiceUrl()+"common/launch.html";
		HttpUtil.getInstance().httpAsynSend(LAUNCH_URL, HttpMethodType.GET, null, null);
	}
}
