/*
 * Runs one HTTP request on the calling thread and returns the response body as a String. The
 * constructor fixes the URL, method, parameter map and files. execute turns the parameters into a
 * query string for GET and form POST, a multipart body when files are given, or JSON for
 * POST_JSON. It returns the body only for status 200 or 201. Any other status or any exception
 * yields null, and exceptions are only logged, so callers cannot tell the two apart.
 */
package cn.calbefen.common.network;

import android.text.TextUtils;

import cn.calbefen.common.JoyOpParams;
import cn.calbefen.common.type.HttpMethodType;
import cn.calbefen.common.util.HttpUtil;
import cn.calbefen.common.util.Logger;
import cn.calbefen.common.util.ParameterUtil;
import cn.calbefen.common.util.PostImageUtility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SyncHttpConnection {
	
	private String url;
	
	private HttpMethodType httpMethod;
	
	private Map<String, String> params;
	
	private Map<String, File> postFile;
	
    private Map<String, String> headersMap;
	
	public SyncHttpConnection(String url, HttpMethodType httpMethod, Map<String, String> params, Map<String, File> postFile) {
		this.url = url;
		this.httpMethod = httpMethod;
		this.params = params;
		this.postFile = postFile;
	}

	/**
	 * 执行
	 */
	public String execute() {
		
		String s = null;
		
		// A new client is made per call and shut down in finally, so nothing is pooled between
		// executions.
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HttpUtil.getTimeoutForHTTPConnection());
		
		HttpResponse response = null;
		try {
			String queryParam;
			switch (httpMethod) {
			case GET:
				queryParam = ParameterUtil.generateQueryString(this.params);
				
				// The query is joined with "?", so url must not already carry a query string.
				HttpGet httpGet = new HttpGet(url + "?" + queryParam);
				
				//add headers
				appendHeaders(httpGet);
				
				response = httpClient.execute(httpGet);
				break;
				
			case POST:
				// The same query string serves as the form body, or is parsed back into parameters
				// when files force multipart.
				queryParam = ParameterUtil.generateQueryString(this.params);
				
				HttpPost httpPost = new HttpPost(url);
				
				// add headers
				appendHeaders(httpPost);
				
				// with post image
				if (null != postFile && postFile.size() > 0) {

					//  设置请求头
					httpPost.setHeader("Content-Type",
							"multipart/form-data; boundary=c9152e99a2d6487fb0bfd02adec3aa16");
				
					// Starting capacity is 102400 bytes, and the buffer grows as the files
					// require.
					ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 100);
					
					// post param
					JoyOpParams opParam = ParameterUtil.getParameters(queryParam);
					
					PostImageUtility.paramToUpload(bos, opParam);
					
					// post file
					PostImageUtility.imageContentToUpload(bos, postFile);
					
					ByteArrayEntity formEntity = new ByteArrayEntity(bos.toByteArray());
					// post all the file

					httpPost.setEntity(formEntity);
				} else { // without post image
					httpPost.setHeader("Content-Type",
							"application/x-www-form-urlencoded");
					httpPost.setEntity(new StringEntity(queryParam,"utf-8"));
				}
				// Skips the Expect: 100-continue handshake; the POST_JSON branch leaves this at
				// the client default.
				httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				response = httpClient.execute(httpPost);
				break;
			case POST_JSON:
				// Reuses the httpPost variable declared in the POST case, which Java allows
				// because all cases share the switch block's scope.
				queryParam = ParameterUtil.generateQueryJson(this.params);
				
				httpPost = new HttpPost(url);
				
                // add headers
				appendHeaders(httpPost);
				
				// files are not sent with JSON requests
				httpPost.setHeader("Content-Type", "application/json");
				httpPost.setEntity(new StringEntity(queryParam,"utf-8"));
				response = httpClient.execute(httpPost);
				break;
			default:
				break;
			}

			// An unmatched method leaves response null, and the resulting NullPointerException is
			// caught, so execute returns null. For non-success statuses the body is never read.
			if (response.getStatusLine().getStatusCode() == AsyncHttpConnection.GET_SUCCEED_STATUS 
					|| response.getStatusLine().getStatusCode() == AsyncHttpConnection.POST_SUCCEED_STATUS) {
				s = processEntity(response.getEntity());
			}
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return s;
	}

	
	
	/**
	 * Joins lines without their line breaks and decodes them with the platform default charset.
	 */
	private String processEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				entity.getContent()));
		String s = "";
		StringBuilder sBuilder = new StringBuilder(s);
		try {
			while ((s = br.readLine()) != null) {
				sBuilder.append(s);
			}
		} finally {
			br.close();
		}
		s = sBuilder.toString();
		Logger.d(s);
		
		return s;
	}
	
	/**
	 * Same order as the async version: caller headers first, then common headers, skipping null or
	 * empty names, without logging.
	 */
	private void appendHeaders(HttpRequestBase method) {
		if (null != method) {
			if (null != headersMap && headersMap.size() > 0) {
				Iterator<Map.Entry<String, String>> iterator = headersMap.entrySet().iterator();
				String headerName = null;
				String headerValue = null;
				
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					headerName = entry.getKey();
					headerValue = entry.getValue();
					if (!TextUtils.isEmpty(headerName)) {
						method.addHeader(headerName, headerValue);
					}
				}
			}
			
			Map<String, String> commonHeaders = ParameterUtil.buildCommonHttpHeader();
			if (null != commonHeaders && commonHeaders.size() > 0) {
				Iterator<Map.Entry<String, String>> c = commonHeaders.entrySet().iterator();
				String headerName = null;
				String headerValue = null;
				
				while (c.hasNext()) {
					Map.Entry<String, String> entry = c.next();
					headerName = entry.getKey();
					headerValue = entry.getValue();
					if (!TextUtils.isEmpty(headerName)) {
						method.addHeader(headerName, headerValue);
					}
				}
			}
		}
	}
	
}
