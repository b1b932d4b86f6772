package com.common.lib.support;

import com.norsarix.http.client.EntityBuilder;
import com.norsarix.http.client.ResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fields of a form post, sent UTF-8 url-encoded in the order they were first put.
 */
public class RequestParams implements EntityBuilder {

	/**
	 * LinkedHashMap keeps first-put order. Replacing a value keeps the key in its place.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/** Puts a field, replacing an earlier value; a null key or value is left out. */
	public void put(String key, String value) {
		// A null key or value is dropped silently rather than sent as an empty field.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/** Same as put. */
	public void set(String key, String value) {
		put(key, value);
	}

	/** Puts every field of other, replacing earlier values. */
	public void putAll(RequestParams other) {
		// Keys new to this map go after the existing ones. Keys already here keep their place and
		// take other's value.
		params.putAll(other.params);
	}

	@Override
	public HttpEntity build(ResponseHandler handler) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		// Encodes a space as + and other non-ASCII characters as UTF-8 percent escapes.
		return new UrlEncodedFormEntity(pairs, "UTF-8");
	}
}
