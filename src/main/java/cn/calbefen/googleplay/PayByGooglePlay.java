/*
 * Connects the payment middleware to Google Play in-app billing. init sets up the IabHelper and
 * reports the result through the constructor callback. pay first looks for unconsumed "inapp"
 * purchases. Each one is confirmed with the server and consumed, and a CreateOrderTask waits for
 * all of those answers before it creates the server order. That order's extInfo becomes the sku
 * and its order id the developer payload for the purchase flow. A finished purchase is confirmed
 * with the server, consumed, and reported through CalbefenPlatform.payCallback; the host activity
 * must forward onActivityResult and onDestroy.
 */
package cn.calbefen.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.calbefen.android.billing.util.IabHelper;
import cn.calbefen.android.billing.util.IabResult;
import cn.calbefen.android.billing.util.Inventory;
import cn.calbefen.android.billing.util.Purchase;
import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.OtherOrderTO;
import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.LoadingDialog;
import cn.calbefen.common.util.Logger;
import cn.calbefen.middleware.IPay;
import cn.calbefen.middleware.CalbefenCallback;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.PayResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.type.TypeReference;

/**
 * GooglePlay支付渠道
 */
public class PayByGooglePlay implements IPay {

	private final static PayChannelType payChannel = PayChannelType.GOOGLE_PLAY;
	/**
	 * Request code given to launchPurchaseFlow; onActivityResult passes every result to the
	 * helper, which picks out this code.
	 */
	private final static int RC_REQUEST = 10001;
	private CalbefenCallback<String> initCallback;
	private CalbefenPlatform calbefen = CalbefenPlatform.getInstance();
	// The helper object
	private IabHelper mHelper;
	private Activity context;
	private LoadingDialog loadingDialog;
	// 货币金额
	private Integer amount;
	/**
	 * Set by each pay call and read later by callBackSuccess and by the leftover-purchase
	 * callbacks, so a second pay before the first finishes overwrites the values reported for the
	 * first.
	 */
	private MoneyType moneyType;

	/**
	 * The setup listener calls this without a null check, so a null callback fails inside init.
	 */
	public PayByGooglePlay(CalbefenCallback<String> callback) {
		this.initCallback = callback;
	}

	@Override
	public void init(final Activity context) {
		// init must run before pay, because pay and its callbacks use context, loadingDialog and
		// mHelper without checks.
		this.context = context;
		loadingDialog = new LoadingDialog(context);
		// 初始化
		mHelper = new IabHelper(this.context);
		try {
			mHelper.enableDebugLogging(true);
			Logger.d("Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Logger.d("OnIabSetupFinishedListener.onIabSetupFinished: " + result.getMessage());
					// Response 0 counts as success; any other code shows its message and reports
					// failure, while exceptions thrown synchronously by startSetup are reported by
					// the catch below.
					if (result.getResponse() == 0) {
						initCallback.callback("初始化成功", true);
					} else {
						Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
						initCallback.callback("初始化失败", false);
					}
				}
			});
		} catch (Exception e) {
			initCallback.callback(e.getMessage(), false);
		}

	}

	@Override
	public void pay(String serverId, String serverName, String extInfo, // amount 以美元为单位
			Integer amount, MoneyType moneyType, Integer exchangeRate, String productName, String roleId,
			String roleName, String roleLevel, String vipLevel, String union, String blance,
			Map<String, String> otherParams) {
		// 只支持美元
		if (moneyType != MoneyType.USD) {
			// Returns without calling payCallback, so the game gets only the toast.
			Toast.makeText(context, "只支持" + MoneyType.USD.getName() + "支付", Toast.LENGTH_SHORT).show();
			return;
		}
		OtherOrderTO order = new OtherOrderTO();
		// serverId must parse as a long, otherwise NumberFormatException leaves pay before the
		// dialog is shown.
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setAmount(amount);
		order.setPayChannel(payChannel);
		// 传到finish回调函数中
		this.amount = amount;
		this.moneyType = moneyType;
		// 查询未消耗订单，再消耗后才能进行新订单
		loadingDialog.showLoadingDialog();
		// 查询未消耗订单
		List<Purchase> purchases = queryInventory();
		// queryInventory returns null both when nothing is pending and when the query fails, so a
		// failed query also goes straight to order creation.
		if (purchases != null && !purchases.isEmpty()) {
			// 把新订单的生成放到线程中去，等所有未消耗订单同步完成后再创建
			CreateOrderTask task = new CreateOrderTask(order, purchases.size());
			Thread thread = new Thread(task);
			thread.start();
			for (Purchase purchase : purchases) {
				consume(purchase, task);
			}
		} else { // 没有同步，直接创建新订单
			createOrder(order);
		}
	}

	/**
	 * 创建订单
	 *
	 * @param order
	 */
	private void createOrder(OtherOrderTO order) {
		// The loading dialog opened by pay is closed on both outcomes. Only a successful response
		// that carries an order starts the Google Play flow, and a failure there is reported
		// through error with the server order id.
		OpenApiService.getInstance(context).createOtherOrder(order, new JoyCallbackHandler() {
			@Override
			public void onSuccess(String rspContent, int statusCode) {
				loadingDialog.closeLodingDialog();
				ResponseTO<OtherOrderTO> response = ClientUtil.getResponseTO(rspContent,
						new TypeReference<ResponseTO<OtherOrderTO>>() {
						});
				PayResult payResult = new PayResult();
				payResult.setMsg("未获取到数据");
				if (response != null) {
					OtherOrderTO result = response.getBusinessResult();
					if (response.isSuccess() && result != null) {
						try {
							channelPay(result);
						} catch (Exception e) {
							error(result.getOrderId(), null, e.getMessage());
						}
					} else {
						// A server-side rejection passes the server's error message to the game
						// instead of the default text.
						payResult.setMsg(response.getErrorCode().getMsg());
						calbefen.payCallback(payResult, false);
					}
				} else {
					calbefen.payCallback(payResult, false);
				}
			}

			@Override
			public void onFailure(JoyCallbackException e) {
				PayResult payResult = new PayResult();
				payResult.setMsg("未获取到数据");

				loadingDialog.closeLodingDialog();
				calbefen.payCallback(payResult, false);
			}
		});
	}

	/**
	 * 支付错误，返回错误信息
	 *
	 * @param purchase
	 * @param msg
	 */
	private void error(String calbefenOrderId, Purchase purchase, String msg) {
		// The failure is reported to the server only when a server order id exists, but the game
		// is notified either way, with the Google order id attached only when a purchase is
		// present.
		String googleOrderId = null;
		if (purchase != null) {
			googleOrderId = purchase.getOrderId();
		}
		// 上报错误信息，附带googleOrderId
		if (calbefenOrderId != null && calbefenOrderId.length() > 0) {
			OpenApiService.getInstance(context).orderErrorMsg(calbefenOrderId, googleOrderId, msg, null);
		}
		// 通知游戏
		PayResult payResult = new PayResult();
		payResult.setMsg(msg);
		payResult.setOrderId(calbefenOrderId);
		calbefen.payCallback(payResult, false);
	}

	/**
	 * 查询未消耗订单
	 *
	 * @return 未消耗的订单
	 */
	public List<Purchase> queryInventory() {
		try {
			Inventory inv = new Inventory();
			// queryPurchases runs synchronously; a list is returned only when the code is 0 and at
			// least one purchase exists.
			int r = mHelper.queryPurchases(inv, "inapp");
			List<Purchase> purchases = inv.getAllPurchases();
			if (r == 0 && purchases != null && purchases.size() > 0) {
				Logger.d("queryInventoryAsync:size=" + purchases.size());
				return purchases;
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
		return null;
	}

	/**
	 * 将指定的订单标识为消耗状态
	 *
	 * @param purchase
	 *            订单
	 * @param task
	 *            创建订单的线程
	 */
	private void consume(final Purchase purchase, final CreateOrderTask task) {
		// The server verifies the purchase from its signed JSON and signature. Only after the
		// server accepts it is it consumed locally, and a local consume exception is just logged.
		Map<String, String> params = new HashMap<String, String>();
		params.put("signedData", purchase.getOriginalJson());
		params.put("signature", purchase.getSignature());
		OpenApiService.getInstance(context).googleConfirmOrder(params, new JoyCallbackHandler() {
			@Override
			public void onSuccess(String rspContent, int arg1) {
				TypeReference<ResponseTO<String>> ref = new TypeReference<ResponseTO<String>>() {
				};
				ResponseTO<String> to = ClientUtil.getResponseTO(rspContent, ref);
				Logger.d("consume " + purchase.getOriginalJson());
				if (to.isSuccess()) {
					try {
						mHelper.consume(purchase);
					} catch (Exception ex) {
						Logger.e(ex);
					}
					// A business result such as "amount:99" means the server credited the
					// purchase, and the game gets a success with amount 99, the payload as order
					// id and the currency of the current pay call.
					if (to.getBusinessResult().startsWith("amount:")) {
						Integer _amount = Integer.parseInt(to.getBusinessResult().replace("amount:", ""));
						PayResult result = new PayResult();
						result.setOrderId(purchase.getDeveloperPayload());
						result.setMsg("支付成功");
						result.setPayChannel(payChannel);
						result.setAmount(_amount);
						result.setMoneyType(moneyType);
						calbefen.payCallback(result, true);
					}
				} else if (to.getErrorCode() != null) {
					Logger.e("consume error:" + to.getErrorCode().getMsg());
				}
				// Reached after both success and rejection, so the waiting task is released even
				// when a leftover is refused.
				task.countDown();
			}

			@Override
			public void onFailure(JoyCallbackException ex) {
				Logger.e(ex);
				task.countDown();
			}

		});
	}

	/**
	 * 以订单的extInfo作为sku发起GooglePlay购买
	 *
	 * @param order
	 */
	private void channelPay(OtherOrderTO order) {
		// The order id sent as developer payload comes back from getDeveloperPayload and becomes
		// the order id in every later result.
		String sku = order.getExtInfo();
		mHelper.launchPurchaseFlow(this.context, sku, "inapp", RC_REQUEST,
				new PurchaseFinishedListener(order), order.getOrderId());
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false when init never ran; otherwise the helper decides whether the result
		// belongs to it.
		return mHelper != null ? mHelper.handleActivityResult(requestCode, resultCode, data) : false;
	}

	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
	}

	// Callback for when a purchase is finished
	class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		private OtherOrderTO order;

		public PurchaseFinishedListener(OtherOrderTO order) {
			this.order = order;
		}

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.d("Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			// Response -1005 is treated as the user leaving the flow: neither the server nor the
			// game is told. Any other failure goes to error, and a success goes on to server
			// confirmation.
			if (result.isFailure()) {
				// 用户手动退出了，不需要记录error,也不接收callback
				if (-1005 != result.getResponse()) {
					error(order.getOrderId(), purchase, result.getMessage());
				}
				return;
			}

			// Do gas from server then consume if it's gas
			updateCalbefenPayInfo(purchase);
		}
	}

	/**
	 * Amount and currency come from the last pay call, not from the purchase; the dialog is closed
	 * before the game is told.
	 */
	private void callBackSuccess(Purchase purchase) {
		PayResult result = new PayResult();
		result.setOrderId(purchase.getDeveloperPayload());
		result.setMsg("支付成功");
		result.setPayChannel(payChannel);
		result.setAmount(amount);
		result.setMoneyType(moneyType);

		loadingDialog.closeLodingDialog();
		calbefen.payCallback(result, true);
	}

	/**
	 * The same server confirmation as for leftovers. A confirmed purchase is consumed
	 * asynchronously, and the game learns of success only when that finishes.
	 */
	private void updateCalbefenPayInfo(final Purchase purchase) {
		Logger.d("Purchase successful.");

		// Do gas from server then consume if it's gas
		Map<String, String> params = new HashMap<String, String>();
		params.put("signedData", purchase.getOriginalJson());
		params.put("signature", purchase.getSignature());

		this.loadingDialog.showLoadingDialog();
		OpenApiService.getInstance(context).googleConfirmOrder(params, new JoyCallbackHandler() {
			@Override
			public void onFailure(JoyCallbackException ex) {
				PayResult result = new PayResult();
				result.setOrderId(purchase.getDeveloperPayload());
				result.setMsg(ex.getMessage());

				loadingDialog.closeLodingDialog();
				calbefen.payCallback(result, false);
			}

			@Override
			public void onSuccess(String rspContent, int arg1) {
				TypeReference<ResponseTO<String>> ref = new TypeReference<ResponseTO<String>>() {
				};
				ResponseTO<String> to = ClientUtil.getResponseTO(rspContent, ref);
				if (to.isSuccess()) {
					Logger.d("Purchase is gas. Starting gas consumption.");
					try {
						mHelper.consumeAsync(purchase, new ConsumeFinishedListener());
					} catch (Exception e) {
						// The server has already accepted the purchase, so a failure to start
						// consumption still counts as a successful payment.
						callBackSuccess(purchase);
					}
				} else {
					// Rejection ends the flow with the server's message, and the purchase stays
					// unconsumed for the next pay call to pick up.
					PayResult payResult = new PayResult();
					payResult.setOrderId(purchase.getDeveloperPayload());
					payResult.setMsg(to.getErrorCode().getMsg());

					loadingDialog.closeLodingDialog();
					calbefen.payCallback(payResult, false);
				}
			}

		});
	}

	// Called when consumption is complete
	class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
		/**
		 * Success is reported whether or not consumption worked, because the server confirmation
		 * already happened.
		 */
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logger.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				Logger.d("Consumption successful. Provisioning.");
			} else {
				Logger.e("ConsumeFinishedListener." + result.getMessage());
			}
			callBackSuccess(purchase);
		}
	}

	/**
	 * 创建新订单的线程
	 *
	 */
	class CreateOrderTask implements Runnable {
		/**
		 * 用于等待
		 */
		private Object lock = new Object();
		/**
		 * 订单信息
		 */
		private OtherOrderTO order;
		/**
		 * 还没同步的订单数量
		 */
		private AtomicInteger consumeCnt;

		/**
		 * @param order
		 *            订单信息
		 * @param consumeCnt
		 *            还没同步的订单数量
		 */
		public CreateOrderTask(OtherOrderTO order, int consumeCnt) {
			this.order = order;
			// Atomic because countDown runs on the callback thread while run reads the value on
			// the worker thread.
			this.consumeCnt = new AtomicInteger(consumeCnt);
		}

		@Override
		public void run() {
			// The loop checks the counter every 20 ms, so a notify sent before wait begins delays
			// the order by at most one period. An interrupt is only logged and the loop keeps
			// going.
			while (consumeCnt.intValue() > 0) {
				synchronized (lock) {
					try {
						// 等20毫秒，countDown时会notify
						lock.wait(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// createOrder runs on the main thread, where the service callbacks are delivered, and
			// this thread ends.
			context.runOnUiThread(new Runnable() {
				public void run() {
					// Runs on the UI thread, so the dialog and the purchase flow started from
					// createOrder are touched on the activity's thread.
					createOrder(order);
				}
			});
		}

		/**
		 * 减少待同步订单数量
		 */
		public void countDown() {
			// The decrement happens before notifyAll so that a woken thread sees the new count.
			consumeCnt.decrementAndGet();
			synchronized (lock) {
				// 如果需要创建新订单的线程已经在等待，就唤醒
				lock.notifyAll();
			}
		}
	}
}
