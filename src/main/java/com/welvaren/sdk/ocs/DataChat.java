/*
 * DataChat holds one chat message and moves it between a protobuf Chat, its own public fields, and
 * a row of the SQLite chat table. createTable must have run before any instance or static database
 * method is used. Each instance follows its stored row through rowid: insertToDB sets it, and
 * updateToDB and delFromDB use it to find the row. Static helpers count, query and bulk-change
 * status for one userId. The query methods hand back cursors the caller owns and must close, and
 * each cursor includes rowid so parse can read it.
 */
package com.welvaren.sdk.ocs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.ByteString;
import com.welvaren.sdk.utils.LogUtil;

/**
 * One chat row. Rows are addressed by SQLite's implicit rowid, since the table declares no key.
 */
public class DataChat {
    /**
     * clearUnreadMsg turns UNREAD rows into OK, and getUnreadMsgCnt counts the UNREAD ones.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_UNREAD = 1;
    /**
     * Send and receive statuses share values (6, 4, 5), so the stored column cannot tell them
     * apart.
     */
    public static final int STATUS_NOT_SEND = 6;
    public static final int STATUS_NOT_RECEIVE = 6;
    public static final int STATUS_SENDING = 4;
    public static final int STATUS_RECEIVING = 4;
    public static final int STATUS_SEND_FAIL = 5;
    public static final int STATUS_RECEIVE_FAIL = 5;
    public static final int STATUS_SEND_DELAY = 7;
    /**
     * fillTo sends any senderType other than USER, KF included, as SERVER.
     */
    public static final int SENDER_TYPE_KF = 0;
    public static final int SENDER_TYPE_USER = 1;
    /**
     * fillFrom and fillTo copy dataType to and from the proto content type with no mapping, so
     * these numbers are the values on the wire.
     */
    public static final int DATA_TYPE_TEXT = 1;
    public static final int DATA_TYPE_IMAGE = 2;
    public static final int DATA_TYPE_OTHER = 3;
    public static final int DATA_TYPE_SCORE = 4;
    public static final int DATA_TYPE_NOTICE = 5;
    /**
     * createTable does not declare rowid, because SQLite supplies it implicitly. The query methods
     * name it explicitly because "select *" leaves it out.
     */
    public static final String COL_ROWID = "rowid";
    public static final String COL_USER_ID = "userId";
    public static final String COL_USER_NAME = "userName";
    public static final String COL_KF_ID = "kfId";
    public static final String COL_KF_NAME = "kfName";
    public static final String COL_SENDER_TYPE = "senderType";
    public static final String COL_DATA_TYPE = "dataType";
    public static final String COL_DATA = "data";
    public static final String COL_DATA2 = "data2";
    public static final String COL_STATUS = "status";
    public static final String COL_TIME_STAMP = "time";
    public static final String COL_MSG_ID = "msgId";
    public static final String COL_SESSION_ID = "sessionId";
    public static final String TABLE_NAME = "chat";
    private static final String TAG = DataChat.class.getSimpleName();

    /**
     * -1 means not stored. insertToDB refuses to insert when this is 0 or more, and delFromDB
     * resets it to -1.
     */
    public long rowid = -1;
    public int userId;
    public String userName;
    public int kfId;
    public String kfName;
    public int senderType; // 0 客服 1 用户
    public int dataType;
    public String data;
    public String data2;
    public int status;
    public long time;
    public int msgId;
    public String sessionId;

    /**
     * tag is never written to the table or the proto, so it exists only in memory.
     */
    public Object tag = null;

    /**
     * IF NOT EXISTS makes repeated calls harmless. An existing table keeps its old columns unless
     * dropTable runs first.
     */
    protected static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COL_USER_ID + " integer,"
                + COL_USER_NAME + " text,"
                + COL_KF_ID + " integer,"
                + COL_KF_NAME + " text,"
                + COL_SENDER_TYPE + " integer,"
                + COL_DATA_TYPE + " integer,"
                + COL_DATA + " text,"
                + COL_DATA2 + " text,"
                + COL_STATUS + " integer,"
                + COL_TIME_STAMP + " integer,"
                + COL_MSG_ID + " integer, "
                + COL_SESSION_ID + " text"
                + ")";
        db.execSQL(sql);
    }

    protected static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Writes every column except rowid. Null strings are stored as SQL NULL.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, userId);
        values.put(COL_USER_NAME, userName);
        values.put(COL_KF_ID, kfId);
        values.put(COL_KF_NAME, kfName);
        values.put(COL_SENDER_TYPE, senderType);
        values.put(COL_DATA_TYPE, dataType);
        values.put(COL_DATA, data);
        values.put(COL_DATA2, data2);
        values.put(COL_STATUS, status);
        values.put(COL_TIME_STAMP, time);
        values.put(COL_MSG_ID, msgId);
        values.put(COL_SESSION_ID, sessionId);
        return values;
    }

    /**
     * Reads the current row, so the caller must position the cursor. The cursor must include
     * rowid, as the query methods here select it. Returns null for a null or empty cursor, or on
     * any read error.
     */
    public static DataChat parse(Cursor cur) {
        if (cur == null) {
            return null;
        }

        if (cur.getCount() == 0) {
            return null;
        }

        // The catch resets msg to null, so a half-filled object is never returned.
        DataChat msg = null;
        try {
            msg = new DataChat();
            msg.rowid = cur.getLong(cur.getColumnIndex(COL_ROWID));
            msg.userId = cur.getInt(cur.getColumnIndex(COL_USER_ID));
            msg.userName = cur.getString(cur.getColumnIndex(COL_USER_NAME));
            msg.kfId = cur.getInt(cur.getColumnIndex(COL_KF_ID));
            msg.kfName = cur.getString(cur.getColumnIndex(COL_KF_NAME));
            msg.senderType = cur.getInt(cur.getColumnIndex(COL_SENDER_TYPE));
            msg.dataType = cur.getInt(cur.getColumnIndex(COL_DATA_TYPE));
            msg.data = cur.getString(cur.getColumnIndex(COL_DATA));
            msg.data2 = cur.getString(cur.getColumnIndex(COL_DATA2));
            msg.status = cur.getInt(cur.getColumnIndex(COL_STATUS));
            msg.time = cur.getLong(cur.getColumnIndex(COL_TIME_STAMP));
            msg.msgId = cur.getInt(cur.getColumnIndex(COL_MSG_ID));
            msg.sessionId = cur.getString(cur.getColumnIndex(COL_SESSION_ID));
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }

    /**
     * Returns -2 if already stored. Otherwise it returns the new rowid, or -1 if insert failed or
     * threw.
     */
    public int insertToDB(SQLiteDatabase db) {
        if (rowid >= 0) {
            LogUtil.i(TAG, "already insert!");
            return -2;
        }

        try {
            // db.insert returns -1 on failure, so rowid stays negative and a later call may try
            // the insert again. If it throws, rowid keeps its previous negative value.
            rowid = db.insert(TABLE_NAME, null, toContentValues());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "insert finish, " + rowid);
        // The cast to int truncates rowids above Integer.MAX_VALUE.
        return (int) rowid;
    }

    /**
     * Matches the row by this object's rowid. With rowid -1 nothing matches and the result is 0,
     * the same as when the update throws.
     */
    public int updateToDB(SQLiteDatabase db) {
        String whereClause = COL_ROWID + "=?";
        String[] whereArgs = {rowid + ""};
        int numRows = 0;
        try {
            numRows = db.update(TABLE_NAME, toContentValues(), whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numRows;
    }

    /**
     * Insert is skipped for stored rows, so the update then writes the current fields. For a new
     * row it rewrites the values just inserted. Returns 0 if the insert failed.
     */
    public int updateOrInsertToDB(SQLiteDatabase db) {
        insertToDB(db);
        return updateToDB(db);
    }

    public void delFromDB(SQLiteDatabase db) {
        // When rowid is -1 the delete matches nothing, but rowid is still reset afterwards.
        String sql = "delete from " + TABLE_NAME + " where rowid=" + rowid;
        db.execSQL(sql);
        rowid = -1;
    }

    /**
     * A null session returns 0 without querying.
     */
    public static int getChatCountBySessionId(SQLiteDatabase db, String sessionId) {
        if (sessionId == null) {
            return 0;
        }
        // sessionId is passed as a bound argument, not joined into the SQL text.
        String sql = "select count(rowid) from " + TABLE_NAME + " where sessionId=?";
        Cursor cur = db.rawQuery(sql, new String[]{sessionId});
        int ret = 0;
        if (cur != null) {
            if (cur.moveToFirst()) {
                // A count query returns a single row, so reading column 0 of the first row gives
                // the total.
                ret = cur.getInt(0);
            }
            cur.close();
        }
        return ret;
    }

    public static Cursor queryAll(SQLiteDatabase db, int userId) {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        String sql = "select " + COL_ROWID + ", * from " + TABLE_NAME + " where userId=" + userId;
        return db.rawQuery(sql, null);
    }

    public static Cursor queryAll(SQLiteDatabase db, int userId, int limit, int offset) {
        // Pages through the same unordered set: limit 20 with offset 40 gives the 41st to 60th
        // matching rows.
        String sql = "select " + COL_ROWID + ", * from " + TABLE_NAME + " where userId=" + userId + " limit " + limit + " offset " + offset;
        return db.rawQuery(sql, null);
    }

    /**
     * Only rows the user sent (senderType 1) are matched.
     */
    public static Cursor queryByStatus(SQLiteDatabase db, int userId, int value) {
        String sql = "select " + COL_ROWID + ", * from " + TABLE_NAME + " where status=" + value + " and senderType=1 and userId=" + userId;
        return db.rawQuery(sql, null);
    }

    public static int getUnreadMsgCnt(SQLiteDatabase db, int userId) {
        // Counts only unread messages from agents (senderType 0).
        String sql = "select count(" + COL_ROWID + ") from " + TABLE_NAME + " where status=" + STATUS_UNREAD + " and senderType=0" + " and userId=" + userId;
        Cursor cur = db.rawQuery(sql, null);
        int ret = 0;
        if (cur != null) {
            if (cur.moveToNext()) {
                ret = cur.getInt(0);
            }
            cur.close();
        }
        return ret;
    }

    /**
     * Returns 0 when the table is empty.
     */
    public static int getMaxRowid(SQLiteDatabase db) {
        // Sorting by rowid descending and taking one row gives the highest rowid, which is then
        // narrowed to int.
        String sql = "select " + COL_ROWID + " from " + TABLE_NAME + " order by " + COL_ROWID + " desc limit 1";
        Cursor cur = db.rawQuery(sql, null);
        int ret = 0;
        if (cur != null) {
            if (cur.moveToNext()) {
                ret = cur.getInt(0);
            }
            cur.close();
        }
        return ret;
    }

    public static void updateStatusForQueueIsFull(SQLiteDatabase db, int maxRowid) {
        // Rows with status 4 newer than maxRowid become 7. Receiving rows share the value 4, so
        // they match too.
        String sql = "update " + TABLE_NAME + " set " + COL_STATUS + "=" + STATUS_SEND_DELAY + " where " + COL_STATUS + "=" + STATUS_SENDING + " and " + COL_ROWID + ">" + maxRowid;
        db.execSQL(sql);
    }

    public static void clearUnreadMsg(SQLiteDatabase db, int userId) {
        // Only this user's UNREAD rows become OK. Rows with other statuses are left alone.
        String sql = "update " + TABLE_NAME + " set " + COL_STATUS + "=" + STATUS_OK + " where " + COL_STATUS + "=" + STATUS_UNREAD + " and userId=" + userId;
        db.execSQL(sql);
    }

    public static void updateStatusByMsgId(SQLiteDatabase db, int userId, int msgId, int status) {
        // Every row of this user that carries the msgId is changed, so duplicate msgIds all take
        // the new status.
        String sql = "update " + TABLE_NAME + " set " + COL_STATUS + "=" + status + " where " + COL_MSG_ID + "=" + msgId + " and userId=" + userId;
        db.execSQL(sql);
    }

    public static void updateStatus(SQLiteDatabase db, int userId, int oldStatus, int newStatus) {
        // A bulk change, for example updateStatus(db, 7, STATUS_SENDING, STATUS_SEND_FAIL) turns
        // every status-4 row of user 7 into 5. Receiving rows share those values, so they change
        // too.
        String sql = "update " + TABLE_NAME + " set " + COL_STATUS + "=" + newStatus + " where " + COL_STATUS + "=" + oldStatus + " and userId=" + userId;
        db.execSQL(sql);
    }

    public void fillFrom(ChatProto.Chat chat) {
        // The content bytes are decoded as UTF-8 into data.
        data = chat.getContent().toStringUtf8();
        dataType = chat.getContentType();
        // A sender other than CLIENT or SERVER leaves senderType unchanged.
        if (chat.getSender() == ChatProto.Chat.MsgSender.CLIENT) {
            senderType = DataChat.SENDER_TYPE_USER;
        } else if (chat.getSender() == ChatProto.Chat.MsgSender.SERVER) {
            senderType = DataChat.SENDER_TYPE_KF;
        }
        // The proto timestamp is in seconds and is stored in milliseconds: 1234 becomes 1234000.
        time = chat.getTimestamp() * 1000L;
        // userId, the names, data2, status and sessionId are not touched, so they keep whatever
        // values the caller set.
        msgId = chat.getMsgId();
    }

    public void fillTo(ChatProto.Chat.Builder builder) {
        // data is encoded back to UTF-8 bytes, the inverse of fillFrom.
        builder.setContent(ByteString.copyFromUtf8(data));
        builder.setContentType(dataType);
        if (senderType == SENDER_TYPE_USER) {
            builder.setSender(ChatProto.Chat.MsgSender.CLIENT);
        } else {
            builder.setSender(ChatProto.Chat.MsgSender.SERVER);
        }
        // Converts back to seconds, dropping the remainder: 1234567 ms becomes 1234.
        builder.setTimestamp((int) (time / 1000L));
        // Only content, type, sender, timestamp and msgId go into the builder. The other fields
        // stay local.
        builder.setMsgId(msgId);
    }

}
