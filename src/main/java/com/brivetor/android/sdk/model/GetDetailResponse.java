/*
 * Reads a payment's state, state text and description from the answer's data object, after the
 * base class has set the success flag.
 */
package com.brivetor.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of a payment: 0 pending, 1 paid, 3 failed.
 */
public class GetDetailResponse extends BrivetorResponse {

    private int state;
    private String stateStr;
    private String description;

    @Override
    public void read(JSONObject json) throws JSONException {
	// Runs first; it throws JSONException when code is missing.
	super.read(json);
	JSONObject data = json.optJSONObject("data");
	// Without data the fields keep their defaults: null strings and state 0, which reads the same
	// as pending.
	if (data == null) {
	    return;
	}
	state = data.optInt("state");
	stateStr = optString(data, "state_str");
	description = optString(data, "description");
    }

    public int getState() {
	return state;
    }

    public String getStateStr() {
	return stateStr;
    }

    public String getDescription() {
	return description;
    }
}
