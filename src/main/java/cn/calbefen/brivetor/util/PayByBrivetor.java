/*
 * Starts a payment by saving the order data in PayChannelSelectActivity's static payment params
 * and then opening that screen, which reads them. init must run first with the host activity;
 * until then pay does nothing. An amount of zero or less only shows a toast.
 */
package cn.calbefen.brivetor.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.ResourceUtil;
import cn.calbefen.middleware.IPay;
import cn.calbefen.brivetor.ui.PayChannelSelectActivity;

import java.util.Map;

/**
* Brivetor 方式支付
*/
public class PayByBrivetor implements IPay {
	/**
	 * Set by init and used both as the toast context and as the starter of the channel screen.
	 */
	private Activity activity;
	@Override
	public void init(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void pay(String serverId, String serverName, String extInfo, 
			Integer amount, MoneyType moneyType,Integer exchangeRate,
			String productName , String roleId, String roleName, String roleLevel, 
			String vipLevel, String union, String blance, Map<String,String> otherParams) {

		if(activity != null){
			// For example, an amount of 0 or -5 shows the result tip and stops, so nothing is
			// saved and no screen opens.
			if(amount <= 0){
				Toast.makeText(activity,
						ResourceUtil.getStringId(activity,"payment_result_tip_01"),
						Toast.LENGTH_SHORT).show();
			}else{
				//说明：PayParams为静态变量
				PayChannelSelectActivity.setPayParams(serverId,serverName,extInfo,
						amount,moneyType,exchangeRate,productName , roleId,roleName,roleLevel, vipLevel,union,blance,otherParams);

				Intent intent = new Intent();
				// NEW_TASK lets the start succeed from any context. CLEAR_TOP makes an existing
				// channel screen in the task come forward, with the activities above it removed,
				// instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(activity, PayChannelSelectActivity.class);
				activity.startActivity(intent);
			}
		}
	}
}
