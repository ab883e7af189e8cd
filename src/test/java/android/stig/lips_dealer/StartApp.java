package android.stig.lips_dealer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetra.lib.utils.SharedHelper;

import dealerserver.DealerServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start command (README): Robolectric, as the app's host, launches the app as Android would
 * (App, then the manifest's launcher activity and the service the app asks for), lets the splash
 * delay pass, prints the screen it lands on and writes it to target/start-screen.png, then the
 * result of the version check that the service's alarm starts. Without -Dlips.server it runs the
 * dealer server stand-in in-process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void startServer() throws Exception {
		if (System.getProperty("lips.server") == null) {
			DealerServer server = DealerServer.start(0, DealerServer.DEFAULT_DATA);
			System.setProperty("lips.server", "http://127.0.0.1:" + server.getPort());
		}
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device's clock shows the current time, and alarms go off when they are due.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowAlarmManager.setAutoSchedule(true);
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(LocationService.class, service).create();
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = WithServer.follow(launch);
		System.out.println("Started " + screen.getClass().getSimpleName() + " against " + App.serviceUrl);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			screen = WithServer.follow(next);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Landed on " + screen.getClass().getSimpleName() + ":");
		View root = screen.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start-screen.png");
		// The daily version check went off at the start: its reply is stored once its thread is done.
		for (int i = 0; i < 100 && SharedHelper.getString(app, App.txtAddressKey, "").isEmpty(); i++) {
			Thread.sleep(50);
		}
		System.out.println("Version check: the server has version " + SharedHelper.getInt(app, App.versionCodeKey, 0)
				+ ", update text at " + SharedHelper.getString(app, App.txtAddressKey, "(no reply)"));
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
