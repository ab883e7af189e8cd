/*
 * Shows a modal progress dialog with a rotating image and a message, shared as one static instance
 * per context. getIntance hands out that instance; the first show call runs onCreate, which
 * inflates the layout and finds its views through resources looked up by name. Stopping the dialog
 * clears the shared reference, so the next request builds a fresh one.
 */
package com.bratetra.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyProgressDialog extends Dialog {

	/**
	 * Shared instance; set by getIntance and cleared in onStop.
	 */
	private static MyProgressDialog	 myProgressDialog;

	private ImageView img;
	private Context mContext;
	private TextView txt;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * Calls with the same context return the same instance and ignore the theme; a call with another
	 * context replaces it, and a dismissed dialog is let go.
	 */
	public static MyProgressDialog getIntance(Context context, int theme) {
		if (myProgressDialog == null || myProgressDialog.mContext != context) {
			myProgressDialog = new MyProgressDialog(context, theme);
		}
		return myProgressDialog;
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists in the app package.
	 */
	private int getRes(String name, String res) {
		return getContext().getResources().getIdentifier(name, res,
				getContext().getPackageName());
	}

	private void initView() {
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(getRes("my_progress_dialog", "layout"), null);
		setContentView(rl);
		setCanceledOnTouchOutside(false);
		txt = (TextView) rl.findViewById(getRes("my_pd_txt", "id"));
		img = (ImageView) rl.findViewById(getRes("my_pd_img", "id"));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Compared with this so that stopping an older dialog does not clear a newer instance made
		// for another context.
		if (myProgressDialog == this) {
			myProgressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	public void show(int txtId) {
		// super.show() comes first because the first show runs onCreate, which sets img and txt;
		// before that they are null.
		super.show();
		Animation an = AnimationUtils.loadAnimation(mContext,
				getRes("pd_rotate", "anim"));
		img.startAnimation(an);
		txt.setText(txtId);
	}

	public void show(String text) {
		super.show();
		Animation an = AnimationUtils.loadAnimation(mContext,
				getRes("pd_rotate", "anim"));
		img.startAnimation(an);
		txt.setText(text);
	}

}
