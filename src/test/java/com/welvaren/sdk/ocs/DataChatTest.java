/*
 * Tests DataChat's table helpers directly on the database that DataHelper opens, and tests
 * OcsCtrl.loadLocalDataMore paging through that table. openStore uses reflection to clear the
 * static singletons and init flags of PathOcs, DataHelper, CSCtrl and OcsCtrl before initialising
 * again, so each test builds its store afresh. row builds a record with a fixed time and a msgId
 * taken from the text's hashCode, so a test can later reach a row by hashing its text.
 */
package com.welvaren.sdk.ocs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The chat's local store (ocs.bin, table chat) and the list's paging over it. */
@RunWith(RobolectricTestRunner.class)
public class DataChatTest {
	SQLiteDatabase db;

	@Before
	public void openStore() {
		Context app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(PathOcs.class, "hasInit", false);
		ReflectionHelpers.setStaticField(DataHelper.class, "mCosSQLiteOpenHelper", null);
		ReflectionHelpers.setStaticField(CSCtrl.class, "mCSCtrl", null);
		ReflectionHelpers.setStaticField(OcsCtrl.class, "mOcsCtrl", null);
		PathOcs.init(app);
		DataHelper.init(app);
		db = DataHelper.getDB();
	}

	static DataChat row(int user, int sender, int type, String data, int status) {
		DataChat c = new DataChat();
		c.userId = user;
		c.senderType = sender;
		c.dataType = type;
		c.data = data;
		c.status = status;
		c.time = 1700000000123L;
		c.msgId = data.hashCode();
		c.sessionId = "s1";
		return c;
	}

	/**
	 * Scans all of the user's rows and returns the status of the last one whose data matches, or
	 * -1 when none does.
	 */
	int status(int user, String data) {
		Cursor c = DataChat.queryAll(db, user);
		int s = -1;
		while (c.moveToNext()) {
			DataChat r = DataChat.parse(c);
			s = data.equals(r.data) ? r.status : s;
		}
		c.close();
		return s;
	}

	@Test
	public void keepsRowsPerUserCountsOnlyTheAgentsUnreadAndChangesStatuses() {
		row(7, 0, 1, "agent a", 1).insertToDB(db);
		row(7, 0, 2, "http://x/agent b.png", 1).insertToDB(db);
		row(7, 1, 1, "mine", 1).insertToDB(db);
		row(7, 1, 1, "sending", 4).insertToDB(db);
		row(8, 0, 1, "other's", 1).insertToDB(db);
		row(8, 1, 1, "other's sending", 4).insertToDB(db);
		// Of user 7's rows, only the two with sender 0 and status 1 are counted; the user's own
		// row with status 1 is left out.
		assertEquals(2, DataChat.getUnreadMsgCnt(db, 7));

		DataChat.updateStatus(db, 7, 4, 5); // what was sending when the chat last closed has failed
		assertEquals(5, status(7, "sending"));
		// updateStatus only touches the given user, so user 8's row keeps status 4.
		assertEquals(4, status(8, "other's sending"));
		DataChat.updateStatusByMsgId(db, 7, "sending".hashCode(), 0);
		assertEquals(0, status(7, "sending"));
		DataChat.clearUnreadMsg(db, 7);
		assertEquals(0, DataChat.getUnreadMsgCnt(db, 7));
		assertEquals(1, DataChat.getUnreadMsgCnt(db, 8));

		// With the arguments 1, 1 the cursor's first row is the second row inserted for user 7,
		// the image link.
		Cursor c = DataChat.queryAll(db, 7, 1, 1);
		c.moveToFirst();
		DataChat b = DataChat.parse(c);
		c.close();
		assertEquals("http://x/agent b.png", b.data);
		assertEquals(2, b.dataType);
		assertEquals(1700000000123L, b.time);
		assertEquals("s1", b.sessionId);
		b.data2 = "b_thumb.png";
		b.updateToDB(db);
		c = DataChat.queryAll(db, 7, 1, 1);
		c.moveToFirst();
		assertEquals("b_thumb.png", DataChat.parse(c).data2);
		c.close();
	}

	@Test
	public void pagesBackTwentyAtATimeWithTheWelcomeOnTheOldestPage() {
		// 45 rows for user 9 that alternate sender, all with status 0; only m10 has data type 4.
		for (int i = 0; i < 45; i++) {
			row(9, i % 2, i == 10 ? 4 : 1, "m" + i, 0).insertToDB(db);
		}
		CSCtrl.getInstance().setUserId(9);
		OcsCtrl ocs = OcsCtrl.getInstance();
		ReflectionHelpers.setField(ocs, "mCSCtrl", CSCtrl.getInstance());
		// These start values make the first call page from the newest end of the table.
		ReflectionHelpers.setField(ocs, "mLoadDataTotal", -1);
		ReflectionHelpers.setField(ocs, "mCurAllOffset", Integer.MAX_VALUE);
		ocs.mMsgList = new ArrayList<>();
		assertEquals(20, ocs.loadLocalDataMore());
		assertEquals("m25", ocs.mMsgList.get(0).dataChat.data);
		// The second page holds m5 to m24, and a welcome row is added after m10, the type-4 row,
		// so the count is 21 and the welcome sits at index 6.
		assertEquals(21, ocs.loadLocalDataMore()); // with a welcome after the score row
		assertEquals("m5", ocs.mMsgList.get(0).dataChat.data);
		assertEquals("m10", ocs.mMsgList.get(5).dataChat.data);
		assertEquals("您好，欢迎使用示例手游客服系统，我们将竭诚为您服务！", ocs.mMsgList.get(6).dataChat.data);
		// m0 to m4 follow two added rows: index 0 has data type 5, so m0 is at index 2.
		assertEquals(7, ocs.loadLocalDataMore()); // the last 5, the notice and the welcome
		assertEquals(5, ocs.mMsgList.get(0).dataChat.dataType);
		assertEquals("m0", ocs.mMsgList.get(2).dataChat.data);
		assertEquals(0, ocs.loadLocalDataMore());
		// 20 + 21 + 7 = 48 rows.
		assertEquals(48, ocs.mMsgList.size());
	}
}
