/*
 * Runs on each answer and swaps in an inflating wrapper only when the body's Content-Encoding
 * lists gzip, the coding GzipAcceptInterceptor asks for; answers with no body or no encoding pass
 * unchanged.
 */
package com.norsarix.http.client;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Wraps a body whose Content-Encoding is gzip in a GzipEntityWrapper, which inflates it as it is
 * read.
 */
final class ResponseInterceptor implements HttpResponseInterceptor
{
	  @Override
	  public final void process(HttpResponse response, HttpContext context)
	  {
	    HttpEntity entity = response.getEntity();
	    if (entity == null)
	      return;
	    Header encoding = entity.getContentEncoding();
	    if (encoding == null)
	      return;
	    HeaderElement[] elements = encoding.getElements();
	    // The header may list several codings; the first gzip element wraps the body once and ends
	    // the loop.
	    for (int i = 0; i < elements.length; i++)
	    {
	      if (elements[i].getName().equalsIgnoreCase("gzip"))
	      {
	        response.setEntity(new GzipEntityWrapper(entity));
	        return;
	      }
	    }
	  }
}
