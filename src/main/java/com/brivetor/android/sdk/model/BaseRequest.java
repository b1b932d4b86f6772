package com.brivetor.android.sdk.model;

import com.common.lib.support.RequestParams;

import java.io.Serializable;

/**
 * A call to the gateway: its method names the path under the gateway's API URL, and prepareParams
 * fills the form that is posted there.
 */
public abstract class BaseRequest implements Serializable {

    /**
     * Requests travel in Intent extras as Serializable, so these keys travel with them.
     */
    protected String apiKey;
    protected String secretKey;
    protected boolean liveMode;
    private String method;

    public String getMethod() {
	return method;
    }

    public void setMethod(String method) {
	this.method = method;
    }

    /**
     * Puts the fields every request carries; subclasses add their own after calling this.
     */
    public void prepareParams(RequestParams params) {
	// Sent as "1" or "0", never as true or false.
	params.put("live_mode", liveMode ? "1" : "0");
    }

    /**
     * The setters return the request so calls can be chained.
     */
    public abstract BaseRequest setAPIKey(String apiKey);

    public abstract BaseRequest setLiveMode(boolean isLiveMode);

    public abstract BaseRequest setSecretKey(String secretKey);
}
