package com.norsarix.http.client;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Builds the body of a request; the handler is the one that will receive the request's answer.
 */
public interface EntityBuilder
{
	  HttpEntity build(ResponseHandler responseHandler) throws IOException;
}
