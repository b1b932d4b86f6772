/*
 * Wraps one server answer around a business result of type T. It also holds a success flag, an
 * error code with its message, a session ticket and a logout flag.
 */
package cn.calbefen.common.model;

/**
 * The server's answer: success, the business result, the error code on failure, and the ticket
 * of the session.
 */
public class ResponseTO<T> {

	/**
	 * This is a primitive, so an answer that lacks the field reads as false.
	 */
	private boolean success;
	/**
	 * T is erased at run time, so reading this class from JSON needs a full generic type such as a
	 * Jackson TypeReference.
	 */
	private T businessResult;
	private ErrorCode errorCode;
	private String ticket;
	private boolean logoutRequest;

	public static class ErrorCode {
		private int code;
		private String msg;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public T getBusinessResult() {
		return businessResult;
	}

	public void setBusinessResult(T businessResult) {
		this.businessResult = businessResult;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public boolean isLogoutRequest() {
		return logoutRequest;
	}

	public void setLogoutRequest(boolean logoutRequest) {
		this.logoutRequest = logoutRequest;
	}
}
