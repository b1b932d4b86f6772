/*
 * Carries one order: the user, sp and game server ids, the amount, extra info and the payment
 * channel, plus orderId once it is known. The numeric fields are boxed, so unset ones stay null.
 */
package cn.calbefen.common.model;

/**
 * An order of a payment channel, sent to order/create.html and answered with its id.
 */
public class OtherOrderTO {

	private String orderId;
	private Long uid;
	private Integer spId;
	private Long gameServerId;
	private String extInfo;
	private Integer amount;
	/**
	 * This is an enum, so it can only take the channels that PayChannelType declares.
	 */
	private PayChannelType payChannel;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Integer getSpId() {
		return spId;
	}

	public void setSpId(Integer spId) {
		this.spId = spId;
	}

	public Long getGameServerId() {
		return gameServerId;
	}

	public void setGameServerId(Long gameServerId) {
		this.gameServerId = gameServerId;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public PayChannelType getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(PayChannelType payChannel) {
		this.payChannel = payChannel;
	}
}
