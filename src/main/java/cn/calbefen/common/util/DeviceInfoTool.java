/*
 * Gathers device and app values once into a shared static map that callers read as common request
 * parameters. init must run first, since getBaseParams and get read paramList, which stays null
 * until then.
 */
package cn.calbefen.common.util;

import android.content.Context;

import cn.calbefen.Constants;

import java.util.HashMap;

public class DeviceInfoTool {  
	
	private static HashMap<String, String> paramList;
	
	public static void init(Context context){
		DeviceInfoTool.initBaseParams(context);
	}
	private static void initBaseParams(Context context){
		// Each init call replaces the whole map rather than updating it.
		paramList = new HashMap<String, String>();
		PhoneUtil pUtil=PhoneUtil.getInstance();

		paramList.put(Constants.COMMON_HTTP_PARAM_OS_TYPE,pUtil.getOsType());//客户端OS
		paramList.put(Constants.COMMON_HTTP_PARAM_PKGNAME,pUtil.getPackName(context));//游戏包名
		paramList.put(Constants.COMMON_HTTP_PARAM_PKGVERSION,String.valueOf(pUtil.getVersion(context)));//游戏客户端版本
		// The three values are joined with commas, in this order, with no escaping.
		String ua=pUtil.getDeviceModel()+","+pUtil.getSDK_INT()+","+pUtil.getOsVersion();
		paramList.put(Constants.COMMON_HTTP_PARAM_UA,ua);//ua=手机型号,SDK版本,系统版本
		paramList.put(Constants.COMMON_HTTP_PARAM_IMEI,pUtil.getDeviceId(context));//IMEI
		paramList.put(Constants.COMMON_HTTP_PARAM_CURRENT_LANGUAGE,pUtil.getLanguage());//手机语言
		paramList.put(Constants.COMMON_HTTP_PARAM_CURRENT_COUNTRY,pUtil.getCountry());//手机国家

	}
	
	/**
	 * Returns the live map, not a copy, so callers' edits show up in get.
	 */
	public static HashMap<String, String> getBaseParams(){
		return paramList;
	}
	
	/**
	 * A key that is absent gives null.
	 */
	public static String get(String key){
		if(paramList.containsKey(key)){
			return paramList.get(key);
		}
		return null; 
	}
}
