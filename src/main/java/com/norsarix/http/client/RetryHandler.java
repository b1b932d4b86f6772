package com.norsarix.http.client;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a request that failed with an I/O error up to MAX_RETRIES times. An unknown host is not
 * retried, nor is a request with a body (a POST) once it has been sent, since the server may
 * already have acted on it.
 */
final class RetryHandler implements HttpRequestRetryHandler
{
	  private static final int MAX_RETRIES = 2;

	  @Override
	  public final boolean retryRequest(IOException exception, int executionCount, HttpContext context)
	  {
	    // executionCount is 1 after the first failed attempt, so with MAX_RETRIES 2 at most three
	    // attempts run.
	    if (executionCount > MAX_RETRIES)
	      return false;
	    // A second lookup of the same host would fail the same way.
	    if (exception instanceof UnknownHostException)
	      return false;
	    Object sent = context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
	    Object request = context.getAttribute(ExecutionContext.HTTP_REQUEST);
	    // A request without a body, or one not yet sent, can be repeated.
	    if (Boolean.TRUE.equals(sent) && request instanceof HttpEntityEnclosingRequest)
	      return false;
	    return true;
	  }
}
