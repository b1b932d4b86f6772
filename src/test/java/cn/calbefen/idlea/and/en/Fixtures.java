package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.middleware.CalbefenPlatform;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.cocos2dx.ext.JavaForSoutheastAsia;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Shared by the tests: the stand-in server, a game started as in a new process, and waiting for
 * answers that arrive on the main looper.
 */
public final class Fixtures {

	private Fixtures() {
	}

	/**
	 * Forgets the process-wide state a previous test left (the singletons and the splash flag),
	 * starts the stand-in server, connects the device to wifi and sets up IdleGame.
	 */
	public static IdleGame startGame() throws Exception {
		StandInServer.start();
		setStatic(IdleGame.class, "bHaveOpen", false);
		setStatic(IdleGame.class, "myLayout", null);
		setStatic(JavaForSoutheastAsia.class, "m_instance", null);
		setStatic(CalbefenPlatform.class, "instance", null);
		ClientUtil.setTicket("");
		connectWifi();
		return Robolectric.buildActivity(IdleGame.class).setup().get();
	}

	/** The device's network: connected wifi (Robolectric's default network has no type name). */
	public static void connectWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a request to the path ending in suffix; returns the last one's record. */
	public static String awaitRequest(final String suffix) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return StandInServer.last(suffix) != null;
			}
		});
		return StandInServer.last(suffix);
	}

	public static Object getField(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
