/*
 * Covers the pays reached through the JavaForSoutheastAsia bridge: the platform card pay on
 * StartupActivity, Google Play, MOL and MyCard. startRecording resets the channel SDKs and
 * registers a pay callback that appends to pays and paid in step, so awaitPay(n) reads the n-th
 * outcome. The tests set paid or owned state in IabHelper, MOLPayment, MyCardSDK or SdkHandler,
 * call the bridge with a comma-separated order string, then check the requests StandInServer
 * recorded and the PayResult. The static helpers at the end read MOL log lines, alert text and
 * request parameters, and PayScreensTest uses them too.
 */
package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.calbefen.android.billing.util.IabHelper;
import cn.calbefen.android.billing.util.Inventory;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.googleplay.PayByGooglePlay;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.PayResult;
import cn.calbefen.middleware.view.StartupActivity;
import cn.calbefen.mycard.PayByMyCard;

import com.jalbenex.payment.MOLPayment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.ext.JavaForSdkInfo;
import org.cocos2dx.ext.JavaForSoutheastAsia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.SdkHandler;
import standin.StandInServer;
import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.PSDKActivity;

/** The bridge's platform, Google Play, MOL and MyCard pays. */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest {

	/**
	 * The trailing fields of every bridge order string. The direct channel.pay calls pass the same
	 * values as separate arguments.
	 */
	private static final String FIELDS = ",Gems,r1,Hero,3,0,,0";
	/**
	 * Filled together with paid by the pay callback, so index n-1 of both lists describes the n-th
	 * outcome.
	 */
	private final List<PayResult> pays = new ArrayList<PayResult>();
	private final List<Boolean> paid = new ArrayList<Boolean>();

	@Test
	public void platformPayOpensTheCardScreenAndPaysWithTheCard() throws Exception {
		IdleGame game = Fixtures.startGame();
		StartupActivity screen = openCardScreen(game);
		// SdkHandler accepts only a card number marked paid; any other card is refused, as the
		// next test shows.
		SdkHandler.setPaid("71000001");
		int before = StandInServer.requests.size();
		payWithCard(screen, "71000001", "pw1");
		String dopay = Fixtures.awaitRequestsAfter(before, "szf/dopay.html");
		// An empty query means the card fields travel in the body, not in the URL.
		assertTrue("card password in the URL: " + dopay, dopay.contains("dopay.html?&"));
		assertEquals("1", param(dopay, "pid"));
		// 129 is the amount calbefenPay opens the card screen with.
		assertEquals("129", param(dopay, "amount"));
		assertEquals("testExtInfo", param(dopay, "extinfo"));
		assertEquals("1", param(dopay, "serverid"));
		awaitAlert("Paid 129 with card 71000001");
	}

	@Test
	public void cardPayChecksTheFieldsBeforeSendingAndShowsARefusal() throws Exception {
		StartupActivity screen = openCardScreen(Fixtures.startGame());
		int before = StandInServer.requests.size();
		payWithCard(screen, "", "");
		// An empty card number is caught on the screen and shown as an alert, with no request
		// sent.
		assertEquals("请输入充值卡卡号！", latestAlert());
		payWithCard(screen, "71000002", "");
		assertEquals("请输入充值卡密码！", latestAlert());
		// The pause gives any stray request time to arrive before asserting none was sent.
		Thread.sleep(100);
		assertEquals(0, Fixtures.requestsAfter(before, "dopay.html").size());
		payWithCard(screen, "71000002", "pw1");
		awaitAlert("The card 71000002 was not accepted");
	}

	@Test
	public void googlePayBuysConfirmsAndConsumes() throws Exception {
		IdleGame game = startRecording();
		// Marking the SKU paid lets the purchase go through.
		IabHelper.setPaid("sku_gp_paid");
		int before = StandInServer.requests.size();
		JavaForSoutheastAsia.getInstance().googlePay("1,S1,sku_gp_paid,99" + FIELDS);
		assertTrue(awaitPay(1));
		PayResult result = pays.get(0);
		String create = Fixtures.awaitRequestsAfter(before, "order/create.html");
		assertEquals("39", param(create, "payChannel"));
		assertEquals("sku_gp_paid", param(create, "extinfo"));
		// The server's record of the order is marked confirmed once Google Play reports the
		// purchase.
		assertTrue(SdkHandler.order(result.getOrderId()).optBoolean("confirmed"));
		assertEquals(Integer.valueOf(99), result.getAmount());
		assertEquals(MoneyType.USD, result.getMoneyType());
		assertEquals(PayChannelType.GOOGLE_PLAY, result.getPayChannel());
		Inventory owned = new Inventory();
		new IabHelper(game).queryPurchases(owned, "inapp");
		// After the pay, the purchase has been consumed, so the inventory is empty.
		assertTrue(owned.getAllPurchases().isEmpty());
	}

	@Test
	public void googlePayReportsUnpaidRecoversOwnedPurchasesFirstAndTakesOnlyUsd() throws Exception {
		IdleGame game = startRecording();
		int before = StandInServer.requests.size();
		JavaForSoutheastAsia.getInstance().googlePay("1,S1,sku_gp_owned,50" + FIELDS);
		// Without setPaid the pay fails, and the message also goes to the server in an error_msg
		// request.
		assertFalse(awaitPay(1));
		String orderId = pays.get(0).getOrderId();
		assertEquals("Purchase not paid", pays.get(0).getMsg());
		String error = Fixtures.awaitRequestsAfter(before, "order/error_msg.html");
		assertEquals(orderId, param(error, "orderid"));
		assertEquals("Purchase not paid", param(error, "msg"));

		// An owned purchase under the first order's id is recovered before the next pay runs.
		IabHelper.addOwnedPurchase("sku_gp_owned", orderId);
		before = StandInServer.requests.size();
		JavaForSoutheastAsia.getInstance().googlePay("1,S1,sku_gp_owned,99" + FIELDS);
		assertTrue(awaitPay(2));
		assertEquals(orderId, pays.get(1).getOrderId());
		// The recovered result keeps the first order's id and its amount 50, not the 99 just asked
		// for.
		assertEquals(Integer.valueOf(50), pays.get(1).getAmount());
		assertEquals(MoneyType.USD, pays.get(1).getMoneyType());
		// The new purchase then fails unpaid under a fresh order id.
		assertFalse(awaitPay(3));
		assertNotEquals(orderId, pays.get(2).getOrderId());
		// The verify request for the owned purchase is recorded before the new order is created.
		assertTrue(StandInServer.requests.indexOf(Fixtures.requestsAfter(before, "billingupdateandverify.html").get(0))
				< StandInServer.requests.indexOf(Fixtures.requestsAfter(before, "order/create.html").get(0)));
		Inventory owned = new Inventory();
		new IabHelper(game).queryPurchases(owned, "inapp");
		assertTrue(owned.getAllPurchases().isEmpty());

		// The bridge always says USD; its channel is asked directly for another currency.
		PayByGooglePlay channel = (PayByGooglePlay) Fixtures.getField(JavaForSoutheastAsia.getInstance(), "googlePlay");
		before = StandInServer.requests.size();
		channel.pay("1", "S1", "sku_gp_owned", 99, MoneyType.TWD, 10, "Gems", "r1", "Hero", "3", "0", "", "0", null);
		// A non-USD currency is refused with a toast, and no order is created.
		assertEquals("只支持美元支付", ShadowToast.getTextOfLatestToast());
		Thread.sleep(100);
		assertEquals(0, Fixtures.requestsAfter(before, "order/create.html").size());
	}

	@Test
	public void molPayAfterLoginPaysWithTheOrdersCredentials() throws Exception {
		IdleGame game = startRecording();
		Fixtures.login(game, "molpayer1", "secret1");
		// MOL's own answer supplies the result's amount and currency, 500 MYR, in place of the 5
		// ordered.
		MOLPayment.setPaid(500, "MYR");
		int before = StandInServer.requests.size();
		JavaForSoutheastAsia.getInstance().molPay("1,S1,gems_mol,5" + FIELDS);
		assertTrue(awaitPay(1));
		PayResult result = pays.get(0);
		assertEquals("61", param(Fixtures.awaitRequestsAfter(before, "order/create.html"), "payChannel"));
		assertEquals(Integer.valueOf(500), result.getAmount());
		assertEquals(MoneyType.MYR, result.getMoneyType());
		assertEquals(PayChannelType.MOL, result.getPayChannel());
		String molCall = lastMolPay();
		// The MOL call carries the application code with a secret key, the order id as referenceId
		// and the login uid as customerId.
		assertTrue(molCall, molCall.contains("applicationCode=" + SdkHandler.MOL_APPLICATION_CODE + " secretKey set=true"));
		assertTrue(molCall, molCall.contains("referenceId=" + result.getOrderId()));
		assertTrue(molCall, molCall.contains("customerId=" + JavaForSdkInfo.GetSDKLoginUid()));
	}

	@Test
	public void molPayIsRefusedBeforeLoginAndFollowsMolsAnswer() throws Exception {
		IdleGame game = startRecording();
		int before = StandInServer.requests.size();
		JavaForSoutheastAsia.getInstance().molPay("1,S1,gems_mol,5" + FIELDS);
		// Before login MOL is refused with a toast, and no order is created.
		assertEquals("Act or Uid Error", ShadowToast.getTextOfLatestToast());
		Thread.sleep(100);
		assertEquals(0, Fixtures.requestsAfter(before, "order/create.html").size());

		Fixtures.login(game, "molpayer2", "secret1");
		JavaForSoutheastAsia.getInstance().molPay("1,S1,gems_mol,5" + FIELDS);
		// After login but with nothing paid, the failure still carries the order id.
		assertFalse(awaitPay(1));
		assertEquals("Payment not completed", pays.get(0).getMsg());
		assertNotNull(pays.get(0).getOrderId());

		MOLPayment.setCancelled();
		JavaForSoutheastAsia.getInstance().molPay("1,S1,gems_mol,5" + FIELDS);
		// When the user cancels, MOL answers A10002 and no callback reaches the game, so pays
		// keeps one entry.
		Fixtures.await(() -> lastMolAnswer().contains("A10002"));
		assertEquals(1, pays.size());
	}

	@Test
	public void mycardPayAuthorisesPaysOnMyCardAndConfirmsTheTrade() throws Exception {
		IdleGame game = startRecording();
		int before = StandInServer.requests.size();
		JavaForSoutheastAsia.getInstance().mycardPay("1,S1,gems_mc,150" + FIELDS);
		// The bridge authorises the order first, then starts MyCard's PSDKActivity.
		ShadowActivity.IntentForResult started = awaitMyCardScreen(game);
		String auth = Fixtures.awaitRequestsAfter(before, "mycard/auth.html");
		assertEquals("TWD", param(auth, "Currency"));
		assertEquals("150", param(auth, "Amount"));
		// FacTradeSeq carries the order id.
		String orderId = param(auth, "FacTradeSeq");
		// The auth code passed to the MyCard screen and the order both have to be marked paid.
		MyCardSDK.setPaid(started.intent.getStringExtra("authCode"));
		SdkHandler.setPaid(orderId);
		returnFromMyCard(game, started);
		assertTrue(awaitPay(1));
		assertEquals(orderId, param(Fixtures.awaitRequestsAfter(before, "mycard/tradeResult.html"), "orderId"));
		assertEquals(orderId, pays.get(0).getOrderId());
		// The result carries 15000 for the 150 ordered.
		assertEquals(Integer.valueOf(15000), pays.get(0).getAmount());
		assertEquals(MoneyType.TWD, pays.get(0).getMoneyType());
		assertEquals(PayChannelType.MY_CARD, pays.get(0).getPayChannel());
	}

	@Test
	public void mycardPayRefusesUsdIgnoresASecondPayAndReportsAnUnpaidCard() throws Exception {
		IdleGame game = startRecording();
		// The bridge always says TWD; its channel is asked directly for USD.
		PayByMyCard channel = (PayByMyCard) Fixtures.getField(JavaForSoutheastAsia.getInstance(), "myCard");
		int before = StandInServer.requests.size();
		// A USD pay on the MyCard channel is refused with a toast.
		channel.pay("1", "S1", "gems_mc", 150, MoneyType.USD, 10, "Gems", "r1", "Hero", "3", "0", "", "0", null);
		assertEquals("只支持台币支付", ShadowToast.getTextOfLatestToast());

		JavaForSoutheastAsia.getInstance().mycardPay("1,S1,gems_mc,150" + FIELDS);
		// While the first pay is still open, the second call is ignored, so only one order is
		// created.
		JavaForSoutheastAsia.getInstance().mycardPay("1,S1,gems_mc,150" + FIELDS);
		ShadowActivity.IntentForResult started = awaitMyCardScreen(game);
		Thread.sleep(100);
		// The pause and the idle main looper give a late second order the chance to show up before
		// counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Fixtures.requestsAfter(before, "order/create.html").size());
		returnFromMyCard(game, started);
		// The card was never marked paid, so the return from MyCard reports a failure.
		assertFalse(awaitPay(1));
		assertEquals("Payment not completed", pays.get(0).getMsg());

		// Once the first pay has ended, a new pay is taken again, which makes the second order.
		JavaForSoutheastAsia.getInstance().mycardPay("1,S1,gems_mc,150" + FIELDS);
		awaitMyCardScreen(game);
		assertEquals(2, Fixtures.requestsAfter(before, "order/create.html").size());

		// an auth-code answer that failed without a result reaches the game as a failure
		JoyCallbackHandler auth = (JoyCallbackHandler) ReflectionHelpers.callConstructor(
				Class.forName("cn.calbefen.mycard.PayByMyCard$AuthCodeCallback"), ClassParameter.from(PayByMyCard.class, channel));
		// A 200 answer with success false is reported as a failure carrying errorCode's msg.
		auth.onSuccess("{\"success\":false,\"errorCode\":{\"code\":1,\"msg\":\"Auth refused\"}}", 200);
		assertFalse(awaitPay(2));
		assertEquals("Auth refused", pays.get(1).getMsg());
	}

	private IdleGame startRecording() throws Exception {
		// Resetting before the game starts clears paid, owned and cancelled state left by earlier
		// tests.
		IabHelper.reset();
		MOLPayment.reset();
		MyCardSDK.reset();
		IdleGame game = Fixtures.startGame();
		CalbefenPlatform.getInstance().setPayCallback((result, isSuccess) -> {
			pays.add(result);
			paid.add(isSuccess);
		});
		return game;
	}

	/** Waits for the n-th pay callback; returns whether it was a success. */
	private boolean awaitPay(int n) throws Exception {
		// n counts from 1; waiting for at least n callbacks means later callbacks do not stop the
		// read.
		Fixtures.await(() -> pays.size() >= n);
		return paid.get(n - 1);
	}

	private static StartupActivity openCardScreen(IdleGame game) {
		// calbefenPay opens StartupActivity with action_pay_view, and the screen is built from
		// that same intent.
		JavaForSoutheastAsia.getInstance().calbefenPay();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("action_pay_view", intent.getStringExtra("action"));
		return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
	}

	private static void payWithCard(StartupActivity screen, String cardNo, String cardPwd) {
		((EditText) screen.findViewById(StartupActivity.WIDGET_ID_CARD_NO)).setText(cardNo);
		((EditText) screen.findViewById(StartupActivity.WIDGET_ID_CARD_PWD)).setText(cardPwd);
		screen.findViewById(StartupActivity.WIDGET_ID_PAY).performClick();
	}

	private static ShadowActivity.IntentForResult awaitMyCardScreen(IdleGame game) throws Exception {
		Fixtures.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		// Taking the entry consumes it, so a later await only matches a newly started MyCard
		// screen.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(9999, started.requestCode);
		assertEquals(PSDKActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/** Plays the system's part: runs MyCard's screen and hands its result back to the game. */
	private static void returnFromMyCard(IdleGame game, ShadowActivity.IntentForResult started) {
		// Runs PSDKActivity on the intent the game sent, then hands its result code and intent to
		// the game as an activity result.
		PSDKActivity psdk = Robolectric.buildActivity(PSDKActivity.class, started.intent).setup().get();
		shadowOf(game).receiveResult(started.intent, shadowOf(psdk).getResultCode(), shadowOf(psdk).getResultIntent());
	}

	private static String lastMolAnswer() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MOLPayment");
		// Returns "" when there is no log line, so callers can call contains without a null check.
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	static String lastMolPay() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MOLPayment");
		for (int i = logs.size() - 1; i >= 0; i--) {
			// The newest MOLPayment line that records a pay call; null if there is none.
			if (logs.get(i).msg.startsWith("pay applicationCode=")) {
				return logs.get(i).msg;
			}
		}
		return null;
	}

	static String latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message of the newest AlertDialog; null if none has been shown.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static void awaitAlert(String message) throws Exception {
		Fixtures.await(() -> message.equals(latestAlert()));
	}

	/** A decoded parameter of a request record "path?query&body". */
	static String param(String request, String name) throws Exception {
		// Everything after the first '?' is split on '&', so query and body parameters are both
		// searched and the first match wins. With no '?', indexOf gives -1 and the whole record is
		// searched. For example, b=c%2Cd in "/x?&a=1&b=c%2Cd" yields "c,d".
		for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		// A name that does not appear gives null.
		return null;
	}

}
