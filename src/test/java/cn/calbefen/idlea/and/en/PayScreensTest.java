/*
 * Drives the PayActivity channel picker and the MOL demo MainActivity through Robolectric. The
 * tests click their buttons and check the orders StandInServer records, the alert dialogs shown
 * and the activities started. Pay parameters are set statically with PayActivity.setPayParams
 * before a screen is built, and set again between clicks to switch currency. IabHelper and
 * MOLPayment are reset first so that paid state from earlier tests does not carry over.
 */
package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import cn.calbefen.android.billing.util.IabHelper;
import cn.calbefen.brivetor.ui.PayChannelSelectActivity;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.googleplay.PayByGooglePlay;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.facebook.views.PayActivity;
import cn.calbefen.mol.MainActivity;

import com.jalbenex.payment.MOLPayment;

import java.util.List;

import org.cocos2dx.ext.JavaForSdkInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The PayActivity picker and the MOL demo screen. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

	@Test
	public void payActivityButtonsReachTheirChannelsAndASuccessClosesIt() throws Exception {
		IabHelper.reset();
		MOLPayment.reset();
		IdleGame game = Fixtures.startGame();
		Fixtures.login(game, "picker1", "secret1");
		// googleOnly false makes the picker show all four channel buttons. The user id is the
		// logged-in uid, which MOL later sends as customerId.
		setPayParams(Long.valueOf(JavaForSdkInfo.GetSDKLoginUid()), false, "sku_picker", MoneyType.USD);
		PayActivity screen = Robolectric.buildActivity(PayActivity.class).setup().get();
		List<Button> buttons = buttons(screen);
		assertEquals(4, buttons.size());

		// The request count before each click limits the search to requests that click caused.
		int before = StandInServer.requests.size();
		buttons.get(0).performClick();
		PaymentChannelsTest.awaitAlert("ERROR:Purchase not paid");
		// The first button creates a Google Play order (channel 39). With nothing marked paid, it
		// ends in the unpaid alert.
		assertOrder(before, "39", "5");

		before = StandInServer.requests.size();
		buttons.get(1).performClick();
		PaymentChannelsTest.awaitAlert("ERROR:Payment not completed");
		// The second button goes through MOL (channel 61). With no MOL payment set, it ends as not
		// completed.
		assertOrder(before, "61", "5");
		assertTrue(PaymentChannelsTest.lastMolPay().contains("customerId=" + JavaForSdkInfo.GetSDKLoginUid()));

		// MyCard is switched to TWD here; a direct USD pay on that channel is answered with a
		// refusal toast instead.
		setPayParams(Long.valueOf(JavaForSdkInfo.GetSDKLoginUid()), false, "sku_picker", MoneyType.TWD);
		before = StandInServer.requests.size();
		buttons.get(2).performClick();
		Fixtures.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult myCard = shadowOf(screen).getNextStartedActivityForResult();
		// The MyCard screen is started for a result with request code 9999, and the amount 5
		// reaches the auth request.
		assertEquals(9999, myCard.requestCode);
		assertEquals("5", PaymentChannelsTest.param(Fixtures.awaitRequestsAfter(before, "mycard/auth.html"), "Amount"));

		setPayParams(Long.valueOf(JavaForSdkInfo.GetSDKLoginUid()), false, "sku_picker", MoneyType.USD);
		buttons.get(3).performClick();
		Intent gateway;
		// Other activities may have been started before, so entries are skipped until the
		// gateway's PayChannelSelectActivity appears.
		do {
			gateway = shadowOf(screen).getNextStartedActivity();
		} while (!gateway.getComponent().getClassName().equals(PayChannelSelectActivity.class.getName()));
		// The gateway receives the amount 5 through a static field.
		assertEquals(5, (int) ReflectionHelpers.<Integer>getStaticField(PayChannelSelectActivity.class, "amount"));
		// Opening the gateway leaves the picker open.
		assertFalse(screen.isFinishing());

		IabHelper.setPaid("sku_picker");
		// Once the SKU is paid, the Google Play button succeeds and the picker finishes itself.
		buttons.get(0).performClick();
		Fixtures.await(() -> screen.isFinishing());
	}

	@Test
	public void googleOnlyPayActivityPaysWithoutButtonsAndClosesOnASetupFailure() throws Exception {
		Fixtures.startGame();
		setPayParams(1L, true, "sku_picker_only", MoneyType.USD);
		int before = StandInServer.requests.size();
		PayActivity screen = Robolectric.buildActivity(PayActivity.class).setup().get();
		// googleOnly true shows no buttons and starts the Google Play pay as soon as the screen is
		// created. The SKU travels as extinfo in the order.
		assertEquals(0, buttons(screen).size());
		PaymentChannelsTest.awaitAlert("ERROR:Purchase not paid");
		assertEquals("sku_picker_only", PaymentChannelsTest.param(Fixtures.awaitRequestsAfter(before, "order/create.html"), "extinfo"));
		assertFalse(screen.isFinishing());
		// The stand-in's setup never fails: PayActivity's own setup callback gets the failure
		// PayByGooglePlay would report.
		PayByGooglePlay googlePlay = (PayByGooglePlay) Fixtures.getField(screen, "googlePlay");
		@SuppressWarnings("unchecked")
		CalbefenCallback<String> setup = (CalbefenCallback<String>) Fixtures.getField(googlePlay, "initCallback");
		// Passing false with a message makes PayActivity finish and show that message as an alert.
		setup.callback("初始化失败", false);
		assertTrue(screen.isFinishing());
		assertEquals("初始化失败", PaymentChannelsTest.latestAlert());
	}

	@Test
	public void molDemoButtonsPayInTestModeAndShowTheResult() throws Exception {
		MOLPayment.reset();
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<Button> buttons = buttons(demo);
		// The demo screen needs no game start or login and shows two buttons.
		assertEquals(2, buttons.size());

		buttons.get(0).performClick();
		// With no MOL payment set, the first button pays in test mode with amount 5000 and shows
		// result A19999.
		Fixtures.await(() -> resultShown("result=A19999"));
		assertTrue(PaymentChannelsTest.lastMolPay().contains("testMode=true"));
		assertTrue(PaymentChannelsTest.lastMolPay().contains("amount=5000"));

		MOLPayment.setPaid(300, "THB");
		buttons.get(1).performClick();
		Fixtures.await(() -> resultShown("result=A10000"));
		// The second button shows A10000, and the alert carries the amount and currency set in
		// MOLPayment.
		assertTrue(PaymentChannelsTest.latestAlert().contains("amount=300"));
		assertTrue(PaymentChannelsTest.latestAlert().contains("currencyCode=THB"));
		assertTrue(PaymentChannelsTest.lastMolPay().contains("testMode=true"));
		assertTrue(PaymentChannelsTest.lastMolPay().contains("virtualCurrencyName=Diamond"));
	}

	private static void setPayParams(Long userId, boolean googleOnly, String extInfo, MoneyType moneyType) {
		// Apart from the four arguments, every call uses the same fixed values, including the
		// amount 5 that the order checks expect.
		PayActivity.setPayParams(userId, googleOnly, "1", "S1", extInfo, 5, moneyType, 10, "Gems", "r1", "Hero",
				"3", "0", "", "0", null);
	}

	/** The last order created since the first before requests: its channel and amount. */
	private static void assertOrder(int before, String payChannel, String amount) throws Exception {
		// awaitRequestsAfter returns a single record, which is then read for its payChannel and
		// amount.
		String create = Fixtures.awaitRequestsAfter(before, "order/create.html");
		assertEquals(payChannel, PaymentChannelsTest.param(create, "payChannel"));
		assertEquals(amount, PaymentChannelsTest.param(create, "amount"));
	}

	private static boolean resultShown(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both the dialog's title and a part of its message must match.
		return dialog != null && "Payment Result".equals(String.valueOf(shadowOf(dialog).getTitle()))
				&& String.valueOf(shadowOf(dialog).getMessage()).contains(text);
	}

	private static List<Button> buttons(Activity activity) {
		// Every Button under the decor view; the tests rely on the index of each one.
		return Fixtures.views(activity.getWindow().getDecorView(), Button.class);
	}

}
