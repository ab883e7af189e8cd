package android.stig.lips_dealer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.stig.lips_dealer.ui.LoginActivity;
import android.widget.EditText;

import dealerserver.DealerServer;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against a fresh dealer server stand-in on this machine, the app pointed at it
 * through the lips.server setting before App.onCreate reads it.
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

	@Before
	public void startServer() throws Exception {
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

	/** Logs in from the login screen; returns the intent of the screen it opens next. */
	public static Intent login(String account, String password) throws InterruptedException {
		LoginActivity screen = start(LoginActivity.class);
		((EditText) screen.findViewById(R.id.login_edt_user)).setText(account);
		((EditText) screen.findViewById(R.id.login_edt_password)).setText(password);
		screen.findViewById(R.id.login_btn_submit).performClick();
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}
}
