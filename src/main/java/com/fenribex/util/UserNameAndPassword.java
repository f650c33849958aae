/*
 * Holds a user name and password parsed from a delimited string, and renders the pair with the
 * password masked; toString goes through format.
 */
package com.fenribex.util;

public class UserNameAndPassword {

	/**
	 * Keeps only the first and last characters of passwords longer than two, e.g. "secret" becomes
	 * "s****t". One or two characters are fully starred, and an empty password stays empty.
	 */
	public static String format(String userName, String password) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("userName=").append(userName);
		sb.append(", password=");
		if (password == null) {
			sb.append("null");
		} else {
			if (password.length() == 1) {
				sb.append("*");
			} else if (password.length() == 2) {
				sb.append("**");
			} else if (password.length() > 2) {
				sb.append(password.substring(0, 1)).append(stars(password.length() - 2))
						.append(password.substring(password.length() - 1));
			}
		}
		sb.append("]");
		return sb.toString();
	}

	public static UserNameAndPassword parse(String userNameAndPassword) {
		return parse(userNameAndPassword, ":");
	}

	public static UserNameAndPassword parse(String userNameAndPassword,
			String delimiter) {
		UserNameAndPassword userNameAndPasswordObject = null;
		if (userNameAndPassword != null && !userNameAndPassword.isEmpty()) {
			// String.split treats the delimiter as a regular expression, so characters such as "|"
			// or "." need escaping; it also drops trailing empty parts, so "user:" gives one part
			// and no result.
			userNameAndPasswordObject = parse(userNameAndPassword.split(delimiter));
		}
		return userNameAndPasswordObject;
	}

	public static UserNameAndPassword parse(String[] split) {
		UserNameAndPassword userNameAndPassword = null;
		// Exactly two parts are required: "a:b:c" splits into three and gives null, as do null and
		// empty input.
		if (split != null && split.length == 2) {
			userNameAndPassword = new UserNameAndPassword(split[0], split[1]);
		}
		return userNameAndPassword;
	}

	private static String stars(int starsCount) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < starsCount; i++) {
			sb.append("*");
		}
		return sb.toString();
	}

	private String password;

	private String userName;

	public UserNameAndPassword() {
	}

	public UserNameAndPassword(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isEmpty() {
		// Empty means either field is null; an empty string still counts as present.
		return userName == null || password == null;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/* does not print actual password value to the log */
	@Override
	public String toString() {
		return "UserNameAndPassword " + format(userName, password);
	}

}
