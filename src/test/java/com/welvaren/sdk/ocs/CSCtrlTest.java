/*
 * Drives the shared CSCtrl session through the Ocs helper and through Host, to which the tests
 * send text commands. The tests check handshake error state, message acknowledgement, and each
 * chat row's status in the database as the link fails or recovers. Each test starts a session for
 * one user with Ocs.start, and end closes it after every test. Ocs.until waits for a condition,
 * and the main looper is advanced where the code under test schedules work on it.
 */
package com.welvaren.sdk.ocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.belreza.an.en4399.Host;
import com.welvaren.sdk.assistant.Assi;
import com.welvaren.sdk.ocs.ChatProto.Chat;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The session's rules against the stand-in: handshake answers, acknowledgements, and rows' status as the link fares. */
@RunWith(RobolectricTestRunner.class)
public class CSCtrlTest {

	@After
	public void end() throws Exception {
		// Runs after every test, pass or fail, so each session is ended before the next test
		// starts.
		Ocs.end();
	}

	@Test
	public void aNakClosesWithoutRetryAndTheNextAckClearsItsErrorAndAcksFindTheirRow() throws Exception {
		Ocs.start("mia");
		CSCtrl cs = CSCtrl.getInstance();
		// The session counts as up once no connection is pending and a session id has been
		// assigned.
		Ocs.until(() -> !cs.isNeedConn() && !cs.getSessionId().isEmpty()); // the pre-connect's session
		// Thread-safe lists, so the test can read values that listener callbacks add from
		// whichever thread they run on.
		List<Integer> shakes = new CopyOnWriteArrayList<>(), acks = new CopyOnWriteArrayList<>();
		cs.setOnReceiveDataListener(new CSCtrl.OnReceiveDataListener() {
			public void onReceiveData(OcsCtrl.ListItemData data) {
			}

			public void onDataAck(int msgId) {
				acks.add(msgId);
			}

			public void onHandshake(int errCode) {
				shakes.add(errCode);
			}

			public void onStatusChange(int status, String message) {
			}
		});
		// The real key, kept so it can be restored later.
		String key = cs.getOcsKey();
		cs.closeConn();
		// Reconnecting with a wrong key draws a handshake failure with code 2.
		cs.setOcsKey("not-the-key");
		cs.openConnReq();
		Ocs.until(() -> shakes.contains(2));
		Host.request("HANDSHAKE_NAK errcode=2 (ocs_key)");
		// The NAK leaves a login-fail error and a handshake fail count of 1.
		assertEquals(CSCtrl.ERR_CODE_LOGIN_FAIL, cs.getErrCode());
		assertEquals(1, cs.getHandshakeFailCnt());
		// Advances 40 s on the main looper, then 500 ms more; the link still needing a connection
		// shows that no retry was made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		Assi.idle(500);
		assertTrue(cs.isNeedConn()); // closed, and not tried again

		cs.setOcsKey(key);
		cs.openConnReq();
		// A handshake with code 0 clears the error and resets the fail count to 0.
		Ocs.until(() -> shakes.contains(0));
		assertEquals(CSCtrl.ERR_CODE_NONE, cs.getErrCode());
		assertEquals(0, cs.getHandshakeFailCnt());
		Host.request("HANDSHAKE_ACK sessionid=" + cs.getSessionId());

		Chat ask = cs.newChatForTxt("ping").build();
		DataChat row = cs.newDataChat();
		row.fillFrom(ask);
		// The row is written before sending, so the acknowledgement has a row to update.
		row.insertToDB(cs.getDB());
		assertTrue(cs.send(ask));
		Ocs.until(() -> acks.contains(ask.getMsgId()));
		Cursor c = DataChat.queryAll(cs.getDB(), cs.getUserId());
		c.moveToLast();
		// After the ack, the last row's status is 0.
		assertEquals(0, DataChat.parse(c).status);
		c.close();
	}

	@Test
	public void aPendingRowFailsWhenNoLinkCanBeHadAndResendsFromItsFailIcon() throws Exception {
		Ocs.start("rob");
		Dialog d = Ocs.open();
		CSCtrl cs = CSCtrl.getInstance();
		cs.closeConn();
		String port;
		// Binds a free port and then closes it, so the address refuses connections.
		try (ServerSocket s = new ServerSocket(0)) {
			port = "" + s.getLocalPort(); // where nothing listens once it closes
		}
		cs.setServer("127.0.0.1", port);
		DataChat row = Ocs.type(d, "Anyone there?");
		ListItemView v = Ocs.view(d, row);
		// While a row is pending, it shows a progress bar and offers no click.
		assertEquals(View.VISIBLE, v.pb.getVisibility());
		assertFalse(v.pbLayout.hasOnClickListeners());
		// Status 5 marks the row as failed once no link can be had.
		Ocs.until(() -> row.status == 5);
		v = Ocs.view(d, row);
		assertEquals(View.GONE, v.pb.getVisibility());
		assertTrue(v.pbLayout.hasOnClickListeners()); // the fail icon
		Cursor c = DataChat.queryAll(cs.getDB(), cs.getUserId());
		c.moveToLast();
		// The database row holds the same failed status.
		assertEquals(5, DataChat.parse(c).status);
		c.close();

		cs.setServer("127.0.0.1", "9000");
		Assi.tap(v.pbLayout);
		// Once the resend is acked, the status returns to 0, the progress bar stays hidden and the
		// click is removed.
		Ocs.until(() -> row.status == 0);
		v = Ocs.view(d, row);
		assertEquals(View.GONE, v.pb.getVisibility());
		assertFalse(v.pbLayout.hasOnClickListeners());
	}

	@Test
	public void aLinkWithoutHeartbeatsIsClosedAndOpenedAgain() throws Exception {
		Ocs.start("nina");
		CSCtrl cs = CSCtrl.getInstance();
		Ocs.until(() -> !cs.isNeedConn() && !cs.getSessionId().isEmpty());
		// The current link object, kept so the test can later see that it was replaced.
		Object link = ReflectionHelpers.getField(cs, "mConnCtrl");
		// Sets the last heartbeat 101 s in the past.
		ReflectionHelpers.setField(cs, "mLastHeartBeatReceiveTime", System.currentTimeMillis() - 101000); // the server went quiet
		// Waits in real time, because the last-heartbeat time is kept in wall-clock milliseconds.
		Thread.sleep(10500); // a heartbeat check
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40)); // past the reconnect delay
		// A different mConnCtrl that needs no connection shows that the old link was closed and a
		// new one opened.
		Ocs.until(() -> ReflectionHelpers.getField(cs, "mConnCtrl") != link && !cs.isNeedConn());
	}
}
