/*
 * Tests the location service feeding App's coordinates into receipts and a daily GPS file. Also
 * covers the daily alarm that stores the server's version and reddens the menu badge, the menu's
 * update check through download and install, the update text, one-time alarms, and the SOAP log.
 * Shadow system services supply location, alarm, download and package data, and waitUntil covers
 * results that arrive asynchronously.
 */
package android.stig.lips_dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.stig.lips_dealer.ui.MainActivity;
import android.widget.TextView;

import com.bratetra.lib.download.DownloadUtils;
import com.bratetra.lib.update.UpdateInfo;
import com.bratetra.lib.update.UpdateInfoService;
import com.bratetra.lib.utils.AlarmUtils;
import com.bratetra.lib.utils.MyLog;
import com.bratetra.lib.utils.SharedHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The device's location, the daily version check, the update from the menu, and the log file. */
public class DeviceTest extends WithServer {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The host starts the service that App.onCreate asked for. */
	private void startLocationService() {
		// Takes the queued service start, checks that it targets LocationService, and creates the
		// service with that same Intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LocationService.class, started).create();
	}

	private static String read(String path) throws Exception {
		File file = new File(path);
		// A missing file reads as "", so polling and endsWith checks fail rather than throw.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static int menuBadge(MainActivity main) {
		// Tells the plain badge from the red one by the drawable resource the background was
		// created from.
		return shadowOf(main.findViewById(R.id.top_btn_menu).getBackground()).getCreatedFromResId();
	}

	private AlertDialog checkVersionFromMenu() throws Exception {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.menu_setting_txt).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void deviceLocationReachesAppAndIsSentAndLogged() throws Exception {
		startLocationService();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.28);
		location.setLongitude(121.16);
		location.setTime(System.currentTimeMillis());
		// The simulated fix goes through the shadow LocationManager. App keeps the coordinates as
		// strings, hence the string comparisons.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		waitUntil(() -> "31.28".equals(App.latitude));
		assertEquals("121.16", App.longitude);

		login("dealer01", "123456", false);
		// Receiving vehicle 0 sends a receipt whose LAT the server records for GV1. Today's GPS
		// file must end with the coordinate line.
		receive(0);
		assertEquals("31.28", server.receipt("GV1").getString("LAT"));
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(read(App.gpsDirectory + day + ".txt").endsWith(" --> LAT: 31.28 , LON: 121.16\n"));
	}

	@Test
	public void dailyAlarmStoresServerVersionAndTheBadgeFollows() throws Exception {
		startLocationService();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// 24 * 3600 * 1000 ms is one day, the repeat interval of the version alarm.
		assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(R.drawable.btn_menu_bg, menuBadge(controller.get()));

		// Firing the alarm by hand runs the version check. The stored text address and version 2
		// (instead of the default 1) show it finished.
		alarm.operation.send();
		waitUntil(() -> SharedHelper.getString(app, App.txtAddressKey, "").endsWith("/update/update_dealer.txt"));
		assertEquals(2, SharedHelper.getInt(app, App.versionCodeKey, 1));
		// Pausing and resuming re-runs the badge check, which now shows the red badge and the
		// update icon at the right of the setting item (compound drawable index 2).
		controller.pause().resume();
		assertEquals(R.drawable.btn_menu_bg_red, menuBadge(controller.get()));
		TextView setting = controller.get().findViewById(R.id.menu_setting_txt);
		assertEquals(R.drawable.update, shadowOf(setting.getCompoundDrawables()[2]).getCreatedFromResId());
	}

	@Test
	public void newerVersionFromTheMenuIsDownloaded() throws Exception {
		// Makes the system downloads provider appear installed before the update is offered.
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		shadowOf(app.getPackageManager()).installPackage(downloads);

		AlertDialog dialog = checkVersionFromMenu();
		assertEquals("新增车辆跟踪节点显示，修正若干问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> SharedHelper.getLong(app, DownloadUtils.KEY_DOWNLOAD_ID, -1L) != -1L);

		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
				.getRequest(SharedHelper.getLong(app, DownloadUtils.KEY_DOWNLOAD_ID, -1L));
		// The request points at lips_dealer.apk beside update_dealer.txt on the update URL.
		assertEquals(App.updateUrl.replace("update_dealer.txt", "lips_dealer.apk"), shadowOf(request).getUri().toString());

		// Once the download has finished, the next press installs the downloaded package.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The local URI column gives the target path. A built package is copied there so the
		// install step has a real file.
		Cursor download = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		download.moveToFirst();
		File apk = new File(Uri.parse(download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
		Files.copy(new File("target/app.ap_").toPath(), apk.toPath());
		// Installed version 0 is below the server's 2, so the second check offers the update
		// again. With the download finished, it starts an install Intent with the package MIME
		// type.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		checkVersionFromMenu().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void sameVersionIsAlreadyNewest() throws Exception {
		// Installed version 2 equals the server's, so the dialog says the app is newest and no
		// download id is stored.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		AlertDialog dialog = checkVersionFromMenu();
		assertEquals(app.getString(R.string.update_new), shadowOf(dialog).getMessage().toString());
		assertEquals(-1L, SharedHelper.getLong(app, DownloadUtils.KEY_DOWNLOAD_ID, -1L));
	}

	@Test
	public void updateTextIsReadByField() {
		UpdateInfo info = new UpdateInfoService(App.updateUrl).getUpDateInfo();
		assertEquals("2", info.getVersion());
		assertEquals("新增车辆跟踪节点显示，修正若干问题", info.getDescription());
		assertTrue(info.getUrl().endsWith("/update/lips_dealer.apk"));
		// With the server stopped, getUpDateInfo returns null.
		server.stop();
		assertNull(new UpdateInfoService(App.updateUrl).getUpDateInfo());
	}

	@Test
	public void oneTimeAlarmCarriesItsExtrasAndCanBeCancelled() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		AlarmUtils.set(app, AlarmReceiver.class, 7, App.getVersionAction, "2030-01-02 03:04:05");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The trigger time is the local-time parse of the same text. The saved Intent carries the
		// action, the id and the type extras.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-02 03:04:05").getTime(), alarm.getTriggerAtMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmUtils.ALARM_ACTION, intent.getAction());
		assertEquals(7, intent.getIntExtra(AlarmUtils.ID, 0));
		assertEquals(App.getVersionAction, intent.getStringExtra(AlarmUtils.TYPE));

		// Cancelling with the same receiver and id removes the alarm. Time text that does not
		// parse schedules nothing.
		AlarmUtils.cancle(app, AlarmReceiver.class, 7);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		AlarmUtils.set(app, AlarmReceiver.class, 8, App.getVersionAction, "tomorrow");
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void soapRequestsAndRepliesAreDumpedToTheDaysLog() throws Exception {
		login("dealer01", "123456", false);
		// The day's log lives in the LOG folder under the app directory. Both the DEALERLOGIN
		// request and the reply must appear.
		assertTrue(MyLog.getFile().startsWith(App.appDirectory + "LOG" + File.separator));
		waitUntil(() -> {
			try {
				String log = read(MyLog.getFile());
				return log.contains("jsonStr:{\"DATATYPE\":\"DEALERLOGIN\"") && log.contains("Return:{\"DATATYPE\":\"DEALERLOGIN\"");
			} catch (Exception e) {
				return false;
			}
		});
	}
}
