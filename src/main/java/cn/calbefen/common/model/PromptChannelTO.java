package cn.calbefen.common.model;

/**
 * The prompt channel's state; spNO is the channel's number.
 */
public class PromptChannelTO {

	/**
	 * Held as a String, so leading zeros of the channel's number are kept.
	 */
	private String spNO;

	public String getSpNO() {
		return spNO;
	}

	public void setSpNO(String spNO) {
		this.spNO = spNO;
	}
}
