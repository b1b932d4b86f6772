/*
 * Drives one payment from order creation to a reported result. onCreate asks the server to create
 * an order from the static values that setPayParams must have stored first. A good reply carries
 * an API key and a secret key joined by a semicolon. The user is then asked for a payer email, and
 * the list of payment methods is fetched into the list view. Tapping a method starts
 * BrivetorActivity with a PayRequest; onActivityResult then either polls Brivetor.getDetail until
 * the state settles or reports failure. Each outcome reaches the platform through doCallback,
 * which shows a toast and calls payCallback.
 */
package cn.calbefen.brivetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.OtherOrderTO;
import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.type.HttpMethodType;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.HttpUtil;
import cn.calbefen.common.util.CalbefenSharePreferences;
import cn.calbefen.common.util.LoadingDialog;
import cn.calbefen.common.util.Logger;
import cn.calbefen.common.util.ResourceUtil;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.PayResult;
import cn.calbefen.brivetor.model.PMItem;
import cn.calbefen.brivetor.util.CommonUtil;

import com.brivetor.android.sdk.Brivetor;
import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.model.GetDetailRequest;
import com.brivetor.android.sdk.model.GetDetailResponse;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.model.BrivetorResponse;
import com.brivetor.android.sdk.model.BrivetorResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class PayChannelSelectActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;

	private PayChannelAdapter adapter;

	/**
	 * Static so setPayParams can fill them before the activity starts; createOrder reads serverId,
	 * extInfo and amount, and pay reads amount and productName.
	 */
	private static String serverId;
	private static String serverName;
	private static String extInfo;
	private static Integer amount;
	private static MoneyType moneyType;
	private static Integer exchangeRate;
	private static String productName;
	private static String roleId;
	private static String roleName;
	private static String roleLevel;
	private static String vipLevel;
	private static String union;
	private static String blance;

	private static final String USER_PAY_EMAIL = "payEmailAddr";

	private PayChannelType payChannel = PayChannelType.BRIVETOR;

	private static Map<String, String> otherParams;

	private List<PMItem> pmListDatas;

	private OpenApiService apiService;

	/**
	 * Set, together with secretKey, only when the created order's extInfo splits into exactly two
	 * parts; pay and checkPaymentState both send these keys.
	 */
	private String apiKey = null;

	private String secretKey = null;

	private LoadingDialog loadingDialog;

	private Handler handler = new Handler();

	private CalbefenPlatform calbefenPlatform = CalbefenPlatform.getInstance();

	/**
	 * Non-null only after a well-formed order reply; until then onItemClick ignores taps.
	 */
	private OtherOrderTO successOrder;

	private CalbefenSharePreferences preferences;

	private AlertDialog dialog;

	private String userEmail;

	/**
	 * Kept across polls so that repeated getDetail calls for the same transaction id share one
	 * handler.
	 */
	private CalbefenPayCallback callback;

	/**
	 * Blocks a second payment launch while one is in progress; onActivityResult clears it for
	 * every result code.
	 */
	private boolean isPaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		apiService = OpenApiService.getInstance(this);
		loadingDialog = new LoadingDialog(this);
		preferences = calbefenPlatform.getPreferences();
		// No content view is set here; the list layout is only built in init after the order reply
		// succeeds.
		createOrder();
	}

	// 创建账单
	private void createOrder() {
		OtherOrderTO order = new OtherOrderTO();
		// Long.parseLong throws if serverId is null or not numeric, so setPayParams must have
		// supplied a numeric server id.
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setAmount(amount);
		order.setPayChannel(payChannel);
		loadingDialog.showLoadingDialog();
		apiService.createOtherOrder(order, new JoyCallbackHandler() {

			@Override
			public void onSuccess(String rspContent, int statusCode) {
				loadingDialog.closeLodingDialog();
				// A null reply or an unsuccessful one is reported with payment_result_tip_03,
				// while a successful reply without a two-part extInfo gets payment_result_tip_02.
				ResponseTO<OtherOrderTO> response = ClientUtil.getResponseTO(rspContent,
						new TypeReference<ResponseTO<OtherOrderTO>>() {
						});
				if (response != null) {
					if (response.isSuccess()) {
						OtherOrderTO result = response.getBusinessResult();
						String extInfo = result.getExtInfo();
						if (extInfo != null) {
							// extInfo carries "apiKey;secretKey"
							String[] keys = extInfo.split(";");
							// For example, "abc;xyz" gives apiKey abc and secretKey xyz, while
							// "abc", "abc;" (split drops trailing empty parts) or "a;b;c" take the
							// else branch.
							if (keys != null && keys.length == 2) {
								apiKey = keys[0];
								Logger.e("brivetor api key = " + apiKey);
								secretKey = keys[1];
								Logger.e("brivetor api secretKey received");
								successOrder = result;
								// The email dialog is shown before init sets the content view, so
								// it sits over the screen while the methods load.
								showInputDialog();
								init();
							} else {
								int resId = ResourceUtil.getStringId(PayChannelSelectActivity.this, "payment_result_tip_02");
								doCallback(null, getResources().getString(resId), false);
							}
						}else {
							int resId = ResourceUtil.getStringId(PayChannelSelectActivity.this, "payment_result_tip_02");
							doCallback(null, getResources().getString(resId), false);
						}
					} else {
						int resId = ResourceUtil.getStringId(PayChannelSelectActivity.this, "payment_result_tip_03");
						doCallback(null, getResources().getString(resId), false);
					}
				} else {
					int resId = ResourceUtil.getStringId(PayChannelSelectActivity.this, "payment_result_tip_03");
					doCallback(null, getResources().getString(resId), false);
				}
			}

			@Override
			public void onFailure(JoyCallbackException exp) {
				loadingDialog.closeLodingDialog();
				doCallback(null, exp.getMessage(), false);
			}
		});

	}

	/**
	 * The reported money type is always USD and the amount is the static one, whatever moneyType
	 * was passed in; orderId is null when no order exists yet.
	 */
	private void doCallback(String orderId, String msg, boolean isSuccess) {
		Toast.makeText(PayChannelSelectActivity.this, msg, Toast.LENGTH_SHORT).show();
		PayResult result = new PayResult();
		result.setAmount(amount);
		result.setMoneyType(MoneyType.USD);
		result.setMsg(msg);
		result.setOrderId(orderId);
		calbefenPlatform.payCallback(result, isSuccess);
	}

	private void init() {
		PayChannelSelectView contextLayout = new PayChannelSelectView(this);
		ViewGroup layout = contextLayout.getLayout();
		setContentView(layout);
		// Looked up by the fixed id that PayChannelSelectView gives its ListView.
		listView = (ListView) layout.findViewById(PayChannelSelectView.WIDGET_ID_LISTVIEW);
		listView.setOnItemClickListener(this);
		adapter = new PayChannelAdapter(this);
		listView.setAdapter(adapter);
		// 获取支付方式
		getChannelList();
	}

	// 获取支付渠道列表 
	private void getChannelList() {
		loadingDialog.showLoadingDialog();
		fetchPayChannelList(new JoyCallbackHandler() {

			@Override
			public void onSuccess(String rspContent, int statusCode) {
				loadingDialog.closeLodingDialog();
				ResponseTO<List<PMItem>> response = ClientUtil.getResponseTO(rspContent,
						new TypeReference<ResponseTO<List<PMItem>>>() {
						});
				// If the reply cannot be parsed or is not successful, the list stays empty and no
				// message is shown.
				if (response != null && response.isSuccess()) {
					pmListDatas = response.getBusinessResult();
					adapter.setDatas(pmListDatas);
				}
			}

			@Override
			public void onFailure(JoyCallbackException exception) {
				loadingDialog.closeLodingDialog();
				Toast.makeText(PayChannelSelectActivity.this, exception.getMessage() + "", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (successOrder != null && !isPaying) {
			isPaying = true;
			// position indexes pmListDatas, the same list that was handed to the adapter.
			PMItem item = pmListDatas.get(position);
			pay(item, successOrder, apiKey, secretKey);
		}
	}

	public void pay(PMItem pmItem, OtherOrderTO order, String apiKey, String secretKey) {
		Intent intent = new Intent(this, BrivetorActivity.class);
		// amount is divided by 100.0, so 1999 becomes 19.99; the payer name is the order's uid as
		// text, and the email is the one the dialog accepted.
		intent.putExtra("request",
				new PayRequest().setAPIKey(apiKey).setAmount(amount / 100.0).setCurrency("USD")
						.setPMId(pmItem.getPMId()).setDescription(productName)
						.setTrackId(order.getOrderId())
						.setSecretKey(secretKey)
						.setPayerEmail(userEmail)
						.setPayerRef("")
						.setPayerName(String.valueOf(order.getUid())));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is inspected; the request code 0 passed by pay is not checked.
		switch (resultCode) {
		// A PayResponse here starts polling, and the final result is reported later by
		// CalbefenPayCallback.
		case 770:
			if (data != null) {
				PayResponse response = (PayResponse) data.getSerializableExtra("data");
				if (response != null) {
					String transId = response.getTransactionId();
					String orderId = response.getTrackId();
					checkPaymentState(transId, orderId);
				}
			}
			break;
		// With a response, the error is sent to the server, failure is reported and the screen
		// closes; without a response only the description is reported and the screen stays open;
		// with no data at all payment_result_tip_05 is used.
		case 772:
			if (data != null) {
				String des = data.getStringExtra("description");
				PayResponse response = (PayResponse) data.getSerializableExtra("data");
				if (response != null) {
					String transId = response.getTransactionId();
					String orderId = response.getTrackId();
					error(orderId, transId, des);
					doCallback(orderId, des, false);
					this.finish();
				} else {
					doCallback(null, des, false);
				}
			} else {
				 int resId = ResourceUtil
						.getStringId(PayChannelSelectActivity.this, "payment_result_tip_05");
				doCallback(null, getResources().getString(resId), false);
			}
			isPaying = false;
			break;
		// Only shows a toast and keeps the screen open, so another method can be picked.
		case 771:
			int resId = ResourceUtil.getStringId(PayChannelSelectActivity.this, "payment_result_tip_06");
			Toast.makeText(PayChannelSelectActivity.this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
			isPaying = false;
			break;
		default:
			break;
		}
		// Cleared for every result code, including the polling case and unlisted codes, so a new
		// tap can start again while polling goes on.
		isPaying = false;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void checkPaymentState(String transId, String orderId) {
		// A new callback is made only when the transaction id changes; TextUtils.equals treats two
		// nulls as equal.
		if (callback == null || !TextUtils.equals(transId, callback.transId)) {
			callback = new CalbefenPayCallback(transId, orderId);
		}
		Brivetor.getDetail(
				new GetDetailRequest().setAPIKey(apiKey).setSecretKey(secretKey).setTransactionId(transId).setTrackId(orderId),
				callback);
	}

	class CalbefenPayCallback implements BrivetorResponseHandler {
		
		private String transId;
		private String orderId;

		public CalbefenPayCallback(String transId, String orderId) {
			this.transId = transId;
			this.orderId = orderId;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(BrivetorResponse response) {
			// Unsuccessful responses are dropped, with no callback and no retry.
			if (response.isSuccess()) {
				GetDetailResponse detail = (GetDetailResponse) response;
				if (detail != null) {
					// State 1 reports success and closes; 3 sends the error to the server, then
					// reports failure; 0 polls again every 500 ms while the activity is not
					// finishing; any other state stops polling with nothing reported.
					if (1 == detail.getState()) {
						doCallback(orderId, detail.getStateStr(), true);
						finish();
					}else if (3 == detail.getState()) {
						error(orderId, transId, detail.getDescription());
						doCallback(orderId, detail.getStateStr(), false);
						finish();
					}else if (detail.getState() == 0 && !isFinishing()) {
						// still pending: poll again shortly, while the screen is open
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								checkPaymentState(transId, orderId);
							}
						}, 500);
					}
				}
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg, Throwable throwable) {
			doCallback(orderId, errorMsg, false);
			finish();
		}

		@Override
		public void onFinish() {
			
		}
	}

	//订单出错
	private void error(String calbefenOrderId, String transactionId, String msg) {
		apiService.orderErrorMsg(calbefenOrderId, transactionId, msg, new JoyCallbackHandler() {

			@Override
			public void onSuccess(String rspContent, int statusCode) {
				finish();
			}

			@Override
			public void onFailure(JoyCallbackException exp) {
			}
		});
	}

	public void fetchPayChannelList(JoyCallbackHandler h) {
		Map<String, String> params = new HashMap<String, String>();
		// Sent as a GET with an empty parameter map to the pay domain's pmlist path; the given
		// handler receives the raw reply.
		String BRIVETOR_URL = ClientUtil.getPayDomain() + "/yunpay/common/brivetor/pmlist.html";
		Logger.d(BRIVETOR_URL);
		HttpUtil.getInstance().httpAsynSend(BRIVETOR_URL, HttpMethodType.GET, params, h);
	}

	/**
	 * Must be called before the activity starts; the values stay in static fields across instances
	 * until the next call.
	 */
	public static void setPayParams(String serverId, String serverName, String extInfo, Integer amount,
			MoneyType moneyType, Integer exchangeRate, String productName, String roleId, String roleName,
			String roleLevel, String vipLevel, String union, String blance, Map<String, String> otherParams) {
		PayChannelSelectActivity.serverId = serverId;
		PayChannelSelectActivity.serverName = serverName;
		PayChannelSelectActivity.extInfo = extInfo;
		PayChannelSelectActivity.amount = amount;
		PayChannelSelectActivity.moneyType = moneyType;
		PayChannelSelectActivity.exchangeRate = exchangeRate;
		PayChannelSelectActivity.productName = productName;
		PayChannelSelectActivity.roleId = roleId;
		PayChannelSelectActivity.roleName = roleName;
		PayChannelSelectActivity.roleLevel = roleLevel;
		PayChannelSelectActivity.vipLevel = vipLevel;
		PayChannelSelectActivity.union = union;
		PayChannelSelectActivity.blance = blance;
		PayChannelSelectActivity.otherParams = otherParams;

	}

	private void showInputDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(ResourceUtil.getStringId(PayChannelSelectActivity.this, "payment_tip_01"));
		final EditText input = new EditText(this);
		input.setHint("xxx@xxx.com");
		input.requestFocus();
		// Prefilled with the last accepted email saved under USER_PAY_EMAIL, or empty the first
		// time.
		String oldEmailAddr = preferences.get(USER_PAY_EMAIL, "");
		input.setText(oldEmailAddr);
		builder.setView(input);

		// real handlers are installed on the buttons after show() so the dialog stays open on invalid input
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setNegativeButton("Cacel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userEmail = input.getText().toString();
				// Invalid input keeps the dialog open and shows payment_tip_02; valid input is
				// saved for the next payment.
				if (TextUtils.isEmpty(userEmail) || !CommonUtil.isEmail(userEmail)) {
					Toast.makeText(PayChannelSelectActivity.this,
							ResourceUtil.getStringId(PayChannelSelectActivity.this, "payment_tip_02"),
							Toast.LENGTH_SHORT).show();
				} else {
					preferences.put(USER_PAY_EMAIL, userEmail);
					dialog.dismiss();
				}
			}
		});
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel gives up the payment.
				dialog.dismiss();
				int resId = ResourceUtil.getStringId(PayChannelSelectActivity.this, "payment_result_tip_06");
				// successOrder is non-null here because showInputDialog is only called after it is
				// set.
				doCallback(successOrder.getOrderId(), getResources().getString(resId), false);
				finish();
			}
		});
	}
	

}
