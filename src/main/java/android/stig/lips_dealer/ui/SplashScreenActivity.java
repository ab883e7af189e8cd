/*
 * Opens the app. On create it requests any runtime permissions not yet granted, on API 23 and
 * later, and stores the current version code. On each start it reads the saved dealer login rows
 * and takes the remember-password flag and last login time from the last row. After a two-second
 * delay it opens MainActivity or LoginActivity. Stopping the screen cancels that pending
 * navigation and finishes it.
 */
package android.stig.lips_dealer.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;

import com.bratetra.lib.utils.AppUtils;
import com.bratetra.lib.utils.SharedHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SplashScreenActivity extends BaseActivity {

	private List<Map<String, Object>> loginRecords;

	/**
	 * Request code for requestPermissions; onRequestPermissionsResult only passes the result to
	 * the superclass, so no grant or denial is acted on here.
	 */
	private final int permissionRequestCode = 0x7f;

	/**
	 * Splash screen delay time in milliseconds.
	 */
	private final long splashDelayMillis = 2000;

	private final Handler handler = new Handler();

	/**
	 * Remember password flag
	 */
	private int rememberPassword = 0;

	/**
	 * Indicates if the last login time is still valid
	 */
	private boolean loginTimeValid = false;

	/**
	 * Request application required permissions.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestRequiredPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<String>();
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if (checkSelfPermission(Manifest.permission.INTERNET)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.INTERNET);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_SETTINGS)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_SETTINGS);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
			}
			if (checkSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
			}
			if (checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
			}
			if (checkSelfPermission(Manifest.permission.WAKE_LOCK)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WAKE_LOCK);
			}
			if (checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
			}
			// The request is made only when something is missing, and the navigation timer started
			// in onStart does not wait for the user's answer.
			if (permissions.size() > 0) {
				String[] permArray = permissions.toArray(new String[permissions.size()]);
				requestPermissions(permArray, permissionRequestCode);
			}

			if (!Settings.canDrawOverlays(this)) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splashscreen);
		requestRequiredPermissions();
		// Written on every create under App.versionCodeKey in shared preferences.
		SharedHelper.putInt(this, App.versionCodeKey, AppUtils.getVersionCode(App.getInstance()));
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();

		loginRecords = App.dbHelper.queryDealerInfo();
		// With no rows, the defaults of 0 and false stay in place and the timer later opens the
		// login screen.
		if (loginRecords != null && loginRecords.size() > 0) {
			rememberPassword = Integer.parseInt(loginRecords.get(loginRecords.size() - 1)
					.get("ISRECORDPASSWORD").toString());

			// The stored LASTLOGINTIME string is judged by App.isWithin30Days.
			loginTimeValid = App.isWithin30Days(loginRecords.get(loginRecords.size() - 1).get(
					"LASTLOGINTIME").toString());
		}

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Remembered and valid opens MainActivity. Remembered but expired shows a toast
				// and then opens LoginActivity. A flag other than 1 opens LoginActivity silently.
				if (rememberPassword == 1 && loginTimeValid) {
					startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
				} else {

					if (rememberPassword == 1 && !loginTimeValid) {
						showToastById(R.string.login_time_invalid);
					}
					startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
				}

				// Applied right after startActivity, and the splash then finishes so it is not
				// left in the back stack.
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				finish();
			}
		}, splashDelayMillis);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The splash finishes whenever it stops being visible, so back from the next screen never
		// returns here, and a navigation still pending is dropped.
		handler.removeCallbacksAndMessages(null);
		finish();
	}

}
