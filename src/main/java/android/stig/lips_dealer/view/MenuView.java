/*
 * Side menu with three entries. setActivity stores the hosting MainActivity and registers the
 * click listeners. onClick then starts the info or password screen from that activity, or runs an
 * update check.
 */
package android.stig.lips_dealer.view;

import android.content.Context;
import android.content.Intent;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;
import android.stig.lips_dealer.ui.DealerInfoActivity;
import android.stig.lips_dealer.ui.MainActivity;
import android.stig.lips_dealer.ui.ScreenChangePasswd;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bratetra.lib.update.UpdateManager;

/**
 * 主界面左侧滑出的菜单：经销商信息、修改密码、检查更新
 */
public class MenuView extends LinearLayout implements View.OnClickListener {

	private MainActivity activity;

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called after inflation. Until it runs, no item has a listener, so onClick can never
	 * see a null activity.
	 */
	public void setActivity(MainActivity activity) {
		this.activity = activity;
		findViewById(R.id.menu_info_txt).setOnClickListener(this);
		findViewById(R.id.menu_passwd_txt).setOnClickListener(this);
		findViewById(R.id.menu_setting_txt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any id other than the three registered ones falls through and does nothing.
		switch (v.getId()) {
		case R.id.menu_info_txt:
			activity.startActivity(new Intent(activity, DealerInfoActivity.class));
			break;
		case R.id.menu_passwd_txt:
			activity.startActivity(new Intent(activity, ScreenChangePasswd.class));
			break;
		case R.id.menu_setting_txt:
			// 手动检查更新，下载的安装包存为 lips_dealer.apk
			new UpdateManager(activity, "lips_dealer.apk", App.updateUrl).checkVersion(false);
			break;
		}
	}
}
