package com.brivetor.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment the gateway created, and what the payer must do next: its todo list names the page
 * ("fillform" or "redirect").
 */
public class PayResponse extends BrivetorResponse {

    private String transactionId;
    private String trackId;
    private String pmId;
    private String appName;
    private String redirectUrl;
    /**
     * Initialised here and never reassigned, so getFirstTodoStr and getForm still work when data
     * or its arrays are missing.
     */
    private List<String> todo = new ArrayList<String>();
    private List<FormField> form = new ArrayList<FormField>();

    @Override
    public void read(JSONObject json) throws JSONException {
	super.read(json);
	JSONObject data = json.optJSONObject("data");
	// Without data the ids stay null and both lists stay empty.
	if (data == null) {
	    return;
	}
	transactionId = optString(data, "transaction_id");
	trackId = optString(data, "track_id");
	pmId = optString(data, "pm_id");
	appName = optString(data, "app_name");
	redirectUrl = optString(data, "redirect_url");
	JSONArray todos = data.optJSONArray("todo");
	if (todos != null) {
	    for (int i = 0; i < todos.length(); i++) {
		todo.add(todos.getString(i));
	    }
	}
	JSONArray fields = data.optJSONArray("form");
	if (fields != null) {
	    for (int i = 0; i < fields.length(); i++) {
		// getJSONObject throws on an element that is not an object, which aborts read; Brivetor's
		// Answer catches this and reports it through onError.
		JSONObject f = fields.getJSONObject(i);
		FormField field = new FormField();
		// optInt gives 0 when type is missing, a value outside the documented range of 1 to 7.
		field.type = f.optInt("type");
		field.key = optString(f, "key");
		field.label = optString(f, "label");
		field.mask = optString(f, "mask");
		field.error = optString(f, "error");
		field.pattern = optString(f, "pattern");
		JSONArray options = f.optJSONArray("options");
		// options stays null, not empty, for a field that lists no options, so callers must check
		// for null before iterating.
		if (options != null) {
		    field.options = new ArrayList<String>();
		    for (int j = 0; j < options.length(); j++) {
			field.options.add(options.getString(j));
		    }
		}
		form.add(field);
	    }
	}
    }

    public String getTransactionId() {
	return transactionId;
    }

    public String getTrackId() {
	return trackId;
    }

    public String getPMId() {
	return pmId;
    }

    public String getAppName() {
	return appName;
    }

    /** The first thing to do, or null when the gateway named none. */
    public String getFirstTodoStr() {
	return todo.isEmpty() ? null : todo.get(0);
    }

    public List<FormField> getForm() {
	return form;
    }

    public String getRedirectUrl() {
	return redirectUrl;
    }
}
