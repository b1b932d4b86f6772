package cn.calbefen.middleware;

import android.content.Context;

import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.util.CalbefenSharePreferences;

/**
 * Android 位置信息及上报
 * 
 */
public abstract class LocationService {

	/**
	 * Left null until a subclass sets it. Without it, saveLocation stores locally but sends
	 * nothing to the server.
	 */
	public Context context;

	// country,province,city
	private CalbefenSharePreferences preference;

	/**
	 * Preferences are captured at construction. A service built before CalbefenPlatform.init holds
	 * null and silently ignores saveLocation.
	 */
	public LocationService() {
		preference = CalbefenPlatform.getInstance().getPreferences();
	}

	/**
	 * 需要外部调此方法保存位置信息
	 * @param country
	 * @param province
	 * @param city
	 */
	public void saveLocation(String country,	String province, String city) {
		// Values are saved locally first. The server report is made only when a context is
		// present.
		if (preference != null) {
			preference.put("country", country);
			preference.put("province", province);
			preference.put("city", city);
			if(context != null){
				OpenApiService.getInstance(context).saveLocation(country, province, city,null);
			}
		}
	}
	
	/**
	 * 初始化
	 */
	public abstract void init(Context ctx);
	
	/**
	 * 开始定位
	 */
	public abstract void startLocation();
}
