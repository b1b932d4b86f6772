/*
 * Holds process-wide static client state: three base domains chosen by environment, with AWS
 * applied in the static initializer, and a session ticket. The URL getters append fixed paths to
 * the current domains, so they reflect the latest setEnvironment call. getResponseTO parses server
 * JSON and updates the ticket from it, and isLogin judges login by that ticket.
 */
package cn.calbefen.common.util;

import android.text.TextUtils;

import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.middleware.EnvironmentType;

import org.codehaus.jackson.type.TypeReference;

public class ClientUtil {
	
	private static String SERVICE_DOMAIN;
	private static String PAY_DOMAIN;
	private static String CDN_DOMAIN;
	
	private static String ticket;
	
	static{
      	setEnvironment(EnvironmentType.AWS);
	}
	
	public static void setEnvironment(EnvironmentType envType){
		// An environment outside these three cases leaves the previous domains unchanged.
		switch(envType){
			case TEST:
				SERVICE_DOMAIN = "http://login.sdk-host.example";
				PAY_DOMAIN = "http://pay.sdk-host.example";
				CDN_DOMAIN = "http://cdn.sdk-host.example";
				break;
			case PROD:
				SERVICE_DOMAIN = "http://login.sdk-host.example";
				PAY_DOMAIN = "http://pay.sdk-host.example";
				CDN_DOMAIN = "http://cdn.sdk-host.example";
				break;
			case AWS:
				SERVICE_DOMAIN = "http://service.cloud-host.example";
				PAY_DOMAIN = "http://orders.cloud-host.example";
				CDN_DOMAIN = "http://cdn.sdk-host.example";
				break;
		}
	}

	
	public static String getServiceUrl(){
		return SERVICE_DOMAIN + "/smartngcore/service/"; 
	}

	public final static String getCommonUrl(){
		return SERVICE_DOMAIN+"/smartngcore/common/";
	}
	
	public final static String getPayOrderUrl(){
		return PAY_DOMAIN+"/yunpay/service/";
	}
	
	public final static String getResCDNUrl(){
		return CDN_DOMAIN+"/game/yyysdk/";
	}
	
	public static String getServiceDomain(){
		return SERVICE_DOMAIN;
	}
	
	public static String getPayDomain(){
		return PAY_DOMAIN;
	}
	
	public static String getCDNDomain(){
		return CDN_DOMAIN;
	}
	
	
	/**
	 * @return ticket
	 */
	public static String getTicket() {
		return ticket == null ? "" : ticket;
	}

	/**
	 * @param _ticket the ticket to set
	 */
	public static void setTicket(String _ticket) {
		// A null or empty input stores "", so a cleared ticket and a never-set ticket both read as
		// "" through getTicket.
		if(!TextUtils.isEmpty(_ticket)){
			ticket = _ticket;
		} else {
			ticket = "";
		}
	}


	
	public static <T>ResponseTO<T> getResponseTO(String json, TypeReference<ResponseTO<T>> ref){
		ResponseTO<T> to = JsonUtil.Json2Object(json, ref);
		if(to != null ){
			// A non-empty ticket in the response replaces the stored one; the logout flag is
			// checked second, so logout wins when both are present.
			if(to.getTicket() != null && to.getTicket().length() > 0){
				setTicket(to.getTicket());
			}
			if(to.isLogoutRequest()){
				setTicket("");
			}			
		}
		return to;
	}
	public static boolean isLogin(){
		boolean islogin = false;
		if(ticket != null){
			// Any ticket of 20 characters or fewer, including "", counts as logged out.
			if(ticket.length()>20){
				islogin=true;
			}
		}
		return islogin;
	}
}
