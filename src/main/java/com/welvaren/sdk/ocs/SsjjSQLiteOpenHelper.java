package com.welvaren.sdk.ocs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * SQLiteOpenHelper whose database file lives in the given directory instead of the app's
 * databases directory.
 */
public abstract class SsjjSQLiteOpenHelper extends SQLiteOpenHelper {

	public SsjjSQLiteOpenHelper(Context context, String dirPath, String name, CursorFactory factory, int version) {
		super(context, new File(dirPath, name).getAbsolutePath(), factory, version);
		new File(dirPath).mkdirs();
	}
}
