package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends PassportTestBase {
	@Test
	public void loginScreenSignsUpAndReportsTheSignIn() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, "editUsername", "alice");
		type(main, "editPassword", "secret");
		tap(main, "signUpBtn");
		await(() -> !signIns.isEmpty());
		assertEquals("alice", signIns.get(0));
		assertTrue(main.isFinishing());
		assertEquals("alice", CometPreferences.getUsername());
		assertEquals("secret", CometPreferences.getPassword());
		assertEquals("", CometPreferences.getType());
		assertFalse(PassportHelper.model(main).m_isGuest);
	}
}
