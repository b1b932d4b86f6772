/*
 * Creates and upgrades the SDK's SQLite file, which holds a single resource table keyed by id.
 */
package cn.calbefen.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own database: the resources it has downloaded.
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "calbefen_sdk.db";

	public static final String RESOURCE = "resource";

	public DBHelper(Context context) {
		// Schema version 1; raising this number makes the next open run onUpgrade.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An integer primary key makes id unique, and the REPLACE in ResourceDAO relies on that.
		db.execSQL("create table if not exists " + RESOURCE
				+ " (id integer primary key, name varchar(256), filePath varchar(512), version integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and rebuilds it empty, so every stored resource row is lost.
		db.execSQL("drop table if exists " + RESOURCE);
		onCreate(db);
	}

	public static void deleteDatabase(Context context) {
		context.deleteDatabase(DB_NAME);
	}
}
