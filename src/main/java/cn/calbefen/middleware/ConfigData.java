/*
 * Exposes typed settings read from a string map given at construction; each getter converts its
 * value on every call, with no caching or defaults.
 */
package cn.calbefen.middleware;

import java.util.Map;

/**
 * The game's settings from assets/sdk_config.properties.
 */
public class ConfigData {

	private final Map<String, String> props;

	public ConfigData(Map<String, String> props) {
		this.props = props;
	}

	/**
	 * A missing or non-numeric value throws NumberFormatException, here and in both int getters
	 * below.
	 */
	public Integer getChannelId() {
		return Integer.valueOf(props.get("channelId"));
	}

	public String getChannelName() {
		return props.get("channelName");
	}

	public int getCpId() {
		return Integer.parseInt(props.get("cpId"));
	}

	public int getGameSeqNum() {
		return Integer.parseInt(props.get("gameSeqNum"));
	}

	/**
	 * A missing key parses as false.
	 */
	public boolean useCalbefenResource() {
		return Boolean.parseBoolean(props.get("useCalbefenResource"));
	}
}
