package com.norsarix.http.client;

/**
 * Returned by the client for each request it has handed to its pool.
 */
public final class RequestHandle
{
	  private final AsyncRequest request;

	  RequestHandle(AsyncRequest request)
	  {
	    this.request = request;
	  }
}
