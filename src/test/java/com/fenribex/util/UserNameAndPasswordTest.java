/*
 * Checks that UserNameAndPassword parses only "user:password" with both parts present, and that
 * formatting masks the password.
 */
package com.fenribex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UserNameAndPasswordTest {

	@Test
	public void parsesExactlyTwoPartsAndHidesThePasswordInLogs() {
		UserNameAndPassword parsed = UserNameAndPassword.parse("user:secret");
		assertEquals("user", parsed.getUserName());
		assertEquals("secret", parsed.getPassword());
		assertNull(UserNameAndPassword.parse("a:b:c"));
		assertNull(UserNameAndPassword.parse("a:"));
		// Six characters keep the first and last with four stars between; two characters become
		// all stars, and an empty password stays empty.
		assertEquals("[userName=user, password=s****t]", UserNameAndPassword.format("user", "secret"));
		assertEquals("[userName=u, password=**]", UserNameAndPassword.format("u", "pw"));
		assertEquals("UserNameAndPassword [userName=u, password=]", new UserNameAndPassword("u", "").toString());
	}
}
