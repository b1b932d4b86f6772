/*
 * Every method is a static no-op that ignores its arguments and returns at once, so callers can
 * report account, charge, item, mission and custom events without anything being recorded or sent.
 */
package org.cocos2dx.ext;

// TalkingData 统计接口的空实现
public class JavaForTalkingData {
	public static void setAccount(String pStrText)
	{
	}

	public static void setAccountType(int nType)
	{
	}

	public static void setAccountName(String accountName)
	{
	}

	public static void setLevel(int level)
	{
	}

	public static void setGender(int iState)
	{
	}

	public static void setAge(int age)
	{
	}

	public static void setGameServer(String gameServer)
	{
	}

    /**
     * The charge request and its success report take an order id, but both calls drop it like the
     * rest.
     */
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
            double virtualCurrencyAmount, String paymentType)
	{
	}

    public static void onChargeSuccess(String orderId)
	{
	}

    public static void onReward(double virtualCurrencyAmount, String reason)
	{
	}

    public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency)
	{
	}

    public static void onUse(String item, int itemNumber)
	{
	}

    /**
     * Mission begin, completion and failure calls keep no state, so calling them out of order has
     * no effect.
     */
    public static void onBegin(String missionId)
	{
	}

    public static void onCompleted(String missionId)
	{
	}

    public static void onFailed(String missionId, String cause)
	{
	}

	public static void onEvent(String eventDesc, String customeKey1, String customeValue1, String customeKey2, String customeValue2)
	{
	}
}
