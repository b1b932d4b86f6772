package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Log;

import cn.calbefen.appsflyer.AppsFlyerEventTrack;
import cn.calbefen.common.app.CalbefenApplication;
import cn.calbefen.common.db.DBHelper;
import cn.calbefen.common.db.SDOpenHelper;
import cn.calbefen.common.db.dao.ResourceDAO;
import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.model.ResourceTO;
import cn.calbefen.common.thread.CheckUpdateThread;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.CalbefenSharePreferences;
import cn.calbefen.common.util.DES;
import cn.calbefen.common.util.UUIDUtil;
import cn.calbefen.location.GetLocation;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.ThirdChannelApi;
import cn.calbefen.middleware.model.PayResult;

import com.appsflyer.AppsFlyerLib;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.cocos2dx.ext.JavaForSoutheastAsia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.SdkHandler;
import standin.StandInServer;

/** AppsFlyer, location, device UUID, resources update, platform misc. */
@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {

	@Test
	public void appsFlyerStartsWithStoredImeiAndKeyAndTracksRoleAndPurchase() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("calbefen_sdk", Context.MODE_PRIVATE)
				.edit().putString("IMEI", "imei-16").commit();
		Fixtures.startGame();
		assertEquals("imei-16", AppsFlyerLib.getInstance().getImeiData());
		assertEquals("idlea-appsflyer-dev-key", AppsFlyerLib.getInstance().getDevKey());

		int before = AppsFlyerLib.getInstance().getEvents().size();
		JavaForSoutheastAsia.getInstance().createHero("1601", "hero16", "3");
		CalbefenPlatform.getInstance().payCallback(payResult("O16"), true);
		List<AppsFlyerLib.Event> events = eventsAfter(before);
		assertEquals("createRole", events.get(0).name);
		assertEquals(StandInServer.map("roleId", 1601L, "roleName", "hero16", "gameserverid", 3), events.get(0).values);
		assertEquals("af_purchase", events.get(1).name);
		assertEquals(StandInServer.map("af_revenue", 129, "af_content_type", PayChannelType.MOL, "af_content_id", "O16",
				"af_currency", MoneyType.USD), events.get(1).values);
	}

	@Test
	public void appsFlyerInitNeedsKeyAndActivityAndAFailedPayIsNotTracked() throws Exception {
		IdleGame game = Fixtures.startGame();
		AppsFlyerEventTrack track = new AppsFlyerEventTrack();
		assertInitThrows(track, game, "dev_key is not be null!!!");
		track.setDev_key("key");
		assertInitThrows(track, game.getApplicationContext(), "context must be Activity instance!!!");

		int before = AppsFlyerLib.getInstance().getEvents().size();
		CalbefenPlatform.getInstance().payCallback(payResult("O16f"), false);
		assertEquals(0, eventsAfter(before).size());
	}

	@Test
	public void locationFixIsSavedReportedAndSentInTheHeaders() throws Exception {
		IdleGame game = Fixtures.startGame();
		LocationManager manager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(13.75);
		fix.setLongitude(100.5);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.US);
		address.setCountryName("Thailand");
		address.setAdminArea("Bangkok17");
		address.setLocality("Pathum Wan");

		int before = StandInServer.requests.size();
		GetLocation location = (GetLocation) Fixtures.getField(CalbefenPlatform.getInstance(), "locationService");
		location.init(game);
		shadowOf((Geocoder) Fixtures.getField(location, "geoCoder")).setFromLocation(Arrays.asList(address));
		location.startLocation();
		String sent = Fixtures.awaitRequestsAfter(before, "/service/loc_info.html");
		assertTrue(sent, sent.contains("country=Thailand") && sent.contains("province=Bangkok17")
				&& sent.contains("city=Pathum+Wan"));
		CalbefenSharePreferences preferences = CalbefenPlatform.getInstance().getPreferences();
		assertEquals("Bangkok17", preferences.get("province", ""));

		CalbefenPlatform.getInstance().loginGameServer(17L);
		Fixtures.awaitRequestsAfter(before, "loginserver.html");
		Map<String, List<String>> headers = StandInServer.headers.get("/smartngcore/service/loginserver.html");
		assertEquals(Arrays.asList("Thailand"), headers.get("Country"));
		assertEquals(Arrays.asList("Bangkok17"), headers.get("Province"));
		assertEquals(Arrays.asList("Pathum Wan"), headers.get("City"));
	}

	@Test
	public void locationWithoutProviderDoesNothing() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			shadowOf(manager).setProviderEnabled(provider, false);
		}
		Fixtures.startGame();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void deviceUuidIsMadeOnceStoredEncodedOnTheSdCardAndReadBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		resetUuid();
		Fixtures.startGame();
		String id = UUIDUtil.readUUID();
		assertTrue(id, id.matches("a[0-9a-f]{32}"));
		File db = new File(Environment.getExternalStorageDirectory(), "qfc.db");
		assertEquals(id, DES.decode(storedCode(db), "CHANGEME"));

		Fixtures.setStatic(UUIDUtil.class, "UUID", null);
		assertEquals(id, UUIDUtil.readUUID());
	}

	@Test
	public void deviceUuidWithoutCardIsInTheAppDatabaseAndAnUndecodableOneIsReplaced() throws Exception {
		resetUuid();
		IdleGame game = Fixtures.startGame();
		String id = UUIDUtil.readUUID();
		File db = game.getDatabasePath("qfc.db");
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		sql.execSQL("update devicecode set code = 'not-des' where _id = 1");
		sql.close();

		Fixtures.setStatic(UUIDUtil.class, "UUID", null);
		String replaced = UUIDUtil.readUUID();
		assertTrue(replaced, replaced.matches("a[0-9a-f]{32}"));
		assertNotEquals(id, replaced);
		assertEquals(replaced, DES.decode(storedCode(db), "CHANGEME"));
	}

	@Test
	public void resourcesUpdateDownloadsNewerFilesAndRecordsThem() throws Exception {
		IdleGame game = Fixtures.startGame();
		CalbefenApplication.getResourceMap().clear();
		runUpdate(game);
		File font = new File(game.getFilesDir(), "sdk_font_v2.ttf");
		assertEquals("resource sdk_font_v2.ttf", new String(Files.readAllBytes(font.toPath()), "UTF-8"));
		assertTrue(new File(game.getFilesDir(), "sdk_logo_v1.png").exists());
		ResourceTO recorded = new ResourceDAO(game).get(1);
		assertEquals(Integer.valueOf(2), recorded.getVersion());
		assertEquals("http://cdn.sdk-host.example/game/yyysdk/res/sdk_font_v2.ttf", recorded.getFilePath());
		assertEquals(font.getPath(), CalbefenApplication.getResourceMap().get("sdk_font"));
	}

	@Test
	public void resourcesUpdateSkipsUpToDateOnesAndChannelFiles() throws Exception {
		IdleGame game = Fixtures.startGame();
		List<Object[]> saved = new ArrayList<Object[]>(SdkHandler.resources);
		ResourceTO upToDate = new ResourceTO();
		upToDate.setId(1);
		upToDate.setVersion(2);
		new ResourceDAO(game).insertOrUpdate(upToDate);
		int before = StandInServer.requests.size();
		try {
			SdkHandler.resources.add(1, new Object[] {90, "res19_channel", "idlea_channel.apk", 1});
			SdkHandler.resources.add(2, new Object[] {91, "res19_after", "after19.png", 1});
			runUpdate(game);
		} finally {
			SdkHandler.resources.clear();
			SdkHandler.resources.addAll(saved);
		}
		assertEquals(List.of("/game/yyysdk/res/after19.png?", "/game/yyysdk/res/sdk_logo_v1.png?"), downloadsAfter(before));
		assertFalse(new File(game.getFilesDir(), "sdk_font_v2.ttf").exists());
		assertNull(new ResourceDAO(game).get(90));
		assertEquals(Integer.valueOf(1), new ResourceDAO(game).get(91).getVersion());
	}

	@Test
	public void platformUninstallsSetsLanguageAndReadsTheChannel() throws Exception {
		IdleGame game = Fixtures.startGame();
		final CalbefenPlatform platform = CalbefenPlatform.getInstance();
		awaitUnzipped(platform);
		new ResourceDAO(game).insertOrUpdate(new ResourceTO());
		File version = new File(game.getFilesDir(), "sdk_version.txt");

		platform.unInstall(game);
		assertFalse(game.getDatabasePath(DBHelper.DB_NAME).exists());
		assertFalse(version.exists());
		assertEquals(0, platform.getPreferences().get("isZip", 0));
		platform.init(game);
		assertTrue(version.exists());
		awaitUnzipped(platform);

		platform.setLanguageOption(new Locale("th", "TH"));
		platform.setLanguageOption(null);
		int before = StandInServer.requests.size();
		platform.loginGameServer(22L);
		String sent = Fixtures.awaitRequestsAfter(before, "loginserver.html") + "&";
		assertTrue(sent, sent.matches(".*[?&]lang=th&.*") && sent.matches(".*[?&]cty=TH&.*"));
		assertEquals(Integer.valueOf(1), platform.getChannelId());
		assertEquals("googleplay", platform.getChannelName());
	}

	@Test
	public void platformCallsReachTheChannelPluginOrOnlyLogWithoutOne() throws Exception {
		Fixtures.startGame();
		CalbefenPlatform platform = CalbefenPlatform.getInstance();
		final Object plugin = Fixtures.getField(platform, "component");
		final List<String> reached = new ArrayList<String>();
		setField(platform, "component", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ThirdChannelApi.class}, (proxy, method, args) -> {
					reached.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
					return method.invoke(plugin, args);
				}));
		ShadowLog.clear();
		callMisc(platform);
		assertEquals(Arrays.asList("uploadGameData[1, S1, 22, role22, 5, union, 2, 10, null]", "hasUserCenter",
				"userCenter", "exit", "hasSplash", "splash", "switchAccount"), reached);
		assertTrue(Fixtures.logged("XQSDK exit"));
		assertEquals(0, errorLines());

		setField(platform, "component", null);
		reached.clear();
		callMisc(platform);
		assertEquals(7, errorLines());
	}

	private static void callMisc(CalbefenPlatform platform) {
		platform.uploadGameData("1", "S1", "22", "role22", "5", "union", "2", "10", null);
		assertFalse(platform.hasUserCenter());
		platform.userCenter();
		platform.exit();
		assertFalse(platform.hasSplash());
		platform.splash();
		platform.switchAccount();
	}

	private static int errorLines() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CalbefenSDK")) {
			if (item.type == Log.ERROR && "component == null".equals(item.msg)) {
				count++;
			}
		}
		ShadowLog.clear();
		return count;
	}

	private static void awaitUnzipped(final CalbefenPlatform platform) throws Exception {
		Fixtures.await(new Callable<Boolean>() {
			public Boolean call() {
				return platform.getPreferences().get("isZip", 0) == 1;
			}
		});
	}

	private static void runUpdate(Context context) throws InterruptedException {
		Thread update = new Thread(new CheckUpdateThread(context, 2));
		update.start();
		update.join(10000);
		assertFalse(update.isAlive());
	}

	private static List<String> downloadsAfter(int count) {
		List<String> downloads = new ArrayList<String>();
		synchronized (StandInServer.requests) {
			for (String r : StandInServer.requests.subList(count, StandInServer.requests.size())) {
				if (r.startsWith("/game/yyysdk/res/")) {
					downloads.add(r);
				}
			}
		}
		return downloads;
	}

	private static void assertInitThrows(AppsFlyerEventTrack track, Context context, String message) {
		try {
			track.init(context);
			fail("init passed");
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	private static PayResult payResult(String orderId) {
		PayResult result = new PayResult();
		result.setOrderId(orderId);
		result.setAmount(129);
		result.setPayChannel(PayChannelType.MOL);
		result.setMoneyType(MoneyType.USD);
		return result;
	}

	private static List<AppsFlyerLib.Event> eventsAfter(int count) {
		List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
		return events.subList(count, events.size());
	}

	private static String storedCode(File db) {
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.stringForQuery(sql, "select code from devicecode where _id = 1", null);
		} finally {
			sql.close();
		}
	}

	/** UUIDUtil and SDOpenHelper keep the id and the database's place for the whole process. */
	private static void resetUuid() throws Exception {
		Fixtures.setStatic(UUIDUtil.class, "UUID", null);
		Fixtures.setStatic(SDOpenHelper.class, "sDOpenHelper", null);
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
