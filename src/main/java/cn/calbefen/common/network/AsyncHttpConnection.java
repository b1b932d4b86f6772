/*
 * Sends one HTTP request built from stored fields and reports its progress to an Android Handler
 * as Messages. A create call stores the method, URL, body, optional headers and files, then
 * submits this Runnable to AsyncHttpConnectionManager. run sends DID_START, builds a GET, a form
 * or multipart POST, or a JSON POST, and hands the response to processEntity. processEntity reads
 * the whole body and sends DID_SUCCEED or DID_ERROR carrying {status, body}, while an exception
 * becomes DID_ERROR carrying the exception. Request state lives in instance fields, so one
 * instance describes one request at a time.
 */
package cn.calbefen.common.network;

import android.os.Handler;
import android.os.Message;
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
import org.json.JSONException;

public class AsyncHttpConnection implements Runnable {
	/**
	 * These are the Message.what values sent to handler. The obj of DID_SUCCEED, and of a
	 * DID_ERROR caused by an HTTP status, is a String[] of status code and body; a DID_ERROR
	 * caused by an exception carries the Throwable instead.
	 */
	public static final int DID_START = 0;

	public static final int DID_ERROR = 1;

	public static final int DID_SUCCEED = 2;

	public static final int DID_OAUTH_ERROR = 3;

	/**
	 * May be null; every send checks it and logs instead, so the request still runs.
	 */
	private Handler handler;
	

	private HttpMethodType method;

	private String url;

	private String strData;
	
	/**
	 * Created fresh in each run and shut down in its finally block, so connections are not kept
	 * between requests.
	 */
	private HttpClient httpClient;
	
	/**
	 * A non-empty map switches POST from a form-encoded body to multipart.
	 */
	private Map<String, File> postFile;
	
	/**
	 * Set only by the five-argument create; the four-argument create leaves whatever an earlier
	 * call stored.
	 */
	private Map<String, String> headersMap;
	
	/**
	 * Post请求成功
	 */
	public static final int POST_SUCCEED_STATUS = 201;
	
	/**
	 * Get请求成功
	 */
	public static final int GET_SUCCEED_STATUS = 200;
	
	/**
	 * 身份(OAuth)认证错误
	 */
	public static final int OAUTH_ERROR_STATUS = 400;
	
	/**
	 * 身份认证错误msg
	 */
	public static final String OAUTH_ERROR = "auth error";

	/**
	 * 异步处理成功，稍后请刷新查看结果
	 */
	public static final int PROCESSING_SUCCEED_STATUS = 202;
	
	
	public AsyncHttpConnection(Handler _handler) {
		this.handler = _handler;
	}

	/**
	 * 
	 * @param _method
	 *            http method
	 * @param _url
	 *            url to server
	 * @param _strData
	 *            post data or param to url
	 * @param _postFile
	 *            upload file
	 */
	public void create(final HttpMethodType _method, final String _url,
			final String _strData, final Map<String, File> _postFile) {

		this.method = _method;
		this.url = _url;
		this.strData = _strData;
		this.postFile = _postFile;

		// Submitted only after every field is assigned, because run reads them when it executes.
		AsyncHttpConnectionManager.getInstance().submit(this);
	}
	
	/**
	 * 
	 * @param _method
	 * 			  http method
	 * @param _url
	 * 			  url to server
	 * @param _strData
	 * 		      post data or param to url
	 * @param _headersMap
	 * 			  http headers
	 * @param _postFile
	 * 			  file map with String key and File value
	 */
	public void create(final HttpMethodType _method, final String _url, final String _strData,
			final Map<String, String> _headersMap, final Map<String, File> _postFile) {

		this.method = _method;
		this.url = _url;
		this.strData = _strData;
		this.headersMap = _headersMap;
		this.postFile = _postFile;
		AsyncHttpConnectionManager.getInstance().submit(this);
	}

	public void get(final String _url) {
		// GET sends no body, so any query must already be in _url.
		this.create(HttpMethodType.GET, _url, null, null);
	}

	public void post(final String _url, final String _data) {
		this.create(HttpMethodType.POST, _url, _data, null);
	}

	public void post(final String _url, final String _data,
			final Map<String, File> _postFile) {
		this.create(HttpMethodType.POST, _url, _data, _postFile);
	}

	public void postJson(final String _url, final String _data) {
		// JSON posts never attach files.
		this.create(HttpMethodType.POST_JSON, _url, _data, null);
	}
	
	public void get(final String _url, final Map<String, String> _headersMap) {
		this.create(HttpMethodType.GET, _url, null, _headersMap, null);
	}

	public void post(final String _url, final String _data,
			final Map<String, String> _headersMap, final Map<String, File> _postFile) {
		this.create(HttpMethodType.POST, _url, _data, _headersMap, _postFile);
	}

	public void postJson(final String _url, final String _data,
			final Map<String, String> _headersMap) {
		this.create(HttpMethodType.POST_JSON, _url, _data, _headersMap, null);
	}

	
	

	/**
	 * Sends DID_START first, then one DID_SUCCEED or DID_ERROR, either from processEntity or from
	 * the catch block.
	 */
	public void run() {
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler,
					AsyncHttpConnection.DID_START));
		} else {
			Logger.d("Could not call handler to post DID_START message because it was null.");
		}
		httpClient = new DefaultHttpClient();
		
		// Only the connection timeout is set here; waiting for response data falls under the
		// client's default socket timeout.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HttpUtil.getTimeoutForHTTPConnection());

		try {
			HttpResponse response = null;

			Logger.d("HttpUrl=" + url);

			// A null method makes the switch throw NullPointerException, which the catch turns
			// into DID_ERROR.
			switch (method) {
			case GET: {
				HttpGet httpGet = new HttpGet(url);
				
				// add headers
				appendHeaders(httpGet);
				
				response = httpClient.execute(httpGet);
				break;
			}
			case POST: {
				HttpPost httpPost = new HttpPost(url);
				
				// add headers
				appendHeaders(httpPost);

				Logger.d("Http post strData=" + strData);
				
				// with post image
				if (postFile != null && postFile.size() > 0) {

					//  设置请求头
					httpPost.setHeader("Content-Type","multipart/form-data; boundary=c9152e99a2d6487fb0bfd02adec3aa16");
				
					// The multipart body is built in memory. 1024 * 100 = 102400 bytes is only the
					// starting capacity, and the buffer grows for larger files.
					ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 100);
					
					// post param
					JoyOpParams opParam = ParameterUtil.getParameters(strData);
					
					// Form fields parsed from strData are written before the file parts.
					PostImageUtility.paramToUpload(bos, opParam);
					
					// post file
					PostImageUtility.imageContentToUpload(bos, postFile);
					
					ByteArrayEntity formEntity = new ByteArrayEntity(bos.toByteArray());
					// post all the file

					httpPost.setEntity(formEntity);
				} else { // without post image
					// Without files, strData is sent as is, so it must already be URL-encoded form
					// text.
					httpPost.setHeader("Content-Type","application/x-www-form-urlencoded");
					httpPost.setEntity(new StringEntity(strData,"utf-8"));
				}
				// Turns off the Expect: 100-continue handshake, so the body goes out with the
				// headers instead of waiting for an interim reply.
				httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				response = httpClient.execute(httpPost);
				break;
			}
			case POST_JSON: {
				HttpPost httpPost = new HttpPost(url);
				
				// add headers
				appendHeaders(httpPost);

				Logger.d("Http post json strData= " + strData);
				// 设置请求头
				httpPost.setHeader("Content-Type", "application/json");
				httpPost.setEntity(new StringEntity(strData, "utf-8"));
				httpPost.getParams().setBooleanParameter(
						"http.protocol.expect-continue", false);
				response = httpClient.execute(httpPost);
				break;
			}
			default:
				break;
			}
			// If the method matched no case, response stays null and the NullPointerException here
			// becomes a DID_ERROR.
			this.processEntity(response.getEntity(),response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			Logger.d(e.getMessage());
			if (handler != null) {
				Message message = Message.obtain(handler,AsyncHttpConnection.DID_ERROR, e);
				handler.sendMessage(message);
			} else {
				Logger.d("handler post DID_ERROR because it was null.");
				Logger.d(e.toString());
			}
		} finally {
			// Runs after processEntity has read the body, or after a failure, and releases the
			// client's connections either way.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Caller headers are added before the common headers built by ParameterUtil. addHeader does
	 * not replace, so a name present in both maps is sent twice. Entries with a null or empty name
	 * are skipped, while null values are passed through.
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
						Logger.d("AsyncHttpConnection send http header " + headerName + "=" + headerValue);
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
						Logger.d("AsyncHttpConnection send http header " + headerName + "=" + headerValue);
					}
				}
			}
		}
	}

	/**
	 * Line breaks are dropped while joining the body. Only 200 and 201 count as success; 202, 400
	 * and others go out as DID_ERROR with the body. If reading throws, the reader is closed and run()
	 * sends DID_ERROR.
	 */
	private void processEntity(HttpEntity entity, int statusCode)
			throws IllegalStateException, IOException, JSONException {
		// No charset is given, so the body is decoded with the platform default charset.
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
		
		String result = sBuilder.toString();
		// For a 404 with body X this is {"404", "X"}, which is sent as DID_ERROR.
		String[] aResultArray = {String.valueOf(statusCode),result};
		Logger.d("statusCode = " + aResultArray[0] + ",result = " + aResultArray[1]);
		Message message ;
		if (statusCode == GET_SUCCEED_STATUS || statusCode == POST_SUCCEED_STATUS) {
			message = Message.obtain(handler, AsyncHttpConnection.DID_SUCCEED, aResultArray);
		} else {
			message = Message.obtain(handler, AsyncHttpConnection.DID_ERROR, aResultArray);
		}
		// The Message is obtained even when handler is null; only the send is skipped.
		if (handler != null) {
			handler.sendMessage(message);
		} else {
			Logger.d("handler was null.");
		}
	}

}
