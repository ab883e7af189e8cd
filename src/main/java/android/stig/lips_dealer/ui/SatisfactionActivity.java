/*
 * Shows a rating bar and a feedback box for one record, identified by the RV_ID and gvid extras,
 * and lets the user save a local draft or submit it to the service. Any saved row for that record
 * is loaded on create, and a row already marked submitted (status 2) opens read-only. Submitting
 * starts with message 0 on resultHandler, which runs submitTask on a new thread. That thread saves
 * the row locally, queues the request in the send-failed table, calls the service and answers with
 * message 1 (success, close) or 2 (failure). savedId is shared by both paths: 0 means no local row
 * yet.
 */
package android.stig.lips_dealer.ui;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bratetra.lib.utils.NetUtils;
import com.bratetra.lib.utils.SoapUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SatisfactionActivity extends BaseActivity {
    private int savedId = 0;
    private int rvId = 0;
    private String gvid;
    private String feedbackMessage;// 意见反馈
    private int score = 5;// 满意度
    private int status = 0;// 任务状态
    private String requestType;
    private RatingBar ratingBar;
    private TextView scoreText;
    private EditText messageEdit;
    private Button okButton;// 处理按钮
    private Button saveButton;// 保存按钮
    private BroadcastReceiver logoutReceiver;

    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar bar, float score, boolean fromUser) {
            // Rounds the bar's float value to a whole score, so a half-star value of 3.5 is stored
            // as 4.
            SatisfactionActivity.this.score = Math.round(score);
            scoreText.setText(String.format(getResources()
                    .getString(R.string.sat_score), SatisfactionActivity.this.score));
        }
    };

    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.sat_btn_ok:
                // Submission goes through the handler so the loading dialog and the read of the
                // text box happen on the UI thread before the worker thread starts.
                resultHandler.sendEmptyMessage(0);
                break;
            case R.id.sat_btn_save:
                saveDraft();
                break;
        }
    }

    private void populateFromRecords(List<Map<String, Object>> records) {
        if (records != null && records.size() > 0) {
            // Only the first returned row is used, and its _ID, SCORE and STATUS values must parse
            // as integers.
            savedId = Integer.parseInt(records.get(0).get("_ID").toString());
            score = Integer.parseInt(records.get(0).get("SCORE").toString());
            feedbackMessage = records.get(0).get("MESSAGE").toString();
            status = Integer.parseInt(records.get(0).get("STATUS").toString());
            ratingBar.setRating(score);
            messageEdit.setText(feedbackMessage);
            // Status 2 is the value submitTask writes after the service accepts the record, so a
            // submitted record can no longer be edited or sent again.
            if (status == 2) {
                // 改变界面
                ratingBar.setEnabled(false);
                messageEdit.setEnabled(false);
                messageEdit.setFocusable(false);
                messageEdit.setHint("");
                okButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindViews() {
        ratingBar = (RatingBar) findViewById(R.id.sat_ratingBar);
        scoreText = (TextView) findViewById(R.id.sat_txt_score);
        messageEdit = (EditText) findViewById(R.id.sat_edt_msg);
        okButton = (Button) findViewById(R.id.sat_btn_ok);
        saveButton = (Button) findViewById(R.id.sat_btn_save);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        // The initial label shows 5 to match the default value of the score field before any
        // rating change or loaded row.
        scoreText.setText(String.format(getResources().getString(R.string.sat_score), 5));
    }

    private void registerLogoutReceiver() {
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.stig.lips_dealer.logout_app".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.stig.lips_dealer.logout_app");
        // Registered in onCreate and released in onDestroy, so a logout broadcast closes this
        // screen while it exists.
        registerReceiver(logoutReceiver, filter);
    }

    private void unregisterLogoutReceiver() {
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
    }

    /**
     * Created on the UI thread and bound to its looper, so the worker thread can post results here
     * and have them handled on the UI thread.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 提交按钮按下
                case 0:
                    showLoadingDialog(R.string.sat_ing);
                    // The text is copied into the field here because submitTask reads
                    // feedbackMessage and not the view.
                    feedbackMessage = messageEdit.getText().toString();
                    new Thread(submitTask).start();
                    break;
                // 提交成功
                case 1:
                    dismissLoading();
                    showToastById(R.string.sat_success);
                    finish();
                    break;
                // 提交失败
                case 2:
                    dismissLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 保存草稿
     */
    private void saveDraft() {
        feedbackMessage = messageEdit.getText().toString();
        String modifyTime = App.dbHelper.getCurrentTime();
        // With no local row yet, the insert's returned id is kept, so later saves and submits
        // update that row instead of adding another.
        if (savedId == 0)
            savedId = App.dbHelper.insertSatisfaction(rvId, gvid, modifyTime, score, feedbackMessage);
        else
            App.dbHelper.updateSatisfaction(savedId, modifyTime, score, feedbackMessage, 0);

        showToast("数据已保存");
    }

    private Runnable submitTask = new Runnable() {

        @Override
        public void run() {
            // The random cacheId links the queued request to the service reply, whose echoed
            // cacheId is used to delete it on success.
            String cacheId = UUID.randomUUID().toString();
            String modifyTime = App.dbHelper.getCurrentTime();
            String salesCode = LoginPrefs.getSalesCode(getApplicationContext());

            try {
                JSONObject request = new JSONObject();

                request.put(App.dataTypeKey, App.receiveVehicleScoreAction);
                request.put(App.cacheIdKey, cacheId);
                request.put(App.transIdKey, "");
                request.put(App.gvidKey, gvid);
                request.put(App.salesCodeKey, salesCode);
                request.put(App.scoreKey, score);
                request.put(App.messageKey, feedbackMessage);
                request.put(App.timeKey, modifyTime);

                // Same insert-or-update as saveDraft, so the local copy exists whatever the
                // network outcome.
                if (savedId == 0)
                    savedId = App.dbHelper.insertSatisfaction(rvId, gvid, modifyTime, score, feedbackMessage);
                else
                    App.dbHelper.updateSatisfaction(savedId, modifyTime, score, feedbackMessage, 0);

                // The request is queued before sending and stays queued unless the service
                // confirms it, because only the success branch deletes it.
                App.dbHelper.insertSendFailed(cacheId, modifyTime, modifyTime, 1, request.toString(), "");

                if (!NetUtils.isConnected(SatisfactionActivity.this)) {
                    showToastById(R.string.network_error);
                    // With no connection the queued row, looked up by modifyTime, gets code 3 and
                    // the disconnected text.
                    App.dbHelper.updateSendFailed(modifyTime, 3, getResources().getString(R.string.network_disconnected),
                            "");
                    resultHandler.sendEmptyMessage(2);
                } else {
                    String reply = SoapUtils.Send(App.serviceUrl, "ReceiveData", request.toString());

                    // An empty reply leaves the queued row as it was inserted.
                    if (TextUtils.isEmpty(reply)) {
                        showToastById(R.string.login_service_err);
                        resultHandler.sendEmptyMessage(2);
                    } else if (JsonUtils.isStatusOk(reply)
                            && JsonUtils.isFieldEqual(App.receiveVehicleScoreAction, reply)) {
                        // Success needs an OK status and the reply's action field equal to the one
                        // sent.
                        App.dbHelper.deleteSendFailed(JsonUtils.getJsonField(App.cacheIdKey, reply));

                        if (savedId != 0)
                            App.dbHelper.updateSatisfaction(savedId, null, 0, null, 2);

                        resultHandler.sendEmptyMessage(1);
                    } else {
                        // Any other reply shows the service's remark and stores it on the queued
                        // row with code 1.
                        String remark = JsonUtils.getJsonField(App.remarkKey, reply);
                        showToast(remark);
                        App.dbHelper.updateSendFailed(modifyTime, 1, remark, null);
                        resultHandler.sendEmptyMessage(2);
                    }
                }
            } catch (JSONException e) {
                // Every put comes before the database writes, so a JSONException here leaves no
                // local row and no queued request.
                e.printStackTrace();
                resultHandler.sendEmptyMessage(2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sat);
        setTitle(R.string.title_research);
        bindViews();
        registerLogoutReceiver();
        Intent intent = getIntent();
        requestType = intent.getStringExtra(App.dataTypeKey);
        gvid = intent.getStringExtra(App.gvidKey);
        rvId = intent.getIntExtra("RV_ID", 0);
        // rvId is 0 when the RV_ID extra is absent.
        populateFromRecords(App.dbHelper.querySatisfactionByRvId(rvId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLogoutReceiver();
    }

}
