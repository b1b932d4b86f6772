/*
 * Builds the gateway's payment/create call: chained setters fill the fields, and prepareParams,
 * which Brivetor.send calls, writes them all as form fields together with an api_sig computed over
 * a fixed subset. The path is set in the constructor, so every instance posts to the same method.
 */
package com.brivetor.android.sdk.model;

import com.common.lib.support.RequestParams;
import com.brivetor.android.sdk.util.SignUtils;

import java.util.Locale;

/**
 * Creates a payment at the gateway.
 */
public class PayRequest extends BaseRequest {

    private Double amount;
    private String currency;
    private String pmId;
    private String description;
    private String trackId;
    private String payerEmail;
    private String payerRef;
    private String payerName;

    public PayRequest() {
	super();
	// Sets the path that Brivetor.send appends to API_URL.
	setMethod("payment/create");
    }

    @Override
    public void prepareParams(RequestParams params) {
	super.prepareParams(params);
	// Locale.US forces a dot separator and two decimals: 10.5 becomes "10.50" and 3.456 becomes
	// "3.46"; a null amount becomes "", and the same string also enters the signature.
	String amountStr = amount == null ? "" : String.format(Locale.US, "%.2f", amount);
	params.put("api_key", apiKey);
	params.put("amount", amountStr);
	params.put("currency", currency);
	params.put("pm_id", pmId);
	params.put("description", description);
	params.put("track_id", trackId);
	params.put("payer_email", payerEmail);
	params.put("payer_ref", payerRef);
	params.put("payer_name", payerName);
	// Signed like GetDetailRequest: the fields in this order, separated by "|", secret key last.
	String str = SignUtils.join("|", new String[] { apiKey, amountStr, currency, pmId,
		    trackId, secretKey });
	// Only apiKey, amount, currency, pmId and trackId are signed; description, the payer fields
	// and live_mode can change without changing api_sig. The secret key is never sent as a field
	// and only enters the signed string.
	params.put("api_sig", SignUtils.sign(str));
    }

    /**
     * Each setter returns this, so a request can be built in one chain; the covariant return keeps
     * the chain typed as PayRequest.
     */
    @Override
    public PayRequest setAPIKey(String apiKey) {
	this.apiKey = apiKey;
	return this;
    }

    @Override
    public PayRequest setLiveMode(boolean isLiveMode) {
	liveMode = isLiveMode;
	return this;
    }

    @Override
    public PayRequest setSecretKey(String secretKey) {
	this.secretKey = secretKey;
	return this;
    }

    /**
     * Boxed, so an unset amount can be told apart from zero; prepareParams sends "" for it.
     */
    public PayRequest setAmount(Double amount) {
	this.amount = amount;
	return this;
    }

    public PayRequest setCurrency(String currency) {
	this.currency = currency;
	return this;
    }

    public PayRequest setPMId(String pmId) {
	this.pmId = pmId;
	return this;
    }

    public PayRequest setDescription(String description) {
	this.description = description;
	return this;
    }

    public PayRequest setTrackId(String trackId) {
	this.trackId = trackId;
	return this;
    }

    public PayRequest setPayerEmail(String payerEmail) {
	this.payerEmail = payerEmail;
	return this;
    }

    public PayRequest setPayerRef(String payerRef) {
	this.payerRef = payerRef;
	return this;
    }

    public PayRequest setPayerName(String payerName) {
	this.payerName = payerName;
	return this;
    }

    public String getPMId() {
	return pmId;
    }

    public String getPayerEmail() {
	return payerEmail;
    }

    public String getPayerRef() {
	return payerRef;
    }
}
