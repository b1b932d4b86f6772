package cn.calbefen.common.util;

/**
 * The kinds of account name the server accepts, and the password rule.
 */
public class AccountUtil {

	public enum AccountType {
		EMAIL,
		PHONE,
		NAME
	}

	/**
	 * Null for an account that is none of the kinds.
	 */
	public static AccountType getAccountType(String account) {
		if (account == null) {
			return null;
		}
		if (account.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
			return AccountType.EMAIL;
		}
		if (account.matches("^\\d{8,15}$")) {
			return AccountType.PHONE;
		}
		// A letter, then 3 to 19 letters, digits or underscores: 4 to 20 characters in all, e.g.
		// "ab_1".
		if (account.matches("^[A-Za-z][A-Za-z0-9_]{3,19}$")) {
			return AccountType.NAME;
		}
		return null;
	}

	/**
	 * 6 to 20 characters, no spaces.
	 */
	public static boolean isAvailablePassword(String password) {
		// \S also excludes tabs and newlines, so "abc 123" fails.
		return password != null && password.matches("^\\S{6,20}$");
	}
}
