/*
 * True only when AccountUtil classifies the text as an email; null text gives false.
 */
package cn.calbefen.brivetor.util;

import cn.calbefen.common.util.AccountUtil;

public class CommonUtil {

	public static boolean isEmail(String text) {
		return AccountUtil.getAccountType(text) == AccountUtil.AccountType.EMAIL;
	}
}
