/*
 * Binds a list of NodeInfo tracking records to list rows in list order. Each row caches a
 * ViewHolder in its tag, so a recycled row skips the view lookups. A row shows the address, truck
 * code, submit info, transporter name, record time and a status split from the node name. Only the
 * row at position 0 has its radio button checked, which marks the first node as the current one.
 */
package android.stig.lips_dealer;

import android.content.Context;
import android.stig.lips_dealer.database.NodeInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

/**
 * 跟踪信息适配器
 *
 */
public class NodeInfoAdapter extends BaseAdapter {

	private List<NodeInfo> nodes;
	private Context context;
	private LayoutInflater inflater;

	class ViewHolder {
		TextView locationText;// 定位
		TextView statusText;// 订单阶段
		TextView statusDescText;// 订单描述
		TextView nameText;
		TextView timeText;// 时间
		TextView truckCodeText;// 车牌号
		TextView descText;// 描述
		RadioButton radioButton;// 当前单选
	}

	public NodeInfoAdapter(Context context, List<NodeInfo> list) {
		this.nodes = list;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return nodes != null ? nodes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return nodes != null ? nodes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NodeInfo currNode = (NodeInfo) getItem(position);
		ViewHolder holder;
		String[] status;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.node_info_list_item, null);
			holder = new ViewHolder();
			holder.locationText = (TextView) convertView
					.findViewById(R.id.location_tv);
			holder.descText = (TextView) convertView.findViewById(R.id.desc_tv);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.node_name);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.node_status);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.radio_button);
			holder.truckCodeText = (TextView) convertView
					.findViewById(R.id.truck_code);
			holder.statusDescText = (TextView) convertView
					.findViewById(R.id.node_status_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.locationText.setText(currNode.getAddress());
		holder.truckCodeText.setText(currNode.getTruckCode());
		holder.descText.setText(currNode.getSubmitInfo());
		holder.nameText.setText(currNode.getTransporterName());
		// The node name carries the status and its description separated by a line break, as
		// parseDealInfo builds it from a comma-separated name. "Arrived\nDepot" shows "Arrived" as
		// the status and "Depot" as the description, and any part after the second is not shown. A
		// null name shows 未知 with an empty description.
		String state = currNode.getNodeName();
		if (state != null) {

			status = state.split("\n");
			if (status != null) {
				holder.statusText.setText(status[0]);
				if (status.length > 1) {
					holder.statusDescText.setText(status[1]);
				} else {
					// Cleared explicitly because a recycled row may still show the previous node's
					// description.
					holder.statusDescText.setText("");
				}
			} else {
				holder.statusText.setText("未知");
			}
		} else {
			holder.statusText.setText("未知");
			holder.statusDescText.setText("");
		}

		holder.timeText.setText(currNode.getRecordTime());

		// Set in both branches because a recycled row keeps its previous checked state.
		if (position == 0) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}

		return convertView;
	}

}
