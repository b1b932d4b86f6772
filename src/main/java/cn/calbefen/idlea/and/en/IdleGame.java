/*
 * Runs the Cocos2d-x Lua game activity and connects it to the JavaForSoutheastAsia SDK object. On
 * first creation, onCreate puts a full-window image layer over the window and initialises the
 * SDKs. After that, work is posted to and handled by mHandler, which is also stored in a static
 * field so CloseOpenLogin can reach it without an instance. Lifecycle callbacks are passed on to
 * the SDK object, and a screen-dim wake lock is held while the activity is in the foreground.
 */
package cn.calbefen.idlea.and.en;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.cocos2dx.ext.JavaForCrashHandler;
import org.cocos2dx.ext.JavaForSdkInfo;
import org.cocos2dx.ext.JavaForSoutheastAsia;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.go3k.utilities.ZYWebView;

public class IdleGame extends Cocos2dxActivity{

	/**
	 * The image layer added by OpenLoginImage. It is null before that and again after message 8
	 * hides it, so any later message 8 does nothing.
	 */
	private static LinearLayout myLayout = null;
	/**
	 * Static, so it survives activity re-creation within the same process: the image, SDK and
	 * device-info setup in onCreate run only on the first creation.
	 */
	private static boolean bHaveOpen = false;
	/**
	 * Holds the handler of the most recently created instance. It stays null until the first
	 * onCreate, so CloseOpenLogin sends nothing before then.
	 */
	public static Handler m_signalHandler = null;
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides and drops the image layer, then starts the SDK login. Because myLayout is
			// cleared, login starts only for the first message 8 after the layer was shown.
			case 8:
				if(myLayout != null){
					myLayout.setVisibility(View.VISIBLE);
					myLayout.setVisibility(View.GONE);
					myLayout = null;
					JavaForSoutheastAsia.getInstance().loginSDK();
				}
				break;
			case 9:
				JavaForSoutheastAsia.getInstance().loginoutSDK();
				break;
			case 10:
				JavaForSoutheastAsia.getInstance().switchAccount();
				break;
			// Opens the app's own store page through a market URI, and falls back to the web page
			// when no installed app handles that URI.
			case 12:
			{
				String packageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ packageName)));
				}
			}
				break;
				
			default:
				break;
			}
		}
	};
	
	
	static{
		// Loads the native library when the class is initialised, before onCreate or any native
		// call runs.
		System.loadLibrary("cocos2dlua");
	}
	
	
	PowerManager.WakeLock mWakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_signalHandler = mHandler;
		
		ZYWebView.setActivity(this);
		if(bHaveOpen == false){
			OpenLoginImage();
			InitGameSDK();
			JavaForSdkInfo.InitAndroiInfo(this);
			bHaveOpen = true;
		}
		// onResume runs after onCreate and finds this lock already set, so only one lock is taken
		// at start. onPause releases and clears it so that onResume can take a new one.
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "idleScreenState");
		mWakeLock.acquire();
	}
	
	@Override
	public void onPause() {
		JavaForSoutheastAsia.getInstance().onPause();
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	public void onResume() {
		JavaForSoutheastAsia.getInstance().onResume();
		super.onResume();
		
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "idleScreenState");
			mWakeLock.acquire();
		}
	}

	@Override
	public void onRestart() {
		JavaForSoutheastAsia.getInstance().onRestart();
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default back action of finishing the activity does not run;
		// the SDK object alone decides what happens.
		JavaForSoutheastAsia.getInstance().onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		JavaForSoutheastAsia.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onStop() {
		JavaForSoutheastAsia.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		JavaForSoutheastAsia.getInstance().onDestroy();
		super.onDestroy();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		JavaForSoutheastAsia.getInstance().onActivityResult(requestCode,
				resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Covers the window by adding the layer straight to the decor view, above the content view. A
	 * second call while a layer exists does nothing.
	 */
	protected void OpenLoginImage()
	{
	    if(myLayout == null)
	    {
		    myLayout = new LinearLayout(this);
		    myLayout.setOrientation(LinearLayout.VERTICAL);  
		    myLayout.setBackgroundResource(R.drawable.backimage);  
		    ViewGroup view = (ViewGroup)((this.getWindow()).getDecorView());  
		    view.addView(myLayout); 
	    }
	}
	
	public static void CloseOpenLogin(){
		if(m_signalHandler != null){
			m_signalHandler.sendEmptyMessage(8);
		}
	}
	
	public void InitGameSDK()
	{
		// Gives JavaForSdkInfo the same handler that CloseOpenLogin posts to, together with this
		// activity.
		JavaForSdkInfo.InitSDKHandle(mHandler, this, this);
		JavaForCrashHandler.getInstance().init(getApplicationContext());
		JavaForSoutheastAsia.getInstance().initSDK(this, this);
	}	
	
	/**
	 * Cocos2dxActivity calls this to get its GL view; it returns a LuaGLSurfaceView instead of the
	 * default view.
	 */
	public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
		return new LuaGLSurfaceView(this);
	}
}
