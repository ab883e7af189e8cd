/*
 * Lets a dealer pick delivered vehicles from the local database and report them as received to a
 * SOAP service, then opens the satisfaction form for the new receipt. Tapping a row toggles its
 * VIN in selectedVins. The send button opens a confirm dialog whose OK posts message 0 to handler,
 * which starts sendRunnable on a worker thread. That thread stores the attempt locally, sends it,
 * updates the database and posts 1 (success) or 2 (failure) back, and 1 also posts 3, which
 * reloads the list. refreshRunnable asks the service for the current vehicle list, hands it to
 * App, and also ends with 2 and 3.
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
import android.stig.lips_dealer.helper.AppUtils2;
import android.stig.lips_dealer.helper.JsonUtils;
import android.stig.lips_dealer.helper.LoginPrefs;
import android.text.Html;
import android.text.TextUtils;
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
 * 车辆接收Activity
 */
public class ReceiveVehicleActivity extends BaseActivity {
    /**
     * Rows read from App.dbHelper.getVehicles() and replaced on each reload. Every row needs
     * non-null VINCODE, BRAND, MODEL, ArrivedTime, NOWADDRESS and RV_ID values, because the click
     * listener and the adapter call toString() on them.
     */
    List<Map<String, Object>> vehicles;
    private ListView listView;
    private Button sendButton;
    private VehicleAdapter adapter;
    /**
     * VINs the user has ticked. The click listener, the adapter's checkmarks and sendRunnable all
     * share this list, and it is cleared on each reload so no stale VIN is sent.
     */
    private List<String> selectedVins = new ArrayList<String>();
    /**
     * Set from the gvid field of a successful send reply, then passed with rvId to
     * SatisfactionActivity by handler message 1.
     */
    private String groupId;
    private int rvId;
    private BroadcastReceiver logoutReceiver;
    
    //车辆点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String vin = vehicles.get(position).get("VINCODE").toString();
            if (!TextUtils.isEmpty(vehicles.get(position).get("RV_ID").toString().trim())) {        //如果已经评价过，则不能再选中
                return;
            }
            // Tapping toggles: a second tap on the same row removes the VIN again, so the list
            // holds each VIN at most once.
            if (selectedVins.contains(vin)) {
                selectedVins.remove(vin);
            } else {
                selectedVins.add(vin);
            }
            // Redrawing is enough to update the checkmark, since getView derives it from
            // selectedVins on every draw.
            if (adapter == null) {
                adapter = new VehicleAdapter(ReceiveVehicleActivity.this, vehicles);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };
    //发送车辆接收信息线程
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            // The same UUID serves as both cache id and transaction id. The reply echoes the cache
            // id back, so the matching pending record can be deleted.
            String cacheId = UUID.randomUUID().toString(); //UUID
            String receiveTime = App.dbHelper.getCurrentTime();   // 当前时间
            String salesCode = LoginPrefs.getSalesCode(getApplicationContext());  //销售代码
            int total = selectedVins.size();
            // confirm is derived from how many of the listed rows are selected. With 5 rows, 2
            // selected gives 2 and all 5 give 1. btnClick opens the confirm dialog only when at
            // least one VIN is selected.
            int confirm = 0;    
            if (total != 0 && total < adapter.getCount()) {
                confirm = 2;                        //部分接收
            } else if (total == adapter.getCount()) {
                confirm = 1;                         //全部接收
            }
            try {
                //方法内部为JSON数据封装
                JSONObject json = new JSONObject();
                json.put(App.dataTypeKey, App.receiveVehicleAction);
                json.put(App.cacheIdKey, cacheId);  //缓存id
                json.put(App.receiveTimeKey, receiveTime);   // 接收时间
                json.put(App.salesCodeKey, salesCode);    // 销售代码
                json.put(App.confirmKey, confirm);    //数据状态，分为0，1，2   
                json.put(App.opinionKey, "");          // 新增评价意见
                json.put(App.transIdKey, cacheId);    //事务ID
                json.put(App.truckCodeKey, "");       //运输车辆编号
                json.put("LAT", App.latitude);
                json.put("LON", App.longitude);
                json.put(App.countKey, total);     //总数
                json.put(App.vehiclesKey, JsonUtils.toJsonArray(selectedVins, "VINCODE"));     //vins
                AppUtils2.logLocation();
                // 将接收操作记录添加到数据库
                App.dbHelper.insertSendFailed(cacheId, receiveTime, receiveTime, 1, json.toString(), "");
                if (NetUtils.isConnected(ReceiveVehicleActivity.this)) {           //网络是否链接
                    // This call blocks, which is why the work runs on a thread started from
                    // handler message 0. An empty reply is treated as a service error.
                    String soapResult = SoapUtils.Send(App.serviceUrl, "ReceiveData", json.toString());
                    if (TextUtils.isEmpty(soapResult)) {
                        showToastById(R.string.login_service_err);
                        handler.sendEmptyMessage(2);
                    } else {
                        // The receipt row is created before the reply is checked so that its id
                        // can tag the vehicles. If the reply is rejected, the row is removed again
                        // in the else branch.
                        rvId = App.dbHelper.insertReceiveVehicle(receiveTime, salesCode, confirm, "", "", "");      //封装车辆接收评价数据
                        // 向卖家端发送接收车辆数据成功，并且卖家回调字段属于当前接收状态
                        if (JsonUtils.isStatusOk(soapResult) && JsonUtils.isFieldEqual(App.receiveVehicleAction, soapResult)) {
                            App.dbHelper.deleteSendFailed(JsonUtils.getJsonField(App.cacheIdKey, soapResult));                 //接收成功更新操作记录状态
                            // Each selected VIN is linked to rvId. This makes its RV_ID non-blank,
                            // so after the reload that message 1 triggers, the row can no longer
                            // be selected.
                            for (int i = 0; i < total; i++) {
                                App.dbHelper.markVehicleReceived(selectedVins.get(i), rvId);                       //更新车辆接收状态为已接收
                            }
                            groupId = JsonUtils.getJsonField(App.gvidKey, soapResult);
                            App.dbHelper.updateReceiveVehicleGvid(rvId, groupId);  
                            // Message 1 reads groupId and rvId on the main thread after they were
                            // set here.
                            handler.sendEmptyMessage(1);
                        } else {
                            App.dbHelper.deleteReceiveVehicle(rvId);     //接收服务端未保存接收记录 删除接收评价信息
                            String remark = JsonUtils.getJsonField(App.remarkKey, soapResult);     
                            showToast(remark);
                            // The server's remark is stored with status 1 here, whereas the
                            // offline branch below stores the disconnect text with status 3.
                            App.dbHelper.updateSendFailed(receiveTime, 1, remark, null);  //更新记录为失败
                            handler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    showToastById(R.string.network_error);
                    String errorMsg = getResources().getString(R.string.network_disconnected);
                    App.dbHelper.updateSendFailed(receiveTime, 3, errorMsg, ""); // 数据库更新为网络异常        
                    handler.sendEmptyMessage(2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        }
    };
    /**
     * Runs on the main thread and applies the worker threads' results to the list and dialogs.
     * Message 0 shows the loading dialog and starts sendRunnable. Message 1 reports success,
     * queues a reload (3) and opens SatisfactionActivity. Message 2 only dismisses loading.
     * Message 3 rebuilds the list from the database.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showLoadingDialog(R.string.receive_ing);
                    new Thread(sendRunnable).start();
                    break;
                case 1:
                    dismissLoading();
                    showToastById(R.string.receive_success);
                    handler.sendEmptyMessage(3);
                    Intent intent = new Intent();
                    intent.setClass(ReceiveVehicleActivity.this, SatisfactionActivity.class);
                    intent.putExtra(App.gvidKey, groupId);
                    intent.putExtra("RV_ID", rvId);
                    startActivity(intent);
                    break;
                case 2:
                    dismissLoading();
                    break;
                case 3:
                    // Clearing first keeps VINs of rows that are missing from the new list out of
                    // the next send.
                    selectedVins.clear();
                    vehicles = App.dbHelper.getVehicles();
                    // With no rows, the send button is hidden and the old rows are taken off the list.
                    if (vehicles == null || vehicles.size() <= 0) {
                        sendButton.setVisibility(View.INVISIBLE);
                        listView.setAdapter(null);
                        break;
                    }
                    if (adapter == null) {
                        adapter = new VehicleAdapter(ReceiveVehicleActivity.this, vehicles);
                    } else {
                        // Swapping the list and calling setAdapter again makes the ListView redraw
                        // from the new rows.
                        adapter.setData(vehicles);
                    }
                    listView.setAdapter(adapter);
                    sendButton.setVisibility(View.VISIBLE);

                    break;
            }
        };
    };
    /**
     * Without a connection only message 2 is sent, so the list keeps its current rows. Otherwise 2
     * and 3 always follow, even after an error reply or a JSON failure, so the list is rebuilt
     * from whatever the database then holds.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!NetUtils.isConnected(ReceiveVehicleActivity.this)) {
                    handler.sendEmptyMessage(2);
                    return;
                }
                JSONObject json = new JSONObject();
                json.put(App.dataTypeKey, App.refreshVehiclesAction);
                json.put(App.cacheIdKey, UUID.randomUUID().toString());
                json.put(App.salesCodeKey, LoginPrefs.getSalesCode(getApplicationContext()));

                String soapResult = SoapUtils.Send(App.serviceUrl, "ReceiveData", json.toString());
                if (!TextUtils.isEmpty(soapResult)) {
                    if (JsonUtils.isStatusOk(soapResult) && JsonUtils.isFieldEqual(App.refreshVehiclesAction, soapResult)) {
                        // The reply is handed to App.saveVehicleList. The list shown afterwards
                        // comes from App.dbHelper.getVehicles() in handler message 3.
                        App.saveVehicleList(App.vehiclesKey, soapResult);
                    } else {
                        String remark = JsonUtils.getJsonField(App.remarkKey, soapResult);
                        showToast(remark);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(3);
        }
    };

    /**
     * Both arguments are string resource ids, and the message resource is used as a format string
     * filled with the selected count; for example, 3 selected VINs put 3 into its placeholder.
     * Only OK starts sending (message 0), and touches outside the dialog do not close it.
     */
    private void showConfirmDialog(int title, int message) {
        final Dialog dialog = new Dialog(ReceiveVehicleActivity.this, R.style.MyDialog);
        View layout = getLayoutInflater().inflate(R.layout.dialog, null);
        TextView titleTxt = (TextView) layout.findViewById(R.id.dialog_title);
        TextView messageTxt = (TextView) layout.findViewById(R.id.dialog_message);
        Button ok = (Button) layout.findViewById(R.id.dialog_bnt_ok);
        Button cancle = (Button) layout.findViewById(R.id.dialog_bnt_cancle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
        titleTxt.setText(title);
        messageTxt.setText(String.format(getString(message), selectedVins.size()));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handler.sendEmptyMessage(0);
                dialog.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Finishes this screen when the app broadcasts its logout action. It is paired with
     * unregisterLogoutReceiver in onDestroy.
     */
    private void registerLogoutReceiver() {
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                if ("android.stig.lips_dealer.logout_app".equals(intent.getAction())) {
                    ReceiveVehicleActivity.this.finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.stig.lips_dealer.logout_app");
        registerReceiver(logoutReceiver, filter);
    }

    private void unregisterLogoutReceiver() {
        // Clearing the field after unregistering keeps a second call from unregistering the same
        // receiver twice, which would throw.
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
    }

    //载入车辆信息
    private void loadVehicles() {
        // Same steps as handler message 3, run on the main thread from onCreate. When the database
        // has no rows, the button is hidden and no adapter is attached.
        selectedVins.clear();
        vehicles = App.dbHelper.getVehicles();
        if (vehicles == null || vehicles.size() <= 0) {
            sendButton.setVisibility(View.INVISIBLE);
            return;
        }
        if (adapter == null) {
            adapter = new VehicleAdapter(this, vehicles);
        } else {
            adapter.setData(vehicles);
        }
        listView.setAdapter(adapter);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setClickable(true);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(itemClickListener);
        sendButton = (Button) findViewById(R.id.receive_btn_send);
    }

    /**
     * Handles the send and refresh buttons, told apart by view id. Sending needs at least one
     * selected VIN. Refreshing shows a loading dialog, which the message 2 from refreshRunnable
     * closes.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.receive_btn_send: // 接收车辆信息
                if (selectedVins.size() > 0) {
                    showConfirmDialog(R.string.receive_check_title, R.string.receive_check_msg);
                } else {
                    showToast("请先选择接收车辆");
                }
                break;
            case R.id.receive_btn_refresh:
                showLoadingDialog(R.string.receive_refreshing);
                new Thread(refreshRunnable).start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        setTitle(R.string.title_receive);
        initViews();
        // initViews must run first because loadVehicles uses listView and sendButton. Local rows
        // are shown at once, and the refresh thread rebuilds them after the service answers.
        loadVehicles();
        registerLogoutReceiver();
        showLoadingDialog(R.string.receive_refreshing);
        new Thread(refreshRunnable).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLogoutReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Keeps its own reference to the row list. setData swaps that reference without notifying, so
     * callers follow it with setAdapter.
     */
    private class VehicleAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, Object>> data;

        public VehicleAdapter(Context context, List<Map<String, Object>> data) {
            this.context = context;
            this.data = data;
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
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_receive, null);
                holder = new ViewHolder();
                holder.vinText = (TextView) convertView.findViewById(R.id.pull_item_vin);
                holder.timeText = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, Object> map = data.get(position);
            // The VIN gets four trailing spaces as a separator, so the selection check below trims
            // it before comparing it with selectedVins.
            String vinText = TextUtils.isEmpty(map.get("VINCODE").toString()) ? "" : map.get("VINCODE").toString() + "    ";
            // Brand and model are dropped when they are empty or the literal text "null".
            String brandText = TextUtils.isEmpty(map.get("BRAND").toString()) || map.get("BRAND").toString().equals("null") ? "" : map.get("BRAND").toString() + " ";
            String modelText = TextUtils.isEmpty(map.get("MODEL").toString()) || map.get("MODEL").toString().equals("null") ? "" : map.get("MODEL").toString();
            String timeText = map.get("ArrivedTime").toString();
            String nowAddressText = map.get("NOWADDRESS").toString();
            nowAddressText = "\n交车地点：" +(TextUtils.isEmpty(nowAddressText)?"未知":nowAddressText);
            holder.vinText.setText(vinText + brandText + modelText + "\n");
            holder.vinText.append(Html.fromHtml("<font color='#333333'><small>"+nowAddressText+"</small></font>"));
            
            holder.timeText.setText(timeText);
            // The arrival time acts as a group header: it shows on the first row and wherever it
            // differs from the previous row's time. For example, times A, A, B give show, hide,
            // show. Rows are grouped together only if they come ordered by ArrivedTime.
            if (position == 0) {
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                if (!timeText.equals(data.get(position - 1).get("ArrivedTime").toString())) {
                    holder.timeText.setVisibility(View.VISIBLE);
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
            }
            // Vehicles already in a receipt get the pressed-on checkmark and others get the off
            // one. VINs currently selected then override either with the on checkmark.
            if (!TextUtils.isEmpty(map.get("RV_ID").toString().trim())) {   //判断此车是否评价
                holder.vinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_on_pressed, 0);
            } else {
                holder.vinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_off, 0);
            }
            if (selectedVins != null && selectedVins.size() > 0 && selectedVins.contains(vinText.trim())) {
                holder.vinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_on, 0);
            }
            // Tapping the VIN text opens VinDetailActivity with the padded VIN text under the
            // "vin" extra.
            holder.vinText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, VinDetailActivity.class);
                    intent.putExtra("vin", vinText);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView vinText;
            TextView timeText;
        }
    }
}
