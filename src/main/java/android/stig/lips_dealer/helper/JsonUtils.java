/*
 * Reads server responses given as JSON strings: it checks a success flag, compares or reads single
 * top-level fields, builds arrays of one-field objects, and turns a notification array into system
 * notifications. Each parse error is caught and printed, so callers get false or null back instead
 * of an exception.
 */
package android.stig.lips_dealer.helper;

import android.content.Context;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;
import android.text.TextUtils;

import com.bratetra.lib.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Checks the value under App.sendFlagKey, or under "Status" when that key is absent or JSON
	 * null. It returns true only if that value's toString is "1", so both a number 1 and a string
	 * "1" pass. Null, empty or malformed input gives false.
	 */
	public static Boolean isStatusOk(String json) {
		Boolean res = false;
		if (json != null && json.length() > 0) {
			try {
				JSONObject response = new JSONObject(json);
				if (!response.isNull(App.sendFlagKey)) {
					if (response.get(App.sendFlagKey).toString().equals("1")) {
						res = true;
					}
				} else if (!response.isNull("Status")) {
					if (response.get("Status").toString().equals("1")) {
						res = true;
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}	

	/**
	 * Compares the value under App.dataTypeKey with value. A missing key or unparsable json gives
	 * false, and no null comparison is made.
	 */
	public static boolean isFieldEqual(String value, String json) {
		String r = null;
		if (json != null && json.length() > 0) {
			try {
				JSONObject response = new JSONObject(json);
				if (!response.isNull(App.dataTypeKey)) {
					r = response.get(App.dataTypeKey).toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (r == null)
			return false;
		return r.equals(value);
	}
	
	/**
	 * Returns the field's string form, or null for empty input, a missing or JSON-null key, or a
	 * parse error.
	 */
	public static String getJsonField(String key, String json) {
		String r = null;
		if (json != null && json.length() > 0) {
			try {
				JSONObject response = new JSONObject(json);
				if (!response.isNull(key)) {
					r = response.get(key).toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return r;
	}
	
	/**
	 * Each string becomes its own object, e.g. ["a","b"] with outField "id" gives
	 * [{"id":"a"},{"id":"b"}].
	 */
	public static JSONArray toJsonArray(List<String> list, String outField) {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject record = new JSONObject();
			try {
				record.put(outField, list.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			arr.put(record);
		}
		return arr;
	}
	
	public static void showNotifications(Context context, String json) {
			List<Map<String, Object>> data = parseNotifications(json);
			if (data != null && data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {					
					NotificationUtils.show(context,
							0,
							data.get(i).get("TITLE").toString(),
							data.get(i).get("MSG").toString(),
							R.drawable.notification);
				}
			}
	}
	
	/**
	 * Returns null, not an empty list, when json is empty, the key is missing or the array is
	 * empty. Because the list exists before the loop, a missing "TITLE" or "MSG" partway returns
	 * the entries parsed up to that point.
	 */
	private static List<Map<String, Object>> parseNotifications(String json) {
		List<Map<String, Object>> notifications = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject response = new JSONObject(json);
				if (!response.isNull(App.notificationKey)) {
					JSONArray results = response.getJSONArray(App.notificationKey);
					if (results != null && results.length() > 0) {
						notifications = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < results.length(); i++) {
							String notificationTitle = ((JSONObject)results.opt(i)).getString("TITLE");
							String notificationMsg = ((JSONObject)results.opt(i)).getString("MSG");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("TITLE", notificationTitle);
							map.put("MSG", notificationMsg);
							notifications.add(map);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notifications;
	}
}
