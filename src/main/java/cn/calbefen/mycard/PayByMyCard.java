/*
 * Takes an in-game purchase in TWD through the MyCard payment SDK and reports the outcome to
 * CalbefenPlatform.payCallback. pay creates an order through OpenApiService. AuthCodeCallback then
 * requests an auth code from the pay-order server via getAuthCode and starts the SDK payment
 * activity. The host activity must forward its result to onActivityResult, which asks the server
 * for the trade result through TradeResultCallback. init has to run before pay, which uses the
 * context and loading dialog that init sets, and the shared paying, orderId and amount fields
 * carry one payment across these asynchronous steps.
 */
package cn.calbefen.mycard;

import android.app.Activity;
import android.content.Intent;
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
import cn.calbefen.common.util.LoadingDialog;
import cn.calbefen.common.util.Logger;
import cn.calbefen.middleware.IPay;
import cn.calbefen.middleware.CalbefenPlatform;
import cn.calbefen.middleware.model.PayResult;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class PayByMyCard implements IPay {
	private final static PayChannelType payChannel = PayChannelType.MY_CARD;
	/**
	 * Never changed in this class; the same value is sent to the server as "SandBoxMode" and
	 * passed to the SDK when the payment activity starts.
	 */
	private boolean sandBoxMode = false;
	private String paymentType = "INGAME";
	private Activity context;
	private CalbefenPlatform calbefen;
	private MoneyType moneyType = MoneyType.TWD;
	/**
	 * Set when an order request starts and cleared on the failure and result paths below; while
	 * true, pay returns without doing anything.
	 */
	private boolean paying = false;
	/**
	 * Order id returned by the server; read later by onActivityResult and TradeResultCallback,
	 * which run after pay has returned.
	 */
	private String orderId;
	private Integer amount;
	private LoadingDialog loadingDialog;
	
	public PayByMyCard(String paymentType) {
		
		this.calbefen = CalbefenPlatform.getInstance();
		
		this.paymentType = paymentType;
		
		
		// Keeps the PaymentType request parameter non-null, so a null argument becomes an empty
		// string.
		if(this.paymentType == null){
			this.paymentType = "";
		}
	}

	@Override
	public void init(Activity context) {
		this.context = context;
		loadingDialog=new LoadingDialog(context);
	}

	@Override
	public void pay(String serverId, String serverName, String extInfo,
			Integer amount, MoneyType moneyType, Integer exchangeRate,
			String productName, String roleId, String roleName,
			String roleLevel, String vipLevel, String union, String blance,
			Map<String, String> otherParams) {
		// Any currency other than TWD is rejected with a toast and no payCallback, so the caller
		// gets no result for that call.
		if (moneyType != MoneyType.TWD) {
			Toast.makeText(context, "只支持" + MoneyType.TWD.getName()+"支付", Toast.LENGTH_SHORT).show();
			return;
		}

		// A second pay while one is in flight is only logged, and the first payment keeps its
		// state.
		if (paying) {
			Logger.e("PayByMyCard.pay Last request is doing!");
			return;
		}
		OtherOrderTO order = new OtherOrderTO();
		
		// A non-numeric serverId throws NumberFormatException here, before paying is set, so the
		// flag stays false.
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setAmount(amount);
		order.setPayChannel(payChannel);
		
		this.amount = amount;
		paying = true;
		
		// The order callback closes this dialog in each of its failure branches; on success it
		// stays open until AuthCodeCallback gets its response.
		loadingDialog.showLoadingDialog();
		
		OpenApiService.getInstance(context).createOtherOrder(order, new JoyCallbackHandler(){

			@Override
			public void onSuccess(String rspContent, int statusCode) {
				ResponseTO<OtherOrderTO> response = ClientUtil.getResponseTO(rspContent,
						new TypeReference<ResponseTO<OtherOrderTO>>() {});
				PayResult payResult = new PayResult();
				payResult.setMsg("未获取到数据");
				if (response != null){
					if(response.isSuccess()){
						OtherOrderTO result = response.getBusinessResult();
						orderId = result.getOrderId();
						// The anonymous handler reads pay's own parameters here, so the auth
						// request uses the currency, product name and server id passed to pay.
						getAuthCode(orderId, productName, amount, moneyType, serverId, new AuthCodeCallback());
					}
					else{
						paying = false;
						
						loadingDialog.closeLodingDialog();
						
						payResult.setMsg(response.getErrorCode().getMsg());
						calbefen.payCallback(payResult, false);
					}
				} else {
					loadingDialog.closeLodingDialog();
					paying = false;
					calbefen.payCallback(payResult, false);
				}
			}

			@Override
			public void onFailure(JoyCallbackException exp) {
				loadingDialog.closeLodingDialog();
				PayResult payResult = new PayResult();
				payResult.setMsg("未获取到数据");
				paying = false;
				calbefen.payCallback(payResult, false);
			}
		});
		
	}
	

	/**
	 * Handles the auth-code response; on success it hands control to the MyCard SDK activity and
	 * leaves paying true until onActivityResult runs.
	 */
	class AuthCodeCallback implements JoyCallbackHandler{

		@Override
		public void onFailure(JoyCallbackException ex) {
			loadingDialog.closeLodingDialog();
			PayResult payResult = new PayResult();
			payResult.setMsg(ex.getMessage());
			paying = false;
			calbefen.payCallback(payResult, false);
			
		}

		@Override
		public void onSuccess(String rspContent, int statusCode) {
			loadingDialog.closeLodingDialog();
			ResponseTO<HashMap<String,String>> response = ClientUtil.getResponseTO(rspContent,
					new TypeReference<ResponseTO<HashMap<String,String>>>() {});
			
			PayResult payResult = new PayResult();
			payResult.setMsg("未获取到数据");
			
			if(response != null){
				HashMap<String,String> result = response.getBusinessResult();
				// The SDK is started only when the request succeeded, a result map exists and its
				// ReturnCode is "1"; otherwise the message comes from ReturnMsg, then the error
				// code, else the default text.
				if(response.isSuccess() && result != null && ("1".equals(result.get("ReturnCode")))){
					MyCardSDK sdk = new MyCardSDK(context);
					sdk.StartPayActivityForResult(sandBoxMode, result.get("AuthCode"));
				}
				else{
					paying = false;
					
					if(result != null){
						payResult.setMsg(result.get("ReturnMsg"));
					}else if(response.getErrorCode() != null){
						payResult.setMsg(response.getErrorCode().getMsg());
					}
					calbefen.payCallback(payResult, false);
				}
			}
			else{
				paying = false;
				calbefen.payCallback(payResult, false);
			}
		}
		
	}
	
	public void getAuthCode(String orderId, String productName, Integer amount, MoneyType moneyType, String serverid, JoyCallbackHandler handler){
		// Always sent empty.
		String itemCode = "";
		Map<String, String> params = new HashMap<String, String>();  
		
		params.put("serverid", serverid);
        params.put("FacTradeSeq", orderId);
        params.put("ProductName", productName);
        params.put("Amount", String.valueOf(amount));
        params.put("Currency", moneyType.name());
        
        params.put("TradeType", "1");
        
        params.put("SandBoxMode",String.valueOf(sandBoxMode));
        
        params.put("PaymentType",paymentType);
        
        params.put("ItemCode", itemCode);
        
		// The relative path is appended directly to the configured pay-order base URL.
		String url = ClientUtil.getPayOrderUrl()+"mycard/auth.html";
		
	    HttpUtil.getInstance().httpAsynSend(url, HttpMethodType.GET, params, handler);
	}
	
    /**
     * Returns true only for request code 9999, so the host can route other results elsewhere;
     * other codes leave all state unchanged.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	boolean handled = false;
    	Logger.e("PayByMyCard.onActivityResult.Start");
        if (requestCode == 9999) {
            if (Activity.RESULT_OK == resultCode) {
            	Logger.e("PayByMyCard.onActivityResult.Activity.RESULT_OK");
                String Result = "";
            	
            	JSONObject js;
				try {
					// The SDK result arrives as a JSON string in the intent extra named by
					// Config.PaySDK_Result.
					js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					
	            	Result = js.optString("returnCode");
	            	
	            	
	            	// Only returnCode "1" together with payResult "3" leads to the server
	            	// trade-result query; any other pair is reported as a failure carrying the
	            	// SDK's returnMsg.
	            	if("1".equals(Result) && ("3".equals(js.optString("payResult")))){
	    				Map<String, String> params = new HashMap<String, String>();  
	    				
	    				params.put("orderId", orderId);
	    		        
	    				String url = ClientUtil.getPayOrderUrl()+"mycard/tradeResult.html";
	    				
	    			    HttpUtil.getInstance().httpAsynSend(url, HttpMethodType.GET, params, new TradeResultCallback());
	    				
	            	}
	            	else{
	            		paying = false;
	            		
	            		PayResult payResult = new PayResult();
	    				payResult.setMsg(js.optString("returnMsg"));
	    				calbefen.payCallback(payResult, false);
	            	}
	            	

				} catch (JSONException e) {
					Logger.e(e);
				}
            	
            }
            else
            {
            	// A non-OK result clears paying without calling payCallback.
            	paying = false;
            }
            
            Logger.d("PayByMyCard.onActivityResult.End");
            handled = true;
        }
        
        return handled;
    }
	
    /**
     * Reports the server's trade result; both branches fill orderId, channel, amount and the
     * moneyType field, which is never reassigned here and so is always TWD.
     */
    class TradeResultCallback implements JoyCallbackHandler{

		@Override
		public void onFailure(JoyCallbackException ex) {
			PayResult payResult = new PayResult();
			payResult.setMsg(ex.getMessage());
			payResult.setOrderId(orderId);
			payResult.setPayChannel(payChannel);
			// The stored amount is multiplied by 100 before reporting, e.g. 50 becomes 5000.
			payResult.setAmount(amount*100);
			payResult.setMoneyType(moneyType);
			paying = false;
			calbefen.payCallback(payResult, false);
			
		}

		@Override
		public void onSuccess(String rspContent, int statusCode) {
			ResponseTO<HashMap<String,String>> response = ClientUtil.getResponseTO(rspContent,
					new TypeReference<ResponseTO<HashMap<String,String>>>() {});
			
			// A missing or unsuccessful response is a failure, and its message is the server error
			// code's text when one is present.
			if (response == null || !response.isSuccess()) {
				PayResult failResult = new PayResult();
				failResult.setMsg("未获取到数据");
				if (response != null && response.getErrorCode() != null) {
					failResult.setMsg(response.getErrorCode().getMsg());
				}
				failResult.setOrderId(orderId);
				failResult.setPayChannel(payChannel);
				failResult.setAmount(amount*100);
				failResult.setMoneyType(moneyType);
				paying = false;
				calbefen.payCallback(failResult, false);
				return;
			}
			
			PayResult payResult = new PayResult();
			payResult.setMsg("支付成功");
			payResult.setOrderId(orderId);
			payResult.setPayChannel(payChannel);
			payResult.setAmount(amount*100);
			payResult.setMoneyType(moneyType);
			paying = false;
			calbefen.payCallback(payResult, true);
		}
    	
    }
}
