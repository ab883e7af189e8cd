/*
 * Checks for a newer app version when the repeating alarm fires. onReceive accepts only the
 * matching alarm action and passes the type extra to handleAlarm. For the version-check type, with
 * a network connection, handleAlarm starts a background thread. That thread sends a SOAP request
 * and stores the reported version code and download address in shared preferences. The network
 * call is kept off onReceive, which runs on the main thread.
 */
package android.stig.lips_dealer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.stig.lips_dealer.helper.JsonUtils;
import android.text.TextUtils;
import android.util.Log;

import com.bratetra.lib.utils.AlarmUtils;
import com.bratetra.lib.utils.NetUtils;
import com.bratetra.lib.utils.SharedHelper;
import com.bratetra.lib.utils.SoapUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Each request carries the version action as its type and a new random cache id, and goes to
	 * the ReceiveData SOAP method. Preferences are written only when the response is non-empty and
	 * its type field equals the version action; otherwise the earlier values stay.
	 */
	private void requestVersionUpdate(Context context) {
		try {
			String cacheId = UUID.randomUUID().toString();

			JSONObject jsonObject = new JSONObject();
			jsonObject.put(App.dataTypeKey, App.getVersionAction);
			jsonObject.put(App.cacheIdKey, cacheId);

			String json = jsonObject.toString();
			String response = SoapUtils.Send(App.serviceUrl, "ReceiveData",
					json);

			if (!TextUtils.isEmpty(response)
					&& JsonUtils.isFieldEqual(App.getVersionAction, response)) {
				int versionCode = Integer.parseInt(JsonUtils.getJsonField(
						App.versionCodeKey, response));
				String address = JsonUtils.getJsonField(App.txtAddressKey,
						response);

				SharedHelper.putInt(context, App.versionCodeKey, versionCode);
				SharedHelper.putString(context, App.txtAddressKey, address);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Connectivity is checked before the thread is created, so an alarm that fires while offline
	 * does nothing. The thread receives the application instance rather than the receiver's
	 * context.
	 */
	private void handleAlarm(final Context context, String type, int id) {
		if (type.equals(App.getVersionAction)
				&& NetUtils.isConnected(context)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.v(App.logTag, "check version");
					requestVersionUpdate(App.getInstance());
				}
			}).start();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.smy.ALARM_ACTION")) {
			handleAlarm(context, intent.getStringExtra(AlarmUtils.TYPE),
					intent.getIntExtra(AlarmUtils.ID, App.alarmId));
		}
	}

}
