/*
 * Shows the locally stored satisfaction records in a list and lets the user reopen any of them in
 * SatisfactionActivity. The records are queried again from App.dbHelper each time the screen
 * starts, so changes made in SatisfactionActivity appear on return. onCreate only binds the list
 * view and registers a logout receiver, which finishes the screen and is unregistered in
 * onDestroy.
 */
package android.stig.lips_dealer.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.stig.lips_dealer.App;
import android.stig.lips_dealer.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResearchActivity extends BaseActivity {
    private ListView listView;
    /**
     * Replaced by the query result in loadData, and the adapter holds that same list.
     */
    private List<Map<String, Object>> researchList = new ArrayList<Map<String, Object>>();
    private ResearchAdapter adapter;
    private BroadcastReceiver logoutReceiver;

    public void initViews() {
        listView = (ListView) findViewById(R.id.reserach_list);
    }

    private void registerLogoutReceiver() {
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                if ("android.stig.lips_dealer.logout_app".equals(intent.getAction())) {
                    ResearchActivity.this.finish();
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
     * Called from onStart, after onCreate has bound listView. It resets the adapter every time, so
     * the list is drawn from the new query.
     */
    private void loadData() {
        // querySatisfactions must not return null, since getCount calls data.size().
        researchList = App.dbHelper.querySatisfactions();
        if (adapter == null) {
            adapter = new ResearchAdapter(ResearchActivity.this, researchList);
        } else {
            adapter.setData(researchList);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research);
        setTitle(R.string.title_research);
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
        loadData();
    }

    @SuppressLint("InflateParams")
    private class ResearchAdapter extends BaseAdapter {

        private Context context;
        private List<Map<String, Object>> data;

        public ResearchAdapter(Context context, List<Map<String, Object>> data) {
            this.context = context;
            this.data = data;
        }

        public Map<String, Object> getRecord(int position) {
            return data.get(position);
        }

        public void setData(List<Map<String, Object>> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_sat, null);
                holder = new ViewHolder();
                holder.infoText = (TextView) view.findViewById(R.id.sat_item_info);
                holder.scoreImage = (ImageView) view.findViewById(R.id.sat_item_img);
                holder.countText = (TextView) view.findViewById(R.id.sat_item_count);
                holder.scoreButton = (Button) view.findViewById(R.id.sat_item_score);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Map<String, Object> record = data.get(position);
            int score = Integer.parseInt(record.get("SCORE").toString());
            holder.infoText.setText(record.get("TIME").toString());
            // Scores 1 to 5 pick the matching image s1 to s5. Any other value leaves the
            // background unchanged, so a recycled row keeps the image it last had.
            switch (score) {
                case 1:
                    holder.scoreImage.setBackgroundResource(R.drawable.s1);
                    break;
                case 2:
                    holder.scoreImage.setBackgroundResource(R.drawable.s2);
                    break;
                case 3:
                    holder.scoreImage.setBackgroundResource(R.drawable.s3);
                    break;
                case 4:
                    holder.scoreImage.setBackgroundResource(R.drawable.s4);
                    break;
                case 5:
                    holder.scoreImage.setBackgroundResource(R.drawable.s5);
                    break;
                default:
                    break;
            }
            // The button reopens the survey for this record, passing GVID under App.gvidKey and
            // RV_ID as an int. These are the same extras ReceiveVehicleActivity sends after a
            // successful receipt.
            holder.scoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String gvid = record.get("GVID").toString();
                    int rvId = Integer.parseInt(record.get("RV_ID").toString());
                    Intent intent = new Intent();
                    intent.setClass(context, SatisfactionActivity.class);
                    intent.putExtra(App.gvidKey, gvid);
                    intent.putExtra("RV_ID", rvId);
                    startActivity(intent);
                }
            });
            return view;
        }

        class ViewHolder {
            TextView infoText;
            ImageView scoreImage;
            TextView countText;
            Button scoreButton;
        }

    }

}
