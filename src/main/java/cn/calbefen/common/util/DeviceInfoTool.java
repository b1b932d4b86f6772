package cn.calbefen.common.util;

import android.content.Context;

import java.util.HashMap;

/**
 * Static holder of device and client fields; init(Context) must run before getBaseParams or get,
 * since paramList stays null until then.
 */
public class DeviceInfoTool {  
	
	private static HashMap<String, String> paramList;
	
	public static void init(Context context){
		DeviceInfoTool.initBaseParams(context);
	}
	private static void initBaseParams(Context context){
		// Each init replaces the whole map.
		paramList = new HashMap<String, String>();
		PhoneUtil pUtil=PhoneUtil.getInstance();

		paramList.put("os",pUtil.getOsType());//客户端OS
		paramList.put("gpkg",pUtil.getPackName(context));//游戏包名
		paramList.put("gversion",String.valueOf(pUtil.getVersion(context)));//游戏客户端版本
		String ua=pUtil.getDeviceModel()+","+pUtil.getSDK_INT()+","+pUtil.getOsVersion();
		paramList.put("ua",ua);//ua=手机型号,SDK版本,系统版本
		paramList.put("IMEI",pUtil.getDeviceId(context));//IMEI
		paramList.put("lang",pUtil.getLanguage());//手机语言
		paramList.put("cty",pUtil.getCountry());//手机国家

	}
	
	/**
	 * Returns the live map, so caller edits change what get sees.
	 */
	public static HashMap<String, String> getBaseParams(){
		return paramList;
	}
	
	/**
	 * Throws NullPointerException if called before init; returns null for keys never stored.
	 */
	public static String get(String key){
		if(paramList.containsKey(key)){
			return paramList.get(key);
		}
		return null; 
	}
}
