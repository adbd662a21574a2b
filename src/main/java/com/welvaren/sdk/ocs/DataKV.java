/*
 * Keeps one current-session index as a text row in an SQLite key/value table. createTable builds
 * the table and seeds that row with 0 when it is absent. getCurSessionIdxFromDB and parse read it
 * back as an int, and updateCurSessionIdxToDB writes the instance field over it. Updates only
 * change an existing row, so createTable must run first.
 */
package com.welvaren.sdk.ocs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataKV {
    private static final String TAG = DataKV.class.getSimpleName();
    public static final String TABLE_NAME = "kv";
    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";
    public static final String KEY_CUR_SESSION_IDX = "curSessionIdx";
    /**
     * Stays -1 until parse fills it from the database.
     */
    public int curSessionIdx = -1;

    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COL_KEY + " text,"
                + COL_VALUE + " text)";
        db.execSQL(sql);
        boolean shouldInsert = false;
        String selection = COL_KEY + "=?";
        String[] selectionArgs = new String[]{KEY_CUR_SESSION_IDX};
        Cursor cur = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        // A null cursor is treated like an empty result, so the row is still seeded.
        if (cur != null) {
            if(cur.getCount() == 0) {
                shouldInsert = true;
            }
            cur.close();
        } else {
            shouldInsert = true;
        }
        if(shouldInsert) {
            db.insert(TABLE_NAME, null, toCurSessionIdxValues(0));
        }
    }

    protected static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    private static ContentValues toCurSessionIdxValues(int curSessionIdx) {
        ContentValues values = new ContentValues();
        values.put(COL_KEY, KEY_CUR_SESSION_IDX);
        // Stored as text, so an index of 3 becomes "3" and is parsed back with Integer.valueOf.
        values.put(COL_VALUE, "" + curSessionIdx);
        return values;
    }

    public boolean updateCurSessionIdxToDB(SQLiteDatabase db) {
        String whereClause = COL_KEY + "=?";
        String[] whereArgs = new String[]{KEY_CUR_SESSION_IDX};
        int numRows = db.update(TABLE_NAME, toCurSessionIdxValues(curSessionIdx), whereClause, whereArgs);
        // Returns false when no row matched, for example on an unseeded table; nothing is inserted
        // then.
        return numRows > 0;
    }

    public static int getCurSessionIdxFromDB(SQLiteDatabase db) {
        // Returns -1 when the cursor is null, no row exists, or the stored text is not an integer.
        int ret = -1;
        String selection = COL_KEY + "=?";
        String[] selectionArgs = new String[]{KEY_CUR_SESSION_IDX};
        Cursor cur = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                // If duplicate key rows exist, only the first one is read.
                cur.moveToFirst();
                String val = cur.getString(cur.getColumnIndex(COL_VALUE));
                try {
                    ret = Integer.valueOf(val);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ret = -1;
                }
            }
            cur.close();
        }
        return ret;
    }

    /**
     * Returns null instead of throwing when the read fails.
     */
    public static DataKV parse(SQLiteDatabase db) {
        DataKV ret = null;
        try {
            ret = new DataKV();
            ret.curSessionIdx = getCurSessionIdxFromDB(db);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }
}
