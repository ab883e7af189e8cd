/*
 * Keeps location tracking and the periodic version check running while the service lives. onCreate
 * adds a listener to the application's shared LocationHelper, which copies each usable fix into
 * App's coordinates. It then starts positioning and schedules AlarmReceiver to repeat with an
 * interval of 24 * 3600 under App.alarmId. onDestroy removes the listener, stops positioning and
 * cancels that alarm.
 */
package android.stig.lips_dealer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.stig.lips_dealer.helper.LocationHelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bratetra.lib.utils.AlarmUtils;

public class LocationService extends Service {

	private LocationHelper locationHelper;

	/**
	 * Chooses the option onCreate applies: 0 the helper's default option, 1 its current option;
	 * any other value leaves the option unchanged.
	 */
	private int serviceMode = 0;

	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes and fixes with type code 167 are skipped, so App keeps its previous
			// coordinates.
			if (location != null && location.getLocType() != 167) {
				App.longitude = String.valueOf(location.getLongitude());
				App.latitude = String.valueOf(location.getLatitude());
			}
		}

		@Override
		public void onConnectHotSpotMessage(String string, int i) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		serviceMode = intent.getIntExtra("from", 0);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationHelper = ((App) getApplication()).locationHelper;
		locationHelper.registerListener(locationListener);
		if (serviceMode == 0)
			locationHelper.setOption(locationHelper.getDefaultOption());
		else if (serviceMode == 1)
			locationHelper.setOption(locationHelper.getOption());
		locationHelper.start();

		AlarmUtils.setRepeating(this, AlarmReceiver.class, App.alarmId,
				App.getVersionAction, 24 * 3600L);
	}

	@Override
	public void onDestroy() {
		locationHelper.unregisterListener(locationListener);
		locationHelper.stop();

		// Uses the same App.alarmId as setRepeating, so the cancel matches the schedule made in
		// onCreate.
		AlarmUtils.cancle(this, AlarmReceiver.class, App.alarmId);
		super.onDestroy();
	}

}
