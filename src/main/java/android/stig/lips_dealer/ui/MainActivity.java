/*
 * Runs the main screen, with a side menu that slides over the main view by changing the menu's
 * left margin. The margin runs from menuMinMargin (minus the menu width, so fully hidden) to
 * menuMaxMargin (0, fully shown). Touches on the main view drag the margin directly. On release,
 * the drag distance or the fling speed picks a direction, and MenuSlideTask animates to the end in
 * 60px steps. The static isMenuOpen flag records the last completed slide and decides how drags,
 * the menu button and Back behave. The screen also closes on the logout broadcast, asks first-time
 * users to change their password, and flags a newer server version.
 */
package android.stig.lips_dealer.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;
import android.stig.lips_dealer.helper.LoginPrefs;
import android.stig.lips_dealer.view.MainView;
import android.stig.lips_dealer.view.MenuView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetra.lib.utils.AppUtils;
import com.bratetra.lib.utils.SharedHelper;

/**
 * LIPS dealer app main screen.
 */

public class MainActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Static, so it is shared by every instance; it is set only once a slide finishes or in
	 * initViews.
	 */
	public static boolean isMenuOpen;

	private int screenWidth;
	private int menuMinMargin;
	private int menuMaxMargin = 0;
	/**
	 * The width of main view still showing when the menu is open; initViews replaces the initial
	 * 200 with a fifth of the screen width.
	 */
	private int visibleStripWidth = 200;
	private float touchDownX;
	private float touchMoveX;
	private float touchUpX;
	private VelocityTracker velocityTracker;
	private BroadcastReceiver logoutReceiver;

	private LinearLayout.LayoutParams menuParams;
	private MainView mainView;
	private MenuView menuView;

	private void pause(long milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void trackTouch(MotionEvent event) {
		// Obtained lazily on the first event of a gesture and recycled on ACTION_UP, so each
		// gesture measures its own velocity.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void registerLogoutReceiver() {
		logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("android.stig.lips_dealer.logout_app".equals(action)) {
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.stig.lips_dealer.logout_app");
		registerReceiver(logoutReceiver, filter);
	}

	private void unregisterLogoutReceiver() {
		if (logoutReceiver != null) {
			unregisterReceiver(logoutReceiver);
			logoutReceiver = null;
		}
	}

	private void showFirstLoginDialog() {
		String password = LoginPrefs.getPassword(this);
		// A stored password of "0000" is treated as a first login, and the dialog cannot be
		// dismissed without going to the change screen.
		if ("0000".equals(password)) {
			// 点击“确定”后转向修改密码界面
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("首次登陆，请修改密码！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											MainActivity.this,
											ScreenChangePasswd.class);
									intent.putExtra("startType", 1);
									startActivity(intent);
								}
							}).show();
		}
	}

	private void initViews() {

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 屏幕宽度
		screenWidth = wm.getDefaultDisplay().getWidth();
		// Example: on a 1080px screen the strip is 216, the menu is 864 wide and menuMinMargin is
		// -864.
		visibleStripWidth = screenWidth / 5;

		mainView = (MainView) findViewById(R.id.main_main);
		menuView = (MenuView) findViewById(R.id.main_menu);
		menuView.setActivity(this);

		menuParams = (LinearLayout.LayoutParams) menuView.getLayoutParams();
		// 菜单宽度为屏幕宽度减去主界面露出的宽度
		menuParams.width = screenWidth - visibleStripWidth;
		// 左边缘赋值为负的菜单宽度，即菜单完全隐藏
		menuMinMargin = -menuParams.width;
		menuParams.leftMargin = menuMinMargin;
		isMenuOpen = false;

		mainView.getLayoutParams().width = screenWidth;
		mainView.setOnTouchListener(this);
	}

	private boolean isSwipeClosing() {
		return (touchUpX - touchDownX) < 0 && MainActivity.isMenuOpen;
	}

	private boolean isSwipeOpening() {
		return (touchUpX - touchDownX) > 0 && !MainActivity.isMenuOpen;
	}

	private boolean shouldOpenMenu() {
		// Opens on a drag longer than half the screen or a release faster than 200 px/s; e.g. a
		// 600px drag on 1080px (more than 540) opens.
		return ((touchUpX - touchDownX) > (screenWidth/2)) || getReleaseVelocity() > 200;
	}

	private boolean shouldCloseMenu() {
		// The strip width is added because the open menu already leaves it showing; on 1080px a
		// leftward drag of more than 540 - 216 = 324px closes it.
		return ((touchDownX - touchUpX + visibleStripWidth) > (screenWidth/2)) || getReleaseVelocity() > 200;
	}

	public class MenuSlideTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Starts from the current margin, so a slide continues from wherever a drag left the
			// menu.
			int margin = menuParams.leftMargin;
			while (true) {
				// Example: from -864 with +60 there are 14 steps up to -24, then 36 passes 0 and
				// is clamped; that is about 280ms at 20ms per step.
				margin = margin + params[0];
				if (margin > menuMaxMargin) {
					margin = menuMaxMargin;
					break;
				}
				if (margin < menuMinMargin) {
					margin = menuMinMargin;
					break;
				}
				publishProgress(margin);
				pause(20);
			}

			// The open state follows only the sign of the step; it is set on the worker thread
			// before onPostExecute applies the final margin.
			if (params[0] > 0) {
				MainActivity.isMenuOpen = true;
			} else {
				MainActivity.isMenuOpen = false;
			}
			return margin;
		}

		protected void applyMargin(Integer margin) {
			menuParams.leftMargin = margin;
			menuView.setLayoutParams(menuParams);
		}

		protected void applyProgress(Integer... params) {
			menuParams.leftMargin = params[0];
			menuView.setLayoutParams(menuParams);
		}

		@Override
		protected void onPostExecute(Integer margin) {
			applyMargin(margin);
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			applyProgress(params);
		}
	}

	private int getReleaseVelocity() {
		// Units of 1000 give pixels per second; this must be called before releaseVelocityTracker
		// in the same ACTION_UP.
		velocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) velocityTracker.getXVelocity());
	}

	private void releaseVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.top_btn_menu:
			if (isMenuOpen) {
				closeMenu();
			} else {
				openMenu();
			}
			break;
		}
	}

	public void refreshUpdateBadge() {

		Button btnMenu = (Button) findViewById(R.id.top_btn_menu);
		TextView txtSetting = (TextView) findViewById(R.id.menu_setting_txt);
		// Defaults to 1 when no server version is stored, so the badge stays off unless a higher
		// version code was saved.
		int serverVersion = SharedHelper.getInt(App.getInstance(),
				App.versionCodeKey, 1);
		int localVersion = AppUtils.getVersionCode(App.getInstance());
		if (serverVersion > localVersion) {
			btnMenu.setBackgroundResource(R.drawable.btn_menu_bg_red);
			txtSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.update, 0);
		} else {
			btnMenu.setBackgroundResource(R.drawable.btn_menu_bg);
			txtSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	public void openMenu() {
		new MenuSlideTask().execute(60);
	}

	public void closeMenu() {
		new MenuSlideTask().execute(-60);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first and asks to exit only when the menu is already closed.
		if (MainActivity.isMenuOpen) {
			closeMenu();
		} else {
			confirmExit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initViews();
		checkNetwork();
		registerLogoutReceiver();
		showFirstLoginDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterLogoutReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUpdateBadge();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		trackTouch(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMoveX = event.getRawX();
			int scrollX = (int) (touchMoveX - touchDownX);
			if (isMenuOpen) {
				// An open menu has margin 0, so the drag offset itself becomes the margin; a
				// closed menu moves out from the hidden position.
				menuParams.leftMargin = scrollX;
			} else {
				menuParams.leftMargin = menuMinMargin + scrollX;
			}

			if (menuParams.leftMargin < menuMinMargin) {
				menuParams.leftMargin = menuMinMargin;
			} else if (menuParams.leftMargin > menuMaxMargin) {
				menuParams.leftMargin = menuMaxMargin;
			}
			menuView.setLayoutParams(menuParams);
			break;
		case MotionEvent.ACTION_UP:
			touchUpX = event.getRawX();
			// If there was no movement, or the drag went towards the state the menu is already in,
			// no slide runs.
			if (isSwipeOpening()) {
				if (shouldOpenMenu()) {
					openMenu();
				} else {
					closeMenu();
				}
			} else if (isSwipeClosing()) {
				if (shouldCloseMenu()) {
					closeMenu();
				} else {
					openMenu();
				}
			}
			releaseVelocityTracker();
			break;
		}
		return true;
	}
}
