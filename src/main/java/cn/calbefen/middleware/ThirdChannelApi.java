package cn.calbefen.middleware;

import android.app.Activity;

import java.util.Map;

/**
 * Contract each channel plugin implements. CalbefenPlatform forwards these calls to the resolved
 * plugin, or logs and skips them when none exists.
 */
public interface ThirdChannelApi extends IPay {

	@Override
	void init(Activity context);
	
	/**
	 * 切换帐号
	 */
	void switchAccount();

	/**
	 * 判断是否有登录界面
	 */
	boolean hasSplash();

	/**
	 * 启动登录界面
	 */
	void splash();

	/**
	 * 判断SDK是否具备用户中心
	 * 
	 */
	boolean hasUserCenter();

	/**
	 * 启动用户中心
	 */
	void userCenter();

	/**
	 * 退出SDK
	 */
	void exit();

	/**
	 * 登录，整合SDK登录接口和自定义的登录接口
	 */
	void login();

	/**
	 * 退出登录
	 */
	void logout();

	
	/**
	 *传递数据
	 * @param serverId 服务器ID
	 * @param serverName 服务器名
	 * @param roleId 角色ID
	 * @param roleName 角色名
	 * @param roleLevel 级别
	 * @param vipLevel vip级别
	 * @param union 公会
	 * @param balance 游戏币
	 * @param otherInfo 其它信息
	 */
	void uploadGameData(String serverId, String serverName, String roleId, String roleName,
			String roleLevel, String vipLevel, String union, String balance, Map<String, String> otherInfo);

}
