/*
 * Provides shared behaviour for the app's screens: toasts, alert and error dialogs, a loading
 * dialog, a progress dialog, a network check and top-bar buttons. showToast can be called from any
 * thread, because it hands the text to a Handler created with the activity. That Handler shows
 * message 99 as a toast and sends message 98 to showErrorDialog. The loading dialog exists only
 * after onCreate. setTitle and btnBackClick expect the screen's layout to contain the top-bar
 * views. The back button calls a registered BackCallback when one is set and otherwise finishes
 * the activity.
 */
package android.stig.lips_dealer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.stig.lips_dealer.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratetra.lib.utils.NetUtils;
import com.bratetra.lib.utils.ToastUtils;
import com.bratetra.lib.view.MyProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
	public boolean busy = false;
	public PowerManager.WakeLock wakeLock = null;

	protected boolean exitPending = false;
	private ProgressDialog progressDialog = null;

	private MyProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
		// This must run before showLoadingDialog or dismissLoading, which use the dialog without a
		// null check.
		loadingDialog = new MyProgressDialog(this, R.style.MyProgressDialog);
	}

	public void dismissLoading() {
		loadingDialog.dismiss();
	}

	public void showToastById(int msgID) {
		showToast(getString(msgID));
	}

	interface BackCallback {
		void onBack();
	}

	private BackCallback backCallback;

	public void setBackCallback(BackCallback backCallback) {
		this.backCallback = backCallback;
	}

	@Override
	public void setTitle(int resId) {
		TextView title = (TextView) findViewById(R.id.top_txt);
		title.setText(resId);
	}

	public void showToast(final String content) {
		if (!TextUtils.isEmpty(content)) {
			Message msg = new Message();
			// Code 99 is what the Handler below turns into a short toast. Empty or null text is
			// dropped before any message is sent.
			msg.what = 99;
			msg.obj = content;
			handler.sendMessage(msg);
		}

	}

	/**
	 * The Handler is created during field initialisation, so it is bound to the looper of the
	 * thread that constructs the activity. Messages sent from background threads are handled on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 98:
				showErrorDialog(msg.obj.toString());
				break;

			case 99:
				ToastUtils.showShort(getApplicationContext(), msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	public void showAlertDialog(String title, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Two presses within 2000 ms exit the screen. The first press sets exitPending and shows a
	 * hint. A Timer clears the flag after 2000 ms, and a press while the flag is still set
	 * finishes the activity.
	 */
	protected void confirmExit() {
		if (!exitPending) {
			exitPending = true;
			showToastById(R.string.exit);
			new Timer().schedule(new TimerTask() {
				public void run() {
					exitPending = false;
				}
			}, 2000);
		} else {
			finish();
		}
	}

	public void showLoadingDialog(int resID) {
		loadingDialog.show(resID);
	}

	public void showErrorDialog(String content) {
		showAlertDialog(getString(R.string.error), content);
	}

	public void btnBackClick(View v) {
		switch (v.getId()) {
		// If a BackCallback is registered, it takes over the back button entirely and the activity
		// does not finish on its own.
		case R.id.top_btn_back:
			if (backCallback != null) {
				backCallback.onBack();
			} else {
				finish();
			}
			break;
		case R.id.top_btn_menu:
			openOptionsMenu();
			break;
		default:
			break;
		}
	}

	public void showProgress(String msg) {
		// Any earlier progress dialog is dismissed first, so at most one is tracked in
		// progressDialog. The "" + msg below turns a null message into the text null.
		hideProgress();
		progressDialog = new ProgressDialog(this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("" + msg);
		progressDialog.show();
	}

	protected boolean checkNetwork() {
		if (!NetUtils.isConnected(this)) {
			showNetworkErrorDialog();
			return false;
		}

		return true;
	}

	public void showNetworkErrorDialog() {

		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		final View view = getLayoutInflater().inflate(R.layout.dialog, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		Button buttonOk = (Button) view.findViewById(R.id.dialog_bnt_ok);
		Button buttonCancel = (Button) view.findViewById(R.id.dialog_bnt_cancle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();

		title.setText(getResources().getString(R.string.network_error));
		message.setText(getResources().getString(R.string.network_disconnected));
		buttonOk.setText(getResources().getString(R.string.network_setting));
		buttonOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent;
				// Above API level 10 the general settings screen opens. On older versions the
				// wireless settings screen opens through an explicit component name.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				BaseActivity.this.startActivity(intent);
				dialog.dismiss();

			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
