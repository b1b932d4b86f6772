package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.middleware.service.HeartbeatService;
import cn.calbefen.middleware.view.StartupActivity;

import com.appsflyer.AppsFlyerLib;

import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.ext.JavaForSdkInfo;
import org.cocos2dx.ext.JavaForSoutheastAsia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameHostJobsTest {

	@Test
	public void loginFromTheSplashLogsInAndRefusesAWrongPassword() throws Exception {
		IdleGame game = Fixtures.startGame();
		Fixtures.register(game, "hostplayer", "secret1");

		IdleGame.CloseOpenLogin();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		assertEquals(View.GONE, decor.getChildAt(decor.getChildCount() - 1).getVisibility());
		final StartupActivity screen = Fixtures.openLoginScreen(game);

		int before = StandInServer.requests.size();
		Fixtures.fillAndLogin(screen, "hostplayer", "wrong-pass");
		Fixtures.awaitRequestsAfter(before, "login.html");
		Fixtures.await(new Callable<Boolean>() {
			public Boolean call() {
				return "Wrong account or password".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, JavaForSdkInfo.GetSDKLoginState());
		assertFalse(screen.isFinishing());

		Fixtures.fillAndLogin(screen, "hostplayer", "secret1");
		Fixtures.await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, JavaForSdkInfo.GetSDKLoginState());
		String uid = JavaForSdkInfo.GetSDKLoginUid();
		assertTrue(uid.matches("\\d+"));
		assertTrue(ClientUtil.isLogin());
		assertTrue(Fixtures.getField(JavaForSoutheastAsia.getInstance(), "mol") != null);
		List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
		assertEquals("af_login", events.get(events.size() - 1).name);
		assertEquals(uid + "_5_2", AppsFlyerLib.getInstance().getCustomerUserId());

		Intent service = shadowOf(game).getNextStartedService();
		assertEquals(HeartbeatService.class.getName(), service.getComponent().getClassName());
		before = StandInServer.requests.size();
		Robolectric.buildService(HeartbeatService.class, service).create().startCommand(0, 1);
		Fixtures.awaitRequestsAfter(before, "heartbeat.html");
		assertEquals(ClientUtil.getTicket(), StandInServer.headers.get("/smartngcore/service/heartbeat.html").get("Ticket").get(0));
	}

	@Test
	public void loginChecksTheAccountAndPasswordBeforeSending() throws Exception {
		IdleGame game = Fixtures.startGame();
		JavaForSoutheastAsia.getInstance().loginSDK();
		StartupActivity screen = Fixtures.openLoginScreen(game);
		int before = StandInServer.requests.size();
		Fixtures.fillAndLogin(screen, "x", "secret1");
		assertEquals("请输入正确的账号！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Fixtures.fillAndLogin(screen, "hostplayer", "123");
		assertEquals("请输入正确的密码！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Thread.sleep(100);
		assertEquals(before, StandInServer.requests.size());
	}
}
