package com.norsarix.http.client;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for a gzip-compressed answer unless the request already says which encodings it accepts.
 */
final class GzipAcceptInterceptor implements HttpRequestInterceptor
{
	  @Override
	  public final void process(HttpRequest request, HttpContext context)
	  {
	    // Any Accept-Encoding the caller set, even identity, is left as it is. ResponseInterceptor
	    // inflates a gzip answer.
	    if (!request.containsHeader("Accept-Encoding"))
	      request.addHeader("Accept-Encoding", "gzip");
	  }
}
