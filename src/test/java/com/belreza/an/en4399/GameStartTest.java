package com.belreza.an.en4399;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void startsOnTheHostAndAnswersTheGame() throws Exception {
		Host host = new Host();
		Host.request("open_game", "YOUR_CLIENT_ID");
		host.type("PlatFormNotic review");
		assertTrue(host.sent().contains("MainController Android_InitEventCallback review"));
	}
}
