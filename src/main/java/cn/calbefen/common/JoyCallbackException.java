package cn.calbefen.common;

/**
 * A failed request: the server's answer for an unsuccessful status, or the network error.
 */
public class JoyCallbackException extends Exception {

	private static final long serialVersionUID = 1L;

	public JoyCallbackException(String message) {
		super(message);
	}

	/**
	 * cause must not be null. Its message becomes this exception's message, so getErrorMessage
	 * shows the error's own text.
	 */
	public JoyCallbackException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
