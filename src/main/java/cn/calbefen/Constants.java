/*
 * Shared constants for the SDK: file and asset names, HTTP query-parameter and header names, the
 * device database name, payment defaults and action keys. Interface fields are implicitly public
 * static final, so every value here is fixed at compile time.
 */
package cn.calbefen;

public interface Constants {
	
	/**
	 * A fully qualified class name held as a plain string rather than as a class reference.
	 */
	String START_ACTIVITY = "cn.calbefen.activity.StartupActivity";
	String SDK_VERSION = "2.0.0";
	String CALBEFEN_SDKNAME = "yunyoyo_sdk_ls.apk";
	String CALBEFEN_CLASSES_DEX = "classes.dex";
	String CALBEFEN_LIBRARYNAME = "yunyoyo_channel.apk";
	String CALBEFEN_INIT_DB_DATA = "initdata.json";
	/**
	 * A method name kept as a string.
	 */
	String CALBEFEN_SDK_METHOD_NAME = "createView";
	String CALBEFEN_RESOURCE = "yyyres.zip";
	/**
	 * Logging switch. Code that branches on it sees a fixed value.
	 */
	boolean PRINT_LOG = true;
	//以下用于http请求参数
	String SIGN_PARAM_NAME = "sign"; //用户签名
	String CP_ID = "cpid";	//运营商Id
	String PROMPT_CHANNEL_ID = "prtchid";	//渠道id
	String SEQ_NUM = "sequnm";	//游戏分区ID	
	String COMMON_HTTP_PARAM_PKGNAME = "gpkg"; //游戏包名
	String COMMON_HTTP_PARAM_PKGVERSION = "gversion"; //游戏版本
			
	String COMMON_HTTP_PARAM_CURRENT_COUNTRY = "cty"; //当前国家
	String COMMON_HTTP_PARAM_CURRENT_LANGUAGE = "lang"; //当前语言
	String COMMON_HTTP_PARAM_UA = "ua"; //UA
	String COMMON_HTTP_PARAM_OS_TYPE = "os"; //系统类型
	/**
	 * The same key IMEI is also the preferences key that AppsFlyerEventTrack.init reads the stored
	 * IMEI from.
	 */
	String COMMON_HTTP_PARAM_IMEI = "IMEI"; //imei
	String COMMON_HTTP_PARAM_DEVICE_INFO_MYID =  "myid";//客户的用户账号
	
	/**
	 * Header names, kept apart from the query-parameter keys above.
	 */
	String HTTP_HEADER_NETTYPE = "nettype";
	String HTTP_HEADER_COUNTRY = "country";	
	String HTTP_HEADER_PROVINCE = "province";	
	String HTTP_HEADER_CITY = "city";
	
	String TICKET = "ticket";
	
	//下面为des加密字符串
	String DES_KEY = "CHANGEME";
	
	//支付相关
	String DEFAULT_SPNO="886";
	String DEFAULT_PWD="123456";
	
	//数据库名称
	String DEVICE_DB_NAME = "qfc.db";
	
	//ACTION
	String ACTION_INIT_SDK = "action_init_sdk";
	/**
	 * Action keys. Most values are the lowercase form of the constant name. Match on the constant
	 * itself, because ACTION_TW_SHOW_PAY_VIEW and ACTION_THIRD_SHOW_PAY_VIEW have values without
	 * the pay segment.
	 */
	String ACTION_LOGIN_VIEW = "action_login_view";
	String ACTION_USER_CENTER_VIEW = "action_user_center_view";
	String ACTION_PAY_VIEW = "action_pay_view";
    String ACTION_ASOBIMO_SHOW_PAY_VIEW = "action_asobimo_show_pay_view";
	String ACTION_COMMUNITY_VIEW = "action_community_view";
	String ACTION_SCORE_WALL_VIEW = "action_score_wall_view";
	String ACTION_GAME_CENTER_VIEW = "action_game_center_view";
	String ACTION_FEEDBACK_VIEW = "action_feedback_view";
	String ACTION_SWITCH_ACCOUNT_VIEW = "action_switch_account_view";
	String ACTION_BBS_VIEW = "action_bbs_view";
	String ACTION_LOGOUT_VIEW = "action_logout_view";
	String ACTION_NEWLOGIN_VIEW = "action_newlogin_view";
	String ACTION_MXJLOGIN_VIEW = "action_mxjlogin_view";
	String ACTION_TW_SHOW_PAY_VIEW = "action_tw_show_view";
	String ACTION_THIRD_SHOW_PAY_VIEW = "action_third_show_view";
	String ACTION_SHOW_FB_SHARE= "action_show_fb_share";
	
	String ACTION_ASOBIOLOGIN_VIEW = "action_asobiologin_view";
	String ACTION_SHOW_PAY_VIEW = "action_show_pay_view";
}
