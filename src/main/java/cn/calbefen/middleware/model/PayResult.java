/*
 * Holds a payment's outcome in plain mutable fields with getters and setters and no checks, so any
 * field may be null when read.
 */
package cn.calbefen.middleware.model;

import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.type.MoneyType;

/**
 * A payment's outcome, as the game's pay callback gets it.
 */
public class PayResult {

	private String msg;
	private String orderId;
	private PayChannelType payChannel;
	/**
	 * Boxed, so an amount that was never set reads as null rather than zero.
	 */
	private Integer amount;
	private MoneyType moneyType;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public PayChannelType getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(PayChannelType payChannel) {
		this.payChannel = payChannel;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public MoneyType getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(MoneyType moneyType) {
		this.moneyType = moneyType;
	}
}
