package cn.calbefen.middleware;

import android.content.Context;

import cn.calbefen.middleware.model.LoginResult;
import cn.calbefen.middleware.model.PayResult;

/**
 * <p>ClassName: IEventTrack</p>
 * <p>Description:中间件服务</p>
 */
public interface IEventTrack {
	
	/**
	 * 初始化
	 * @param context 上下文
	 */
	public void init(Context context);

	/**
	 * Reports a successful login to the tracking service.
	 */
	public void onLogin(LoginResult result);
	
	/**
	 * Reports role creation with the role's id and name and the game server's number.
	 */
	public void onCreateRole(Long roleId, String roleName, Integer gameServerSeqNum);

	/**
	 * Reports a completed purchase.
	 */
	public void onPurchase(PayResult payResult);
	
	public void onPause();
	
	public void onResume();
}
