/*
 * Robolectric tests of gateway payment and its pages. The game's brivetorPay bridge opens
 * PayChannelSelectActivity, which creates an order, asks for the payer's e-mail and lists the
 * channels. Choosing Visa starts BrivetorActivity, which creates the payment at the gateway and
 * starts PaymentPageActivity. Outcomes come back as result codes 770, 771 and 772, which the tests
 * pass between the separately built activities by hand with receiveResult. Each outcome ends in
 * the platform pay callback, which startGame records into results and successes. Further tests
 * cover the payment page's form and share menu, and the demo MainActivity's masks.
 */
package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;

import cn.calbefen.brivetor.ui.PayChannelSelectActivity;
import cn.calbefen.brivetor.ui.PayChannelSelectView;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.PayResult;

import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.MainActivity;
import com.brivetor.android.sdk.PaymentPageActivity;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.ui.Redirect;
import com.brivetor.android.sdk.ui.widget.FormEdit;
import com.brivetor.android.sdk.ui.widget.FormSelect;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.ext.JavaForSoutheastAsia;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.GatewayHandler;
import standin.SdkHandler;
import standin.StandInServer;

/** Gateway pay, the gateway's demo form and payment page, and its client's HTTP. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

	/**
	 * Fills the e-mail dialog and the gateway's e-mail field. payThroughRedirect asserts that it
	 * reached the PayRequest.
	 */
	private static final String EMAIL = "payer@mail.example";
	/**
	 * The pay callback set up in startGame appends here. JUnit makes a new instance per test, and
	 * the tests clear both lists between phases so that index 0 is the next outcome.
	 */
	private final List<PayResult> results = new ArrayList<PayResult>();
	private final List<Boolean> successes = new ArrayList<Boolean>();

	@Test
	public void gatewayPayOrdersTakesTheEmailAndPaysThroughTheGatewayPage() throws Exception {
		IdleGame game = startGame();
		int before = StandInServer.requests.size();
		// openChannelSelect uses server id 7. The order must go out with channel 63 and the amount
		// exactly as passed.
		final PayChannelSelectActivity select = openChannelSelect(game, "100");
		String order = Fixtures.awaitRequestsAfter(before, "order/create.html");
		assertTrue(order, order.contains("payChannel=63") && order.contains("amount=100"));
		// The dialog is created only after the order answer arrives, so its field is polled until
		// it is set.
		AlertDialog dialog = awaitEmailDialog(select);
		assertEquals(game.getString(R.string.payment_tip_01), shadowOf(dialog).getTitle());
		// An address with nothing after the @ is refused with a toast and the dialog stays open.
		// The full address closes it and is saved under payEmailAddr.
		enterEmail(dialog, "payer@");
		assertEquals(game.getString(R.string.payment_tip_02), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		enterEmail(dialog, EMAIL);
		assertFalse(dialog.isShowing());
		assertEquals(EMAIL, CalbefenPlatform.getInstance().getPreferences().get("payEmailAddr", ""));

		PayResponse response = payThroughRedirect(select);
		String create = StandInServer.last("/api/payment/create");
		// The order amount 100 reaches the gateway as amount=1.00, i.e. divided by 100.
		assertTrue(create, create.contains("pm_id=visa") && create.contains("amount=1.00")
				&& create.contains("track_id=" + response.getTrackId()));
		// asked for gzip, so the answers came gzipped
		assertEquals("[gzip]", String.valueOf(StandInServer.headers.get("/api/payment/create").get("Accept-encoding")));
		// pending: polled again every 500 ms
		final int polled = StandInServer.requests.size();
		// pollOnce advances the clock 500 ms and returns true, so it can lead the condition. The
		// requests are copied before slicing, since server threads may add to them meanwhile. At
		// least two getDetail queries after polled show that a pending answer leads to another
		// poll.
		Fixtures.await(() -> pollOnce() && new ArrayList<String>(StandInServer.requests).subList(polled,
				StandInServer.requests.size()).stream().filter(r -> r.startsWith("/api/payment/getDetail?")).count() >= 2);
		// Once the gateway marks this track id paid, a following poll finishes the screen with
		// exactly one successful result, for that track id.
		GatewayHandler.setPaid(response.getTrackId());
		Fixtures.await(() -> pollOnce() && select.isFinishing());
		assertEquals(1, results.size());
		assertTrue(successes.get(0));
		assertEquals(response.getTrackId(), results.get(0).getOrderId());
	}

	@Test
	public void gatewayPayRefusesNoAmountAndReportsCancelErrorAndFailedPayment() throws Exception {
		IdleGame game = startGame();
		// The fourth field is the amount. An amount of 0 is refused with a toast, and no activity
		// is started.
		JavaForSoutheastAsia.getInstance().brivetorPay("7,S7,ext,0,Gems,r1,Hero,3,0,u,0");
		assertEquals(game.getString(R.string.payment_result_tip_01), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
		// an order the server refuses, or one without the gateway's credentials
		openChannelSelect(game, "0", "100");
		Fixtures.await(() -> results.size() == 1);
		assertEquals(game.getString(R.string.payment_result_tip_03), results.get(0).getMsg());
		// The credentials field is static, so the finally puts it back even if the wait times out,
		// keeping later phases and tests working.
		SdkHandler.gatewayCredentials = null;
		try {
			openChannelSelect(game, "100");
			Fixtures.await(() -> results.size() == 2);
		} finally {
			SdkHandler.gatewayCredentials = GatewayHandler.API_KEY + ";" + GatewayHandler.SECRET_KEY;
		}
		assertEquals(game.getString(R.string.payment_result_tip_02), results.get(1).getMsg());
		assertFalse(successes.get(0) || successes.get(1));
		// After this clear, each later phase reads its outcome from index 0 again.
		results.clear();
		successes.clear();

		final PayChannelSelectActivity select = openChannelSelect(game, "100");
		enterEmail(awaitEmailDialog(select), EMAIL);
		// 771: the payer leaves the page
		IntentForResult toGateway = chooseVisa(select);
		BrivetorActivity gateway = openGateway(toGateway.intent);
		// The gateway's own child returns RESULT_CANCELED. BrivetorActivity turns that into 771,
		// which the select screen shows as the payment_result_tip_06 toast.
		shadowOf(gateway).receiveResult(awaitStartedForResult(gateway), Activity.RESULT_CANCELED, null);
		assertEquals(771, shadowOf(gateway).getResultCode());
		shadowOf(select).receiveResult(toGateway.intent, 771, shadowOf(gateway).getResultIntent());
		assertEquals(game.getString(R.string.payment_result_tip_06), ShadowToast.getTextOfLatestToast());

		// 772: the gateway refuses a wrong secret key; the error reaches onError, then the game
		toGateway = chooseVisa(select);
		// The request extra is replaced with a wrong secret key, so the gateway refuses the
		// payment. Its message becomes both the toast and the reported result, and the select
		// screen stays open for another try.
		toGateway.intent.putExtra("request",
				((PayRequest) toGateway.intent.getSerializableExtra("request")).setSecretKey("wrong"));
		final BrivetorActivity refused = openGateway(toGateway.intent);
		Fixtures.await(() -> refused.isFinishing());
		assertEquals(772, shadowOf(refused).getResultCode());
		shadowOf(select).receiveResult(toGateway.intent, 772, shadowOf(refused).getResultIntent());
		assertEquals("Invalid signature", ShadowToast.getTextOfLatestToast());
		assertEquals("Invalid signature", results.get(0).getMsg());
		assertFalse(successes.get(0));
		assertFalse(select.isFinishing());

		// state 3: the failure is reported to the order server and the game
		PayResponse response = payThroughRedirect(select);
		// Counted after the redirect, so only the error report for this payment is searched.
		int before = StandInServer.requests.size();
		// setFailed puts the payment in state 3. The next poll finishes the screen and sends the
		// track id and the transaction id to order/error_msg.html.
		GatewayHandler.setFailed(response.getTrackId());
		Fixtures.await(() -> pollOnce() && select.isFinishing());
		String report = Fixtures.awaitRequestsAfter(before, "order/error_msg.html");
		assertTrue(report, report.contains("orderid=" + response.getTrackId())
				&& report.contains("tradeno=" + response.getTransactionId()));
		assertFalse(successes.get(1));
		assertEquals(response.getTrackId(), results.get(1).getOrderId());
		results.clear();
		successes.clear();

		// Cancel in the e-mail dialog gives up the payment, whatever was typed
		final PayChannelSelectActivity quit = openChannelSelect(game, "100");
		AlertDialog ask = awaitEmailDialog(quit);
		((EditText) shadowOf(ask).getView()).setText("payer@");
		// Cancel closes the dialog and finishes the screen even with text typed, and the game gets
		// payment_result_tip_06.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(ask.isShowing());
		assertTrue(quit.isFinishing());
		assertEquals(game.getString(R.string.payment_result_tip_06), results.get(0).getMsg());
		// a status query the gateway refuses reaches the game
		final PayChannelSelectActivity lost = openChannelSelect(game, "100");
		enterEmail(awaitEmailDialog(lost), EMAIL);
		// A response with transaction id none is handed in as a 770 result. The status query it
		// triggers is refused, and the refusal's message reaches the game.
		PayResponse unknown = new PayResponse();
		unknown.read(new JSONObject("{\"code\":0,\"data\":{\"transaction_id\":\"none\",\"track_id\":\"none\"}}"));
		shadowOf(lost).callOnActivityResult(0, 770, new Intent().putExtra("data", unknown));
		Fixtures.await(() -> lost.isFinishing());
		assertEquals("Unknown transaction", results.get(1).getMsg());
		assertFalse(successes.get(0) || successes.get(1));
	}

	@Test
	public void paymentPageFillFormRefusesAnInvalidFieldAndSubmitsAValidOne() throws Exception {
		// gatewayIntent sets no e-mail or reference, so BrivetorActivity first shows these two
		// payer fields, found by their tags.
		BrivetorActivity gateway = Robolectric.buildActivity(BrivetorActivity.class, gatewayIntent("boleto_br")).setup().get();
		FormEdit email = payerField(gateway, "payer_email");
		FormEdit ref = payerField(gateway, "payer_ref");
		assertEquals(7, email.getFieldType());
		assertEquals(4, ref.getFieldType());
		email.setText(EMAIL);
		// A reference of only 123 fails the check: the alert shows and the submit stops.
		type(ref, "123");
		int created = StandInServer.requests.size();
		find(gateway.getWindow().getDecorView(), Button.class).performClick();
		assertEquals("wrong cpf", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Appending 45678901 completes eleven digits. The mask shows them as 123.456.789-01, while
		// the request carries the plain digits.
		type(ref, "45678901");
		assertEquals("123.456.789-01", ref.getText().toString());
		find(gateway.getWindow().getDecorView(), Button.class).performClick();
		Intent toPage = awaitStartedForResult(gateway);
		String create = Fixtures.awaitRequestsAfter(created, "/api/payment/create");
		// The request record is form-encoded, so the @ of the e-mail appears as %40.
		assertTrue(create, create.contains("payer_ref=12345678901") && create.contains("payer_email=payer%40mail.example"));

		final PaymentPageActivity page = Robolectric.buildActivity(PaymentPageActivity.class, toPage).setup().get();
		// The page's form fields are held in formViews in the order the casts below use: name,
		// CPF, birth date, bank select and a checkbox.
		List<?> fields = ReflectionHelpers.getField(Fixtures.getField(page, "paymentView"), "formViews");
		FormEdit name = (FormEdit) fields.get(0);
		FormEdit cpf = (FormEdit) fields.get(1);
		Button pay = find(page.getWindow().getDecorView(), Button.class);
		assertEquals("Pay", pay.getText().toString());
		int before = StandInServer.requests.size();
		// A two-letter name fails the full-name check with an alert. After the sleep, the
		// unchanged count shows that nothing was sent.
		name.setText("Al");
		pay.performClick();
		assertEquals("Enter your full name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Thread.sleep(100);
		assertEquals(before, StandInServer.requests.size());

		name.setText("Ana Maria");
		type(cpf, "12345678901");
		assertEquals("123.456.789-01", cpf.getText().toString());
		((View) fields.get(2)).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2000, 0, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((FormSelect) fields.get(3)).setText("Bradesco");
		((CheckBox) fields.get(4)).setChecked(true);
		// With every field valid, the page submits and finishes with RESULT_OK. The gateway keeps
		// the fields under the transaction id, and the page stores the CPF digits in its
		// preferences.
		pay.performClick();
		Fixtures.await(() -> page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		String transaction = ((PayResponse) page.getIntent().getSerializableExtra("request")).getTransactionId();
		assertEquals("{full_name=Ana Maria, cpf=12345678901, birth_date=2000-01-31, bank=Bradesco}",
				String.valueOf(GatewayHandler.submittedFields(transaction)));
		assertEquals("12345678901", page.getPreferences(Context.MODE_PRIVATE).getString("CPF", null));
	}

	@Test
	public void paymentPageRedirectLoadsTheGatewayPageAndItsMenuSharesTheLink() throws Exception {
		PaymentPageActivity page = openPage("visa");
		PayResponse response = (PayResponse) page.getIntent().getSerializableExtra("request");
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		// For visa, the page's WebView loads the gateway's redirect URL.
		assertEquals(response.getRedirectUrl(), shadowOf(web).getLastLoadedUrl());
		// with a title of its own, the loaded page still hides the spinner
		PaymentPageActivity titled = Robolectric.buildActivity(PaymentPageActivity.class,
				new Intent(page.getIntent()).putExtra("title", "Pay")).setup().get();
		WebView titledWeb = find(titled.getWindow().getDecorView(), WebView.class);
		// The shadow WebView loads no page, so the client's onPageFinished is called directly and
		// must hide the ProgressBar.
		shadowOf(titledWeb).getWebViewClient().onPageFinished(titledWeb, response.getRedirectUrl());
		assertEquals(View.GONE, find(titled.getWindow().getDecorView(), ProgressBar.class).getVisibility());
		// The object exposed to scripts as BrivetorSDK is the page's paymentView, the same object
		// on which payThroughRedirect calls onReturn.
		assertSame(Fixtures.getField(page, "paymentView"), shadowOf(web).getJavascriptInterface("BrivetorSDK"));
		// The shared link ends with the transaction id.
		String link = "https://www.brivetor.com/paylink/" + response.getTransactionId();

		// Menu item 1 copies the link, shows a toast and closes the popup.
		ListView menu = openMenu(page);
		menu.performItemClick(null, 1, menu.getItemIdAtPosition(1));
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("The payment link has been copied.", ShadowToast.getTextOfLatestToast());
		assertFalse(sharePopup(page).isShowing());

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Compose";
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		menu = openMenu(page);
		// Item 0 shares through a chooser. A text/plain ACTION_SEND handler is registered first,
		// and the inner intent is aimed at that handler's package.
		menu.performItemClick(null, 0, menu.getItemIdAtPosition(0));
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", email.getPackage());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(link));

		openMenu(page);
		// A touch on the page while the popup is open dismisses it.
		page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(sharePopup(page).isShowing());
	}

	@Test
	public void demoFormMasksCpfAndCnpjAndHoldsTheSelectAndSpinnerItems() {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText number = (EditText) demo.findViewById(com.brivetor.android.sdk.R.id.txtCPF);
		// The same field masks eleven digits as a CPF. The CNPJ radio clears it, and fourteen
		// digits then become 12.345.678/0001-99.
		type(number, "12345678901");
		assertEquals("123.456.789-01", number.getText().toString());
		demo.findViewById(com.brivetor.android.sdk.R.id.rdCNPJ).performClick();
		assertEquals("", number.getText().toString());
		type(number, "12345678000199");
		assertEquals("12.345.678/0001-99", number.getText().toString());
		ViewGroup layout = (ViewGroup) demo.findViewById(com.brivetor.android.sdk.R.id.layout);
		// Children 3 and 4 of the layout hold five items each. After the looper runs, the spinner
		// and the child after it have a nonzero height.
		FormSelect select = (FormSelect) layout.getChildAt(3);
		assertEquals(5, select.getAdapter().getCount());
		assertEquals("Belgium", select.getAdapter().getItem(0));
		Spinner spinner = (Spinner) layout.getChildAt(4);
		assertEquals(5, spinner.getCount());
		assertEquals("BEIJING", spinner.getSelectedItem());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(spinner.getHeight() > 0 && layout.getChildAt(5).getHeight() > 0);
		shadowOf(demo).callOnActivityResult(7, Activity.RESULT_CANCELED, null);
		// A canceled result with request code 7 is shown as an alert reading 07.
		assertEquals("07", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private IdleGame startGame() throws Exception {
		IdleGame game = Fixtures.startGame();
		// Must run before any payment starts, so that every outcome is recorded, in arrival order.
		CalbefenPlatform.getInstance().setPayCallback((result, isSuccess) -> {
			results.add(result);
			successes.add(isSuccess);
		});
		return game;
	}

	private static PayChannelSelectActivity openChannelSelect(IdleGame game, String amount) {
		return openChannelSelect(game, "7", amount);
	}

	private static PayChannelSelectActivity openChannelSelect(IdleGame game, String serverId, String amount) {
		// brivetorPay takes one comma-separated string. Only the server id and the amount vary,
		// and the game's started intent is checked and then built as PayChannelSelectActivity.
		JavaForSoutheastAsia.getInstance().brivetorPay(serverId + ",S7,ext," + amount + ",Gems,r1,Hero,3,0,u,0");
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(PayChannelSelectActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(PayChannelSelectActivity.class, started).setup().get();
	}

	private static AlertDialog awaitEmailDialog(final PayChannelSelectActivity select) throws Exception {
		Fixtures.await(() -> Fixtures.getField(select, "dialog") != null);
		return (AlertDialog) Fixtures.getField(select, "dialog");
	}

	private static void enterEmail(AlertDialog dialog, String email) {
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps Visa (a redirect page) once the list is filled. */
	private static IntentForResult chooseVisa(PayChannelSelectActivity select) throws Exception {
		final ListView list = (ListView) select.findViewById(PayChannelSelectView.WIDGET_ID_LISTVIEW);
		// The list is filled from a server answer and must hold two channels. Position 1 is Visa.
		Fixtures.await(() -> list.getCount() == 2);
		list.performItemClick(null, 1, 1);
		return shadowOf(select).getNextStartedActivityForResult();
	}

	/**
	 * Visa → BrivetorActivity → its payment page, whose script calls BrivetorSDK.onReturn: the test
	 * calls it itself, as Robolectric's WebView runs no JavaScript. Hands the 770 back.
	 */
	private static PayResponse payThroughRedirect(PayChannelSelectActivity select) throws Exception {
		IntentForResult toGateway = chooseVisa(select);
		assertEquals(EMAIL, ((PayRequest) toGateway.intent.getSerializableExtra("request")).getPayerEmail());
		BrivetorActivity gateway = openGateway(toGateway.intent);
		Intent toPage = awaitStartedForResult(gateway);
		PayResponse response = (PayResponse) toPage.getSerializableExtra("request");
		PaymentPageActivity page = Robolectric.buildActivity(PaymentPageActivity.class, toPage).setup().get();
		((Redirect) Fixtures.getField(page, "paymentView")).onReturn(response.getTransactionId());
		assertTrue(page.isFinishing());
		shadowOf(gateway).receiveResult(toPage, shadowOf(page).getResultCode(), null);
		assertEquals(770, shadowOf(gateway).getResultCode());
		shadowOf(select).receiveResult(toGateway.intent, 770, shadowOf(gateway).getResultIntent());
		return response;
	}

	/** BrivetorActivity creates the payment for pmId at the gateway; the page it starts. */
	private static PaymentPageActivity openPage(String pmId) throws Exception {
		Intent toPage = awaitStartedForResult(openGateway(gatewayIntent(pmId)));
		return Robolectric.buildActivity(PaymentPageActivity.class, toPage).setup().get();
	}

	/** A payment of 2.50 USD for pmId, without the payer's e-mail and reference. */
	private static Intent gatewayIntent(String pmId) throws Exception {
		// These tests may not go through startGame, so the server is started here. nanoTime gives
		// each call its own track id.
		StandInServer.start();
		PayRequest request = new PayRequest().setAPIKey(GatewayHandler.API_KEY).setSecretKey(GatewayHandler.SECRET_KEY)
				.setAmount(2.5).setCurrency("USD").setPMId(pmId).setTrackId("page-" + System.nanoTime());
		return new Intent(RuntimeEnvironment.getApplication(), BrivetorActivity.class).putExtra("request", request);
	}

	/** BrivetorActivity first asks for the payer's missing e-mail and reference: fills them and pays. */
	private static BrivetorActivity openGateway(Intent intent) {
		BrivetorActivity gateway = Robolectric.buildActivity(BrivetorActivity.class, intent).setup().get();
		payerField(gateway, "payer_ref").setText("12345678901");
		// The reference is always filled. The e-mail field is touched only when the request
		// carries no e-mail.
		if (((PayRequest) intent.getSerializableExtra("request")).getPayerEmail() == null) {
			payerField(gateway, "payer_email").setText(EMAIL);
		}
		find(gateway.getWindow().getDecorView(), Button.class).performClick();
		return gateway;
	}

	private static FormEdit payerField(Activity activity, String key) {
		return (FormEdit) activity.getWindow().getDecorView().findViewWithTag(key);
	}

	/** The next activity started for result (a plain start, request code -1, doesn't count). */
	private static Intent awaitStartedForResult(final Activity activity) throws Exception {
		// Peeking leaves the entry in the queue while waiting, so getNext then takes that same
		// entry.
		Fixtures.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
				&& shadowOf(activity).peekNextStartedActivityForResult().requestCode >= 0);
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static ListView openMenu(PaymentPageActivity page) throws Exception {
		find(page.getWindow().getDecorView(), ImageButton.class).performClick();
		assertTrue(sharePopup(page).isShowing());
		return find(sharePopup(page).getContentView(), ListView.class);
	}

	private static PopupWindow sharePopup(PaymentPageActivity page) throws Exception {
		// sharePopup is a private field of paymentView, read by reflection to check whether it is
		// showing.
		return ReflectionHelpers.getField(Fixtures.getField(page, "paymentView"), "sharePopup");
	}

	/** Lets the 500 ms poll delay pass; true. */
	private static boolean pollOnce() {
		// idleFor moves the main looper's clock forward, so the delayed next poll runs without
		// real waiting. Returning true lets it lead an && condition in await.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return true;
	}

	private static void type(EditText field, String text) {
		for (char c : text.toCharArray()) {
			// Appending one character at a time lets a formatting watcher react to each one as it
			// would to typing. setText would hand over the whole text as one change.
			field.append(String.valueOf(c));
		}
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// Takes the first match in breadth-first order from root, and throws if there is none.
		return Fixtures.views(root, type).get(0);
	}

}
