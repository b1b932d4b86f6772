/*
 * Reads and writes the device code row in the devicecode table through the SDOpenHelper handed to
 * the constructor. Each method opens the writable database and closes it in finally; a
 * SQLException is printed and swallowed. saveDeviceUniqueCode queries row 1 first to choose
 * between insert and update.
 */
package cn.calbefen.common.db.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.calbefen.common.db.SDOpenHelper;

public class SDCardDBDAO {
	private SDOpenHelper sdHelper = null;
	
	public SDCardDBDAO(Object obj){
		// The cast happens here, so a non-SDOpenHelper argument fails with ClassCastException at
		// construction.
		sdHelper = (SDOpenHelper)obj;
	}
	
	public String queryDeviceUniqueCode(){
		String code = "" ;
		SQLiteDatabase db = null;
		try{
			db = sdHelper.getWritableDatabase();
			String sql = "select code from devicecode where _id = ? ";
			// Reads only the row with _id 1. With no such row, code stays the empty string it
			// started as.
			Cursor cursor = db.rawQuery(sql, new String[]{"1"});
			while( cursor != null && cursor.moveToNext() ) {
				code = cursor.getString( cursor.getColumnIndex("code") );
			}
			if( cursor != null ) {
				cursor.close();
			}
		}catch(SQLException se){
			se.printStackTrace();
		}finally{
			if(db != null ) {
				db.close();
			}
		}
		return code;
	}
	
	public void insertDeviceUniqueCode(String devicecode){
		SQLiteDatabase db = null;
		try{
			db = sdHelper.getWritableDatabase();
			String sql = "insert into devicecode(code) values(?)";
			// No id is given. On a fresh table the first insert gets _id 1, the row that query and
			// update target.
			db.execSQL(sql, new String[]{devicecode});
		}catch(SQLException se){
			se.printStackTrace();
		}finally{
			if(db != null ) {
				db.close();
			}
		}
	}
	
	public void updateDeviceUniqueCode(String devicecode) {
		SQLiteDatabase db = null;
		try{
			db = sdHelper.getWritableDatabase();
			String sql = "update devicecode set code = ? where _id = 1";
			db.execSQL(sql, new String[]{devicecode});
		}catch(SQLException se){
			se.printStackTrace();
		}finally{
			if(db != null ) {
				db.close();
			}
		}
	}
	
	public void saveDeviceUniqueCode(String code){
		String storedCode = this.queryDeviceUniqueCode();
		// An empty result comes both from a missing row and from a swallowed SQLException, and
		// either case leads to an insert.
		if(storedCode == null || "".equals(storedCode)){
			this.insertDeviceUniqueCode(code);
		}else{
			this.updateDeviceUniqueCode(code);
		}
	}
	
	
	

}
