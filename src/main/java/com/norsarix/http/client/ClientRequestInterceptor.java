package com.norsarix.http.client;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Adds every entry of the client's contextMap as a header, unless the request already has that
 * header.
 */
final class ClientRequestInterceptor implements HttpRequestInterceptor
{
	  private final AsyncHttpClient client;

	  ClientRequestInterceptor(AsyncHttpClient client)
	  {
	    this.client = client;
	  }

	  @Override
	  public final void process(HttpRequest request, HttpContext context)
	  {
	    for (Iterator it = this.client.contextMap.entrySet().iterator(); it.hasNext();)
	    {
	      Map.Entry entry = (Map.Entry)it.next();
	      // String.valueOf turns a null key or value into the text "null".
	      String name = String.valueOf(entry.getKey());
	      // A header the request already has wins over the client-wide one.
	      if (!request.containsHeader(name))
	        request.addHeader(name, String.valueOf(entry.getValue()));
	    }
	  }
}
