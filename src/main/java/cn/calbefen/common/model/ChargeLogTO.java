/*
 * Carries the game server, amount, payment channel id and extra info of one charge log entry.
 * Every field is boxed, so a field that is never set stays null rather than 0.
 */
package cn.calbefen.common.model;

/**
 * A charge log entry, sent to order/createchargelog.html.
 */
public class ChargeLogTO {

	private String extInfo;
	private Long gameServerId;
	private Integer amount;
	private Integer payChannelId;

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public Long getGameServerId() {
		return gameServerId;
	}

	public void setGameServerId(Long gameServerId) {
		this.gameServerId = gameServerId;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getPayChannelId() {
		return payChannelId;
	}

	public void setPayChannelId(Integer payChannelId) {
		this.payChannelId = payChannelId;
	}
}
