/*
 * Keeps one shared helper for the device-code database. qfc.db is placed under the SD card path
 * when CommonUtil returns one; otherwise only the bare file name is passed.
 */
package cn.calbefen.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.calbefen.Constants;
import cn.calbefen.common.util.CommonUtil;

import java.io.File;

public class SDOpenHelper extends SDSQLiteOpenHelper {
	
	public static final int DB_VERSION=1;
	
	public static final String DEVICECODE = "devicecode";
	
	private static SDOpenHelper sDOpenHelper = null;
	
	
	private SDOpenHelper(Context context, String path, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, path, factory, version);
	}
	
	public static SDOpenHelper getInstance(Context context) {
		// Only the first call's context is used; later calls return the same helper whatever they
		// pass.
		if(sDOpenHelper == null ) {
			String sdpath = CommonUtil.getSDCardPath();
			if( TextUtils.isEmpty( sdpath ) ) {
				sDOpenHelper = new SDOpenHelper( context, Constants.DEVICE_DB_NAME, null, DB_VERSION );
			}else {
				//数据库不存在时，会自动创建
				sDOpenHelper = new SDOpenHelper( context, sdpath + File.separator + Constants.DEVICE_DB_NAME, null, DB_VERSION );
			}
		}
		return sDOpenHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建设备号表
		String sql = "create table if not exists "+DEVICECODE+" (_id integer primary key autoincrement,code varchar(256)); ";
	 	db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table if exists "+DEVICECODE;
		db.execSQL(sql);
		// Dropping before recreating means any version change leaves the table empty.
		onCreate(db);
	}

}
