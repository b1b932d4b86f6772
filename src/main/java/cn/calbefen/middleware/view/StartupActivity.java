/*
 * Builds the SDK's login or card-payment screen in code, with no layout resource, choosing which
 * by the intent's action extra; an unknown or missing action shows an empty vertical layout. The
 * login button sends the typed account and password to OpenApiService, and the answer arrives in
 * LoginHandler, which reports to CalbefenPlatform.loginCallback. The pay button sends the card
 * number, card password and the intent's serverId, amount and extInfo to payWithCard on the
 * WAP_SZF channel; this screen handles no outcome of that call.
 */
package cn.calbefen.middleware.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.calbefen.Constants;
import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.LoginResult;

import org.codehaus.jackson.type.TypeReference;

/**
 * The SDK's own screens, picked by the "action" extra: the login view, and the card pay view for
 * the extras serverId, amount and extInfo.
 */
public class StartupActivity extends Activity {

	/**-----------------------控件ID--------------------------**/
	public static final int WIDGET_ID_ACCOUNT = 301;
	/**
	 * Each id goes to setId on one of the views created below; the six values run from 301 to 306
	 * without repeats.
	 */
	public static final int WIDGET_ID_PASSWORD = 302;
	public static final int WIDGET_ID_LOGIN = 303;
	public static final int WIDGET_ID_CARD_NO = 304;
	public static final int WIDGET_ID_CARD_PWD = 305;
	public static final int WIDGET_ID_PAY = 306;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The constant stands on the left of equals, so a missing extra (null) matches neither
		// branch instead of throwing.
		String action = getIntent().getStringExtra("action");
		if (Constants.ACTION_NEWLOGIN_VIEW.equals(action)) {
			createLoginView(layout);
		} else if (Constants.ACTION_PAY_VIEW.equals(action)) {
			createPayView(layout);
		}
		// Runs in every case, so the layout becomes the content even when no view was added to it.
		setContentView(layout);
	}

	private void createLoginView(LinearLayout layout) {
		// The fields are final so the click listener can read them; their text is taken at click
		// time, so the values sent are whatever was typed last.
		final EditText account = addField(layout, WIDGET_ID_ACCOUNT, "Account", InputType.TYPE_CLASS_TEXT);
		final EditText password = addField(layout, WIDGET_ID_PASSWORD, "Password",
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addButton(layout, WIDGET_ID_LOGIN, "Login", new View.OnClickListener() {
			public void onClick(View v) {
				OpenApiService.getInstance(StartupActivity.this).login(account.getText().toString(),
						password.getText().toString(), new LoginHandler());
			}
		});
	}

	private void createPayView(LinearLayout layout) {
		// These extras are read once, when the view is built; amount falls back to 0 when the
		// intent does not carry it.
		final String serverId = getIntent().getStringExtra("serverId");
		final int amount = getIntent().getIntExtra("amount", 0);
		final String extInfo = getIntent().getStringExtra("extInfo");
		final EditText cardNo = addField(layout, WIDGET_ID_CARD_NO, "Card number", InputType.TYPE_CLASS_NUMBER);
		final EditText cardPwd = addField(layout, WIDGET_ID_CARD_PWD, "Card password",
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addButton(layout, WIDGET_ID_PAY, "Pay", new View.OnClickListener() {
			public void onClick(View v) {
				// A null serverId is passed as null; a non-numeric one makes Long.valueOf throw
				// NumberFormatException inside the click handler.
				OpenApiService.getInstance(StartupActivity.this).payWithCard(PayChannelType.WAP_SZF, amount,
						cardNo.getText().toString(), cardPwd.getText().toString(),
						serverId == null ? null : Long.valueOf(serverId), extInfo);
			}
		});
	}

	/**
	 * Creates one EditText, gives it an id, hint and input type, and appends it to the layout; the
	 * returned reference is what the click listeners read.
	 */
	private EditText addField(LinearLayout layout, int id, String hint, int inputType) {
		EditText field = new EditText(this);
		field.setId(id);
		field.setHint(hint);
		field.setInputType(inputType);
		layout.addView(field);
		return field;
	}

	private void addButton(LinearLayout layout, int id, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
	}

	/**
	 * A good login ends the screen with RESULT_OK; a refused one leaves it open for another try.
	 */
	class LoginHandler implements JoyCallbackHandler {

		public void onSuccess(String content, int statusCode) {
			// The anonymous TypeReference subclass keeps the full generic type, ResponseTO of
			// LoginResult, available to Jackson at runtime.
			ResponseTO<LoginResult> response = ClientUtil.getResponseTO(content,
					new TypeReference<ResponseTO<LoginResult>>() {
					});
			// Success needs all three: a parsed response, its success flag, and a business result;
			// anything else is reported as a failure.
			if (response != null && response.isSuccess() && response.getBusinessResult() != null) {
				CalbefenPlatform.getInstance().loginCallback(response.getBusinessResult(), true);
				setResult(RESULT_OK);
				finish();
			} else {
				LoginResult result = new LoginResult();
				// When parsing yielded nothing a fixed message is used; otherwise the message
				// comes from the response's error code.
				result.setMsg(response == null ? "No answer from the server" : response.getErrorCode().getMsg());
				CalbefenPlatform.getInstance().loginCallback(result, false);
			}
		}

		/**
		 * Failures reported by the callback layer go to loginCallback with false as well, and the
		 * screen stays open.
		 */
		public void onFailure(JoyCallbackException exp) {
			LoginResult result = new LoginResult();
			result.setMsg(exp.getErrorMessage());
			CalbefenPlatform.getInstance().loginCallback(result, false);
		}
	}
}
