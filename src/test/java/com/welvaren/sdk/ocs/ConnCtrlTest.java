package com.welvaren.sdk.ocs;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.welvaren.sdk.ocs.ChatProto.Chat;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The link's framing, [4-byte big-endian length][ocs.Chat], and what it reports, against a peer on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ConnCtrlTest {
	final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
	final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

	Socket connect(ServerSocket peer, ConnCtrl conn) throws Exception {
		// The frame callback gets a buffer, an offset and a length; copying that range out keeps
		// each queued frame independent of the buffer passed in.
		conn.open("127.0.0.1", peer.getLocalPort(), (s, m) -> states.add(s), (b, from, n) -> frames.add(Arrays.copyOfRange(b, from, from + n)));
		Socket s = peer.accept();
		assertEquals(ConnCtrl.STATE_CONNECT_START, (int) states.poll(5, SECONDS));
		assertEquals(ConnCtrl.STATE_CONNECT_SUCCESS, (int) states.poll(5, SECONDS));
		return s;
	}

	static Chat chat(String text) {
		return Chat.newBuilder().setVer(1).setCmd(Chat.CmdType.MESSAGE_ASK).setSender(Chat.MsgSender.CLIENT).setUserId(7).setSessionId(ByteString.copyFromUtf8("s1")).setContent(ByteString.copyFromUtf8(text)).build();
	}

	@Test
	public void framesEachWayAndReadsALengthThatComesInPieces() throws Exception {
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ConnCtrl conn = new ConnCtrl();
			Socket s = connect(peer, conn);
			conn.send(chat("hello").toByteArray());
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] got = new byte[in.readInt()];
			in.readFully(got);
			assertEquals(chat("hello"), Chat.parseFrom(got));

			byte[] a = chat("one").toByteArray(), b = chat("two").toByteArray();
			// Two frames back to back, each a 4-byte length and then its body, hence the 8 bytes
			// added to the two body sizes.
			byte[] both = ByteBuffer.allocate(8 + a.length + b.length).putInt(a.length).put(a).putInt(b.length).put(b).array();
			OutputStream out = s.getOutputStream();
			// The writes cover bytes 0..1, 1..3, 3..6 and 6..end, with a pause after each so the
			// link's reads are likely to see them apart; the second length starts at 4 + a.length,
			// inside the last piece.
			for (int[] cut : new int[][] { { 0, 1 }, { 1, 3 }, { 3, 6 }, { 6, both.length } }) { // the first length split over 3 reads
				out.write(both, cut[0], cut[1] - cut[0]);
				out.flush();
				Thread.sleep(100);
			}
			assertArrayEquals(a, frames.poll(5, SECONDS));
			assertArrayEquals(b, frames.poll(5, SECONDS));

			s.close(); // the peer hangs up: one break
			assertEquals(ConnCtrl.STATE_CONNECT_BREAK, (int) states.poll(5, SECONDS));
			// Another state within a second would mean the hang-up was reported twice.
			assertNull(states.poll(1, SECONDS));
			assertTrue(conn.isNeedConn());
		}
	}

	@Test
	public void aClosedLinkReportsNothingMore() throws Exception {
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ConnCtrl conn = new ConnCtrl();
			Socket s = connect(peer, conn);
			conn.close();
			assertEquals(-1, s.getInputStream().read()); // the link ends
			assertNull(states.poll(1, SECONDS)); // and its threads end without a word
			s.close();
		}
	}

	@Test
	public void sendsAMessageQueuedJustAfterTheQueueRanDry() throws Exception {
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ConnCtrl conn = new ConnCtrl();
			Socket s = connect(peer, conn);
			s.setSoTimeout(3000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			// Both fields are read by name, so renaming either one in ConnCtrl breaks this test.
			Object locker = ReflectionHelpers.getField(conn, "mSendLocker");
			Thread sender = ReflectionHelpers.getField(conn, "mSendThread");
			conn.send(new byte[32 << 20]); // more than the socket takes at once: its write waits for the peer
			// 32 << 20 is 33,554,432 bytes; the length is read here and the body is drained inside
			// the lock below.
			byte[] big = new byte[in.readInt()];
			// While the test holds mSendLocker, the sender thread cannot begin waiting, so the
			// late send falls between its empty-queue check and its wait; if the message were lost
			// there, the readInt below would time out after the 3 s set on the socket.
			synchronized (locker) {
				in.readFully(big);
				while (sender.getState() != Thread.State.BLOCKED) { // written, the queue found empty, not yet waiting
					Thread.sleep(10);
				}
				conn.send(chat("late").toByteArray());
			}
			byte[] got = new byte[in.readInt()];
			in.readFully(got);
			assertEquals(chat("late"), Chat.parseFrom(got));
			s.close();
		}
	}
}
