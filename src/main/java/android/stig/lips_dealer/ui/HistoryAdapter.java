/*
 * Feeds a ListView with one row per history record, where each record is a map holding a receive
 * time, a vehicle count and a list of vehicle maps. getView reuses inflated rows through a
 * HistoryViewHolder kept in the view tag, fills the time and count, rebuilds a nested LinearLayout
 * with one text line per vehicle, and wires the row's button to open SatisfactionActivity for that
 * record's GVID and RV_ID. The records list is held by reference, and setRecords only swaps that
 * reference without refreshing the list.
 */
package android.stig.lips_dealer.ui;

import android.content.Context;
import android.content.Intent;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter{
		
		/**
		 * getView reads App.receiveTimeKey, App.countKey, App.vehiclesKey, "RV_ID" and "GVID" from
		 * each map, and calls toString on them, so a missing key throws NullPointerException.
		 */
		private List<Map<String, Object>> records;
		private Context context;
		
		public HistoryAdapter(Context context, List<Map<String, Object>> records)
		{//构造函数
			this.context = context;
			this.records = records;
			
		}
		
		/**
		 * Vehicle lines are built in code because their number varies per record. Width fills the
		 * parent and height wraps the text; the padding is in pixels and the text size in scaled
		 * pixels.
		 */
		private TextView createItemView()
		{//创建一项
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(this.context);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(16);
			tv.setPadding(0, 20, 0, 20);
			tv.setTextColor(context.getResources().getColor(R.color.black));
			
			return tv;
		}
		
		/**
		 * Like List.get, an index outside 0..size-1 throws IndexOutOfBoundsException.
		 */
		public Map<String, Object> getRecord(int index)
		{//获取单条历史记录
			return records.get(index);
		}
		
		public void setRecords(List<Map<String, Object>> records) {
			this.records = records;
		}

		@Override
		public int getCount() 
		{//获取数目
			return records.size();
		}

		@Override
		public Object getItem(int position) 
		{//获取某一项
			return this.getRecord(position);
		}

		@Override
		public long getItemId(int position) 
		{//获取项 id
			// The id is only the position, so it does not stay with a record when the list
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{//每一项的表示
			
			HistoryViewHolder holder;
			
			// A null convertView means a new row: it is inflated once and its child views are
			// cached in the holder. A recycled row reuses the holder from its tag and skips the
			// findViewById lookups.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_history, null);
				holder = new HistoryViewHolder();
				
				holder.infoView = (TextView)convertView.findViewById(R.id.history_item_info);
				holder.scoreButton = (Button)convertView.findViewById(R.id.history_item_score);
				holder.countView = (TextView)convertView.findViewById(R.id.history_item_count);
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.history_item_linear);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (HistoryViewHolder)convertView.getTag();
			}
			
			// Final so the click listener below can capture it. Each bind sets a new listener, so
			// a recycled button points at the current record, not the old one.
			final Map<String, Object> record = records.get(position);
			
			String info = record.get(App.receiveTimeKey).toString(); //接收时间信息
			String cntStr = record.get(App.countKey).toString(); //接收数目
			
			holder.infoView.setText(info);
			holder.countView.setText(cntStr + " 辆");
			
			//车辆列表
			List<Map<String, Object>> vehicles = (List<Map<String, Object>>)record.get(App.vehiclesKey);
			// Adds one row per vehicle, with a separator only between rows. For example, 3
			// vehicles give 3 rows and 2 separators. A recycled row drops the rows of its old record.
			holder.itemLayout.removeAllViews();
			for (int i = 0; i < vehicles.size(); i++)
			{
				Map<String, Object> vehicle = vehicles.get(i);
				
				String vinCode;
				// An empty VIN adds no gap, otherwise four spaces follow it. BRAND and MODEL also
				// treat the literal text "null" as empty, but VINCODE does not. For example, VIN
				// "ABC", brand "X" and model "Y" give "ABC    X Y".
				if(TextUtils.isEmpty(vehicle.get("VINCODE").toString())){
					 vinCode = "";
				 }else {
					  vinCode = vehicle.get("VINCODE").toString()+"    ";
				}
				
				String brand;
				if(TextUtils.isEmpty(vehicle.get("BRAND").toString()) || vehicle.get("BRAND").toString().equals("null")){
					 brand = "";
				}else {
					 brand = vehicle.get("BRAND").toString()+" ";
				}
				
				String model;
				if(TextUtils.isEmpty(vehicle.get("MODEL").toString())|| vehicle.get("MODEL").toString().equals("null")){
					 model = "";
				}else {
					 model = vehicle.get("MODEL").toString();
				}
				
				TextView itemView = this.createItemView(); 
				itemView.setText(vinCode+brand+model);	//VIN 码、品牌、车型
				holder.itemLayout.addView(itemView); 	//增加一项
				
				// The last vehicle gets no separator below it.
				if (i < vehicles.size() - 1)
				{//增加分隔图像
					ImageView img = new ImageView(this.context);
					img.setBackgroundResource(R.drawable.line);
					holder.itemLayout.addView(img);
				}
			}
			
			//按钮事件
			holder.scoreButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Parsed only on click, so an RV_ID that is not integer text throws
					// NumberFormatException at that moment.
					int rvId = Integer.parseInt(record.get("RV_ID").toString());
					String gvid = record.get("GVID").toString();
					
					//跳转到评论界面
					Intent intent = new Intent();
					// The adapter's context starts the activity, so it must be able to start one
					// without extra intent flags, such as an Activity.
					intent.setClass(context, SatisfactionActivity.class);
					intent.putExtra(App.gvidKey, gvid);
					intent.putExtra("RV_ID", rvId);
					context.startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		/********************* [BEGIN] holder *******************/
		class HistoryViewHolder
		{
			/**
			 * Set once when a row is inflated and reused whenever that row is recycled.
			 */
			TextView infoView;
			TextView countView;
			Button scoreButton;
			LinearLayout itemLayout;
			
		}
		/********************* [END] holder *******************/
	}
