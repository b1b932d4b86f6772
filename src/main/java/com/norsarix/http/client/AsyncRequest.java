package com.norsarix.http.client;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Runs one request on a pool thread: onStart, then the response or the failure, then onFinish. The
 * client retries an I/O error as long as its HttpRequestRetryHandler allows.
 */
final class AsyncRequest implements Runnable
{
	  private final DefaultHttpClient client;
	  private final HttpContext context;
	  private final HttpUriRequest request;
	  private final ResponseHandler responseHandler;

	  AsyncRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandler responseHandler)
	  {
	    this.client = client;
	    this.context = context;
	    this.request = request;
	    this.responseHandler = responseHandler;
	  }

	  @Override
	  public final void run()
	  {
	    // Start is sent before execute and finish after either outcome, so onFinish always follows
	    // onStart.
	    this.responseHandler.sendStartMessage();
	    try
	    {
	      HttpResponse response = this.client.execute(this.request, this.context);
	      this.responseHandler.sendResponseMessage(response);
	    }
	    catch (Exception e)
	    {
	      // Status 0 with null headers and body marks a failure with no answer. This also catches
	      // an IOException while reading the body.
	      this.responseHandler.sendFailureMessage(0, null, null, e);
	    }
	    this.responseHandler.sendFinishMessage();
	  }
}
