package com.brivetor.android.sdk;

import com.common.lib.support.RequestParams;
import com.brivetor.android.sdk.model.BaseRequest;
import com.brivetor.android.sdk.model.BrivetorResponse;
import com.brivetor.android.sdk.model.BrivetorResponseHandler;
import com.brivetor.android.sdk.model.GetDetailRequest;
import com.brivetor.android.sdk.model.GetDetailResponse;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PayResponse;
import com.norsarix.http.client.AsyncHttpClient;
import com.norsarix.http.client.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The gateway's calls. Each posts a form to API_URL + the call's method and answers its handler
 * on the Looper of the calling thread.
 */
public final class Brivetor {

    /**
     * Ends with "/", so methods are relative paths: "payment/create" posts to the api path plus
     * "payment/create".
     */
    static final String API_URL = "http://api.brivetor.example/api/";

    /**
     * One client serves every call.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    private Brivetor() {
    }

    /** Answers onSuccess with a GetDetailResponse. */
    public static void getDetail(GetDetailRequest request, BrivetorResponseHandler handler) {
	// A detail request adds no fields of its own, hence the empty extra form.
	send(request, new RequestParams(), new GetDetailResponse(), handler);
    }

    /**
     * Creates the payment, with the payer's fields over the request's; answers onSuccess with a
     * PayResponse.
     */
    static void create(PayRequest request, RequestParams payer, BrivetorResponseHandler handler) {
	send(request, payer, new PayResponse(), handler);
    }

    /** Posts the fields of a payment page; answers onSuccess with a BrivetorResponse. */
    static void submit(RequestParams params, BrivetorResponseHandler handler) {
	client.post(API_URL + "payment/submit", params, new Answer(new BrivetorResponse(), handler));
    }

    private static void send(BaseRequest request, RequestParams extra, BrivetorResponse response,
	    BrivetorResponseHandler handler) {
	RequestParams params = new RequestParams();
	request.prepareParams(params);
	// The request's fields go in first, so a field in extra with the same name replaces the
	// request's.
	params.putAll(extra);
	client.post(API_URL + request.getMethod(), params, new Answer(response, handler));
    }

    /**
     * Reads the gateway's answer into response: code 0 goes to onSuccess, any other code to
     * onError with the gateway's code and message; a failed request goes to onError with the HTTP
     * status (0 when no answer came).
     */
    private static final class Answer extends ResponseHandler {

	private final BrivetorResponse response;
	private final BrivetorResponseHandler handler;

	Answer(BrivetorResponse response, BrivetorResponseHandler handler) {
	    this.response = response;
	    this.handler = handler;
	}

	@Override
	public void onStart() {
	    handler.onStart();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] body) {
	    JSONObject json;
	    try {
		// The body is read as UTF-8. Bad JSON, or a code that is missing or not a number, reaches
		// onError with the HTTP status rather than a gateway code.
		json = new JSONObject(new String(body, "UTF-8"));
		response.read(json);
	    } catch (Exception e) {
		handler.onError(statusCode, "Invalid answer from the gateway", e);
		return;
	    }
	    if (response.isSuccess()) {
		handler.onSuccess(response);
	    } else {
		handler.onError(json.optInt("code"), json.optString("message"), null);
	    }
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
	    // Some throwables carry no message; toString() at least names their class.
	    String msg = error.getMessage() != null ? error.getMessage() : error.toString();
	    handler.onError(statusCode, msg, error);
	}

	@Override
	public void onFinish() {
	    handler.onFinish();
	}
    }
}
