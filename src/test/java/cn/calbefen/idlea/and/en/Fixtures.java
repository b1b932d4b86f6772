package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.view.StartupActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.ext.JavaForSoutheastAsia;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Shared by the tests: the stand-in server, a game started as in a new process, and waiting for
 * answers that arrive on the main looper.
 */
public final class Fixtures {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private Fixtures() {
	}

	/**
	 * Forgets the process-wide state a previous test left (the singletons and the splash flag),
	 * starts the stand-in server, connects the device to wifi and sets up IdleGame.
	 */
	public static IdleGame startGame() throws Exception {
		// The server comes up before any statics are reset or the activity is built, so the
		// startup requests of the new game find it listening.
		StandInServer.start();
		// With bHaveOpen left true by an earlier test, the new activity would skip the splash, as
		// the second activity in GameStartTest does.
		setStatic(IdleGame.class, "bHaveOpen", false);
		setStatic(IdleGame.class, "myLayout", null);
		setStatic(JavaForSoutheastAsia.class, "m_instance", null);
		setStatic(CalbefenPlatform.class, "instance", null);
		// Clears the ticket an earlier login left, so ClientUtil.isLogin starts out as it would in
		// a fresh process.
		ClientUtil.setTicket("");
		// Must come before the activity is built: setup runs onCreate, and the startup reads the
		// network there.
		connectWifi();
		return Robolectric.buildActivity(IdleGame.class).setup().get();
	}

	/** Registers the account at the stand-in server through OpenApiService.register. */
	public static void register(IdleGame game, String account, String password) throws Exception {
		// A one-element array, because the anonymous callback can only capture effectively final
		// locals.
		final boolean[] answered = {false};
		OpenApiService.getInstance(game).register(account, password, password, new JoyCallbackHandler() {
			public void onSuccess(String content, int statusCode) {
				answered[0] = true;
			}

			// A refusal also ends the wait, so registering an account that already exists still
			// returns; the caller can't tell which answer came.
			public void onFailure(JoyCallbackException exp) {
				answered[0] = true;
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return answered[0];
			}
		});
	}

	/**
	 * Registers the account, then logs in as the game does: the bridge's loginSDK opens
	 * StartupActivity, whose login button sends the account. Returns once the login has succeeded
	 * and closed the screen.
	 */
	public static void login(IdleGame game, String account, String password) throws Exception {
		register(game, account, password);
		// loginSDK starts StartupActivity for result; openLoginScreen takes that start off the
		// shadow's queue.
		JavaForSoutheastAsia.getInstance().loginSDK();
		final StartupActivity screen = openLoginScreen(game);
		fillAndLogin(screen, account, password);
		// The screen finishes only on a successful login; a refused one leaves it open, and the
		// wait fails after ten seconds.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** The StartupActivity that the game started for result 1010, set up from its intent. */
	public static StartupActivity openLoginScreen(IdleGame game) {
		// This consumes the recorded start, so a second call sees the next one or null.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(1010, started.requestCode);
		return Robolectric.buildActivity(StartupActivity.class, started.intent).setup().get();
	}

	/**
	 * Sets both fields and clicks without waiting; callers wait for the request or the result
	 * themselves.
	 */
	public static void fillAndLogin(StartupActivity screen, String account, String password) {
		((EditText) screen.findViewById(StartupActivity.WIDGET_ID_ACCOUNT)).setText(account);
		((EditText) screen.findViewById(StartupActivity.WIDGET_ID_PASSWORD)).setText(password);
		screen.findViewById(StartupActivity.WIDGET_ID_LOGIN).performClick();
	}

	/** Waits for a request to the path ending in suffix after the first count requests; returns its record. */
	public static String awaitRequestsAfter(final int count, final String suffix) throws Exception {
		// count is the size of StandInServer.requests taken before the action, so requests from
		// earlier steps don't match.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !requestsAfter(count, suffix).isEmpty();
			}
		});
		List<String> found = requestsAfter(count, suffix);
		// If several requests match, the newest is returned.
		return found.get(found.size() - 1);
	}

	/** The records of the requests to the path ending in suffix after the first from requests, in order. */
	public static List<String> requestsAfter(int from, String suffix) {
		List<String> found = new ArrayList<String>();
		// The server's threads append to this list while a test reads it, so the sublist is read
		// only while holding its lock. from must not exceed the list's size.
		synchronized (StandInServer.requests) {
			for (String r : StandInServer.requests.subList(from, StandInServer.requests.size())) {
				// Only the path, the part before '?', is matched. A record without '?' makes
				// indexOf return -1, and substring then throws.
				if (r.substring(0, r.indexOf('?')).endsWith(suffix)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	/** Whether the SDK's log (tag CalbefenSDK) has the line msg. */
	public static boolean logged(String msg) {
		// Matches whole lines exactly; a line that only contains msg doesn't count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CalbefenSDK")) {
			if (msg.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	/** The views of the given type below root, root included, breadth first. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		List<T> found = new ArrayList<T>();
		// all grows while it is walked, so an index loop is used, not an iterator. Each child is
		// appended after its parent, which gives breadth-first order.
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (type.isInstance(v)) {
				found.add(type.cast(v));
			}
			for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
				all.add(((ViewGroup) v).getChildAt(c));
			}
		}
		return found;
	}

	/** The device's network: connected wifi (Robolectric's default network has no type name). */
	public static void connectWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance leaves the type name unset; code that reads getTypeName would otherwise get
		// null.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Deadline ten seconds (10000 ms) from now.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// The condition is checked before the deadline, so a condition that already holds
			// returns without idling.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			// Runs the tasks that background threads posted to the main looper, such as HTTP
			// callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			// Gives the server and the HTTP threads time to move between checks.
			Thread.sleep(10);
		}
		// Runs tasks posted just as the condition turned true, so the callers' assertions see
		// their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a request to the path ending in suffix; returns the last one's record. */
	public static String awaitRequest(final String suffix) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Unlike awaitRequestsAfter, this also matches a request sent before the wait
				// began.
				return StandInServer.last(suffix) != null;
			}
		});
		return StandInServer.last(suffix);
	}

	public static Object getField(Object target, String name) throws Exception {
		// getDeclaredField looks only at the runtime class; a field declared in a superclass
		// throws NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
