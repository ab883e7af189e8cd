/*
 * Shows the dealer's details: the name in one text view, and the sales code, account, last login
 * time and remember-password choice in a scrollable second view. The data comes from
 * App.dbHelper.queryDealerInfo, using the last row returned. The screen finishes when the logout
 * broadcast arrives and also whenever it is stopped, so every visit builds it again from scratch.
 */
package android.stig.lips_dealer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 *显示经销商用户信息的Activity.
 *经销商登录之后可以查看本地经销商信息 
 */
public class DealerInfoActivity extends BaseActivity {

	private TextView nameText, infoText;
	private BroadcastReceiver logoutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dealerinfo);
		setTitle(R.string.menu_info);
		initViews();
		showDealerInfo();
		registerLogoutReceiver();
	}

	// 注销
	private void registerLogoutReceiver() {

		logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A logout broadcast closes this screen. The receiver is registered in onCreate
				// and removed in onDestroy.
				if ("android.stig.lips_dealer.logout_app".equals(intent.getAction())) {
					finish();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.stig.lips_dealer.logout_app");
		registerReceiver(logoutReceiver, intentFilter);
	}

	private void unregisterLogoutReceiver() {
		if (logoutReceiver != null) {
			unregisterReceiver(logoutReceiver);
			logoutReceiver = null;
		}
	}
	
	/**
	 * 显示经销商用户信息
	 */

	private StringBuffer infoBuffer = new StringBuffer();

	/**
	 * infoBuffer is appended to and never reset, which is why this method runs only once, from
	 * onCreate.
	 */
	private void showDealerInfo() {

		List<Map<String, Object>> mapList = App.dbHelper.queryDealerInfo();
		// The last row returned is shown. With no rows, both text views keep their layout content.
		if (mapList != null && mapList.size() > 0) {
			// 拿到用户最后一条信息，即当前用户的最新信息
			Map<String, Object> dealerInfo = mapList.get(mapList.size() - 1);
			String dealerName = dealerInfo.get("DEALERNAME").toString(); // 经销商名称！
			nameText.setText(dealerName);

			String salesCode = dealerInfo.get("SALESCODE").toString(); // 经销商编码
			String account = dealerInfo.get("ACCOUNT").toString(); // 经销商编号
			String loginTime = dealerInfo.get("LASTLOGINTIME").toString(); // 最后登录时间
			// Values from cursorToMaps are strings, so the flag is parsed back into a number. Any
			// value other than 0 or 1 adds no remember-password line.
			int flag = Integer.parseInt(dealerInfo.get("ISRECORDPASSWORD")
					.toString()); // 是否记录密码

			infoBuffer.append("经销商编码：" + salesCode);
			infoBuffer.append("\n\n账户名：" + account);
			infoBuffer.append("\n\n登录时间：" + loginTime);
			// 0：不记住密码，1：记住密码
			if (flag == 0)
				infoBuffer.append("\n\n记住密码：否");
			else if (flag == 1)
				infoBuffer.append("\n\n记住密码：是");
			infoText.setText(infoBuffer);
		}
	}

	private void initViews() {

		nameText = (TextView) findViewById(R.id.info_txt_name);
		infoText = (TextView) findViewById(R.id.info_txt_info);
		infoText.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering keeps a second call from unregistering the
		// receiver twice.
		unregisterLogoutReceiver();
	}

	@Override
	protected void onStop() {
		// Because the screen finishes when stopped, returning to it creates it again and reloads
		// the dealer data.
		finish();
		super.onStop();
	}

}
