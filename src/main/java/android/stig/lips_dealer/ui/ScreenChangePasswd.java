/*
 * Lets the logged-in user change the password. The three fields are checked locally, then the
 * account and the old and new passwords are sent to the service on a background AsyncTask. On
 * success the stored login is cleared, the location service stops and a logout broadcast goes out.
 * The splash screen is then started and the process ends. A startType extra of 1 marks a forced
 * change of the initial password. In that case back is blocked with a dialog, both through the
 * back callback and through onBackPressed.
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
import android.stig.lips_dealer.LocationService;
import android.stig.lips_dealer.R;
import android.stig.lips_dealer.helper.JsonUtils;
import android.stig.lips_dealer.helper.LoginPrefs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bratetra.lib.utils.NetUtils;
import com.bratetra.lib.utils.NotificationUtils;
import com.bratetra.lib.utils.SoapUtils;
import com.bratetra.lib.utils.ToastUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenChangePasswd extends BaseActivity {

	private EditText originalPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	private Button confirmButton;
	private String oldPassword, newPassword, confirmPassword;
	private BroadcastReceiver actionReceiver;
	/**
	 * Defaults to 2 when the extra is absent, and only the value 1 changes behaviour.
	 */
	private int startType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_passwd);
		setTitle(R.string.menu_chang_passwd);

		bindViews();
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmChange();
			}
		});

		setBackCallback(new BackCallback() {
			@Override
			public void onBack() {
				// Same rule as onBackPressed, applied to the back action passed to
				// setBackCallback.
				if (startType == 1) {
					// The dialog's only button does nothing, so the user stays on this screen
					// until the change succeeds.
					new AlertDialog.Builder(ScreenChangePasswd.this).setTitle("提示")
							.setMessage("您还没有修改初始密码，请修改后退出！").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				} else {
					finish();
				}
			}
		});

		registerActionReceiver();
		// Read after the callbacks are set up, which is safe because startType is only checked
		// when back is pressed.
		readStartType();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterActionReceiver();
	}

	private void bindViews() {
		confirmButton = (Button) findViewById(R.id.confirm_button);
		originalPasswordEdit = (EditText) findViewById(R.id.original_passwd_et);
		newPasswordEdit = (EditText) findViewById(R.id.new_passwd_et);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_passwd_et);
	}

	private void logoutAndExit() {
		// The remembered password is cleared using the account and password from LoginPrefs, which
		// must happen before clearLogin erases them.
		App.dbHelper.clearRememberedPassword(LoginPrefs.getAccount(this), LoginPrefs.getPassword(this));
		LoginPrefs.clearLogin(this);
		NotificationUtils.cancle(this);
		stopService(new Intent(this, LocationService.class));
		// Sends the action that other screens, such as the satisfaction screen, listen for in
		// order to finish themselves.
		sendBroadcast(new Intent("android.stig.lips_dealer.logout_app"));
		startActivity(new Intent(this, SplashScreenActivity.class));
		// Ends the process right after asking for the splash screen, so the user must log in again
		// with the new password.
		System.exit(0);
	}

	/**
	 * 请求服务器进行修改密码
	 */
	private void submitPasswordChange() {
		// Raised for the length of the request and lowered in onPostExecute.
		busy = true;

		// show progress
		showProgress("正在处理中...");
		new AsyncTask<Object, Object, Object>() {

			// Left empty when offline, when the reply is empty or when building the JSON fails;
			// onPostExecute then reads status as -1 and shows the default failure text.
			Bundle resultBundle = new Bundle();

			@Override
			protected Object doInBackground(Object... params) {
				if (!NetUtils.isConnected(ScreenChangePasswd.this)) {
					return resultBundle;
				}

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(App.dataTypeKey, "ChangePwd");
					jsonObject.put(App.cacheIdKey, UUID.randomUUID().toString());
					jsonObject.put("Phone", LoginPrefs.getAccount(ScreenChangePasswd.this));
					jsonObject.put("OldPassword", oldPassword);
					jsonObject.put("NewPassword", newPassword);
					String response = SoapUtils.Send(App.serviceUrl, "ReceiveData",
							jsonObject.toString());
					Log.e("----------------", response + "");
					if (!TextUtils.isEmpty(response)) {
						if (JsonUtils.isStatusOk(response)) {
							resultBundle.putInt("status", 1);
						} else {
							resultBundle.putInt("status", -1);
							// The service's Mark text becomes the toast; a null value still falls
							// back to the default message, because getString with a default also
							// covers null.
							resultBundle.putString("mark",
									JsonUtils.getJsonField("Mark", response));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return resultBundle;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				hideProgress();
				busy = false;
				if (result != null) {
					Bundle data = (Bundle) result;
					// Only an OK reply stores status 1, and every other case shows an error toast
					// and keeps the screen open.
					if (data.getInt("status", -1) == 1) {
						ToastUtils.show(ScreenChangePasswd.this, "密码修改成功！",
								Toast.LENGTH_SHORT);
						logoutAndExit();
					} else {
						String mark = data.getString("mark", "操作失败，请重试！");
						ToastUtils.show(ScreenChangePasswd.this, mark,
								Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtils.show(ScreenChangePasswd.this, "操作失败，请重试！",
							Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}

	private void confirmChange() {
		if (validateInput()) {
			submitPasswordChange();
		}
	}

	/**
	 * Checks run in order and only the first failure is reported. The new password must be 6 to 12
	 * characters inclusive: 5 characters are rejected, 12 are accepted and 13 are rejected. The
	 * values are kept in fields for the background task.
	 */
	private boolean validateInput() {
		oldPassword = originalPasswordEdit.getEditableText().toString();
		newPassword = newPasswordEdit.getEditableText().toString();
		confirmPassword = confirmPasswordEdit.getEditableText().toString();

		boolean result = false;

		if (TextUtils.isEmpty(oldPassword)) {
			ToastUtils.show(this, "请输入原密码！", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(newPassword)) {
			ToastUtils.show(this, "请输入新密码！", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(confirmPassword)) {
			ToastUtils.show(this, "请再输入一次新密码！", Toast.LENGTH_SHORT);
		} else if (newPassword.length() < 6) {
			ToastUtils.show(this, "新的密码至少6个字符！", Toast.LENGTH_SHORT);
		}else if (newPassword.length() > 12) {
			ToastUtils.show(this, "新的密码不能超过12个字符！", Toast.LENGTH_SHORT);
		} else if (!newPassword.equals(confirmPassword)) {
			ToastUtils.show(this, "两次密码不一致！", Toast.LENGTH_SHORT);
		} else {
			result = true;
		}
		return result;
	}

	private void readStartType() {
		Intent intent = getIntent();
		if (intent != null) {
			startType = intent.getIntExtra("startType", 2);
		}
	}

	private void registerActionReceiver() {
		actionReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("".equals(action)) {

				}
			}
		};
		IntentFilter filter = new IntentFilter();
		registerReceiver(actionReceiver, filter);
	}

	private void unregisterActionReceiver() {
		// Nulling the field after unregistering makes a second call a no-op.
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (startType == 1) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("您还没有修改初始密码，请修改后退出！")
					.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		} else {
			finish();
		}
	}
}
