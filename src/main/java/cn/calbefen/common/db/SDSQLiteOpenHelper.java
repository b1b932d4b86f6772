package cn.calbefen.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An open helper whose database path may be a bare name, kept in the app's databases directory,
 * or an absolute path, such as a file on the SD card.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * path is passed unchanged to SQLiteOpenHelper as the database name.
	 */
	public SDSQLiteOpenHelper(Context context, String path, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, path, factory, version);
	}
}
