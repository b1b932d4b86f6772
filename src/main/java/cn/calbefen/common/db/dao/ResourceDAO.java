/*
 * Reads and writes rows of the resource table through its own DBHelper, with one row per server
 * id.
 */
package cn.calbefen.common.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calbefen.common.db.DBHelper;
import cn.calbefen.common.model.ResourceTO;

/**
 * The downloaded resources, by their server id.
 */
public class ResourceDAO {

	private final DBHelper helper;

	public ResourceDAO(Context context) {
		helper = new DBHelper(context);
	}

	public ResourceTO get(Integer id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id, name, filePath, version from " + DBHelper.RESOURCE + " where id = ?",
				new String[] { String.valueOf(id) });
		try {
			// No row for the id gives null. A null id becomes the text "null", which matches no
			// row, so it also gives null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			ResourceTO to = new ResourceTO();
			to.setId(cursor.getInt(0));
			to.setName(cursor.getString(1));
			to.setFilePath(cursor.getString(2));
			// A NULL version stays null instead of reading as 0.
			to.setVersion(cursor.isNull(3) ? null : cursor.getInt(3));
			return to;
		} finally {
			cursor.close();
		}
	}

	public void insertOrUpdate(ResourceTO to) {
		ContentValues values = new ContentValues();
		values.put("id", to.getId());
		values.put("name", to.getName());
		values.put("filePath", to.getFilePath());
		values.put("version", to.getVersion());
		// REPLACE on an existing id deletes the old row and inserts this one, so any field left
		// null here overwrites the stored value.
		helper.getWritableDatabase().insertWithOnConflict(DBHelper.RESOURCE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
