package cn.calbefen.brivetor.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A payment method the gateway offers: its id and the name to show.
 */
public class PMItem {

	private String pmId;
	private String name;

	public String getPMId() {
		return pmId;
	}

	/**
	 * Binds the JSON field "pmId" to this setter; the setter's name alone maps to a different
	 * property.
	 */
	@JsonProperty("pmId")
	public void setPMId(String pmId) {
		this.pmId = pmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
