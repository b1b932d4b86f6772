/*
 * Keeps one device identifier in memory and stores it DES-encoded through SDCardDBDAO, creating a
 * new one prefixed with "a" when none can be read. init must run before saveUUID or readUUID,
 * since both use the DAO it sets up. Both methods are synchronized on the class, so reads and
 * writes never interleave.
 */
package cn.calbefen.common.util;

import android.content.Context;
import android.text.TextUtils;

import cn.calbefen.Constants;
import cn.calbefen.common.db.SDOpenHelper;
import cn.calbefen.common.db.dao.SDCardDBDAO;

public class UUIDUtil {
	
	private UUIDUtil(){}
	
	private static SDOpenHelper sdOpenHelper;
	private static SDCardDBDAO deviceDAO;
	/**
	 * In-memory cache; once it is set, readUUID returns it without touching the database.
	 */
	private static volatile String UUID = null;
	
	public static void init(Context context) {
		sdOpenHelper = SDOpenHelper.getInstance(context);
		deviceDAO = new SDCardDBDAO(sdOpenHelper);
	}
	
	public synchronized static void saveUUID(String uuid) {
		// Skips empty input and any value equal to the cached one, so saving the same ID again
		// writes nothing.
		if(!TextUtils.isEmpty(uuid) && !uuid.equals(UUID)) {
			UUID = uuid;
			try{
				String encoded = DES.encode(uuid, Constants.DES_KEY);
				deviceDAO.saveDeviceUniqueCode(encoded);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public  synchronized static String readUUID() {
		if(!TextUtils.isEmpty(UUID)) {
			return UUID;
		}
		String encoded = deviceDAO.queryDeviceUniqueCode();
		if(!TextUtils.isEmpty(encoded)) {
			try {
				UUID = DES.decode(encoded, Constants.DES_KEY); 
			}catch(Exception e) {
				Logger.e("read device code from db faild ! because it encode faild");
				// The stored value could not be decoded, so a new ID is generated and saved in its
				// place.
				String randomId = PhoneUtil.getInstance().getMyID();
				String myID = "a" + randomId;
				saveUUID(myID);
				UUID = myID;
			}			
		}else{
			String randomId = PhoneUtil.getInstance().getMyID();
			String myID = "a" + randomId;
			saveUUID(myID);
			UUID = myID;
		}
		return UUID;		
	}	
}
