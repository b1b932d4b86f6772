/*
 * One shared instance becomes the process-wide default handler through init, remembering the one
 * it replaced, and logs each crash with its thread's name before passing it on.
 */
package org.cocos2dx.ext;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was there before.
 */
public class JavaForCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final JavaForCrashHandler instance = new JavaForCrashHandler();

	private Thread.UncaughtExceptionHandler previous;

	private JavaForCrashHandler() {
	}

	public static JavaForCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Skipping when already installed keeps a second init from saving this handler as
		// previous, which would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("JavaForCrashHandler", "uncaught exception in " + thread.getName(), ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
