/*
 * Robolectric tests of OpenApiService against StandInServer: each test takes the service from
 * Fixtures.startGame, makes calls through call, which waits for the JoyCallbackHandler answer, and
 * checks the answer's JSON and what StandInServer recorded. Input checks are tested by the alert
 * ShadowAlertDialog caught and by finding no new request. The request list grows across calls, so
 * counts start from a size noted first, and ClientUtil's ticket, set as answers are read, links
 * the calls.
 */
package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.ChargeLogTO;
import cn.calbefen.common.model.OtherOrderTO;
import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.model.ResourceTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.util.AccountUtil;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.UUIDUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SdkHandler;
import standin.StandInServer;

/** OpenApiService's account calls and its other server calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndServerCallsTest {

	@Test
	public void accountCallsAnswerWithATicket() throws Exception {
		OpenApiService api = OpenApiService.getInstance(Fixtures.startGame());
		// Base 36 of the nano clock gives a short account name not registered before, so register
		// succeeds on every run.
		String account = "p" + Long.toString(System.nanoTime(), 36);

		assertEquals(32, ticketOf(call(h -> api.register(account, "secret1", "secret1", h))).length());
		// The recorded register request must carry the form fields plus the fixed cpid, prtchid
		// and sequnm values and the device id UUIDUtil reads.
		assertContains(StandInServer.last("/service/register.html"), "account=" + account, "password=secret1",
				"repassword=secret1", "cpid=5", "prtchid=1", "sequnm=2", "myid=" + UUIDUtil.readUUID());
		assertEquals("", StandInServer.headers.get("/smartngcore/service/register.html").get("Ticket").get(0));

		JSONObject guest = json(call(api::guestRegister)).getJSONObject("businessResult");
		String guestAccount = guest.getString("account");
		assertEquals(32, ticketOf(call(h -> api.guestLogin(guestAccount, guest.optString("password"), h))).length());
		JSONObject bound = json(call(h -> api.bindingAccount(guestAccount, account + "b", "secret2", "secret2", h)));
		// Binding the guest to a new name keeps its userId; the answer's ticket equals
		// ClientUtil's because json has just read it through getResponseTO.
		assertEquals(guest.getLong("userId"), bound.getJSONObject("businessResult").getLong("userId"));
		assertEquals(ClientUtil.getTicket(), bound.getString("ticket"));
		assertEquals(32, ticketOf(call(h -> api.login(account, "secret1", h))).length());
		// All four account pages must be recorded under /smartngcore/service/ with a query opening
		// with ?&; the failure message reads any other shape as a password in the URL.
		for (String page : new String[] {"register.html", "guestlogin.html", "bindingaccount.html", "login.html"}) {
			String sent = StandInServer.last("/service/" + page);
			assertTrue("password in the URL: " + sent, sent.startsWith("/smartngcore/service/" + page + "?&"));
		}

		String token = "t" + account;
		List<Consumer<JoyCallbackHandler>> logins = List.of(h -> api.downjoyLogin("m1", token, h),
				h -> api.anzhiLogin("1", token, "a1", h), h -> api.thirdUserCommonLogin(token, "Nick", h),
				h -> api.qihooLogin(token, h), h -> api.qihooNewLogin(token, h), h -> api.wan37Login(token, h),
				h -> api.wandoujiaLogin(token, "wt", h), h -> api.duokuLogin(token, "dk", h), h -> api.ucLogin(token, h),
				h -> api.oppoLogin("ot", "os", token, h), h -> api.bainaLogin(token, "from", h),
				h -> api.lenovoLogin(token, h), h -> api.g3Login(token, "sid", h), h -> api.muzhiLogin(token, h),
				h -> api.xiaomiLogin(token, "session", h));
		// Each login's answered ticket must become ClientUtil's ticket once json has read it.
		for (Consumer<JoyCallbackHandler> login : logins) {
			assertEquals(ticketOf(call(login)), ClientUtil.getTicket());
		}
		synchronized (StandInServer.requests) {
			// Cutting each request at ? leaves its path; fifteen distinct /thirduser/ paths with
			// this token means every login has a page of its own.
			assertEquals(15, StandInServer.requests.stream().filter(r -> r.contains("/thirduser/") && r.contains("=" + token))
					.map(r -> r.substring(0, r.indexOf('?'))).distinct().count());
		}
	}

	@Test
	public void accountChecksShowTheirAlertsAndSendNothing() throws Exception {
		OpenApiService api = OpenApiService.getInstance(Fixtures.startGame());
		int before = StandInServer.requests.size();
		// Each bad input must show its alert before anything is sent, so the null handler is never
		// used: a one-letter account, a five-character password, then passwords that differ.
		assertEquals("请输入正确的账号！", alertOf(() -> api.register("x", "secret1", "secret1", null)));
		assertEquals("请输入正确的密码！", alertOf(() -> api.register("player_one", "12345", "12345", null)));
		assertEquals("两次输入的密码不一致，请核对！", alertOf(() -> api.register("player_one", "secret1", "secret2", null)));
		// bindingAccount checks its new account and passwords the same way; a seven-character
		// password with spaces still fails, so length is not the only rule.
		assertEquals("请输入正确的账号！", alertOf(() -> api.bindingAccount("guest1", "9lives", "secret1", "secret1", null)));
		assertEquals("请输入正确的密码！", alertOf(() -> api.bindingAccount("guest1", "player_one", "a b c d", "a b c d", null)));
		assertEquals("两次输入的密码不一致，请核对！", alertOf(() -> api.bindingAccount("guest1", "player_one", "secret1", "", null)));
		// The pause gives any request the calls started time to be recorded before checking that
		// none reached the two pages.
		Thread.sleep(100);
		assertFalse(!Fixtures.requestsAfter(before, "register.html").isEmpty() || !Fixtures.requestsAfter(before, "bindingaccount.html").isEmpty());

		// The first three accounts must map to the AccountType values in declaration order; null,
		// seven digits, a@b and a 21-character name have no type.
		String[] accounts = {"a.b+c@idle.example", "0912345678", "player_1", null, "1234567", "a@b", "p23456789012345678901"};
		for (int i = 0; i < accounts.length; i++) {
			assertEquals(accounts[i], i < 3 ? AccountUtil.AccountType.values()[i] : null, AccountUtil.getAccountType(accounts[i]));
		}
		assertTrue(AccountUtil.isAvailablePassword("123456") && AccountUtil.isAvailablePassword("12345678901234567890"));
		assertFalse(AccountUtil.isAvailablePassword(null) || AccountUtil.isAvailablePassword("123456789012345678901"));
	}

	@Test
	public void serverCallsReachTheServerAndHandOnItsAnswers() throws Exception {
		OpenApiService api = OpenApiService.getInstance(Fixtures.startGame());
		String account = "s" + Long.toString(System.nanoTime(), 36);
		String ticket = ticketOf(call(h -> api.register(account, "secret1", "secret1", h)));

		OtherOrderTO order = new OtherOrderTO();
		order.setExtInfo("role-7");
		order.setSpId(3);
		order.setGameServerId(7L);
		order.setAmount(30);
		order.setPayChannel(PayChannelType.GOOGLE_PLAY);
		JSONObject created = json(call(h -> api.createOtherOrder(order, h))).getJSONObject("businessResult");
		String orderId = created.getString("orderId");
		assertTrue(StandInServer.last("/order/create.html").contains("payChannel=39"));
		// StandInServer's answer names the page and the fields it got, so orderErrorMsg must send
		// the order id, trade number and message.
		assertEquals("error_msg.html recorded: msg=declined&orderid=" + orderId + "&tradeno=GPA.1",
				result(call(h -> api.orderErrorMsg(orderId, "GPA.1", "declined", h))));
		assertFalse(orderId.equals(json(call(h -> api.duokuCreateOtherOrder(order, h))).getJSONObject("businessResult").getString("orderId")));

		ChargeLogTO log = new ChargeLogTO();
		log.setExtInfo("role-7");
		log.setGameServerId(7L);
		log.setAmount(30);
		log.setPayChannelId(61);
		assertEquals("createchargelog.html recorded: amount=30&extinfo=role-7&pid=61&serverid=7",
				result(call(h -> api.createChargeLog(log, h))));

		// getWapPayUrl builds the URL without a call; ALIPAY_MOBILE appears as pid=14 under
		// ClientUtil's pay order URL.
		assertContains(api.getWapPayUrl(PayChannelType.ALIPAY_MOBILE, 10, 7L, "role-7"),
				ClientUtil.getPayOrderUrl() + "alipay/dopay.html?", "pid=14", "amount=10", "extinfo=role-7", "serverid=7");
		String ali = result(call(h -> api.getAliPayOrderInfo(PayChannelType.ALIPAY_MOBILE, 10, 7L, "role-7", h)));
		assertTrue(ali, ali.matches("partner=idlea&out_trade_no=O\\d+&total_fee=10"));

		// The purchase names the order created above as developerPayload, and its signature is the
		// Base64 of its SHA-256 digest.
		String signedData = new JSONObject().put("developerPayload", orderId).toString();
		String signature = Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("SHA-256").digest(signedData.getBytes(StandardCharsets.UTF_8)));
		// googleUpdateOrder answers synchronously with a batch; its first result reports that
		// order's amount of 30, and the request goes to /yunpay/service/.
		String batch = api.googleUpdateOrder(List.of(Map.of("signedData", signedData, "signature", signature)));
		assertEquals("amount:30", json(batch).getJSONArray("businessResult").getJSONObject(0).getString("businessResult"));
		assertTrue(StandInServer.last("batchupdateandverify.html").startsWith("/yunpay/service/order/batchupdateandverify.html?&"));

		assertEquals("dopay.html recorded: orderId=" + orderId,
				result(call(h -> api.play168ConfirmOrder(Map.of("orderId", orderId), h))));
		assertEquals("confirmed:tx-1", result(call(h -> api.tstoreConfirm("app-1", "tx-1", orderId, "sd", h))));
		assertFalse(json(call(api::checkRepair)).getJSONObject("businessResult").getBoolean("repair"));
		assertEquals("sp1", api.checkPromptChannelStatus().getBusinessResult().getSpNO());
		assertEquals("sp1", json(call(api::checkPromptChannelStatus)).getJSONObject("businessResult").getString("spNO"));
		// checkPromptChannel's answer is the bare object, not a success wrapper, so it is compared
		// as text and not passed to json.
		assertEquals("{\"cpId\":5,\"gameSeq\":2,\"spNO\":\"sp1\"}", call(api::checkPromptChannel));

		// getSDKResources(2) returns as many resources as SdkHandler holds, and the handler form
		// with 1 gives the same count.
		List<ResourceTO> resources = api.getSDKResources(2);
		assertEquals(SdkHandler.resources.size(), resources.size());
		assertEquals(resources.size(), json(call(h -> api.getSDKResources(1, h))).getJSONArray("businessResult").length());
		assertEquals("loc_info.html recorded: city=Ba Dinh&country=VN&province=Hanoi",
				result(call(h -> api.saveLocation("VN", "Hanoi", "Ba Dinh", h))));

		// launch takes no handler, so the test waits for its request to be recorded.
		int before = StandInServer.requests.size();
		api.launch();
		Fixtures.awaitRequestsAfter(before, "/common/launch.html");
		// The heartbeat header is read right after the call and must hold the registered ticket,
		// which stays set.
		api.heartBeat();
		assertEquals(ticket, StandInServer.headers.get("/smartngcore/service/heartbeat.html").get("Ticket").get(0));
		assertEquals(ticket, ClientUtil.getTicket());
		api.loginSyncGameServer(42L);
		assertTrue(StandInServer.last("loginserver.html").contains("gameserverid=42"));
	}

	@Test
	public void payUrlsRefuseAmountsUnderOneAndHeartBeatNeedsATicket() throws Exception {
		OpenApiService api = OpenApiService.getInstance(Fixtures.startGame());
		int before = StandInServer.requests.size();
		// An amount of 0 shows the under-1 alert, getWapPayUrl returns null and getAliPayOrderInfo
		// sends nothing, so its null handler is never used.
		assertEquals("请输入大于1元的金额！", alertOf(() -> assertNull(api.getWapPayUrl(PayChannelType.ALIPAY_MOBILE, 0, 7L, "x"))));
		assertEquals("请输入大于1元的金额！", alertOf(() -> api.getAliPayOrderInfo(PayChannelType.ALIPAY_MOBILE, 0, 7L, "x", null)));
		// heartBeat is expected to send nothing here; the pause lets any request it started be
		// recorded before checking.
		api.heartBeat();
		Thread.sleep(100);
		assertFalse(!Fixtures.requestsAfter(before, "paywithplugin.html").isEmpty() || !Fixtures.requestsAfter(before, "heartbeat.html").isEmpty());

		// An amount of exactly 1 is accepted; a null server id and an empty extinfo leave both
		// fields out of the tenpay URL.
		String tenpay = api.getWapPayUrl(PayChannelType.TENPAY_MOBILE, 1, null, "");
		assertEquals(ClientUtil.getPayOrderUrl() + "tenpay/dopay.html?", tenpay.substring(0, tenpay.indexOf('?') + 1));
		assertFalse(tenpay.contains("serverid") || tenpay.contains("extinfo"));

		// A made-up 32-character ticket is still sent in the header, and the answer must leave
		// ClientUtil no longer logged in.
		String stale = "0123456789abcdef0123456789abcdef";
		ClientUtil.setTicket(stale);
		api.heartBeat();
		assertEquals(stale, StandInServer.headers.get("/smartngcore/service/heartbeat.html").get("Ticket").get(0));
		assertFalse(ClientUtil.isLogin());
	}

	/** The answer the call's handler got on the main looper. */
	private static String call(Consumer<JoyCallbackHandler> send) throws Exception {
		// A one-slot array lets the anonymous handler store the answer text, or the exception on
		// failure.
		final Object[] got = {null};
		send.accept(new JoyCallbackHandler() {
			public void onSuccess(String content, int statusCode) {
				got[0] = content;
			}

			public void onFailure(JoyCallbackException exp) {
				got[0] = exp;
			}
		});
		// Waits until either callback has run; a failure becomes a test failure carrying its
		// message.
		Fixtures.await(() -> got[0] != null);
		if (got[0] instanceof JoyCallbackException) {
			fail(((JoyCallbackException) got[0]).getErrorMessage());
		}
		return (String) got[0];
	}

	/** A successful ResponseTO answer, read also as the program reads it (which keeps its ticket). */
	private static JSONObject json(String content) throws Exception {
		// The parsed result is dropped; the call is made for its effect on ClientUtil's ticket.
		ClientUtil.getResponseTO(content, new org.codehaus.jackson.type.TypeReference<cn.calbefen.common.model.ResponseTO<Object>>() {
		});
		JSONObject answer = new JSONObject(content);
		assertTrue(content, answer.getBoolean("success"));
		return answer;
	}

	private static String ticketOf(String content) throws Exception {
		return json(content).getString("ticket");
	}

	private static String result(String content) throws Exception {
		return json(content).getString("businessResult");
	}

	private static String alertOf(Runnable call) {
		// Reset first so the latest dialog is the one this call showed.
		ShadowAlertDialog.reset();
		call.run();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void assertContains(String text, String... parts) {
		for (String part : parts) {
			assertTrue(text + " lacks " + part, text.contains(part));
		}
	}

}
