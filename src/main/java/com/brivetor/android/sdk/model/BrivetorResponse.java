package com.brivetor.android.sdk.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the gateway, which has the form {"code":0,"message":"...","data":{...}}; code 0 is
 * a success.
 */
public class BrivetorResponse implements Serializable {

    private boolean success;

    public boolean isSuccess() {
	return success;
    }

    /**
     * Reads the answer; subclasses read their fields from its "data" after calling this.
     */
    public void read(JSONObject json) throws JSONException {
	// getInt throws JSONException when code is missing or not a number; the caller treats that as
	// an unreadable answer.
	success = json.getInt("code") == 0;
    }

    /** The string under name, or null when it is missing or JSON null. */
    protected static String optString(JSONObject json, String name) {
	// Without the isNull check a JSON null would come back as text instead of null.
	return json.isNull(name) ? null : json.optString(name);
    }
}
