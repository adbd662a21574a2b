/*
 * Checks the platform login flow in a fresh Host. A name typed into the login dialog and confirmed
 * becomes LoginManager's user and is sent to the game along with the chosen server. Cancelling, or
 * confirming a blank name, only removes the login cover. Logging out or cleaning drops the user,
 * so a later pay command opens no dialog.
 */
package com.belreza.an.en4399;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvaren.sdk.base.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The same pay command is typed before and after logging out; the tests only count the dialogs
	 * it shows.
	 */
	static final String PAY = "platformPay 0.99,12,TRUE,1001,55,FALSE";

	@Test
	public void loginSendsTheAccountToTheGame() throws Exception {
		// Choosing server 1001 before login makes 1001 the fifth field of the login callback.
		Host h = new Host().type("platformLogChooseServer 1001").type("platformLogin");
		h.answer("alice", BUTTON_POSITIVE);
		LoginManager.UserInfo u = LoginManager.getInstance().getUserInfo();
		assertEquals("alice", u.username);
		assertTrue(h.sent().contains("MainController Android_LoginPlatformCallback alice," + u.timestamp + "," + u.sign
				+ "," + u.uid + ",1001," + u.token));
		// The timestamp is in seconds, so the millisecond clock is divided by 1000 before the two
		// are compared.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(u.timestamp)) < 60);
	}

	@Test
	public void cancelAndAnEmptyNameRemoveTheLoginCover() throws Exception {
		Host h = new Host();
		// The counts are read first because Host's output buffer is static and still holds
		// messages from earlier tests.
		long covers = h.count("Android_RemoveLoginCover"), logins = h.count("Android_LoginPlatformCallback");
		h.type("platformLogin");
		h.answer("bob", BUTTON_NEGATIVE);
		assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
		h.type("platformLogin");
		h.answer(" ", BUTTON_POSITIVE);
		assertEquals("Auth errors : Please enter a user name", ShadowToast.getTextOfLatestToast());
		// Each of the two failed logins removes the cover once, and neither reaches the game as a
		// login callback.
		assertEquals(covers + 2, h.count("Android_RemoveLoginCover"));
		assertEquals(logins, h.count("Android_LoginPlatformCallback"));
	}

	@Test
	public void logOutAndCleanForgetTheUserSoPayDoesNothing() throws Exception {
		Host h = new Host();
		for (String out : new String[] { "platformLogOut", "platformClean" }) {
			h.type("platformLogin");
			h.answer("carol", BUTTON_POSITIVE);
			int shown = ShadowDialog.getShownDialogs().size();
			h.type(PAY);
			// While logged in, the pay command shows one new dialog.
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			ShadowDialog.getLatestDialog().dismiss();
			h.type(out).type(PAY);
			// After the logout or clean, the count stays at shown + 1: the second pay command
			// showed nothing.
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		}
	}
}
