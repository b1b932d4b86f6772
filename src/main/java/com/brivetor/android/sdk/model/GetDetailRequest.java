/*
 * Builds a signed request for the "payment/getDetail" method: chained setters fill the key and id
 * fields, and prepareParams writes them as named parameters plus an api_sig computed from them.
 */
package com.brivetor.android.sdk.model;

import android.util.Log;

import com.common.lib.support.RequestParams;
import com.brivetor.android.sdk.util.SignUtils;

public class GetDetailRequest extends BaseRequest {

    /**
     * Ids default to "", so an id that is never set is sent and signed as an empty string.
     */
    private String transactionId = "";
    private String trackId = "";
    private String subTrackId = "";

    public GetDetailRequest() {
	super();
	setMethod("payment/getDetail");
    }

    @Override
    public void prepareParams(RequestParams params) {
	super.prepareParams(params);
	params.put("api_key", apiKey);
	params.put("transaction_id", transactionId);
	params.put("track_id", trackId);
	params.put("sub_track_id", subTrackId);
	// The secret key enters only the signed string, never the params; the order apiKey, the three
	// ids, secretKey and the "|" separator are all part of what is signed.
	String str = SignUtils.join("|", new String[] { apiKey, transactionId, trackId,
		    subTrackId, secretKey });
	String api_sig = SignUtils.sign(str);
	params.put("api_sig", api_sig);
	Log.v("GetDetail", "api_sig=" + api_sig);
    }

    /**
     * The narrowed return type keeps a chain of setters typed as GetDetailRequest.
     */
    @Override
    public GetDetailRequest setAPIKey(String apiKey) {
	this.apiKey = apiKey;
	return this;
    }

    @Override
    public GetDetailRequest setLiveMode(boolean isLiveMode) {
	liveMode = isLiveMode;
	return this;
    }

    @Override
    public GetDetailRequest setSecretKey(String secretKey) {
	this.secretKey = secretKey;
	return this;
    }

    public GetDetailRequest setSubTrackId(String subTrackId) {
	this.subTrackId = subTrackId;
	return this;
    }

    public GetDetailRequest setTrackId(String trackId) {
	this.trackId = trackId;
	return this;
    }

    public GetDetailRequest setTransactionId(String transactionId) {
	this.transactionId = transactionId;
	return this;
    }
}
