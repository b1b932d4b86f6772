/*
 * A started, never-bound Android service that calls the open API's heartBeat on one background
 * thread, once at start and then repeatedly, until the service is destroyed.
 */
package cn.calbefen.middleware.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.calbefen.common.service.OpenApiService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * While started, tells the server at an interval that the session is alive.
 */
public class HeartbeatService extends Service {

	private static final long INTERVAL_SECONDS = 60;

	private ScheduledExecutorService scheduler;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every startService call reaches onStartCommand, but only the first creates a scheduler,
		// so repeated starts never run two heartbeat loops.
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			// With fixed delay, the first beat fires at once and each later beat starts 60 seconds
			// after the previous one ends, so a slow call never overlaps the next.
			scheduler.scheduleWithFixedDelay(new Runnable() {
				public void run() {
					OpenApiService.getInstance(HeartbeatService.this).heartBeat();
				}
			}, 0, INTERVAL_SECONDS, TimeUnit.SECONDS);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (scheduler != null) {
			// shutdownNow also interrupts a heartbeat that is still running.
			scheduler.shutdownNow();
			scheduler = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
