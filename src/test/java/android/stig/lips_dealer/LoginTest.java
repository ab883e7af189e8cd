/*
 * Covers splash routing and login. It checks what a successful login stores, logs and notifies,
 * and the refusals for an empty password, a wrong password and no network. It also checks splash
 * decisions by remember flag and login age, and two App and JsonUtils helpers called directly.
 */
package android.stig.lips_dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.stig.lips_dealer.database.DatabaseContracts;
import android.stig.lips_dealer.helper.JsonUtils;
import android.stig.lips_dealer.helper.LoginPrefs;
import android.stig.lips_dealer.ui.LoginActivity;
import android.stig.lips_dealer.ui.MainActivity;
import android.stig.lips_dealer.ui.SplashScreenActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Splash routing and login against the dealer server stand-in. */
public class LoginTest extends WithServer {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the LOG_CONTENT of the last log row, or null for an empty table, so a test can
	 * assert that no attempt was logged.
	 */
	private String lastLog() {
		List<android.content.ContentValues> logs = rows(DatabaseContracts.LogTable.logUri);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).getAsString("LOG_CONTENT");
	}

	@Test
	public void dealerLogsInAndLandsOnMainScreen() throws Exception {
		Intent next = login("dealer01", "123456", true);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Login with remember set stores the dealer row with ISRECORDPASSWORD "1", plus the
		// account, password and sales code in LoginPrefs.
		Map<String, Object> dealer = App.dbHelper.queryDealerInfo().get(0);
		assertEquals("S1001", dealer.get("SALESCODE"));
		assertEquals("华东汽车销售有限公司", dealer.get("DEALERNAME"));
		assertEquals("1", dealer.get("ISRECORDPASSWORD"));
		assertEquals(app.getString(R.string.login_success), lastLog());
		// The three unreceived vehicles are stored and announced in one notification whose tap
		// opens the splash screen.
		assertEquals(3, App.dbHelper.queryUnreceivedVehicles().size());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("您有 3 辆车待接收", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("dealer01", LoginPrefs.getAccount(app));
		assertEquals("123456", LoginPrefs.getPassword(app));
		assertEquals("S1001", LoginPrefs.getSalesCode(app));
	}

	@Test
	public void loginRefusalsShowTheirReason() throws Exception {
		LoginActivity screen = submitLogin("dealer01", "", false);
		waitUntil(() -> true);
		assertEquals(app.getString(R.string.login_user_or_password_null), ShadowToast.getTextOfLatestToast());
		// The empty password is rejected before any request, so no log row exists.
		assertNull(lastLog());

		screen = submitLogin("dealer01", "654321", false);
		// A wrong password is logged with the server's message, opens nothing and stores no dealer
		// row.
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("用户名或密码错误", lastLog());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(App.dbHelper.queryDealerInfo().isEmpty());

		// With no active network, login stops at the network error toast and starts no next
		// screen.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen = submitLogin("dealer01", "123456", false);
		waitUntil(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void splashOpensMainScreenForRememberedRecentLogin() throws Exception {
		login("dealer01", "123456", true);
		// A remembered login from just now is recent enough for splash to open the main screen.
		assertEquals(MainActivity.class.getName(), splash());
	}

	@Test
	public void splashSendsOldOrUnrememberedLoginToLoginScreen() throws Exception {
		login("dealer01", "123456", false);
		assertEquals(LoginActivity.class.getName(), splash());
		// Without remember, splash goes to login with no toast. With remember but an old login
		// time, it goes to login and shows login_time_invalid.
		assertFalse(ShadowToast.showedToast(app.getString(R.string.login_time_invalid)));

		App.dbHelper.saveDealerInfo("S1001", "华东汽车销售有限公司", "dealer01", null, "123456", 1, "2020-01-01 08:00:00");
		assertEquals(LoginActivity.class.getName(), splash());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_time_invalid)));
	}

	@Test
	public void within30DaysCountsWholeDays() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long day = 24 * 3600 * 1000L;
		// 29 days and one hour back is within 30 days; 30 days and one minute back is not.
		// Unparsable text gives false.
		assertTrue(App.isWithin30Days(format.format(new Date(System.currentTimeMillis() - 29 * day - 3600 * 1000L))));
		assertFalse(App.isWithin30Days(format.format(new Date(System.currentTimeMillis() - 30 * day - 60 * 1000L))));
		assertFalse(App.isWithin30Days("not a date"));
	}

	@Test
	public void statusIsOkBySendFlagElseByStatus() {
		// SENDFLAG decides alone, even beside Status 1. Without it, Status 1 as a number or a
		// string means ok. Invalid JSON is not ok.
		assertTrue(JsonUtils.isStatusOk("{\"SENDFLAG\":1}"));
		assertFalse(JsonUtils.isStatusOk("{\"SENDFLAG\":0,\"Status\":1}"));
		assertTrue(JsonUtils.isStatusOk("{\"Status\":\"1\"}"));
		assertFalse(JsonUtils.isStatusOk("{\"Status\":0}"));
		assertFalse(JsonUtils.isStatusOk("not json"));
	}
}
