/*
 * Lists the vehicles for the logged-in sales code. onCreate binds the views, empties the list,
 * registers a logout receiver, shows a loading dialog and runs loadRunnable on a new thread; the
 * refresh button repeats the last two steps. The worker posts a JSON request through SoapUtils,
 * stores the parsed list in vehicles, then sends messages 2 and 3 so handler dismisses the dialog
 * and rebinds ReceiveAdapter. Tapping a row opens VinDetailActivity for that row's VINCODE, and a
 * logout broadcast finishes the activity.
 */
package android.stig.lips_dealer.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;
import android.stig.lips_dealer.helper.JsonUtils;
import android.stig.lips_dealer.helper.LoginPrefs;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetra.lib.utils.NetUtils;
import com.bratetra.lib.utils.SoapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists vehicles for the logged-in sales code. loadRunnable fetches them on a worker thread, and
 * handler applies the result on the thread that created this activity.
 */
public class StatusVehicleActivity extends BaseActivity {

	/**
	 * Registered in onCreate and unregistered in onDestroy. It is set to null afterwards so a
	 * second unregister is skipped.
	 */
	private BroadcastReceiver logoutReceiver;
	
	//接收车辆列表
	List<Map<String, Object>> vehicles;
	
	//车辆 id 列表
	private List<String> selectedVins = new ArrayList<String>();
	
	//评价信息
	private String gvid;
	private int rvId;
	
	//ui
	private ListView listView;
	private Button sendButton;
	
	//适配器
	private ReceiveAdapter adapter;
	
	/********* 监听器  *********/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		// which indexes the vehicles field. That matches the row only while the field and the
		// adapter hold the same list. A load that finishes before message 3 is handled replaces
		// the field first.
		@Override
		public void onItemClick(AdapterView<?> pa, View view, int which, long id) 
		{//查看选中车辆详情
			String vin = vehicles.get(which).get("VINCODE").toString(); //车架号
			Intent intent = new Intent(StatusVehicleActivity.this,VinDetailActivity.class);
			intent.putExtra("vin", vin);
			startActivity(intent);
		}
	};
	
	/********* handler  *********/
	private Handler handler = new Handler(){

		// Built on the thread that creates the activity with the no-argument constructor, so
		// messages from the worker thread are handled on that thread.
		@Override
		public void handleMessage(Message msg) {
			
			
			// Case 1 queues message 3, so the list is rebound after this case returns and the
			// activity has been started.
			switch (msg.what)
			{
			case 1:	//成功接收并签收
				dismissLoading();
				showToastById(R.string.receive_success);	
				handler.sendEmptyMessage(3);
				
				//跳转到评论界面
				Intent intent = new Intent();
				intent.setClass(StatusVehicleActivity.this, SatisfactionActivity.class);
				intent.putExtra(App.gvidKey, gvid);
				intent.putExtra("RV_ID", rvId);
				startActivity(intent);
				break;
			case 2:	
				dismissLoading();
				break;
			case 3:	//刷新列表
				
				// The adapter is created only once and then reused. setAdapter is called again on
				// every refresh so the ListView reads the new count.
				if (vehicles != null && vehicles.size() > 0)
				{
					if (adapter == null)
						adapter = new ReceiveAdapter(StatusVehicleActivity.this, vehicles);
					adapter.setVehicles(vehicles); //传递车辆信息
					listView.setAdapter(adapter);	//设置 adapter
					sendButton.setVisibility(View.VISIBLE);
				}
				else
					sendButton.setVisibility(View.INVISIBLE);
				sendButton.setVisibility(View.INVISIBLE);
				break;
				
			default:
				break;
			}
		}
		
	};
	
	/******************* [END] handler **************************/
	
	/********* 其他函数  *********/
	/**
	 * 加载车辆列表
	 */
	private Runnable loadRunnable = new Runnable(){

		@Override
		public void run() 
		{//加载要接收的车辆

			// The JSONException can only come from json.put.
			try {
				
				// When offline, only message 2 is sent, so the loading dialog closes but the list
				// stays as it was.
				if (!NetUtils.isConnected(StatusVehicleActivity.this)) //未联网
				{
					handler.sendEmptyMessage(2);
					return;
				}
				
				JSONObject json = new JSONObject();

				json.put(App.dataTypeKey, App.commodityInfoAction);
				// Each request carries a fresh random cache id.
				json.put(App.cacheIdKey, UUID.randomUUID().toString());
				json.put(App.salesCodeKey, LoginPrefs.getSalesCode(getApplicationContext()));

				String data = SoapUtils.Send(App.serviceUrl, "ReceiveData", json.toString());
				Log.e("----------------", data+"");
				// TextUtils.isEmpty also catches a null reply. A null or empty reply leaves
				// vehicles unchanged.
				if (!TextUtils.isEmpty(data)) {
					if (JsonUtils.isStatusOk(data) && JsonUtils.isFieldEqual(App.commodityInfoAction, data))
					{//接收成功
						// Written on the worker thread and read in handler. The messages sent
						// below are what hand the new list to the UI thread.
						vehicles = App.parseVehicleList(App.vehiclesKey, data);
					}
					else //服务器返回了错误信息
						showToast(JsonUtils.getJsonField(App.remarkKey, data)); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached after a success, a server error, an empty reply or a JSONException. Message
			// 3 then shows whatever list vehicles holds, which after a failure is the previous
			// one.
			handler.sendEmptyMessage(2); //去除等待框
			handler.sendEmptyMessage(3); //刷新列表
		}
		
	};
	
	
	/**
	 * The dialog cannot be closed by touching outside it, so only the two buttons close it.
	 */
	private void showConfirmDialog(int titleId, int msgId)
	{
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog, null);
		TextView titleTv = (TextView)view.findViewById(R.id.dialog_title);
		TextView msgTv = (TextView)view.findViewById(R.id.dialog_message);
		Button okBnt = (Button)view.findViewById(R.id.dialog_bnt_ok);
		Button cancelBnt = (Button)view.findViewById(R.id.dialog_bnt_cancle);
		
		//设置 pop层是否可以取消
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
		
		titleTv.setText(titleId);
		// The message resource is used as a format string with the selection count as its
		// argument. For example, with 3 selected VINs a "%d" in the text becomes 3.
		msgTv.setText(String.format(getString(msgId), selectedVins.size()));
		
		okBnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 确认按钮的事件	
				handler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
		
		cancelBnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//返回按钮的事件
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Matches only the app's logout action, so any other broadcast is ignored.
	 */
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
	
	/**
	 * Safe to call more than once, because the null check skips a receiver that is already gone.
	 */
	private void unregisterLogoutReceiver()
	{
		if (this.logoutReceiver != null) {
			this.unregisterReceiver(this.logoutReceiver);
			this.logoutReceiver = null;
		}
	}
	
	/**
	 * Empties the selection and gives vehicles a new empty list, so the size check fails and the
	 * send button ends up hidden. Needs initViews first because it uses sendButton.
	 */
	private void resetList()
	{
		selectedVins.clear();
		vehicles = new ArrayList<Map<String,Object>>();
		
		if (vehicles != null && vehicles.size() > 0)
		{
			if (adapter == null)
				adapter = new ReceiveAdapter(StatusVehicleActivity.this, vehicles);
			else
				adapter.setVehicles(vehicles);	//设置车辆信息 
			listView.setAdapter(adapter);	//设置 adapter
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setClickable(true);
		}
		else
			sendButton.setVisibility(View.INVISIBLE);
		sendButton.setVisibility(View.INVISIBLE);
	}
	
	/********* UI 相关  *********/
	
	private void initViews()
	{//初始化 ui
		
		// Must run before resetList and before any handler message, since both use listView and
		// sendButton.
		listView = (ListView)findViewById(R.id.list_view);
		listView.setOnItemClickListener(itemClickListener);
		sendButton = (Button)this.findViewById(R.id.receive_btn_send);
		sendButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Public and takes a View, the shape a layout's onClick attribute needs.
	 */
	public void btnClick(View v)
	{//按钮点击事件响应	
		int id = v.getId();
		switch (id)
		{
		case R.id.receive_btn_send:
			// Sending needs at least one selected VIN; with none, only a prompt is shown.
			if (selectedVins.size()>0)
				showConfirmDialog(R.string.receive_check_title, R.string.receive_check_msg); //显示提示框
			else
				showToast("请先选择接收车辆");
			break;
		case R.id.receive_btn_refresh:
			showLoadingDialog(R.string.receive_refreshing); //显示正等待的提示
			// Each tap starts another thread, so two quick taps can run two loads. Whichever
			// finishes last sets vehicles.
			new Thread(loadRunnable).start();
			break;
		default:
			break;
		}
	}
	
	/***************** [END] **********************/
	
	/****************** [BEGIN] ReceiveAdapter **********************/
	private class ReceiveAdapter extends BaseAdapter{
		/**
		 * A separate reference from the activity's vehicles field. setVehicles changes which list
		 * getView reads.
		 */
		private List<Map<String, Object>> vehicles;
		private Context context;
		
		public ReceiveAdapter(Context context, List<Map<String, Object>> vehicles)
		{//构造函数
			this.context = context;
			this.vehicles = vehicles;
		}
		
		/**
		 * Only swaps the list. The caller rebinds or refreshes the ListView afterwards.
		 */
		public void setVehicles(List<Map<String, Object>> vehicles) {
			this.vehicles = vehicles;
		}

		@Override
		public int getCount() 
		{//获取数目
			return vehicles.size();
		}

		@Override
		public Object getItem(int position) 
		{//获取某一项
			return vehicles.get(position);
		}

		@Override
		public long getItemId(int position) 
		{//获取项 id
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{//每一项的表示
			
			ViewHolder holder;
			
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_receive_item, null);
				holder = new ViewHolder();
				
				holder.vinView = (TextView)convertView.findViewById(R.id.pull_item_vin);
				holder.arrivedView = (TextView)convertView.findViewById(R.id.textView);
				holder.statusView = (TextView)convertView.findViewById(R.id.status);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final Map<String, Object> vehicle = vehicles.get(position);
			
			String vinCode;
			// VINCODE is trimmed before the check, so a VIN of only spaces counts as empty. The
			// "null" checks on BRAND and MODEL compare the text before trimming.
			if(TextUtils.isEmpty(vehicle.get("VINCODE").toString().trim())){
				vinCode="";
			}else {
				vinCode = vehicle.get("VINCODE").toString().trim()+"    ";
			}
			String brand;
			if(TextUtils.isEmpty(vehicle.get("BRAND").toString().trim()) || vehicle.get("BRAND").toString().equals("null")){
				brand ="";
			}else {
				brand = vehicle.get("BRAND").toString().trim()+" ";
			}
			String model;
			if(TextUtils.isEmpty(vehicle.get("MODEL").toString().trim()) || vehicle.get("MODEL").toString().equals("null")){
				model ="";
			}else {
				model = vehicle.get("MODEL").toString().trim();
			}
			
			holder.statusView.setText(vehicle.get("TRANSSTATE").toString().trim());
		
			
			String tag = vehicle.get("ArrivedTime").toString();
			String address = vehicle.get("NOWADDRESS").toString();
			// Only an empty address is replaced by the placeholder. An address of only spaces is
			// kept.
			if(TextUtils.isEmpty(address)){
				address="未知";
			}
			String s = "\n当前位置："+address;
			holder.vinView.setText(vinCode+brand+model+"\n");
			// The location is added as small grey HTML text after the VIN, brand and model line.
			holder.vinView.append(Html.fromHtml("<font color='#333333'>"+"<small>"+s+"</small>"+"</font>"));
			holder.arrivedView.setText(tag);
			
			if (position == 0)
				holder.arrivedView.setVisibility(View.GONE);
			else
			{
				// Compares this row's ArrivedTime with the previous row's. The position 0 branch
				// above makes sure position - 1 is never negative here.
				String prevTag = vehicles.get(position - 1).get("ArrivedTime").toString();
				if (tag.equals(prevTag))//和上一条时间一样则隐藏时间
				{
					holder.arrivedView.setVisibility(View.GONE);
				}
				else
					holder.arrivedView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder
		{
			TextView vinView;
			TextView arrivedView;
			TextView statusView;
		}
	}
	
	/****************** [END] ReceiveAdapter **********************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// setContentView must come before initViews, or findViewById returns null.
		setContentView(R.layout.activity_receive);
		
		setTitle(R.string.title_status);
		
		initViews(); //初始化 ui
		resetList(); //初始清空列表
		registerLogoutReceiver();

		//显示正等待的提示
		showLoadingDialog(R.string.receive_refreshing);
		// The dialog is shown before the thread starts, so message 2 from the worker always has a
		// dialog to dismiss.
		new Thread(loadRunnable).start();  //加载车辆列表
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Pairs with registerLogoutReceiver in onCreate.
		unregisterLogoutReceiver();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
}
