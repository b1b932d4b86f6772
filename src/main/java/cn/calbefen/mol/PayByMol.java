/*
 * Implements the MOL channel. pay checks that the currency is USD and asks OpenApiService to
 * create a backend order. It then starts MOL's payment with the returned order id as the reference
 * and credentials read from the order's extInfo. The PayWay chosen at construction decides whether
 * the amount and currency are sent to MOL or read back from MOL's result. Results go to
 * CalbefenPlatform.payCallback, and init must be called before pay.
 */
package cn.calbefen.mol;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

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
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.PayResult;

import com.jalbenex.payment.MOLPayment;
import com.jalbenex.payment.PaymentListener;

import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class PayByMol implements IPay{

	/**
	 * Written into the backend order and, in the amount-free flow, into the success result.
	 */
	private PayChannelType payChannel=PayChannelType.MOL;
	private Activity context;
	/**
	 * Passed to MOLPayment.setTestMode in init, so test mode is turned off unless this value
	 * changes.
	 */
	private boolean sandBoxMode=false;
	private LoadingDialog loadingDialog;
	private CalbefenPlatform calbefen=CalbefenPlatform.getInstance();
	private PayWay payWay;
	/**
	 * Sent to MOL as customerId through String.valueOf, so a null id is sent as the text "null".
	 */
	private Long userId;
	
	public PayByMol(PayWay payWay,Long userId){
		this.payWay=payWay;
		this.userId=userId;
	}
	
	public enum PayWay{
		WITH_MONEY,
		WITHOUT_MONEY;
	}
	
	/**
	 * Must run before pay: it stores the activity used for toasts, the dialog and MOLPayment, and
	 * creates the loading dialog that pay shows.
	 */
	public void init(Activity context) {
		this.context=context;
		MOLPayment.setTestMode(sandBoxMode);
		loadingDialog=new LoadingDialog(context);
	}
	
	public void pay(String serverId, String serverName, String extInfo,
			final Integer amount, final MoneyType moneyType, Integer exchangeRate,
			String productName, String roleId, String roleName,
			String roleLevel, String vipLevel, String union, String blance,
			Map<String, String> otherParams) {
		// A non-USD request stops here with only a toast; payCallback is not called, so the caller
		// receives no result.
		if(moneyType!=MoneyType.USD){
			Toast.makeText(context, "只支持"+MoneyType.USD.getName()+"支付", Toast.LENGTH_SHORT).show();
			return;
		}
		
		OtherOrderTO order = new OtherOrderTO();
		// Long.parseLong throws on a null or non-numeric serverId, and the exception leaves pay
		// before the dialog opens or any request is sent.
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setAmount(amount);
		order.setPayChannel(payChannel);
		
		// Both service callbacks close this dialog before doing anything else.
		loadingDialog.showLoadingDialog();
		
		OpenApiService.getInstance(context).createOtherOrder(order,new JoyCallbackHandler() {
			public void onSuccess(String rspContent,int statusCode) {
				loadingDialog.closeLodingDialog();
				ResponseTO<OtherOrderTO> response=ClientUtil.getResponseTO(rspContent, new TypeReference<ResponseTO<OtherOrderTO>>(){});
				PayResult payResult=new PayResult();
				// This default message is used only when response is null; every other failure
				// path replaces it.
				payResult.setMsg("未获取到数据");
				if(response!=null){
					if(response.isSuccess()){
						final OtherOrderTO result=response.getBusinessResult();
						String extInfo=result.getExtInfo();
						String applicationCode = null;
						String secretKey = null;
						// extInfo must hold exactly two comma-separated parts, the application
						// code and then the secret key. "a,b" gives code a and key b, while
						// "a,b,c" or a null extInfo leaves both null for MOLPayment.
						if(extInfo!=null){
							String[] credentials=extInfo.split(",");
							if(credentials!=null && credentials.length==2){
								applicationCode=credentials[0];
								secretKey=credentials[1];
							}
						}
						try{
							// Any PayWay other than WITHOUT_MONEY takes the amount path.
							// Exceptions thrown while the request is built, such as unboxing a
							// null amount in onPay, become a failure callback here.
							switch(payWay){
								case WITHOUT_MONEY:
									onPayWithOutAmount(result.getOrderId(),productName,applicationCode,secretKey);
									break;
								default:
									onPay(result.getOrderId(),amount,productName,moneyType,applicationCode,secretKey);
							}
						}catch(Exception e){
							payResult.setMsg(e.getMessage());
							calbefen.payCallback(payResult, false);
						}
					}else{
						payResult.setMsg(response.getErrorCode().getMsg());
						calbefen.payCallback(payResult, false);
					}
				}else{
					calbefen.payCallback(payResult, false);
				}
			}
			public void onFailure(JoyCallbackException exp) {
				loadingDialog.closeLodingDialog();
				PayResult payResult=new PayResult();
				payResult.setMsg("未获取到数据");
				calbefen.payCallback(payResult, false);
			}
		});
	}
	
	/**
	 * Sends the amount, the currency name and the description, with the backend order id as
	 * referenceId. On success, the result carries the amount and currency that this method sent,
	 * not values read from MOL.
	 */
	private void onPay(final String orderId,final Integer amount,String productName,final MoneyType moneyType,String applicationCode,String secretKey) {
		MOLPayment molPayment = new MOLPayment(context, secretKey,applicationCode);
		Bundle inputBundle = new Bundle();

		inputBundle.putString("referenceId", orderId);

		inputBundle.putLong("amount", amount);
		inputBundle.putString("currencyCode", moneyType.name());
		inputBundle.putString("description", productName);

		inputBundle.putString("customerId", String.valueOf(userId));

		try {
			molPayment.pay(context, inputBundle, new PaymentListener() {
				public void onBack(int action, Bundle outputBundle) {
					String result = (String) outputBundle.get("result");
					String resultInfo = (String) outputBundle.get("resultInfo");
					PayResult payResult=new PayResult();
					if ("A10000".equals(result)) {
						payResult.setOrderId(orderId);
						payResult.setMsg(resultInfo);
						payResult.setMoneyType(moneyType);
						payResult.setAmount(amount);
						calbefen.payCallback(payResult, true);
					}else if("A10002".equals(result)){
					}else{
						// Any result code other than the two checked above is reported as a
						// failure with MOL's resultInfo.
						payResult.setOrderId(orderId);
						payResult.setMsg(resultInfo);
						calbefen.payCallback(payResult, false);
					}
				}
			});
		} catch (Exception e) {
			// Only exceptions thrown synchronously by MOLPayment.pay reach here, and the failure
			// result carries no order id.
			PayResult payResult=new PayResult();
			payResult.setMsg(e.getMessage());
			calbefen.payCallback(payResult, false);
		}
	}

	/**
	 * Sends productName as both the virtual currency name and the description; the amount and
	 * currency come back from MOL in outputBundle.
	 */
	private void onPayWithOutAmount(final String orderId,String productName,String applicationCode,String secretKey){
		MOLPayment molPayment =new MOLPayment(context, secretKey, applicationCode);
		final Bundle inputBundle =new Bundle();

		inputBundle.putString("referenceId", orderId);
		inputBundle.putString("virtualCurrencyName", productName);
		inputBundle.putString("description", productName);
		inputBundle.putString("customerId", String.valueOf(userId));
		try{
			molPayment.pay(context, inputBundle, new PaymentListener(){
				public void onBack(int action,Bundle outputBundle){
					String result=outputBundle.getString("result");
					String resultInfo=outputBundle.getString("resultInfo");
					PayResult payResult=new PayResult();
					if ("A10000".equals(result)) {
						payResult.setOrderId(orderId);
						payResult.setMsg(resultInfo);
						payResult.setPayChannel(payChannel);
						// Reading the amount and currency is best effort. getInt yields 0 when no
						// amount is present, and a null or unknown currencyCode makes
						// MoneyType.valueOf throw. That exception is logged, the amount already
						// set stays, and success is still reported.
						try{
							String currencyCode=outputBundle.getString("currencyCode");
							Integer amount=outputBundle.getInt("amount");
							
							payResult.setAmount(amount);
							payResult.setMoneyType(MoneyType.valueOf(currencyCode));
						}catch(Exception e){
							Logger.e(e);
						}
						calbefen.payCallback(payResult, true);
					}else if("A10002".equals(result)){
					}else{
						payResult.setOrderId(orderId);
						payResult.setMsg(resultInfo);
						calbefen.payCallback(payResult, false);
					}
				}
			});
		}catch(Exception e){
			PayResult payResult=new PayResult();
			payResult.setMsg(e.getMessage());
			calbefen.payCallback(payResult, false);
		}
	}

}
