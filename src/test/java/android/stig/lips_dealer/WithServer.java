package android.stig.lips_dealer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.stig.lips_dealer.ui.LoginActivity;
import android.stig.lips_dealer.ui.ReceiveVehicleActivity;
import android.stig.lips_dealer.ui.SplashScreenActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import dealerserver.DealerServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs each test against a fresh dealer server stand-in on this machine, the app pointed at it
 * through the lips.server setting before App.onCreate reads it; helpers drive the app's screens
 * as a dealer would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

	private static int port;
	protected DealerServer server;

	@BeforeClass
	public static void pointAppAtServer() throws Exception {
		if (port == 0) {
			ServerSocket socket = new ServerSocket(0);
			port = socket.getLocalPort();
			socket.close();
		}
		System.setProperty("lips.server", "http://127.0.0.1:" + port);
	}

	/**
	 * The host's part: the device's clock shows the current time (Robolectric's starts at 1970 for
	 * the app's classes), the user has granted the app its permissions, and the server runs.
	 */
	@Before
	public void startServer() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		server = DealerServer.start(port, DealerServer.DEFAULT_DATA);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, which the app's worker threads report to, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens the screen an activity asked for, with the intent it gave. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the splash screen; returns the class of the screen it opens after its 2 s. */
	public static String splash() {
		SplashScreenActivity splash = start(SplashScreenActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	/** Fills in the login screen and presses login. */
	public static LoginActivity submitLogin(String account, String password, boolean remember) {
		LoginActivity screen = start(LoginActivity.class);
		((EditText) screen.findViewById(R.id.login_edt_user)).setText(account);
		((EditText) screen.findViewById(R.id.login_edt_password)).setText(password);
		((CheckBox) screen.findViewById(R.id.login_cb_remember)).setChecked(remember);
		screen.findViewById(R.id.login_btn_submit).performClick();
		return screen;
	}

	/** Logs in; returns the intent of the screen the login screen opens. */
	public static Intent login(String account, String password, boolean remember) throws InterruptedException {
		LoginActivity screen = submitLogin(account, password, remember);
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Opens the receive screen and waits for its refresh from the server. */
	public static ReceiveVehicleActivity openReceive() throws InterruptedException {
		ReceiveVehicleActivity screen = start(ReceiveVehicleActivity.class);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** Taps the rows, presses send and confirms. */
	public static void sendSelected(ReceiveVehicleActivity screen, int... rows) {
		ListView list = screen.findViewById(R.id.list_view);
		for (int row : rows) {
			shadowOf(list).performItemClick(row);
		}
		screen.findViewById(R.id.receive_btn_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bnt_ok).performClick();
	}

	/** Receives the rows from the receive screen; returns the intent of the rating screen it opens. */
	public static Intent receive(int... rows) throws InterruptedException {
		ReceiveVehicleActivity screen = openReceive();
		sendSelected(screen, rows);
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** A fresh view of a list's row, as its adapter draws it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The rows of one of the app's tables, as its content provider gives them. */
	public static List<ContentValues> rows(Uri table) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
			while (c.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, row);
				rows.add(row);
			}
		}
		return rows;
	}
}
