/*
 * Holds an asynchronous HTTP client built on Apache HttpClient, together with static Android
 * helpers for layouts, state drawables, asset bitmaps, device info and reflective page creation. A
 * request goes from get or post through postRequest and buildEntity to sendRequest. sendRequest
 * wraps it in an AsyncRequest, runs it on a cached thread pool and returns a RequestHandle at
 * once. All requests share the single DefaultHttpClient, thread-safe connection manager and
 * synchronized HttpContext made in the constructor chain. That chain also adds the gzip-accept
 * interceptor first, the client request and response interceptors, and a retry handler.
 */
package com.norsarix.http.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivetor.android.sdk.BrivetorBaseActivity;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.ui.PayPageBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public final class AsyncHttpClient
{
  /**
   * One context shared by every request this instance sends. It is wrapped in SyncBasicHttpContext
   * because requests run on several pool threads at once.
   */
  private final HttpContext httpContext;
  private final DefaultHttpClient httpClient;
  /**
   * Created empty here and handed to nothing else in this class; other code in the package may
   * reach it, since it is package-private.
   */
  final Map contextMap;
  private ExecutorService executor;
  /**
   * Field initializers run before the body of the constructor that builds the client, so these
   * values reach the params there. Changing the fields afterwards has no effect on the client.
   */
  private int maxConnectionsPerRoute = 10;
  private int timeoutMillis = 10000;

  private boolean encodeSpaces = true;

  /**
   * Runs createSchemeRegistry before the constructor that builds the client, because an explicit
   * constructor call must be the first statement and cannot be preceded by setup code.
   */
  public AsyncHttpClient()
  {
    this((byte)0);
  }

  private AsyncHttpClient(byte unused)
  {
    this(createSchemeRegistry());
  }

  private static SchemeRegistry createSchemeRegistry()
  {
    SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
    // The browser-compatible verifier accepts a wildcard certificate for a host at any subdomain
    // depth.
    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
    return schemeRegistry;
  }

  private AsyncHttpClient(SchemeRegistry schemeRegistry)
  {
    BasicHttpParams httpParams = new BasicHttpParams();
    // Every wait uses 10 s: for a pooled connection here, for reading, and for connecting.
    ConnManagerParams.setTimeout(httpParams, timeoutMillis);
    ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnectionsPerRoute));
    // The total cap equals the per-route cap, so one host can take the whole pool of 10.
    ConnManagerParams.setMaxTotalConnections(httpParams, 10);
    HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
    HttpConnectionParams.setTcpNoDelay(httpParams, true);
    HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

    // The thread-safe manager lets the pool threads share pooled connections at the same time.
    ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

    this.executor = Executors.newCachedThreadPool();
    this.contextMap = new HashMap<>();
    this.httpContext = new SyncBasicHttpContext(new BasicHttpContext());
    this.httpClient = new DefaultHttpClient(connManager, httpParams);
    this.httpClient.addRequestInterceptor(new ClientRequestInterceptor(this));
    this.httpClient.addResponseInterceptor(new ResponseInterceptor());
    // Index 0 puts the gzip-accept interceptor ahead of the interceptors added above, so it runs
    // first on each request.
    this.httpClient.addRequestInterceptor(new GzipAcceptInterceptor(), 0);
    this.httpClient.setHttpRequestRetryHandler(new RetryHandler());
  }

  public static Bitmap loadAssetBitmap(Context context, String name)
  {
	  return loadAssetBitmap(context, name, "brivetor");
  }
  /**
   * Opens the asset at dir/name.png, for example brivetor/logo.png for name "logo" through the
   * two-argument form. It returns null if the asset cannot be opened, or if BitmapFactory cannot
   * decode the data.
   */
  public static Bitmap loadAssetBitmap(Context context, String name,String dir)
  {

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Declares the source density as the device's own density, with scaling enabled.
    options.inDensity = context.getResources().getDisplayMetrics().densityDpi;
    options.inScaled = true;

    Bitmap bitmap = null;
    try
    {
      InputStream inputStream = context.getAssets().open(dir + File.separator + name + ".png");
      bitmap = BitmapFactory.decodeStream(inputStream, null, options);
      closeQuietly(inputStream);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * 创建带外边距的布局参数，高度为 WRAP_CONTENT
   *
   * buttonWidth 宽度
   * marginLeft / marginTop / marginRight / marginBottom 四边外边距
   */
  public static LinearLayout.LayoutParams createLayoutParams(int buttonWidth, int marginLeft, int marginTop, int marginRight, int marginBottom) {
    LinearLayout.LayoutParams layoutParams = newLinearLayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
    return layoutParams;
  }

  /**
   * Same as the five-argument form, plus the gravity of the child within its LinearLayout parent.
   */
  public static LinearLayout.LayoutParams createLayoutParams(int buttonWidth, int marginLeft, int marginTop, int marginRight, int marginBottom, int gravity) {
    LinearLayout.LayoutParams layoutParams = createLayoutParams(buttonWidth, marginLeft, marginTop, marginRight, marginBottom);
    layoutParams.gravity = gravity;
    return layoutParams;
  }

  /**
   * 创建线性布局
   *
   * context 上下文
   * orientation 方向
   */
  public static LinearLayout createLinearLayout(Context context,int orientation) {
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(orientation);
    return linearLayout;
  }

  /**
   * 创建线性布局
   *
   * context 上下文
   * orientation 方向
   * w 宽度
   * h 高度
   */
  public static LinearLayout createLinearLayout(Context context, int orientation, int w, int h) {
    LinearLayout linearLayout = createLinearLayout(context, orientation);
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    return linearLayout;
  }

  /**
   * Rejects a null request, a null handler and a synchronous handler before anything is queued. It
   * hands the request's headers to the handler, then submits the task. The returned handle wraps
   * that same AsyncRequest object, so it refers to the queued work.
   */
  private RequestHandle sendRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandler responseHandler)
  {
    if (request == null)
      throw new IllegalArgumentException("HttpUriRequest must not be null");
    if (responseHandler == null)
      throw new IllegalArgumentException("ResponseHandler must not be null");
    if (responseHandler.isSynchronous())
      throw new IllegalArgumentException("Synchronous ResponseHandler used in AsyncHttpClient. You should create your response handler in a looper thread or use SyncHttpClient instead.");
    responseHandler.setRequestHeaders(request.getAllHeaders());
    AsyncRequest asyncRequest = new AsyncRequest(client, context, request, responseHandler);
    this.executor.submit(asyncRequest);
    return new RequestHandle(asyncRequest);
  }

  /**
   * 按待办类型名通过反射创建对应的支付页面
   */
  public static PayPageBase createTodoView(BrivetorBaseActivity activity, PayResponse response)
  {
    PayPageBase page = null;
    String todo = response.getFirstTodoStr();
    String className = PayPageBase.class.getPackage().getName() + "." + todo.substring(0, 1).toUpperCase() + todo.substring(1);
    try
    {
      page = (PayPageBase)Class.forName(className).getConstructor(new Class[0]).newInstance(new Object[0]);
      page.setup(activity, response);
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    	page = null;
    }
    return page;
  }

  /**
   * 获取内核版本信息
   */
  public static String getKernelVersion()
  {
    String ret;
    try {
      BufferedReader br = new BufferedReader(new FileReader("/proc/version"), 256);
      try {
        String versionString = br.readLine();
        // Groups, in order: the third word, which is the release; the user@host inside the first
        // parentheses, cut at the first dot of the host; the word after the compiler parentheses,
        // which may hold one nested pair; and the rest. A leading "PREEMPT " right after group
        // three is skipped.
        Pattern p = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)");
        Matcher m = p.matcher(versionString);
        if (!m.matches()) {
          Log.v("SysUtil", "Regex did not match on /proc/version: " + versionString);
          ret = "Unavailable";
        }
        else if (m.groupCount() < 4) {
          Log.v("SysUtil", "Regex match on /proc/version only returned " + m.groupCount() + " groups");
          ret = "Unavailable";
        }
        else {
          ret = new StringBuilder(m.group(1)).append("\n").append(m.group(2)).append(" ").append(m.group(3))
            .append("\n").append(m.group(4)).toString();
        }
      } finally { br.close(); }
    }
    catch (IOException e) {
      Log.e("SysUtil", "IO Exception when getting kernel version for Device Info screen", e);
      ret = "Unavailable";
    }
    return ret;
  }

  /**
   * 获取网络类型
   */
  public static String getNetworkType(Context context){
    String netType = "wifi";
    try{
      ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager.getActiveNetworkInfo();
      if(info != null){
        netType = info.getTypeName();
        String proxy = info.getExtraInfo();
        if(proxy != null) netType = netType + ";" + proxy;
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    // The replace is case-sensitive, so "WIFI" stays as is. Quotes are stripped, so an extra of
    // "\"HomeNet\"" gives "WIFI;HomeNet".
    netType = netType.replace("internet", "wifi").replace("\"", "");
    return netType;
  }

  /**
   * A null builder gives a null entity. On an IOException with a handler present, the handler gets
   * a failure with status 0 and the method still returns null. postRequest then sends the POST
   * with no body.
   */
  private static HttpEntity buildEntity(EntityBuilder entityBuilder, ResponseHandler responseHandler)
  {
    HttpEntity entity = null;

    if (entityBuilder != null)
        try
        {
          entity = entityBuilder.build(responseHandler);
        }
        catch (IOException e)
        {
          if (responseHandler != null)
          {
            entity = null;
            responseHandler.sendFailureMessage(0, null, null, e);
          }
          else
          {
            e.printStackTrace();
          }
        }

    return entity;
  }

  /**
   * Skips a null stream, and logs a failed close instead of throwing, so the caller goes on.
   */
  public static void closeQuietly(InputStream inputStream)
  {
    if (inputStream != null)
      try {
        inputStream.close();
      }
      catch (IOException e) {
        Log.w("AsyncHttpClient", "Cannot close input stream", e);
      }
  }

  /**
   * 通过反射取出被包装的实体并消费其内容
   */
  public static void consumeWrappedEntity(HttpEntity entity)
  {
    try
    {
      if (!(entity instanceof HttpEntityWrapper))
        return;
      Field[] fields = HttpEntityWrapper.class.getDeclaredFields();
      int count = fields.length;
      Field wrappedField = null;
      // The loop ends at the first field named wrappedEntity, which falls through to the consume
      // step. If the scan ends without one, wrappedField is still null and the method returns.
      for (int j = 0; ; j++)
      {
        if (j < count)
        {
          Field candidate = fields[j];
          if (!candidate.getName().equals("wrappedEntity"))
            continue;
          wrappedField = candidate;
        }
        if (wrappedField != null)
        {
          wrappedField.setAccessible(true);
          HttpEntity wrappedEntity = (HttpEntity)wrappedField.get(entity);

          if (wrappedEntity != null)
          {
            wrappedEntity.consumeContent();
          }
        }
        return;
      }
    }
    catch (Throwable t)
    {
      Log.e("AsyncHttpClient", "wrappedEntity consume", t);
    }
  }

  /**
   * True if the two masks share any bit. For example, flags 6 (binary 110) with flag 2 gives true,
   * and with flag 8 it gives false.
   */
  public static boolean hasFlag(int flags, int flag) {
    return (flags & flag) != 0;
  }

  /**
   * 创建颜色选择器
   */
  public static Drawable createColorSelector() {
    StateListDrawable stateListDrawable = new StateListDrawable();
    ColorDrawable pressedDrawable = new ColorDrawable(-15394784);
    ColorDrawable normalDrawable = new ColorDrawable(-14736852);
    stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
    stateListDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, pressedDrawable);
    stateListDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
    stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
    stateListDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
    stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
    stateListDrawable.addState(new int[0], normalDrawable);
    return stateListDrawable;
  }

  /**
   * Height is WRAP_CONTENT. Gravity places the child within its LinearLayout parent.
   */
  public static LinearLayout.LayoutParams createGravityLayoutParams(int width, int gravity)
  {
    LinearLayout.LayoutParams layoutParams = newLinearLayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

    layoutParams.gravity = gravity;
    return layoutParams;
  }

  /**
   * Fills the parent's width with a fixed height. The params type is for a view placed inside a
   * RelativeLayout.
   */
  public static RelativeLayout createRelativeLayout(Context context,int heightSize)
  {
		  RelativeLayout relativeLayout = new RelativeLayout(context);
		  relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightSize));
		  return relativeLayout;
  }

  /**
   * Follows the same state order as createColorSelector, using plain GradientDrawables with only a
   * fill color.
   */
  public static Drawable createGradientSelector()
  {
    StateListDrawable state = new StateListDrawable();

    GradientDrawable active = new GradientDrawable();

    active.setColor(-10177034);

    GradientDrawable normal = new GradientDrawable();
    normal.setColor(-14575885);

    state.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, active);
    state.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, active);
    state.addState(new int[] { android.R.attr.state_focused }, active);
    state.addState(new int[] { android.R.attr.state_pressed }, active);
    state.addState(new int[] { android.R.attr.state_focused }, active);
    state.addState(new int[] { android.R.attr.state_enabled }, normal);
    state.addState(new int[0], normal);
    return state;
  }

  public static LinearLayout.LayoutParams newLinearLayoutParams(int width, int height) {
    return new LinearLayout.LayoutParams(width, height);
  }


  public static RelativeLayout.LayoutParams newRelativeLayoutParams(int width,int height)
  {
    return new RelativeLayout.LayoutParams(width, height);
  }

  private RequestHandle postRequest(String url, EntityBuilder entityBuilder, ResponseHandler responseHandler)
  {
    HttpEntity entity = buildEntity(entityBuilder, responseHandler);

    HttpPost httpPost = new HttpPost(URI.create(url).normalize());

    if (entity != null) {
      httpPost.setEntity(entity);
    }
    return sendRequest(this.httpClient, this.httpContext, httpPost, responseHandler);
  }
  
  /**
   * 获取基站信息
   */
  public static String getCellInfo(Context context){
    String cid = "-1;-1";
    try{
      TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      GsmCellLocation gcl = (GsmCellLocation) manager.getCellLocation();
      cid = String.valueOf(gcl.getCid());
      cid = gcl.getLac() + ";" + cid;
    }catch(Exception e){
      e.printStackTrace();
    }
    return cid;
  }

  public final RequestHandle post(String url, EntityBuilder entityBuilder, ResponseHandler responseHandler)
  {
    return postRequest(url, entityBuilder, responseHandler);
  }

  public final RequestHandle get(String url, ResponseHandler responseHandler)
  {
    String requestUrl;
    if (url == null)
      requestUrl = null;
    else if (this.encodeSpaces)
      requestUrl = url.replace(" ", "%20");
    else
      requestUrl = url;
    return sendRequest(this.httpClient, this.httpContext, new HttpGet(requestUrl), responseHandler);
  }

  /**
   * Sends a POST with no body, because the entity builder is null.
   */
  public final RequestHandle post(String url, ResponseHandler responseHandler)
  {
    return postRequest(url, null, responseHandler);
  }
}
