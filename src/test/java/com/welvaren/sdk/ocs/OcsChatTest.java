/*
 * Runs the customer-service chat end to end through the Ocs helpers. Each test starts a host
 * process logged in as a user, opens the chat dialog from the assistant menu, and then drives it
 * through its views. It checks the rows in OcsCtrl.mMsgList, the DataChat table, and what is
 * passed to Host.request. Ocs.until polls in real time so that the link, timers and downloads on
 * other threads can finish. The @After end dismisses the dialog, closes CSCtrl and clears its
 * singleton, so the next test's start builds a fresh one. Several tests read private fields by
 * name through ReflectionHelpers, so renaming those fields breaks them.
 */
package com.welvaren.sdk.ocs;

import static com.welvaren.sdk.assistant.Assi.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.belreza.an.en4399.Host;
import com.welvaren.sdk.SdkActivity;
import com.welvaren.sdk.assistant.Assi;
import com.welvaren.sdk.assistant.ui.BadgeView;
import com.welvaren.sdk.assistant.ui.PullLayout;
import com.welvaren.sdk.assistant.ui.photo.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The chat's jobs, started as the game starts it: login, platformStartAssistant, then the user's taps. */
@RunWith(RobolectricTestRunner.class)
public class OcsChatTest {

	@After
	public void end() throws Exception {
		Ocs.end();
	}

	@Test
	public void opensWithTheWelcomeAndTheStoredMessagesAPageAtATime() throws Exception {
		Ocs.start("grace");
		int me = CSCtrl.getInstance().getUserId();
		// 25 older rows, of which only the last, the agent's, is unread; the first page shows the
		// newest 20, so earlier 5 is on top.
		store(me, 25);
		Dialog d = Ocs.open();
		List<OcsCtrl.ListItemData> rows = OcsCtrl.getInstance().mMsgList;
		assertEquals(20, rows.size());
		assertEquals("earlier 5", rows.get(0).dataChat.data);
		assertEquals(0, DataChat.getUnreadMsgCnt(DataHelper.getDB(), me)); // read now
		Ocs.pull(d);
		// 27 = the 20 shown + the 5 left + the two rows ahead of them, whose texts the next
		// asserts pin down.
		assertEquals(27, rows.size()); // the 5 older ones, after the notice and the welcome
		assertEquals("Welcome to customer service, please describe your question.", rows.get(0).dataChat.data);
		assertEquals("Hello, how can we help?", rows.get(1).dataChat.data);
		assertEquals("earlier 0", rows.get(2).dataChat.data);
	}

	@Test
	public void sendsATextThatTheServerAcknowledgesAndTheAgentAnswers() throws Exception {
		Ocs.start("dave");
		Dialog d = Ocs.open();
		EditText edit = find(d.getWindow().getDecorView(), EditText.class).get(0);
		edit.setText("   ");
		// Input of only spaces leaves the send button disabled, so blank input never makes a row.
		assertFalse(Ocs.button(d.getWindow().getDecorView(), "发送").isEnabled()); // nothing to send
		DataChat mine = Ocs.type(d, "Where is my sword?");
		// Status 4 marks a row that is still being sent; its progress bar shows until the status
		// becomes 0.
		assertEquals(4, mine.status);
		assertEquals(View.VISIBLE, Ocs.view(d, mine).pb.getVisibility());
		assertEquals("", edit.getText().toString());
		Ocs.until(() -> mine.status == 0);
		assertEquals(View.GONE, Ocs.view(d, mine).pb.getVisibility());
		// Host.request is given the command and the fields the message must have carried, the
		// row's msgId among them.
		Host.request("TCP ocs/MESSAGE_ASK", "msg_id=" + mine.msgId, "content=Where is my sword?", "-> MESSAGE_ACK");
		Ocs.until(() -> Ocs.row("You wrote: Where is my sword?") != null);
		Cursor c = DataChat.queryAll(DataHelper.getDB(), CSCtrl.getInstance().getUserId());
		// Exactly two rows for the user: the sent text and the agent's echo.
		assertEquals(2, c.getCount()); // both stored
		c.moveToLast();
		assertEquals("You wrote: Where is my sword?", DataChat.parse(c).data);
		assertEquals(0, DataChat.parse(c).status);
		c.close();
	}

	@Test
	public void sendsAPickedImageAndShowsTheAgentsImageFull() throws Exception {
		Host h = Ocs.start("heidi");
		Dialog d = Ocs.open();
		// A 1600x1200 picture, wider than the 1280 asserted at the end, so the resize before
		// upload shows.
		Bitmap bm = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		new Canvas(bm).drawColor(Color.rgb(20, 130, 30));
		File photo = new File(h.activity.getCacheDir(), "photo.jpg");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The picture button is found by its empty text.
		Assi.tap(Ocs.button(d.getWindow().getDecorView(), "")); // the picture button
		// The dialog starts an SdkActivity, which is built from that intent; it in turn asks for
		// content, and the result fed back is the photo's file URI.
		SdkActivity picker = Robolectric.buildActivity(SdkActivity.class, shadowOf(h.activity).getNextStartedActivity()).setup().get();
		Intent get = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		List<OcsCtrl.ListItemData> rows = OcsCtrl.getInstance().mMsgList;
		DataChat mine = rows.get(rows.size() - 1).dataChat;
		// Data type 2 is an image row; it stays at status 4 until the upload and the send finish.
		assertEquals(2, mine.dataType);
		assertEquals(4, mine.status);
		String up = Host.request("POST api.example/api/work/upload/", "image_name=");
		Ocs.until(() -> mine.status == 0);
		Host.request("TCP ocs/MESSAGE_ASK", "content_type=2", "content=" + mine.data);
		assertTrue(up, mine.data.startsWith("http://api.example/ocs/image/"));
		// data2 holds the downloaded thumbnail's file name, so once it is set the download has
		// finished.
		Ocs.until(() -> Ocs.agent(2) != null && Ocs.agent(2).data2 != null); // its thumbnail downloaded
		DataChat theirs = Ocs.agent(2);
		Host.request("GET api.example/ocs/image/", "~360x360");
		ListItemView v = Ocs.view(d, theirs);
		assertEquals(360, v.ivBubble.getDrawable().getIntrinsicWidth());
		Assi.tap(v.ivBubble);
		Host.request("GET " + theirs.data.substring(7) + " ");
		PhotoView pv = find(d.getWindow().getDecorView(), PhotoView.class).get(0);
		assertEquals(1280, pv.getDrawable().getIntrinsicWidth()); // the full image, as resized before upload
		// The full image is saved in the image folder under the thumbnail's name with _thumb
		// removed.
		assertTrue(new File(PathOcs.getSDPathImg() + theirs.data2.replace("_thumb", "")).exists());
	}

	@Test
	public void countsTheAnswersThatArriveWhileTheChatIsClosed() throws Exception {
		Ocs.start("frank");
		Dialog d = Ocs.open();
		Ocs.type(d, "Can I get a refund?");
		// 回游戏 closes the dialog before the agent answers, so the answer arrives while the chat is
		// closed.
		Ocs.button(d.getWindow().getDecorView(), "回游戏").performClick();
		assertFalse(d.isShowing());
		BadgeView sprite = find(Assi.sprite().getRootView(), BadgeView.class).get(0);
		Ocs.until(() -> sprite.getVisibility() == View.VISIBLE);
		// The one answer is counted on the sprite's badge and again on the menu item's badge.
		assertEquals("1", sprite.getText().toString());
		Assi.tap(Assi.sprite());
		View item = Assi.menu().get(2);
		BadgeView badge = find((View) item.getParent(), BadgeView.class).get(0);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		Assi.tap(item);
		assertEquals(0, Ocs.row("You wrote: Can I get a refund?").status); // read now
		assertEquals(View.GONE, find(Assi.sprite().getRootView(), BadgeView.class).get(0).getVisibility());
	}

	@Test
	public void ratesTheSessionWhenTheAgentAsks() throws Exception {
		Ocs.start("erin");
		Dialog d = Ocs.open();
		Ocs.type(d, "Thanks, bye");
		// The agent's row with data type 4 is the rating prompt that ends the session.
		Ocs.until(() -> Ocs.agent(4) != null);
		DataChat prompt = Ocs.agent(4);
		assertTrue(CSCtrl.getInstance().isNeedConn()); // the session is over: the link closed
		View v = Ocs.view(d, prompt);
		find(v, RatingBar.class).get(0).setRating(4);
		Button submit = Ocs.button(v, "提交评价");
		Assi.tap(submit);
		// The rating is posted as session_mark with the prompt's session id and the 4 stars
		// chosen.
		Host.request("POST sdk-vendor.example/api/work/session_mark/", "session_id=" + prompt.sessionId, "mark=4");
		assertEquals("已评价", submit.getText().toString());
		Cursor c = DataChat.queryAll(DataHelper.getDB(), CSCtrl.getInstance().getUserId());
		c.moveToLast();
		// The newest stored row holds the mark as text.
		assertEquals("4", DataChat.parse(c).data);
		c.close();
	}

	@Test
	public void resendsAFailedMessageAndSendsWhatWaitedForTheLink() throws Exception {
		Host h = Ocs.start("ivan");
		Dialog d = Ocs.open();
		Ocs.type(d, "bye");
		Ocs.until(() -> Ocs.agent(4) != null); // the session ends, the link closes
		// The ended session's id, to compare with the id after the next handshake.
		String ended = CSCtrl.getInstance().getSessionId();
		DataChat later = Ocs.type(d, "One more question");
		assertEquals(4, later.status);
		Ocs.until(() -> later.status == 0); // sent after the next handshake, in a new session
		Host.request("TCP ocs/HANDSHAKE_REQ", "user_id=" + later.userId, "connType=1");
		// The new handshake brings a new session id.
		assertNotEquals(ended, CSCtrl.getInstance().getSessionId());
		Ocs.until(() -> Ocs.row("You wrote: One more question") != null);

		DataChat first = Ocs.agent(4);
		Ocs.type(d, "bye");
		// Waits for a second prompt, a different object from the first, and for the link to close
		// again.
		Ocs.until(() -> Ocs.agent(4) != first && CSCtrl.getInstance().isNeedConn());
		Ocs.type(d, "Unsent"); // then back to the game, which logs out at once: the message is left unsent
		Ocs.button(d.getWindow().getDecorView(), "回游戏").performClick();
		// Logs out, logs back in as the same user through the login dialog and starts the
		// assistant again, so the chat opens afresh over the same store.
		h.type("platformLogOut");
		h.type("platformLogin");
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(login).getView()).setText("ivan");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		h.type("platformStartAssistant 1001");
		d = Ocs.open();
		DataChat failed = Ocs.row("Unsent");
		// The row left at status 4 shows as failed (5) when the chat opens next.
		assertEquals(5, failed.status);
		Assi.tap(Ocs.view(d, failed).pbLayout); // its fail icon
		Ocs.until(() -> failed.status == 0);
		Ocs.until(() -> Ocs.row("You wrote: Unsent") != null);
	}

	@Test
	public void closesWithBackToGameAndStopsWithTheAssistant() throws Exception {
		Host h = Ocs.start("leo");
		Dialog d = Ocs.open();
		DataChat mine = Ocs.type(d, "Hello");
		Ocs.until(() -> mine.status == 0);
		// Both timers exist once a message has gone out.
		assertTrue(ReflectionHelpers.getField(OcsCtrl.getInstance(), "mTimerCheckRecieve") != null);
		assertTrue(ReflectionHelpers.getField(CSCtrl.getInstance(), "mTimerHeartBeat") != null);
		Assi.tap(Ocs.button(d.getWindow().getDecorView(), "回游戏"));
		assertFalse(d.isShowing());
		// 回游戏 stops the receive-check timer; the heartbeat stops only on logout, which also closes
		// the link.
		assertNull(ReflectionHelpers.getField(OcsCtrl.getInstance(), "mTimerCheckRecieve"));
		h.type("platformLogOut");
		assertNull(ReflectionHelpers.getField(CSCtrl.getInstance(), "mTimerHeartBeat"));
		assertTrue(CSCtrl.getInstance().isNeedConn());
		long shakes = handshakes(mine.userId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40)); // past any reconnect delay
		Assi.idle(500);
		assertTrue(CSCtrl.getInstance().isNeedConn());
		// The handshake count in the log is unchanged, so nothing reconnected.
		assertEquals(shakes, handshakes(mine.userId)); // no reconnect
	}

	@Test
	public void anAnswerGoesIntoTheListOnItsOwnThread() throws Exception {
		Ocs.start("paul");
		Dialog d = Ocs.open();
		CSCtrl cs = CSCtrl.getInstance();
		// Waits for a live link and a session id before sending straight through CSCtrl.
		Ocs.until(() -> !cs.isNeedConn() && !cs.getSessionId().isEmpty());
		cs.sendTxt("Are you there?");
		Thread.sleep(2500); // the agent answers; the screen's thread runs nothing meanwhile
		layOut(d); // and the list lays out
		Ocs.until(() -> Ocs.row("You wrote: Are you there?") != null);
	}

	@Test
	public void olderMessagesGoIntoTheListOnItsOwnThread() throws Exception {
		Ocs.start("pia");
		store(CSCtrl.getInstance().getUserId(), 25);
		Dialog d = Ocs.open();
		// The listener PullLayout calls on a pull, read by field name so the load starts without
		// touch events.
		PullLayout.OnRefreshDataListener top = ReflectionHelpers.getField(find(d.getWindow().getDecorView(), PullLayout.class).get(0),
				"mOnRefreshAdapterDataListener");
		top.refreshDataAtTop(); // a pull: the older page loads
		Thread.sleep(500);
		layOut(d);
		// 20 + 5 + the 2 added rows once the page lands.
		Ocs.until(() -> OcsCtrl.getInstance().mMsgList.size() == 27);
	}

	@Test
	public void theWaitingNoticeComesOnTheListsThreadAndBackStopsItsTimer() throws Exception {
		Ocs.start("quinn");
		Dialog d = Ocs.open();
		OcsCtrl ocs = OcsCtrl.getInstance();
		ReflectionHelpers.callInstanceMethod(ocs, "startCheckReceive"); // as the first send starts it
		// 301 s back, past the waiting time the timer checks for.
		ReflectionHelpers.setField(ocs, "mLastSendTime", System.currentTimeMillis() - 301000); // no reply for the waiting time
		ReflectionHelpers.setField(ocs, "mLastReceiveTime", System.currentTimeMillis() - 301000);
		int n = ocs.mMsgList.size();
		Thread.sleep(10500); // the timer's first check
		layOut(d);
		Assi.idle(100);
		assertEquals(n + 1, ocs.mMsgList.size());
		assertEquals(5, ocs.mMsgList.get(n).dataChat.dataType); // the waiting notice
		d.cancel(); // the back key
		Assi.idle(100);
		// Cancelling the dialog stops the timer just as 回游戏 does.
		assertNull(ReflectionHelpers.getField(ocs, "mTimerCheckRecieve"));
	}

	@Test
	public void anImageNotYetLoadedIsTappedWithoutCrash() throws Exception {
		Ocs.start("tess");
		Dialog d = Ocs.open();
		DataChat c = new DataChat(); // an agent's image whose thumbnail is not downloaded
		c.dataType = 2;
		c.data = "http://api.example/ocs/image/missing.jpg";
		OcsCtrl.ListItemData row = new OcsCtrl.ListItemData();
		row.dataChat = c;
		// Handed straight to the receive listener with no data2, so the bubble has no thumbnail; a
		// tap must then open no photo view.
		ReflectionHelpers.<CSCtrl.OnReceiveDataListener> getField(OcsCtrl.getInstance(), "mOnReceiveDataListener").onReceiveData(row);
		ListItemView v = Ocs.view(d, c);
		v.ivBubble.performClick();
		assertTrue(find(d.getWindow().getDecorView(), PhotoView.class).isEmpty());
	}

	@Test
	public void anImageInATextThatCannotBeDownloadedIsTriedOnce() throws Exception {
		Ocs.start("ted");
		Dialog d = Ocs.open();
		// Puts an img tag whose download fails into the first row's text; after 1.5 s the log must
		// hold exactly one GET for it, not one per redraw.
		Ocs.view(d, OcsCtrl.getInstance().mMsgList.get(0).dataChat).setBubbleText("<img src=\"http://api.example/ocs/image/gone.jpg\"/>");
		Assi.idle(1500);
		assertEquals(1, Files.readAllLines(Paths.get("target/stand-in.log")).stream().filter(l -> l.contains("GET api.example/ocs/image/gone.jpg ")).count());
	}

	@Test
	public void opensTheKeyboardForTheSendField() throws Exception {
		Host h = Ocs.start("uma");
		Ocs.open();
		SdkDialogOcsFrame frame = ReflectionHelpers.getField(OcsCtrl.getInstance(), "mFrame");
		// Asks the frame to show the keyboard, and checks that the input method manager's shadow
		// reports it visible.
		frame.showInputMethod(true);
		assertTrue(shadowOf((InputMethodManager) h.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	/** The list lays out its rows now, as it does on the user's touch, key or focus change. */
	static void layOut(Dialog d) {
		// ListView.layoutChildren is protected, so it is called by reflection.
		ReflectionHelpers.callInstanceMethod(find(d.getWindow().getDecorView(), ListView.class).get(0), "layoutChildren");
	}

	/** Earlier sessions' messages, stored before the chat opens; the last one, the agent's, unread. */
	static void store(int user, int n) {
		// Each time is 60 s ago plus i ms, so rows sort by time in insert order; only i = n - 1
		// gets status 1, and with n = 25 that index, 24, is even, so that row is the agent's.
		for (int i = 0; i < n; i++) {
			DataChat c = new DataChat();
			c.userId = user;
			c.senderType = i % 2;
			c.dataType = 1;
			c.data = "earlier " + i;
			c.time = System.currentTimeMillis() - 60000 + i;
			c.status = i == n - 1 ? 1 : 0;
			c.insertToDB(DataHelper.getDB());
		}
	}

	static long handshakes(int user) throws Exception {
		// Counts the handshake lines for this user; the trailing comma keeps user 7 from also
		// matching 70.
		return Files.readAllLines(Paths.get("target/stand-in.log")).stream().filter(l -> l.contains("HANDSHAKE_REQ {user_id=" + user + ",")).count();
	}
}
