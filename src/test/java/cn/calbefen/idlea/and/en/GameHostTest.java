/*
 * Robolectric tests of IdleGame as host of the SDK. Every test begins with Fixtures.startGame,
 * which resets the process-wide singletons, starts StandInServer and builds a fresh activity. The
 * tests then drive the game through its bridge, its handler messages or its lifecycle. Server
 * answers are handled on the main looper, so checks wait with Fixtures.await, which idles that
 * looper until the condition holds. Where a request must be found, the size of
 * StandInServer.requests is read before the action and only the records after it are searched, so
 * earlier traffic in the same test cannot satisfy a later check.
 */
package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.middleware.ActivityListener;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.service.HeartbeatService;
import cn.calbefen.middleware.view.StartupActivity;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.ext.JavaForSdkInfo;
import org.cocos2dx.ext.JavaForSoutheastAsia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameHostTest {

	@Test
	public void loginFromTheSplashLogsInAndRefusesAWrongPassword() throws Exception {
		IdleGame game = Fixtures.startGame();
		Fixtures.register(game, "hostplayer", "secret1");

		// After idling, the last decor child, which is the splash, must be GONE, and the game must
		// have started StartupActivity for result, which openLoginScreen asserts and builds.
		IdleGame.CloseOpenLogin();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		assertEquals(View.GONE, decor.getChildAt(decor.getChildCount() - 1).getVisibility());
		final StartupActivity screen = Fixtures.openLoginScreen(game);

		// From this count on, the records belong to the refused login, so the register request
		// sent earlier is not searched.
		int before = StandInServer.requests.size();
		Fixtures.fillAndLogin(screen, "hostplayer", "wrong-pass");
		// The request reaching the server is not enough: the refusal toast comes from handling the
		// answer on the main looper, hence the second await.
		Fixtures.awaitRequestsAfter(before, "login.html");
		Fixtures.await(new Callable<Boolean>() {
			public Boolean call() {
				return "Wrong account or password".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refused login leaves the SDK state at 0 and the screen open, so the same screen is
		// used for the second try.
		assertEquals(0, JavaForSdkInfo.GetSDKLoginState());
		assertFalse(screen.isFinishing());

		Fixtures.fillAndLogin(screen, "hostplayer", "secret1");
		Fixtures.await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// The successful login finishes the screen with RESULT_OK. The uid must be all digits, and
		// it must equal the userId held in the bridge's mol object, compared as a Long.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, JavaForSdkInfo.GetSDKLoginState());
		String uid = JavaForSdkInfo.GetSDKLoginUid();
		assertTrue(uid.matches("\\d+"));
		assertTrue(ClientUtil.isLogin());
		Object mol = Fixtures.getField(JavaForSoutheastAsia.getInstance(), "mol");
		assertEquals(Long.valueOf(uid), Fixtures.getField(mol, "userId"));
		List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
		assertEquals("af_login", events.get(events.size() - 1).name);
		assertEquals(uid + "_5_2", AppsFlyerLib.getInstance().getCustomerUserId());

		// The shadow only records the service intent, so the test builds HeartbeatService from it
		// and starts it by hand.
		Intent service = shadowOf(game).getNextStartedService();
		assertEquals(HeartbeatService.class.getName(), service.getComponent().getClassName());
		before = StandInServer.requests.size();
		Robolectric.buildService(HeartbeatService.class, service).create().startCommand(0, 1);
		Fixtures.awaitRequestsAfter(before, "heartbeat.html");
		// Headers are keyed by the full request path. The heartbeat must carry the session ticket
		// from the login as the first Ticket value.
		assertEquals(ClientUtil.getTicket(), StandInServer.headers.get("/smartngcore/service/heartbeat.html").get("Ticket").get(0));
	}

	@Test
	public void loginChecksTheAccountAndPasswordBeforeSending() throws Exception {
		IdleGame game = Fixtures.startGame();
		// No account is registered here, since both inputs are refused on the device before any
		// request.
		JavaForSoutheastAsia.getInstance().loginSDK();
		StartupActivity screen = Fixtures.openLoginScreen(game);
		int before = StandInServer.requests.size();
		Fixtures.fillAndLogin(screen, "x", "secret1");
		// Each bad field raises an alert with its own message synchronously on the click: first a
		// one-letter account, then a three-character password.
		assertEquals("请输入正确的账号！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Fixtures.fillAndLogin(screen, "hostplayer", "123");
		assertEquals("请输入正确的密码！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The sleep gives any background request time to arrive, so an unchanged count means none
		// was sent, not merely that none had arrived yet.
		Thread.sleep(100);
		assertEquals(before, StandInServer.requests.size());
	}

	@Test
	public void logoutEndsTheSessionAndSwitchAccountReachesTheChannel() throws Exception {
		IdleGame game = Fixtures.startGame();
		Fixtures.login(game, "hostleaver", "secret1");
		String ticket = ClientUtil.getTicket();
		int before = StandInServer.requests.size();
		// Message 9 must reach both logoutserver.html and logout.html. The login state drops to 0
		// only once the answers are handled, so it is awaited too.
		game.mHandler.sendEmptyMessage(9);
		Fixtures.awaitRequestsAfter(before, "logoutserver.html");
		Fixtures.awaitRequestsAfter(before, "/logout.html");
		Fixtures.await(new Callable<Boolean>() {
			public Boolean call() {
				return JavaForSdkInfo.GetSDKLoginState() == 0;
			}
		});
		// The ticket was read before the message was sent, so this check holds whatever the logout
		// does to the stored ticket.
		assertEquals(ticket, StandInServer.headers.get("/smartngcore/service/logout.html").get("Ticket").get(0));

		// Clearing the log keeps lines written during login from answering these checks. Message
		// 10 must log the platform's switchAccount and must not log the missing-component line.
		ShadowLog.clear();
		game.mHandler.sendEmptyMessage(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Fixtures.logged("CalbefenPlatform switchAccount"));
		assertFalse(Fixtures.logged("component == null"));
	}

	@Test
	public void storePageOpensTheMarketOrElseTheWebPage() throws Exception {
		IdleGame game = Fixtures.startGame();
		// With checkActivities on, startActivity fails for an intent that nothing resolves, so the
		// game has to pick an intent that some activity can handle.
		shadowOf(game.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=cn.calbefen.idlea.and.en"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(web, browser);

		// Only the web address resolves so far, so message 12 must start the web intent.
		game.mHandler.sendEmptyMessage(12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web.getData(), shadowOf(game).getNextStartedActivity().getData());

		// Once the market URI resolves as well, the same message starts the market intent, so the
		// game prefers it when both are available.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.calbefen.idlea.and.en"));
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(market, browser);
		game.mHandler.sendEmptyMessage(12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());
	}

	@Test
	public void lifecycleReachesThePlatformListenerAndTheWakeLockFollowsPauseAndResume() throws Exception {
		// The activity that startGame builds is left aside. The controller's own activity is the
		// one driven step by step.
		Fixtures.startGame();
		final List<String> calls = new ArrayList<String>();
		ActivityController<IdleGame> controller = Robolectric.buildActivity(IdleGame.class).setup();
		IdleGame game = controller.get();
		// The listener is set after setup, so the create and the first resume are not recorded and
		// the list begins at the first pause.
		CalbefenPlatform.getInstance().setActivityListener(new ActivityListener() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				calls.add("result " + requestCode);
			}

			public void onBackPressed() {
				calls.add("back");
			}

			public void onPause() {
				calls.add("pause");
			}

			public void onResume() {
				calls.add("resume");
			}

			public void onNewIntent(Intent newIntent) {
				calls.add("newIntent");
			}

			public void onStop() {
				calls.add("stop");
			}

			public void onDestroy() {
				calls.add("destroy");
			}

			public void onRestart() {
				calls.add("restart");
			}
		});
		// The wake lock follows the lifecycle: it is released by pause and held again after
		// resume.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().restart().newIntent(new Intent());
		// The controller has no step for these two, so they are called directly. Each must still
		// reach the listener, with the request code kept.
		game.onActivityResult(7, Activity.RESULT_OK, null);
		game.onBackPressed();
		controller.destroy();
		assertEquals(Arrays.asList("pause", "resume", "pause", "stop", "restart", "newIntent", "result 7", "back",
				"destroy"), calls);
	}

	@Test
	public void createHeroAndGameServerLoginAreReported() throws Exception {
		Fixtures.startGame();
		int before = StandInServer.requests.size();
		// createHero reports at once to AppsFlyer, with the role id converted to a long and the
		// server id to an int. It then sends create_role.html with the same values as strings.
		JavaForSoutheastAsia.getInstance().createHero("12", "Hero", "3");
		List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
		AppsFlyerLib.Event role = events.get(events.size() - 1);
		assertEquals("createRole", role.name);
		assertEquals(12L, role.values.get("roleId"));
		assertEquals(3, role.values.get("gameserverid"));
		String create = Fixtures.awaitRequestsAfter(before, "create_role.html");
		assertTrue(create, create.contains("roleId=12") && create.contains("roleName=Hero")
				&& create.contains("gameserverid=3"));

		// The same before count still works, because loginserver.html records are picked out by
		// their path.
		JavaForSoutheastAsia.getInstance().loginGameServer(5);
		assertTrue(Fixtures.awaitRequestsAfter(before, "loginserver.html").contains("gameserverid=5"));

		// A role id that is not a number throws NumberFormatException back to the caller.
		try {
			JavaForSoutheastAsia.getInstance().createHero("twelve", "Hero", "3");
			fail("a role id that is not a number is refused");
		} catch (NumberFormatException expected) {
		}
	}

}
