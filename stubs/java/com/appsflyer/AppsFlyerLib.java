// Stand-in for the AppsFlyer SDK (ad attribution), which can't be had here: keeps and logs what it
// is given; tests read it back through the getters.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	/** One tracked event, as given to trackEvent. */
	public static class Event {
		public final String name;
		public final Map<String, Object> values;

		Event(String name, Map<String, Object> values) {
			this.name = name;
			this.values = values;
		}

		@Override
		public String toString() {
			return name + " " + values;
		}
	}

	private String imeiData;
	private String devKey;
	private String customerUserId;
	private final List<Event> events = new ArrayList<Event>();

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public synchronized void setImeiData(String imei) {
		Log.d(TAG, "setImeiData " + imei);
		this.imeiData = imei;
	}

	public synchronized void startTracking(Application application, String devKey) {
		Log.d(TAG, "startTracking " + application + " devKey=" + devKey);
		this.devKey = devKey;
	}

	public synchronized void trackEvent(Context context, String eventName, Map<String, Object> values) {
		Log.d(TAG, "trackEvent " + eventName + " " + values);
		Map<String, Object> copy = values == null ? null
				: Collections.unmodifiableMap(new HashMap<String, Object>(values));
		events.add(new Event(eventName, copy));
	}

	public synchronized void setCustomerUserId(String id) {
		Log.d(TAG, "setCustomerUserId " + id);
		this.customerUserId = id;
	}

	public synchronized String getImeiData() {
		return imeiData;
	}

	public synchronized String getDevKey() {
		return devKey;
	}

	public synchronized String getCustomerUserId() {
		return customerUserId;
	}

	/** The tracked events, oldest first (a copy). */
	public synchronized List<Event> getEvents() {
		return new ArrayList<Event>(events);
	}
}
