/*
 * Keeps one process-wide open helper for a database named by DB_NAME, placed under the path from
 * PathOcs.getSDPathDB(), and builds its schema through DataChat. init() must run before getDB();
 * before that, getDB() logs and returns null and close() does nothing. When the stored version is
 * older than DB_VERSION, onUpgrade calls DataChat's drop and then its create method, so the schema
 * is rebuilt instead of migrated.
 */
package com.welvaren.sdk.ocs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataHelper {
    private static final String DB_NAME = "ocs.bin";
    private static final int DB_VERSION = 6;
    private static CosSQLiteOpenHelper mCosSQLiteOpenHelper = null;

    /**
     * Only the first call creates the helper; any later call, even with another context, changes
     * nothing.
     */
    public static void init(Context context) {
        if (mCosSQLiteOpenHelper == null) {
            mCosSQLiteOpenHelper = new CosSQLiteOpenHelper(context);
        }
    }

    public static SQLiteDatabase getDB() {
        if (mCosSQLiteOpenHelper == null) {
            Log.i("ocs", "#ERROR 25841: not call init!");
            return null;
        }
        return mCosSQLiteOpenHelper.getWritableDatabase();
    }

    /**
     * Fetches the database through getDB(), so before init() this only logs the error.
     */
    public static void close() {
        SQLiteDatabase db = getDB();
        if (db != null) {
            db.close();
        }
    }

    private static void createTable(SQLiteDatabase db) {
        DataChat.createTable(db);
    }

    private static void dropTable(SQLiteDatabase db) {
        DataChat.dropTable(db);
    }

    private static class CosSQLiteOpenHelper extends SsjjSQLiteOpenHelper {
        public CosSQLiteOpenHelper(Context context) {
            super(context, PathOcs.getSDPathDB(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTable(db);
            onCreate(db);
        }
    }

}
