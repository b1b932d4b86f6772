/*
 * Checks one cold start of IdleGame: the splash, the platform wiring, the launch request,
 * background resource unpacking and the wake lock. It also checks that a second activity in the
 * same process shows no splash and sends no request.
 */
package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import cn.calbefen.appsflyer.AppsFlyerEventTrack;
import cn.calbefen.common.util.UUIDUtil;
import cn.calbefen.location.GetLocation;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.platform.calbefen.XQPlatform;

import com.appsflyer.AppsFlyerLib;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void startShowsSplashInitialisesTheSdkOnceAndUnpacksResources() throws Exception {
		final IdleGame game = Fixtures.startGame();

		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		// The splash is the last child added to the decor view, drawn from the backimage drawable.
		View splash = decor.getChildAt(decor.getChildCount() - 1);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(R.drawable.backimage, shadowOf(splash.getBackground()).getCreatedFromResId());

		CalbefenPlatform platform = CalbefenPlatform.getInstance();
		// The platform's private fields are read by name to check which implementation the start
		// wired into each.
		assertTrue(Fixtures.getField(platform, "component") instanceof XQPlatform);
		assertTrue(Fixtures.getField(platform, "eventTrack") instanceof AppsFlyerEventTrack);
		assertTrue(Fixtures.getField(platform, "locationService") instanceof GetLocation);
		assertEquals("idlea-appsflyer-dev-key", AppsFlyerLib.getInstance().getDevKey());

		String launch = Fixtures.awaitRequest("/smartngcore/service/common/launch.html");
		// The launch request must carry cpid 5 and the device id that UUIDUtil stored.
		assertTrue(launch, launch.contains("cpid=5") && launch.contains("myid=" + UUIDUtil.readUUID()));
		// Resources are unpacked off the main thread, and isZip turns to 1 when that ends, so the
		// test waits before checking the files.
		Fixtures.await(new Callable<Boolean>() {
			public Boolean call() {
				return CalbefenPlatform.getInstance().getPreferences().get("isZip", 0) == 1;
			}
		});
		assertNotNull(StandInServer.last("promptchannel.html"));
		assertTrue(new File(game.getFilesDir(), "sdk_version.txt").exists());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		int requests = StandInServer.requests.size();
		// The splash flag set by the first start is still set, so the second activity adds nothing
		// to its decor view. The sleep leaves time for a stray request to show up in the count.
		IdleGame second = Robolectric.buildActivity(IdleGame.class).setup().get();
		ViewGroup secondDecor = (ViewGroup) second.getWindow().getDecorView();
		assertEquals(1, secondDecor.getChildCount());
		Thread.sleep(200);
		assertEquals(requests, StandInServer.requests.size());
	}
}
