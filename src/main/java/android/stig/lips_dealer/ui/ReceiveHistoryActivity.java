package android.stig.lips_dealer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LIPS dealer app data receiving history screen.
 */

public class ReceiveHistoryActivity extends BaseActivity {

	private ListView historyList;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private HistoryAdapter adapter;
	private BroadcastReceiver logoutReceiver;

	/**
	 * Any logout_app broadcast finishes this screen.
	 */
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

	/**
	 * Rebuilds the shared list in place. Each receive record gets a second query for its vehicles,
	 * and its count is the size of that result.
	 */
	private void loadRecords() {
		list.clear();
		List<Map<String, Object>> receiveList = App.dbHelper.queryReceiveVehicles();
		for (int i = 0; i < receiveList.size(); i ++) {
			Map<String, Object> record = new HashMap<String, Object>();
			// The id is read back as a string and parsed, so the value stored under RV_ID must
			// print as an integer.
			int rvId = Integer.parseInt(receiveList.get(i).get("RV_ID").toString());
			String gvid = receiveList.get(i).get("GVID").toString();
			List<Map<String, Object>> vehicleList = App.dbHelper.queryReceivedVehicleByRvId(rvId);
			record.put("RV_ID", rvId);
			record.put("GVID", gvid);
			record.put(App.receiveTimeKey, receiveList.get(i).get("RECEIVETIME").toString());
			record.put(App.countKey, vehicleList.size());
			record.put(App.vehiclesKey, vehicleList);
			list.add(record);
		}
	}

	private void refreshList() {
		loadRecords();
		// initViews has already created the adapter, so after onCreate this always takes the
		// setRecords branch.
		if (adapter == null) {
			adapter = new HistoryAdapter(this, list);
		} else {
			adapter.setRecords(list);
		}
		historyList.setAdapter(adapter);
	}

	public void initViews() {
		historyList = (ListView) findViewById(R.id.history_list);
		adapter = new HistoryAdapter(this, list);
		historyList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		setTitle(R.string.title_history);

		// onStart runs right after this, so the records are queried again before the screen first
		// appears.
		loadRecords();
		initViews();
		registerLogoutReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterLogoutReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshList();
	}
}
