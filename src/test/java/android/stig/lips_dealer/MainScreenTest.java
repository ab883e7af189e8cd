/*
 * Exercises MainActivity after login. It covers the sliding menu opened and closed by button,
 * swipe and back, the double back press needed to finish, the buttons and menu items starting
 * their screens, the forced password change after a first login, and the dealer information
 * screen.
 */
package android.stig.lips_dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.stig.lips_dealer.ui.DealerInfoActivity;
import android.stig.lips_dealer.ui.MainActivity;
import android.stig.lips_dealer.ui.ReceiveHistoryActivity;
import android.stig.lips_dealer.ui.ReceiveVehicleActivity;
import android.stig.lips_dealer.ui.ResearchActivity;
import android.stig.lips_dealer.ui.ScreenChangePasswd;
import android.stig.lips_dealer.ui.StatusVehicleActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen with its sliding menu, the first-login password change and the dealer's information. */
public class MainScreenTest extends WithServer {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The menu is hidden by a negative left margin and shown at margin 0, so the margin gives its
	 * position.
	 */
	private static int menuMargin(MainActivity main) {
		return ((LinearLayout.LayoutParams) main.findViewById(R.id.main_menu).getLayoutParams()).leftMargin;
	}

	/**
	 * Sends down, one move at the midpoint, and up at y 100 over 100 ms. For example, 10 to 300
	 * swipes right and 300 to 10 swipes left.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * Clicks the view and returns the started activity's class name. This consumes that Intent, so
	 * the next call sees only its own.
	 */
	private static String opened(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuOpensAndClosesByButtonSwipeAndBack() throws Exception {
		MainActivity main = (MainActivity) follow(login("dealer01", "123456", false));
		int hidden = menuMargin(main);
		assertTrue(hidden < 0);

		main.findViewById(R.id.top_btn_menu).performClick();
		// Both the static isMenuOpen flag and the margin must reach their end state, since the
		// menu slides over time.
		waitUntil(() -> MainActivity.isMenuOpen && menuMargin(main) == 0);
		main.onBackPressed();
		waitUntil(() -> !MainActivity.isMenuOpen && menuMargin(main) == hidden);

		View mainView = main.findViewById(R.id.main_main);
		swipe(mainView, 10, 300);
		waitUntil(() -> MainActivity.isMenuOpen && menuMargin(main) == 0);
		swipe(mainView, 300, 10);
		waitUntil(() -> !MainActivity.isMenuOpen && menuMargin(main) == hidden);

		// With the menu closed, the first back only shows the exit toast; the second finishes the
		// activity.
		main.onBackPressed();
		waitUntil(() -> app.getString(R.string.exit).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void buttonsAndMenuItemsOpenTheirScreens() throws Exception {
		MainActivity main = (MainActivity) follow(login("dealer01", "123456", false));
		assertEquals(ReceiveVehicleActivity.class.getName(), opened(main, R.id.main_btn_receive));
		assertEquals(StatusVehicleActivity.class.getName(), opened(main, R.id.main_btn_status));
		assertEquals(ReceiveHistoryActivity.class.getName(), opened(main, R.id.main_btn_history));
		assertEquals(ResearchActivity.class.getName(), opened(main, R.id.main_btn_research));
		assertEquals(DealerInfoActivity.class.getName(), opened(main, R.id.menu_info_txt));
		assertEquals(ScreenChangePasswd.class.getName(), opened(main, R.id.menu_passwd_txt));
	}

	@Test
	public void firstLoginMustChangeThePasswordBeforeLeaving() throws Exception {
		// dealer02 with 0000 leads straight to the change-password dialog.
		MainActivity main = (MainActivity) follow(login("dealer02", "0000", false));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("首次登陆，请修改密码！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent change = shadowOf(main).getNextStartedActivity();
		// The password screen gets startType 1. The default of 2 in the check would reveal a
		// missing extra.
		assertEquals(1, change.getIntExtra("startType", 2));
		ScreenChangePasswd screen = (ScreenChangePasswd) follow(change);
		// Neither back nor the top back button leaves while the initial password is unchanged; a
		// dialog explains why instead.
		screen.onBackPressed();
		screen.findViewById(R.id.top_btn_back).performClick();
		assertFalse(screen.isFinishing());
		assertEquals("您还没有修改初始密码，请修改后退出！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void dealerInfoShowsTheLastDealerRecord() throws Exception {
		login("dealer01", "123456", true);
		DealerInfoActivity info = start(DealerInfoActivity.class);
		assertEquals("华东汽车销售有限公司", ((TextView) info.findViewById(R.id.info_txt_name)).getText().toString());
		String text = ((TextView) info.findViewById(R.id.info_txt_info)).getText().toString();
		// The info text lists sales code, account and login time separated by blank lines, and
		// ends with the remember-password answer.
		assertTrue(text, text.startsWith("经销商编码：S1001\n\n账户名：dealer01\n\n登录时间："));
		assertTrue(text, text.endsWith("记住密码：是"));
	}
}
