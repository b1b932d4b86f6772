package cn.calbefen.common.app;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's application: it keeps the intents of the services the SDK started, and the downloaded
 * resources' local paths by name.
 */
public class CalbefenApplication extends Application {

	/**
	 * Set in onCreate, and null until the platform has created the application.
	 */
	private static CalbefenApplication instance;

	/**
	 * Static and concurrent, so any thread can read it. ConcurrentHashMap rejects null keys and
	 * values.
	 */
	private static final Map<String, String> resourceMap = new ConcurrentHashMap<String, String>();

	private final List<Intent> intentServices = new ArrayList<Intent>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static CalbefenApplication getInstance() {
		return instance;
	}

	public void addIntentService(Intent intent) {
		intentServices.add(intent);
	}

	public static Map<String, String> getResourceMap() {
		return resourceMap;
	}
}
