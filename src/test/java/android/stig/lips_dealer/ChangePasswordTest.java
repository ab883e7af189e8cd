/*
 * Drives the password change screen through the WithServer helpers. It covers the local validation
 * toasts, a successful change that logs out and restarts, and a change the server refuses. A
 * successful change ends in System.exit, so one test installs RefuseExit around the submit and
 * removes it in finally.
 */
package android.stig.lips_dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.stig.lips_dealer.helper.LoginPrefs;
import android.stig.lips_dealer.ui.LoginActivity;
import android.stig.lips_dealer.ui.MainActivity;
import android.stig.lips_dealer.ui.ScreenChangePasswd;
import android.stig.lips_dealer.ui.SplashScreenActivity;
import android.widget.EditText;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowToast;

/** Changing the password against the dealer server stand-in. */
public class ChangePasswordTest extends WithServer {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Keeps the test JVM alive when the app exits; Robolectric must not instrument it. */
	@DoNotInstrument
	static class RefuseExit extends SecurityManager {
		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}

		@Override
		public void checkPermission(Permission perm) {
		}
	}

	/**
	 * Fills old, new and confirm in that order, then presses confirm. The same screen is reused,
	 * so each call overwrites all three fields.
	 */
	private static void submit(ScreenChangePasswd screen, String old, String fresh, String confirm) {
		((EditText) screen.findViewById(R.id.original_passwd_et)).setText(old);
		((EditText) screen.findViewById(R.id.new_passwd_et)).setText(fresh);
		((EditText) screen.findViewById(R.id.confirm_passwd_et)).setText(confirm);
		screen.findViewById(R.id.confirm_button).performClick();
	}

	@Test
	public void eachPasswordRuleShowsItsToast() {
		ScreenChangePasswd screen = start(ScreenChangePasswd.class);
		// Each row is old, new, confirm, expected toast. The rows cover an empty field in each
		// position, five- and thirteen-character new passwords, and a mismatched confirmation.
		String[][] cases = {
				{ "", "abcdef", "abcdef", "请输入原密码！" },
				{ "123456", "", "abcdef", "请输入新密码！" },
				{ "123456", "abcdef", "", "请再输入一次新密码！" },
				{ "123456", "abcde", "abcde", "新的密码至少6个字符！" },
				{ "123456", "abcdefghijklm", "abcdefghijklm", "新的密码不能超过12个字符！" },
				{ "123456", "abcdef", "abcdeg", "两次密码不一致！" } };
		for (String[] c : cases) {
			submit(screen, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Equal counts show that each rejected submit raised exactly one toast and nothing else
		// did.
		assertEquals(cases.length, ShadowToast.shownToastCount());
	}

	@Test
	public void changedPasswordLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
		MainActivity main = (MainActivity) follow(login("dealer01", "123456", true));
		ScreenChangePasswd screen = start(ScreenChangePasswd.class);
		System.setSecurityManager(new RefuseExit());
		try {
			submit(screen, "123456", "654321", "654321");
			// The condition never holds. The test expects the wait to be cut short by the
			// SecurityException from an exit with status 0.
			waitUntil(() -> false);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// After the exit, the screen has asked for the splash screen, the saved account is empty,
		// and the dealer row's remember flag is "0".
		Intent restart = shadowOf(screen).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
		waitUntil(main::isFinishing);
		assertEquals("", LoginPrefs.getAccount(app));
		assertEquals("0", App.dbHelper.queryDealerInfo().get(0).get("ISRECORDPASSWORD"));

		// With that flag reset, splash routes to login, where the old password is refused and only
		// the new one reaches MainActivity.
		assertEquals(LoginActivity.class.getName(), splash());

		submitLogin("dealer01", "123456", false);
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MainActivity.class.getName(), login("dealer01", "654321", false).getComponent().getClassName());
	}

	@Test
	public void refusedPasswordChangeShowsTheServersMark() throws Exception {
		login("dealer01", "123456", false);
		ScreenChangePasswd screen = start(ScreenChangePasswd.class);
		submit(screen, "111111", "654321", "654321");
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertTrue(shadowOf(screen).peekNextStartedActivity() == null);
	}
}
