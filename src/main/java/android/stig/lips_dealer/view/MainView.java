/*
 * Main screen layout that turns four entry buttons into screen launches. Once inflation finishes,
 * each button gets this view as its click listener. onClick then picks an Activity class by the
 * clicked id and starts it through the view's own Context.
 */
package android.stig.lips_dealer.view;

import android.content.Context;
import android.content.Intent;
import android.stig.lips_dealer.R;
import android.stig.lips_dealer.ui.ReceiveHistoryActivity;
import android.stig.lips_dealer.ui.ReceiveVehicleActivity;
import android.stig.lips_dealer.ui.ResearchActivity;
import android.stig.lips_dealer.ui.StatusVehicleActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 主界面：车辆接收、车辆状态、接收历史、满意度调查四个入口
 */
public class MainView extends LinearLayout implements View.OnClickListener {

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The buttons exist only after the layout XML has inflated the children, so the listeners
		// are attached here and not in the constructor.
		findViewById(R.id.main_btn_receive).setOnClickListener(this);
		findViewById(R.id.main_btn_status).setOnClickListener(this);
		findViewById(R.id.main_btn_history).setOnClickListener(this);
		findViewById(R.id.main_btn_research).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		switch (v.getId()) {
		case R.id.main_btn_receive:
			screen = ReceiveVehicleActivity.class;
			break;
		case R.id.main_btn_status:
			screen = StatusVehicleActivity.class;
			break;
		case R.id.main_btn_history:
			screen = ReceiveHistoryActivity.class;
			break;
		// Only main_btn_research reaches this branch, since it is the one registered id not
		// matched above.
		default:
			screen = ResearchActivity.class;
			break;
		}
		getContext().startActivity(new Intent(getContext(), screen));
	}
}
