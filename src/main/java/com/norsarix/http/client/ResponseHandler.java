package com.norsarix.http.client;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * Receives the outcome of one request. A handler made on a thread with a Looper delivers onStart,
 * onSuccess or onFailure, and onFinish on that Looper; one made on a thread without a Looper is
 * synchronous and is called on the thread that runs the request.
 */
public abstract class ResponseHandler
{
	  /**
	   * Null means synchronous: every callback runs at once on the request's thread.
	   */
	  private final Handler handler;
	  private Header[] requestHeaders;

	  public ResponseHandler()
	  {
	    // Taken on the constructing thread, so build the handler on the thread whose Looper should
	    // get the callbacks.
	    Looper looper = Looper.myLooper();
	    this.handler = (looper == null) ? null : new Handler(looper);
	  }

	  public void onStart()
	  {
	  }

	  /** A status below 300; body is null when the answer had none. */
	  public abstract void onSuccess(int statusCode, Header[] headers, byte[] body);

	  /** A status of 300 or more, or statusCode 0 and headers and body null when no answer came. */
	  public abstract void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error);

	  public void onFinish()
	  {
	  }

	  public boolean isSynchronous()
	  {
	    return this.handler == null;
	  }

	  public void setRequestHeaders(Header[] requestHeaders)
	  {
	    this.requestHeaders = requestHeaders;
	  }

	  final void sendStartMessage()
	  {
	    deliver(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        onStart();
	      }
	    });
	  }

	  final void sendFinishMessage()
	  {
	    deliver(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        onFinish();
	      }
	    });
	  }

	  final void sendSuccessMessage(final int statusCode, final Header[] headers, final byte[] body)
	  {
	    deliver(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        onSuccess(statusCode, headers, body);
	      }
	    });
	  }

	  /**
	   * Public so a caller can report its own failure. It goes through the same Looper as the
	   * other callbacks.
	   */
	  public final void sendFailureMessage(final int statusCode, final Header[] headers, final byte[] body, final Throwable error)
	  {
	    deliver(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        onFailure(statusCode, headers, body, error);
	      }
	    });
	  }

	  /**
	   * Reads the whole body and hands it on as a success or, for a status of 300 or more, as a
	   * failure with an HttpResponseException.
	   */
	  final void sendResponseMessage(HttpResponse response) throws IOException
	  {
	    StatusLine status = response.getStatusLine();
	    Header[] headers = response.getAllHeaders();
	    // The body is read before the status is checked, so a failure also carries it.
	    byte[] body = readBody(response.getEntity());
	    // 300 or more fails, so a 3xx answer that reaches here counts as a failure.
	    if (status.getStatusCode() >= 300)
	      sendFailureMessage(status.getStatusCode(), headers, body,
	          new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
	    else
	      sendSuccessMessage(status.getStatusCode(), headers, body);
	  }

	  private static byte[] readBody(HttpEntity entity) throws IOException
	  {
	    // No entity or no stream gives a null body, not an empty array.
	    if (entity == null)
	      return null;
	    InputStream inputStream = entity.getContent();
	    if (inputStream == null)
	      return null;
	    try
	    {
	      ByteArrayOutputStream out = new ByteArrayOutputStream();
	      byte[] buffer = new byte[4096];
	      int read;
	      while ((read = inputStream.read(buffer)) != -1)
	        out.write(buffer, 0, read);
	      return out.toByteArray();
	    }
	    finally
	    {
	      // Runs even when a read throws. The IOException still reaches the caller after this.
	      AsyncHttpClient.closeQuietly(inputStream);
	      AsyncHttpClient.consumeWrappedEntity(entity);
	    }
	  }

	  private void deliver(Runnable message)
	  {
	    // Posted messages run in the order sent, so finish always arrives after the result on the
	    // Looper.
	    if (this.handler == null)
	      message.run();
	    else
	      this.handler.post(message);
	  }
}
