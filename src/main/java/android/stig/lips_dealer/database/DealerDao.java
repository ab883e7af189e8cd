/*
 * Carries out the app's reads and writes on its tables through the ContentResolver of the context
 * given to the constructor, using the URIs from DatabaseContracts. Query methods pass their cursor
 * to cursorToMaps, which turns each row into a map from column name to string, so callers get
 * lists of maps instead of cursors. Insert methods that return an id get it by querying the whole
 * table again and reading the last row returned. A vehicle enters with STATUS 0 through
 * insertReceivedVehicle. markVehicleReceived then sets STATUS to 1 and stores the RV_ID of a
 * confirmation row created by insertReceiveVehicle.
 */
package android.stig.lips_dealer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dao to do database operations through the app's content provider.</br>
 * 
 * Most insert operations return the unique identifier(ID) of the last row.
 */
public class DealerDao {
	/**
	 * Supplies the ContentResolver for every operation in this class.
	 */
	private Context context;

	public DealerDao(Context context) {
		this.context = context;
	}

	/**
	 * Convert cursor to Map
	 * 
	 * */
	private List<Map<String, Object>> cursorToMaps(Cursor c) {
		// Column names are read once and reused for each row. Every value is read with getString
		// whatever its stored type, so numbers come back as text; for example, STATUS 1 becomes
		// "1".
		String[] columns = c.getColumnNames();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The loop walks exactly getCount rows starting from the first. The cursor is closed here
		// before returning, so it can't be read again afterwards.
		int rows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < rows; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (String column : columns) {
				// Put a blank string if no value for column
				String value = c.getString(c.getColumnIndex(column));
				// A null value becomes a single space rather than an empty string. Callers can
				// therefore call toString on any value without a null check, although
				// TextUtils.isEmpty on such a value returns false.
				map.put(column, value == null ? " " : value);
			}
			list.add(map);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	// ******************** INSERT START ********************
	/**
	 * Insert satisfaction
	 * 
	 * */
	public int insertSatisfaction(int rv_id, String gvid, String time,
			int score, String message) {
		ContentValues cv = new ContentValues();
		cv.put("RV_ID", rv_id);
		cv.put("GVID", gvid);
		cv.put("TIME", time);
		cv.put("SCORE", score);
		cv.put("MESSAGE", message);
		// A new satisfaction row always starts with STATUS 1. Because updateSatisfaction skips a
		// status of 0, the status can only be changed later to another non-zero value.
		cv.put("STATUS", 1);
		context.getContentResolver().insert(
				DatabaseContracts.SatisfactionTable.satisfactionUri, cv);
		// The id is read with a second query over the whole table that has no selection and no
		// sort order, and it is taken from whichever row the provider returns last.
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.SatisfactionTable.satisfactionUri, null,
				null, null, null);
		// Return the last inserted data's unique identifier, if fail, will
		// return the last successful one
		c.moveToLast();
		int id = c.getInt(c.getColumnIndex("_ID"));
		c.close();
		return id;
	}

	/**
	 * Insert log
	 * 
	 * */
	public int insertLog(String time, int log_type, String log_content,
			String log_desc) {
		ContentValues cv = new ContentValues();
		cv.put("TIME", time);
		cv.put("LOG_TYPE", log_type);
		cv.put("LOG_CONTENT", log_content);
		cv.put("LOG_DESC", log_desc);
		context.getContentResolver().insert(DatabaseContracts.LogTable.logUri,
				cv);
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.LogTable.logUri, null, null, null, null);
		// Return the last inserted data's unique identifier, if fail, will
		// return the last successful one
		c.moveToLast();
		// This follows the same insert-then-read-last pattern as insertSatisfaction, but the id
		// column read back is LOG_ID rather than _ID.
		int id = c.getInt(c.getColumnIndex("LOG_ID"));
		c.close();
		return id;
	}

	/**
	 * Insert received vehicle(to be sent to cloud)
	 * 
	 * */
	public int insertReceiveVehicle(String receiveTime, String salesCode,
			int isConfirm, String opinion, String trans_id, String truck_code) {
		ContentValues cv = new ContentValues();
		cv.put("RECEIVETIME", receiveTime);
		cv.put("SALESCODE", salesCode);
		cv.put("ISCONFIRM", isConfirm);
		cv.put("OPINION", opinion);
		cv.put("TRANS_ID", trans_id);
		cv.put("TRUCK_CODE", truck_code);
		context.getContentResolver().insert(
				DatabaseContracts.ReceiveVehicleTable.receiveVehicleUri, cv);
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.ReceiveVehicleTable.receiveVehicleUri, null,
				null, null, null);
		// Return the last inserted data's unique identifier, if fail, will
		// return the last successful one
		c.moveToLast();
		// The RV_ID returned here is the value that insertSatisfaction, updateReceiveVehicleGvid
		// and markVehicleReceived take as their RV_ID argument.
		int id = c.getInt(c.getColumnIndex("RV_ID"));
		closeCursor(c);
		return id;
	}

	/**
	 * Insert dealer information
	 * 
	 * */
	public int saveDealerInfo(String salesCode, String dealerName,
			String account, String name, String pwd, int isRecordPwd,
			String lastLoginTime) {
		// Account and password together select the dealer row.
		String condition = "ACCOUNT=? and PASSWORD=?";
		String[] conditionArgs = new String[] { String.valueOf(account),
				String.valueOf(pwd) };
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.DealerInfoTable.dealerInfoUri, null,
				condition, conditionArgs, null);
		// If account and password already exist, update that record
		if (c != null && c.getCount() != 0) {
			// When a row matches, only the sales code, dealer name, remember-password flag and
			// login time change; ACCOUNT, NAME and PASSWORD keep their stored values.
			ContentValues cv = new ContentValues();
			cv.put("SALESCODE", salesCode);
			cv.put("DEALERNAME", dealerName);
			cv.put("ISRECORDPASSWORD", isRecordPwd);
			cv.put("LASTLOGINTIME", lastLoginTime);
			context.getContentResolver().update(
					DatabaseContracts.DealerInfoTable.dealerInfoUri, cv,
					condition, conditionArgs);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("SALESCODE", salesCode);
			cv.put("DEALERNAME", dealerName);
			cv.put("ACCOUNT", account);
			cv.put("NAME", name);
			cv.put("PASSWORD", pwd);
			cv.put("ISRECORDPASSWORD", isRecordPwd);
			cv.put("LASTLOGINTIME", lastLoginTime);
			context.getContentResolver().insert(
					DatabaseContracts.DealerInfoTable.dealerInfoUri, cv);
			// On the insert path, the filtered cursor is closed and replaced by one over the whole
			// table, so the id comes from the last row returned. On the update path, the id comes
			// from the last matching row instead.
			closeCursor(c);
			c = context.getContentResolver().query(
					DatabaseContracts.DealerInfoTable.dealerInfoUri, null,
					null, null, null);
		}
		// Return the last inserted data's unique identifier, if fail, will
		// return the last successful one
		c.moveToLast();
		int id = c.getInt(c.getColumnIndex("_ID"));
		closeCursor(c);
		return id;
	}

	/**
	 * Get formated current time
	 * 
	 * */
	public String getCurrentTime() {
		// In Android's DateFormat, kk is the hour of the day counted from 1 to 24, so five minutes
		// past midnight formats as 24:05:00 rather than 00:05:00.
		String currentTime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				System.currentTimeMillis()).toString();
		return currentTime;
	}

	/**
	 * Insert send failed
	 * 
	 * */
	public String insertSendFailed(String time, String saveTime,
			String lastSendTime, int sendTimes, String sendContent,
			String failMessage) {
		ContentValues cv = new ContentValues();
		// The caller's time string is stored as _ID, which makes this table's key text.
		// deleteSendFailed removes rows by that same string, and this method returns the _ID text
		// of the last row the query returns.
		cv.put("_ID", time);
		cv.put("SAVETIME", saveTime);
		cv.put("LASTSENDTIME", lastSendTime);
		cv.put("SENDTIMES", sendTimes);
		cv.put("SENDCONTENT", sendContent);
		cv.put("FAILMESSAGE", failMessage);
		context.getContentResolver().insert(
				DatabaseContracts.SendFailedTable.sendFailedUri, cv);
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.SendFailedTable.sendFailedUri, null, null,
				null, null);
		c.moveToLast();
		String id = c.getString(c.getColumnIndex("_ID"));
		closeCursor(c);
		return id;
	}

	// ******************** INSERT FINISH ********************

	// ******************** QUERY START ********************
	/**
	 * Get received vehicles by rv id
	 * 
	 * */
	public List<Map<String, Object>> queryReceivedVehicleByRvId(int rvID) {
		// The row id is quoted into the condition; for example, rvID 7 gives RV_ID='7'.
		String condition = "RV_ID='" + rvID + "'";
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri,
				null, condition, null, null);
		// Both the list initialised above and cursorToMaps are non-null, so an empty list, never
		// null, comes back when the provider returns null or no rows.
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			mapList = cursorToMaps(c);
		}
		closeCursor(c);
		return mapList;
	}

	/**
	 * Query received unconfirmed vehicles
	 * 
	 * */
	public List<Map<String, Object>> queryUnreceivedVehicles() {
		// STATUS 0 selects vehicles written by insertReceivedVehicle that markVehicleReceived has
		// not yet handled, and they are returned in RV_ID order.
		String condition = "STATUS = 0";
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri,
				null, condition, null, "RV_ID");
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			mapList = cursorToMaps(c);
		}
		closeCursor(c);
		return mapList;
	}

	/**
	 * Query all vehicles, unreceived and received, with equal arrived times
	 * next to each other
	 * 
	 * */
	public List<Map<String, Object>> getVehicles() {
		// Sorting by ArrivedTime groups vehicles that share an arrival time, and VID then fixes
		// their order within each group.
		String sortOrder = "ArrivedTime, VID";
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri,
				null, null, null, sortOrder);
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			mapList = cursorToMaps(c);
		}
		closeCursor(c);
		return mapList;
	}

	/**
	 * Query received vehicles
	 * 
	 * */
	public List<Map<String, Object>> queryReceiveVehicles() {
		// Confirmation rows come back with the newest RECEIVETIME first.
		String sortOrder = "RECEIVETIME DESC";
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.ReceiveVehicleTable.receiveVehicleUri, null,
				null, null, sortOrder);
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			mapList = cursorToMaps(c);
		}
		closeCursor(c);
		return mapList;
	}

	/**
	 * Query satisfactions
	 * 
	 * */
	public List<Map<String, Object>> querySatisfactions() {
		// Satisfaction rows come back with the newest TIME first.
		String sortOrder = "TIME DESC";
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.SatisfactionTable.satisfactionUri, null,
				null, null, sortOrder);
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			mapList = cursorToMaps(c);
		}
		closeCursor(c);
		return mapList;
	}

	/**
	 * Query satisfactions by rvId
	 * 
	 * */
	public List<Map<String, Object>> querySatisfactionByRvId(int rvId) {
		// Returns every satisfaction row whose RV_ID matches, with no particular sort order.
		String condition = "RV_ID='" + rvId + "'";
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.SatisfactionTable.satisfactionUri, null,
				condition, null, null);
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			mapList = cursorToMaps(c);
		}
		closeCursor(c);
		return mapList;
	}

	/**
	 * Query dealer information
	 * 
	 * */
	public List<Map<String, Object>> queryDealerInfo() {
		// Returns all dealer rows in the order the provider gives them. DealerInfoActivity
		// displays the last of these rows.
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Cursor c = context.getContentResolver().query(
				DatabaseContracts.DealerInfoTable.dealerInfoUri, null, null,
				null, null);
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			mapList = cursorToMaps(c);
		}
		closeCursor(c);
		return mapList;
	}

	// ******************** QUERY FINISH ********************

	// ******************** UPDATE START ********************
	/**
	 * Update received vehicle gvId
	 * 
	 * */
	public void updateReceiveVehicleGvid(int rvId, String gvid) {
		// Only GVID is written, on every confirmation row that has this RV_ID.
		String condition = "RV_ID='" + rvId + "'";
		ContentValues cv = new ContentValues();
		cv.put("GVID", gvid);
		context.getContentResolver().update(
				DatabaseContracts.ReceiveVehicleTable.receiveVehicleUri, cv,
				condition, null);
	}

	/**
	 * Update satisfaction
	 * 
	 * */
	public void updateSatisfaction(int id, String time, int score,
			String message, int status) {
		// Null and 0 both mean "leave unchanged". For example, updateSatisfaction(5, null, 4,
		// null, 0) only sets SCORE to 4 on row _ID 5. As a result, SCORE and STATUS can never be
		// set to 0 through this method.
		String condition = "_ID='" + id + "'";
		ContentValues cv = new ContentValues();
		if (null != time)
			cv.put("TIME", time);
		if (0 != score)
			cv.put("SCORE", score);
		if (null != message)
			cv.put("MESSAGE", message);
		if (0 != status)
			cv.put("STATUS", status);
		context.getContentResolver().update(
				DatabaseContracts.SatisfactionTable.satisfactionUri, cv,
				condition, null);
	}

	/**
	 * Update send failed saved at that time with the send times and fail
	 * message; its last send time stays as saved
	 * 
	 * */
	public void updateSendFailed(String saveTime, int sendTimes,
			String failMessage, String lastSendTime) {
		// Rows are matched on SAVETIME rather than _ID, so every row with that save time receives
		// the new send count and fail message.
		String condition = "SAVETIME=?";
		ContentValues cv = new ContentValues();
		cv.put("SENDTIMES", sendTimes);
		cv.put("FAILMESSAGE", failMessage);
		context.getContentResolver().update(
				DatabaseContracts.SendFailedTable.sendFailedUri, cv, condition,
				new String[] { saveTime });
	}

	// ******************** UPDATE FINISH ********************

	// ******************** DELETE START ********************
	/**
	 * Delete received vehicle
	 * 
	 * */
	public void deleteReceiveVehicle(int rvId) {
		// Deletes only through the ReceiveVehicle URI, selecting by quoted RV_ID.
		String condition = "RV_ID='" + rvId + "'";
		context.getContentResolver().delete(
				DatabaseContracts.ReceiveVehicleTable.receiveVehicleUri,
				condition, null);
	}

	/**
	 * Delete unconfirmed vehicle
	 * 
	 * */
	public void deleteUnconfirmedVehicle(String vinCode) {
		String condition;
		String[] conditionArgs = null;
		// A null or empty VIN widens the delete to every unconfirmed vehicle. Rows with STATUS 1
		// are kept in either case.
		if (!TextUtils.isEmpty(vinCode)) {
			condition = "STATUS = 0 and VINCODE=?";
			conditionArgs = new String[] { vinCode };
		} else
			condition = "STATUS = 0";
		context.getContentResolver().delete(
				DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri,
				condition, conditionArgs);
	}

	/**
	 * Delete send failed
	 * 
	 * */
	public void deleteSendFailed(String time) {
		// The key is the time string that insertSendFailed stored as _ID. String.valueOf turns a
		// null time into the text "null".
		String condition = "_ID=?";
		context.getContentResolver().delete(
				DatabaseContracts.SendFailedTable.sendFailedUri, condition,
				new String[] { String.valueOf(time) });
	}

	// ******************** DELETE FINISH ********************

	/**
	 * Mark a vehicle have been confirmed
	 * 
	 * */
	public void markVehicleReceived(String vinString, int rvID) {
		// Every row with this VIN is set to STATUS 1 and given the confirmation's RV_ID. After
		// that it no longer appears in queryUnreceivedVehicles and is not removed by
		// deleteUnconfirmedVehicle.
		String condition = "VINCODE=?";
		ContentValues cv = new ContentValues();
		cv.put("RV_ID", rvID);
		cv.put("STATUS", 1);
		context.getContentResolver().update(
				DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri, cv,
				condition, new String[] { String.valueOf(vinString) });
	}

	/**
	 * Stop remembering the password
	 * 
	 * */
	public void clearRememberedPassword(String account, String pwd) {
		String condition = "ACCOUNT=? and PASSWORD=?";
		String[] conditionArgs = new String[] { String.valueOf(account),
				String.valueOf(pwd) };
		Cursor cursor = context.getContentResolver().query(
				DatabaseContracts.DealerInfoTable.dealerInfoUri, null,
				condition, conditionArgs, null);
		// The remember-password flag is cleared only when the account and password pair already
		// exists; otherwise nothing is written.
		if (cursor != null && cursor.getCount() != 0) {
			ContentValues cv = new ContentValues();
			cv.put("ISRECORDPASSWORD", 0);
			context.getContentResolver()
					.update(DatabaseContracts.DealerInfoTable.dealerInfoUri, cv,
							condition, conditionArgs);
		}
		closeCursor(cursor);
	}

	public void insertReceivedVehicle(String vinCode, String brand,
			String model, String arrivedTime, String nowAddress) {
		// A null or empty VIN is skipped without any error, because VINCODE is the column that
		// markVehicleReceived and deleteUnconfirmedVehicle select on. Nothing here checks whether
		// a row with the same VIN already exists, and a new vehicle always starts at STATUS 0.
		if (!TextUtils.isEmpty(vinCode)){
			ContentValues cv = new ContentValues();
			cv.put("VINCODE", vinCode);
			cv.put("BRAND", brand);
			cv.put("MODEL", model);
			cv.put("ArrivedTime", arrivedTime);
			cv.put("NOWADDRESS", nowAddress);
			cv.put("STATUS", 0);
			context.getContentResolver().insert(
					DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri,
					cv);
		}
	}

	/**
	 * Close cursor
	 */
	public void closeCursor(Cursor c) {
		// Accepts a null cursor, which some queries above may return.
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Clear all tables. (Not include dealer information)
	 * 
	 * */
	public void clearAllTables() {
		// Five tables are emptied, each with its own delete call. The dealer table is left alone,
		// so saved login details remain.
		context.getContentResolver().delete(
				DatabaseContracts.ReceiveVehicleTable.receiveVehicleUri, null,
				null);
		context.getContentResolver().delete(
				DatabaseContracts.ReceivedVehicleTable.receivedVehicleUri,
				null, null);
		context.getContentResolver().delete(DatabaseContracts.LogTable.logUri,
				null, null);
		context.getContentResolver().delete(
				DatabaseContracts.SendFailedTable.sendFailedUri, null, null);
		context.getContentResolver().delete(
				DatabaseContracts.SatisfactionTable.satisfactionUri, null, null);
	}
}
