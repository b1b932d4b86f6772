/*
 * Declares a payment channel: init receives the host activity, and pay receives the server,
 * amount, currency, exchange rate, product, role and extra details.
 */
package cn.calbefen.middleware;

import android.app.Activity;

import cn.calbefen.common.type.MoneyType;

import java.util.Map;

/**
 * A payment channel.
 */
public interface IPay {

	void init(Activity context);

	void pay(String serverId, String serverName, String extInfo,
			Integer amount, MoneyType moneyType, Integer exchangeRate,
			String productName, String roleId, String roleName,
			String roleLevel, String vipLevel, String union, String balance,
			Map<String, String> otherInfo);
}
