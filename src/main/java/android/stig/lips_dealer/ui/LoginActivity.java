/*
 * Runs the login screen: checks that account and password are filled in, then sends a JSON login
 * request from a worker thread through SoapUtils to the "ReceiveData" service operation. The
 * worker writes its results into the activity's fields and reports back through messageHandler.
 * Code 0 means success: the handler saves the account details to LoginPrefs and opens
 * MainActivity. Code 1 means failure and only closes the loading dialog, because the worker has
 * already shown the toast. userName and password must be read from the inputs before the thread
 * starts, because the worker reads those same fields.
 */
package android.stig.lips_dealer.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;
import android.stig.lips_dealer.helper.JsonUtils;
import android.stig.lips_dealer.helper.LoginPrefs;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bratetra.lib.utils.NetUtils;
import com.bratetra.lib.utils.SoapUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LIPS dealer app login screen.
 */

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {

	private EditText userEdit;
	private EditText passwordEdit;
	private CheckBox rememberCheck;
	/**
	 * 1 when the remember box was checked at submit time, 0 otherwise; it is stored with the
	 * dealer info on success.
	 */
	private int rememberFlag = 0;
	private String userName = null;
	private String password = null;
	private String salesCode = null;
	private String dealerName = null;
	private String errorMessage = null;
	private String response = null; // Web Service response

	/**
	 * Only the account is restored from LoginPrefs; the password field always starts empty.
	 */
	private void loadSavedUser() {
		userName = LoginPrefs.getAccount(this);
		if (!TextUtils.isEmpty(userName)) {
			userEdit.setText(userName);
		}
	}

	/**
	 * Also copies both inputs into userName and password, which LoginRunnable sends, so this must
	 * run before the thread is started.
	 */
	private boolean hasEmptyInput() {
		userName = userEdit.getText().toString();
		password = passwordEdit.getText().toString();
		return (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password));
	}

	private void bindViews() {
		userEdit = (EditText) findViewById(R.id.login_edt_user);
		passwordEdit = (EditText) findViewById(R.id.login_edt_password);
		rememberCheck = (CheckBox) findViewById(R.id.login_cb_remember);
	}

	/**
	 * Handle the message from login thread.
	 * If login success, store user preferences and load main application screen.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Failure (1) only closes the dialog, because LoginRunnable shows the error toast
			// itself.
			switch (msg.what) {
			case 0:
				// login success, show main app window
				dismissLoading();
				// Account keeps the typed login name, while Username receives the dealer name
				// returned by the server.
				LoginPrefs.setAccount(LoginActivity.this, userName);
				LoginPrefs.setUsername(LoginActivity.this, dealerName);
				LoginPrefs.setPassword(LoginActivity.this, password);
				LoginPrefs.setSalesCode(LoginActivity.this, salesCode);
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			case 1:
				dismissLoading();
				break;

			}
		};
	};

	/**
	 * Submit login action to server and wait for server response.
	 */
	private class LoginRunnable implements Runnable
	{
		@Override
		public void run() {
			// A fresh random id is made for each attempt; startTime goes into the request and into
			// every log row for this attempt.
			String cacheId = UUID.randomUUID().toString();
			String startTime = App.dbHelper.getCurrentTime();
			try {
				JSONObject requestData = new JSONObject();
				requestData.put(App.dataTypeKey, App.loginAction);
				requestData.put(App.cacheIdKey, cacheId);
				requestData.put(App.userAccountKey, userName);
				requestData.put(App.passwordKey, password);
				requestData.put(App.timeKey, startTime);

				// The request is built before the connectivity check, but nothing is sent when
				// offline.
				if (!NetUtils.isConnected(LoginActivity.this)) {
					messageHandler.sendEmptyMessage(1);
					showToastById(R.string.network_error);
				} else {
					response = SoapUtils.Send(App.serviceUrl, "ReceiveData",
							requestData.toString());
					// An empty or null reply counts as a service error, and no log row is written
					// for it.
					if (TextUtils.isEmpty(response)) {
						messageHandler.sendEmptyMessage(1);
						showToastById(R.string.login_service_err);
					} else if (JsonUtils.isStatusOk(response) &&
							JsonUtils.isFieldEqual(App.loginAction, response)) {
						// Success needs an OK status and the login action echoed back; even then,
						// an empty sales code is handled as an account problem and the remark is
						// logged.
						salesCode = JsonUtils.getJsonField(
								App.salesCodeKey, response);
						dealerName = JsonUtils.getJsonField(
								App.dealerNameKey, response);
						if (TextUtils.isEmpty(salesCode)) {
							messageHandler.sendEmptyMessage(1);
							errorMessage = JsonUtils.getJsonField(
									App.remarkKey, response);
							App.dbHelper.insertLog(
							startTime, 1, errorMessage, null);
							showToast("用户名异常！");
						} else {
							// Stores the dealer record, a success log row, the vehicle list from
							// the reply and any notifications, in that order, before signalling
							// success.
							App.dbHelper.saveDealerInfo(salesCode, dealerName, userName,
									null, password, rememberFlag, App.dbHelper.getCurrentTime());
							App.dbHelper.insertLog(startTime, 1,
									getResources().getString(R.string.login_success), null);
							App.saveVehicleList(App.vehiclesKey, response);
							JsonUtils.showNotifications(
									getApplicationContext(), response);
							messageHandler.sendEmptyMessage(0);
						}
					} else {
						// Server rejected the login: its remark text is logged and also shown to
						// the user as is.
						messageHandler.sendEmptyMessage(1);
						errorMessage = JsonUtils.getJsonField(
								App.remarkKey, response);
						App.dbHelper.insertLog(
								startTime, 1, errorMessage, null);
						showToast(errorMessage);
					}
				}
			} catch (JSONException e) {
				// Any JSON error is reported as a plain login failure.
				messageHandler.sendEmptyMessage(1);
				showToastById(R.string.login_fail);
				e.printStackTrace();
			}
		}
	}

	public void btnClick(View view) {
		switch (view.getId())
		{
			case R.id.login_btn_submit:
				if (hasEmptyInput()) {
					showToastById(R.string.login_user_or_password_null);
				} else {
					// The account is saved before the request, so it is pre-filled next time even
					// if this login fails.
					LoginPrefs.setAccount(this, userName);
					showLoadingDialog(R.string.login_ing);
					if (rememberCheck.isChecked()) {
						rememberFlag = 1;
					} else {
						rememberFlag = 0;
					}
					new Thread(new LoginRunnable()).start();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		bindViews();
		loadSavedUser();
		checkNetwork();
	}

	/**
	 * Finishing on stop takes the screen off the back stack once MainActivity covers it, so Back
	 * from there cannot return here.
	 */
	@Override
	public void onStop() {
		super.onStop();
		dismissLoading();
		finish();
	}
}
