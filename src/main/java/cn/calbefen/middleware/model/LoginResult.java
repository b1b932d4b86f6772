package cn.calbefen.middleware.model;

/**
 * A login's outcome: the user id on success, the message otherwise.
 */
public class LoginResult {

	private String msg;
	/**
	 * Stays null on a failed login, since only a success sets it.
	 */
	private Long userId;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
