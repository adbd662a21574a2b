/*
 * Checks the Facebook commands against the graph server the app calls. The tests cover the login
 * dialogs, the friend lists parsed back out of the game's callbacks, invites and feed posts. Each
 * result is confirmed by the app's log lines or by the request lines the server recorded.
 */
package com.belreza.an.en4399;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/** Bob's entry in a friends list sent to the game: id,fbName,imageURL,userId,userName#; its id. */
	static String bob(String list) {
		Matcher m = Pattern.compile("(?:^|#)(\\d+),Bob,http://graph\\.facebook\\.example/\\1/picture,,#").matcher(list);
		assertTrue(list, m.find());
		return m.group(1);
	}

	static long logged(String text) {
		// This is an exact match, so a log line that merely contains the text is not counted.
		return ShadowLog.getLogsForTag("##log").stream().filter(l -> l.msg.equals(text)).count();
	}

	@Test
	public void facebookCallsGoThroughTheGraphToTheirCallbacks() throws Exception {
		Host h = new Host().type("userLoginFB");
		h.answer("Bob", BUTTON_POSITIVE);
		h.type("userLoginFB");
		h.answer("Ann", BUTTON_POSITIVE);
		Host.request("graph.facebook.example/login", "name=Ann");
		// Bob's login and Ann's login each log one success.
		assertEquals(2, logged("FBLoginSuccess"));
		h.type("getFBfriendsList").type("getFBfriendsWithAppInstall");
		String id = bob(h.last("FBFriendsListCallback"));
		// Both the full friend list and the installed-app list hold Bob under the same id.
		assertEquals(id, bob(h.last("FBFriendsListInstalledCallback")));
		h.type("inviteFBfriends " + id + ",1");
		// The command carries no message text, yet the request has one, so the app supplies it.
		Host.request("graph.facebook.example/me/apprequests", "to=" + id + ",1", "message=come with me");
		// The "{}" in the description is filled with the fourth field, K7Q2, as the feed request
		// below shows.
		h.type("shareToFB Duel,Use my code {},http://cdn.example/duel.png,K7Q2,http://a.gameportal.example/");
		Host.request("graph.facebook.example/me/feed", "name=Duel", "description=Use my code K7Q2",
				"picture=http://cdn.example/duel.png", "link=http://a.gameportal.example/");
	}

	@Test
	public void aFriendsListAsksForTheLoginFirstAndACancelledLoginFails() throws Exception {
		Host h = new Host().type("userLoginFB");
		h.answer("Bob", BUTTON_NEGATIVE);
		assertEquals(1, logged("FBLoginFailed"));
		// The count is read first because earlier tests may already have sent lists.
		long lists = h.count("FBFriendsListCallback");
		h.type("getFBfriendsList");
		// With no login, asking for the list shows the login dialog first; confirming it as Dan
		// lets the list arrive.
		h.answer("Dan", BUTTON_POSITIVE);
		Host.request("graph.facebook.example/login", "name=Dan");
		assertEquals(lists + 1, h.count("FBFriendsListCallback"));
		// The list holds friends only, so the logged-in user has no entry.
		assertFalse(h.last("FBFriendsListCallback").contains(",Dan,"));
	}
}
