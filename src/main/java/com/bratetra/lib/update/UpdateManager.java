/*
 * Checks a remote descriptor for a newer version code and offers the download through dialogs.
 * checkVersion stores the isAuto flag and runs CheckTask, whose background step fills the shared
 * info field through UpdateInfoService and compares it with AppUtils.getVersionCode. The UI
 * callbacks then read that same field. In auto mode no progress dialog appears and nothing is
 * shown when the app is current; in manual mode a progress dialog covers the check and a warning
 * dialog reports that no update exists. Accepting the update dialog passes info's URL to
 * DownloadUtils.downloadCheck.
 */
package com.bratetra.lib.update;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;

import com.bratetra.lib.download.DownloadUtils;
import com.bratetra.lib.utils.AppUtils;
import com.bratetra.lib.utils.SDCardUtils;
import com.bratetra.lib.utils.ToastUtils;
import com.bratetra.lib.view.MyProgressDialog;

public class UpdateManager {
	private Context mContext;
	private CheckTask checkTask;
	private MyProgressDialog myProgressDialog;
	private UpdateInfo info;
	/**
	 * Passed on as downloadCheck's fileName argument.
	 */
	private String downloadPath = null;//下载路径
	private String updateURL=null;
	public int pd_MaxLen = 0;
	public int pd_Process = 0;
	private boolean isAuto=false;

	public UpdateManager(Context context,String downloadPath,String updateURL) {
		mContext = context;
		this.downloadPath=downloadPath;
		this.updateURL=updateURL;
		myProgressDialog = new MyProgressDialog(mContext, getRes("MyProgressDialog", "style"));
	}
	/**
	 * Resolves resources by name in the host app's package, so this code needs no R class of its
	 * own; an unknown name yields 0.
	 */
	private  int getRes(String name,String defType){
		return mContext.getResources().getIdentifier(name, defType,mContext.getPackageName());
	}

	private void showUpdateDialog() {

		Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getRes("update_find", "string"));
		builder.setMessage(info.getDescription());
		// Back cannot dismiss this dialog; it closes through its OK button.
		builder.setCancelable(false);
		builder.setPositiveButton(getRes("ok", "string"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int arg1) {
				if (SDCardUtils.isSDCardEnable()) {
					// The download starts only when SDCardUtils reports the card usable, and
					// downloadPath serves as the file name.
					DownloadUtils.downloadCheck(mContext, info.getUrl(),downloadPath);
				}else{
					ToastUtils.showShort(mContext, getRes("sdcard_error", "string"));
				}	
			}
		});
		AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		//set before show
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void warningDialog(int titleRes,int msgRes) {
		Builder builder = new AlertDialog.Builder(mContext,getRes("MyDialog", "style"));
		builder.setTitle(titleRes);
		builder.setMessage(msgRes);
		builder.setPositiveButton(getRes("ok", "string"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		//set before show
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public void checkVersion(boolean isAuto){
		this.isAuto=isAuto;
		checkTask = new CheckTask();
		checkTask.execute();
	}
	
	class CheckTask extends AsyncTask<Integer, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the progress dialog is shown before the
			// network request begins.
			if(!isAuto){
				myProgressDialog.show(getRes("update_check", "string"));
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean update = false;
			try {
				UpdateInfoService uis = new UpdateInfoService(updateURL);
				info = uis.getUpDateInfo();
				// parseInt throws on a non-numeric version, and the catch turns that into no
				// update; a remote "12" against a local 11 reports an update.
				if (info != null && Integer.parseInt(info.getVersion()) > AppUtils.getVersionCode(mContext)) {
					update = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return update;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Both modes show the update dialog when the result is true; only manual mode
			// dismisses the progress dialog and reports that no update exists.
			if(!isAuto){
				myProgressDialog.dismiss();
				if (result) {
					showUpdateDialog();
				} else {
					warningDialog(getRes("warning", "string"), getRes("update_new", "string"));
				}
			}else{
				if(result){
					showUpdateDialog();
				}
			}
			// Don't forget to stop the task!
			checkTask.cancel(true);
		}
	}

}
