/*
 * Shows transport tracking for one VIN passed in the "vin" extra. onCreate binds the views, then
 * loadVinFromIntent either finishes on a missing VIN or shows a loading dialog and runs
 * loadRunnable on a new thread. The worker requests tracking data for that VIN, stores the carrier
 * fields and the NodeInfo list in fields, then signals handler: 1 fills the carrier texts, 2
 * dismisses the dialog with an error toast, and 3 sets editText and binds NodeInfoAdapter. A
 * logout broadcast finishes the activity.
 */
package android.stig.lips_dealer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.NodeInfoAdapter;
import android.stig.lips_dealer.R;
import android.stig.lips_dealer.database.NodeInfo;
import android.stig.lips_dealer.helper.JsonUtils;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetra.lib.utils.NetUtils;
import com.bratetra.lib.utils.SoapUtils;
import com.bratetra.lib.utils.ToastUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VinDetailActivity extends BaseActivity {
	

	private BroadcastReceiver logoutReceiver;
	
	private String vin;
	/**
	 * These default to empty text, so a failed load shows blanks instead of null.
	 */
	private String toCode = "";
	//承运商代码、司机电话、标签号
	private String carrier = "";
	private String customerPhone = "";
	private String carrierNum = "";
	/**
	 * Stays null until a successful load. Bundle.getParcelableArrayList also returns null when
	 * "InfoList" is missing.
	 */
	private List<NodeInfo> infos;
	private ListView trackListView;
	private NodeInfoAdapter adapter;
	private TextView vinTextView;
	private EditText editText;
	private TextView carrierView;
	private TextView carrierPhoneView;
	private TextView carrierNumberView;
	
	/**
	 * Created on the UI thread, so the worker's messages run there, where the views can be
	 * touched.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what)
			{
			case 0:
				showLoadingDialog(R.string.receive_ing);
				break;
			case 1:	//获取详细信息成功
				dismissLoading();
				carrierView.setText(carrier);
				carrierPhoneView.setText(customerPhone);
				carrierNumberView.setText(carrierNum);
				break;
			case 2:	//获取详细信息失败
				dismissLoading();
				ToastUtils.show(VinDetailActivity.this, "获取详细信息失败，请稍后重试！", Toast.LENGTH_SHORT);
				break;	
			// loadRunnable is started only from loadVinFromIntent, which runs once in onCreate. So
			// the adapter is bound once, with whatever infos holds at that time.
			case 3:	//刷新列表
				
				editText.setText(toCode);
				if (adapter == null)
				{
					adapter = new NodeInfoAdapter(VinDetailActivity.this, infos);
					trackListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

				break;
			default:
				break;
			}
		}
		
	};
	
	/****************************** [END] handler *****************************/
	
	/******************************** [BEGIN] Runnable ******************************/
	/**
	 * 获取车辆调令追踪
	 */
	private Runnable loadRunnable = new Runnable(){
		
		@Override
		public void run() 
		{
			try {
				
				// Offline sends only message 2, so no list is bound and editText is left
				// unchanged.
				if (!NetUtils.isConnected(VinDetailActivity.this)) //未联网
				{
					handler.sendEmptyMessage(2);
					return;
				}
				
				JSONObject json = new JSONObject();
				
				json.put(App.dataTypeKey, App.vehiclesTrackingAction); //操作码
				json.put(App.cacheIdKey, UUID.randomUUID().toString());
				// The same VINCODE key that the vehicle list maps use.
				json.put("VINCODE", vin);
				
				String data = SoapUtils.Send(App.serviceUrl, "ReceiveData", json.toString());
				Log.e("----------------", data+"");
				if (!TextUtils.isEmpty(data)) {
					if (JsonUtils.isStatusOk(data) && JsonUtils.isFieldEqual(App.vehiclesTrackingAction, data))
					{//获取详细信息成功
						Bundle ext = App.parseDealInfo("TRACKING", data);
						// getString with a default gives "" for keys missing from the parsed
						// Bundle.
						toCode = ext.getString("toCode", "");
						carrier = ext.getString("carrier", "");
						customerPhone = ext.getString("customerPhone", "");
						carrierNum = ext.getString("carrierNum", "");
						infos = ext.getParcelableArrayList("InfoList");
						// Queued before message 3, so the carrier texts are set before the list is
						// bound.
						handler.sendEmptyMessage(1);
					}
					else //服务器返回了错误信息
					{
						// The error toast follows message 2, and message 3 still follows below.
						handler.sendEmptyMessage(2);	//获取详细信息失败
						showToast(JsonUtils.getJsonField(App.remarkKey, data));
					}
						
				}
				else
					handler.sendEmptyMessage(2);	//获取详细信息返回为空
					
			} catch (JSONException e) {
				handler.sendEmptyMessage(2);	//获取详细信息异常
				e.printStackTrace();
			}
			// Sent after every path except the offline return, even after a failure, so editText
			// gets toCode and the list is bound with the current infos.
			handler.sendEmptyMessage(3); //刷新列表
			
		}	
	};
	
	/******************************** [END] Runnable ******************************/
	
	/******************************** [BEGIN] UI *******************************/
	
	private void registerLogoutReceiver()
	{
		this.logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("android.stig.lips_dealer.logout_app".equals(intent.getAction()))
					finish();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.stig.lips_dealer.logout_app");
		this.registerReceiver(this.logoutReceiver, filter);
	}
	
	private void unregisterLogoutReceiver()
	{
		if (this.logoutReceiver != null) {
			this.unregisterReceiver(this.logoutReceiver);
			this.logoutReceiver = null;
		}
	}
	
	/** 从 intent extra 加载车辆 vin码 */
	private void loadVinFromIntent()
	{
		// A null or empty extra ends the activity. finish does not stop onCreate, so the receiver
		// is still registered and onDestroy still unregisters it.
		vin = getIntent().getStringExtra("vin");
		if (!TextUtils.isEmpty(vin))
		{
			vinTextView.setText(vin);
			// Shown before the thread starts, so message 1 or 2 has a dialog to dismiss.
			showLoadingDialog(R.string.update_refreshing);
			new Thread(loadRunnable).start();
		}
		else
		{
			ToastUtils.show(this, "VIN码异常，请重试！", Toast.LENGTH_SHORT);
			this.finish();
		}
	}
	
	private void onStartExtra()
	{ 
		
	}
	
	/**
	 * Must run before loadVinFromIntent, which writes to vinTextView.
	 */
	private void initViews()
	{
		trackListView = (ListView)findViewById(R.id.track_view);
		vinTextView = (TextView)this.findViewById(R.id.vin_code_tv);
		editText = (EditText)this.findViewById(R.id.editText);
		carrierView = (TextView)this.findViewById(R.id.carrier_tv);
		carrierPhoneView = (TextView)this.findViewById(R.id.carrier_phone_tv);
		carrierNumberView = (TextView)this.findViewById(R.id.carrier_number_tv);
	}
	
	/******************************** [END] UI **********************************/
	
	/******************************** [BEGIN] Override ********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_vin_detail);
		
		setTitle(R.string.title_transpport_info);
		
		initViews();//初始化ui
		// Runs after initViews because it sets the VIN text and may start the load.
		loadVinFromIntent(); //从 intent 加载 vin码
		registerLogoutReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the null check covers a receiver that is
		// already gone.
		unregisterLogoutReceiver();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		onStartExtra();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	/********************************* [END] Override*******************************/
}
