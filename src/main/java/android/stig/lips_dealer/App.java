/*
 * Holds process-wide state and JSON helpers for the dealer client, all as static fields. These
 * cover request and response field names, the latest coordinates written by LocationService, the
 * service URLs, storage directories and the database helper. onCreate fills this state once when
 * the process starts, so anything that uses dbHelper, serviceUrl or getInstance depends on it
 * having run. The parse methods turn a service response string into a list of maps, database rows
 * or a Bundle of NodeInfo items. Each catches JSONException and keeps whatever it had built before
 * the failure.
 */
package android.stig.lips_dealer;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.stig.lips_dealer.helper.LocationHelper;
import android.stig.lips_dealer.database.NodeInfo;
import android.stig.lips_dealer.database.DealerDao;
import android.text.TextUtils;
import android.util.Log;

import com.bratetra.lib.utils.MyLog;
import com.bratetra.lib.utils.SDCardUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局数据及业务处理
 *
 */
public class App extends Application {

    /** 登录 */
    public static String loginAction = "DEALERLOGIN";
    /** 收车 */
    public static String receiveVehicleAction = "RECEIVEVEHICLE";
    /** 收车评价 */
    public static String receiveVehicleScoreAction = "RECEIVEVEHICLESCORE";
    /** 刷新代收车辆 */
    public static String refreshVehiclesAction = "REFRESHRECEIVEVEHICLES";
    /** 商品车信息 */
    public static String commodityInfoAction = "COMMONDITYINFO";
    /** 收车跟踪 */
    public static String vehiclesTrackingAction = "RECEIVEVEHICLESTRACKING";

    /** 请求类型 */
    public static String dataTypeKey = "DATATYPE";
    /** 一次请求编号 */
    public static String cacheIdKey = "CACHEID";
    /** 经销商代码 */
    public static String userAccountKey = "USERACCOUNT";
    /** 密码 */
    public static String passwordKey = "PASSWORD";
    /** 时间 */
    public static String timeKey = "TIME";
    /** 收车状态 */
    public static String sendFlagKey = "SENDFLAG";
    /** 成交编号 */
    public static String salesCodeKey = "SALESCODE";
    /** 经销商名 */
    public static String dealerNameKey = "DEALNAME";
    /** 车辆信息 */
    public static String vehiclesKey = "VEHICLES";
    /** 成交编号 */
    public static String transIdKey = "TRANS_ID";
    /** 准确时间 */
    public static String receiveTimeKey = "RECEIVETIME";
    /** 是否确认收车 */
    public static String confirmKey = "ISCONFIRM";
    /** 经销商意见 */
    public static String opinionKey = "OPINION";
    /** 承运商车牌号 */
    public static String truckCodeKey = "TRUCK_CODE";
    /** 承运商评分 */
    public static String scoreKey = "SCORE";
    /** 消息 */
    public static String messageKey = "MESSAGE";
    /** 备注 */
    public static String remarkKey = "REMARK";
    /** 推送消息 */
    public static String notificationKey = "NOTIFICATION";
    /** 商品车解密code */
    public static String gvidKey = "GVID";

    public static String countKey = "COUNT";

    /**
     * Last known position as text; LocationService overwrites both on each accepted fix, and they
     * read "0.0" until the first one arrives.
     */
    public static String longitude = "0.0";
    public static String latitude = "0.0";

    public static String logTag = "lips_dealer";

    /**
     * Empty until onCreate builds them from the server base.
     */
    public static String serviceUrl = "";
    public static String updateUrl = "";

    /**
     * Used both as the DATATYPE of the version request and as the alarm type that LocationService
     * schedules and AlarmReceiver matches.
     */
    public static String getVersionAction = "GETVERSION";
    /** 版本code */
    public static String versionCodeKey = "VERSIONCODE";
    /** 版本地址 */
    public static String txtAddressKey = "TXTADDRESS";

    /**
     * Request code shared by setRepeating and cancle in LocationService, and the fallback id
     * AlarmReceiver reads from the intent.
     */
    public static int alarmId = 0;

    /**
     * Stay null when external storage is unavailable at startup.
     */
    public static String appDirectory = null, gpsDirectory = null;
    public static DealerDao dbHelper;

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static App instance;

    /**
     * Created in onCreate and read by LocationService, which registers its own listener on it.
     */
    public LocationHelper locationHelper;

    public static App getInstance() {
        return instance;
    }

    /**
     * 工具方法：30天内的总单返回true，30天内无效值返回false
     *
     */
    public static Boolean isWithin30Days(String dateString) {
        // The kk pattern reads hours 1-24; a string that does not match throws, is caught, and the
        // method returns false.
        DateFormat sim = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        try {
            Date curDate = new Date(System.currentTimeMillis());
            Date date = sim.parse(dateString);
            long diff = curDate.getTime() - date.getTime();
            // Integer division truncates to whole days: a gap of 29 days 23 hours gives 29 and
            // returns true, a gap of exactly 30 days gives 30 and returns false. A date in the
            // future gives a negative count, which is below 30 and also returns true.
            long days = diff / (1000 * 60 * 60 * 24);
            if (days < 30) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 解析json数据请求，至于的车辆列表
     */
    public static List<Map<String, Object>> parseVehicleList(String key,
                                                             String result) {

        // Null or empty input, a response without the key, or an empty array all give an empty
        // list, never null.
        List<Map<String, Object>> vehicleList = new ArrayList<Map<String, Object>>();
        if (result != null && result.length() > 0) {
            try {
                JSONObject resJsonObject = new JSONObject(result);

                if (resJsonObject.has(key)) {
                    JSONArray vehicleArray = resJsonObject.getJSONArray(key);
                    if (vehicleArray != null && vehicleArray.length() > 0) {
                        for (int i = 0; i < vehicleArray.length(); i++) {
                            // getString throws when a field is missing, which ends the loop and
                            // leaves only the earlier vehicles in the list.
                            String VINCODE = ((JSONObject) vehicleArray.opt(i))
                                    .getString("VINCODE");
                            String BRAND = ((JSONObject) vehicleArray.opt(i))
                                    .getString("BRAND");
                            String MODEL = ((JSONObject) vehicleArray.opt(i))
                                    .getString("MODEL");
                            String ArrivedTime = ((JSONObject) vehicleArray.opt(i))
                                    .getString("ArrivedTime");
                            // NOWADDRESS is optional: when it is absent or JSON null, the map
                            // holds an empty string.
                            String NOWADDRESS = "";
                            if (!((JSONObject) vehicleArray.opt(i)).isNull("NOWADDRESS")) {
                                NOWADDRESS = ((JSONObject) vehicleArray.opt(i))
                                        .getString("NOWADDRESS");
                            }

                            if (ArrivedTime != null) {
                                // Keeps only the text before the first space, so a "date time"
                                // value becomes just its date; a value with no space is kept
                                // whole.
                                ArrivedTime = ArrivedTime.split(" ")[0];
                                ArrivedTime.trim();
                            }
                            String TRANSSTATE = ((JSONObject) vehicleArray.opt(i))
                                    .getString("TRANSSTATE");
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("VINCODE", VINCODE);
                            map.put("BRAND", BRAND);
                            map.put("MODEL", MODEL);
                            map.put("ArrivedTime", ArrivedTime);
                            map.put("NOWADDRESS", NOWADDRESS);
                            map.put("TRANSSTATE", TRANSSTATE);
                            vehicleList.add(map);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("————————————", vehicleList.size() + "");
        return vehicleList;
    }

    /**
     * 保存刷新收车的车辆
     */
    public static void saveVehicleList(String key, String result) {
        try {
            if (result != null && result.length() > 0) {
                JSONObject resJsonObject = new JSONObject(result);
                if (resJsonObject.has(key)) {
                    JSONArray vehicleArray = resJsonObject.getJSONArray(key);
                    // Called once the key is present and before the array length is checked, so it
                    // also runs when the array is empty. A response without the key leaves the
                    // database untouched.
                    dbHelper.deleteUnconfirmedVehicle("");
                    if (vehicleArray != null && vehicleArray.length() > 0) {
                        // Fields are read the same way as in parseVehicleList, except that
                        // TRANSSTATE is not read. Each vehicle is inserted at once, so a missing
                        // field partway through leaves the earlier inserts in place.
                        for (int i = 0; i < vehicleArray.length(); i++) {
                            String VINCODE = ((JSONObject) vehicleArray.opt(i))
                                    .getString("VINCODE");
                            String BRAND = ((JSONObject) vehicleArray.opt(i))
                                    .getString("BRAND");
                            String MODEL = ((JSONObject) vehicleArray.opt(i))
                                    .getString("MODEL");
                            String ArrivedTime = ((JSONObject) vehicleArray.opt(i))
                                    .getString("ArrivedTime");
                            String NOWADDRESS = "";
                            if (!((JSONObject) vehicleArray.opt(i)).isNull("NOWADDRESS")) {
                                NOWADDRESS = ((JSONObject) vehicleArray.opt(i))
                                        .getString("NOWADDRESS");
                            }
                            if (ArrivedTime != null) {
                                ArrivedTime = ArrivedTime.split(" ")[0];
                                ArrivedTime.trim();
                            }
                            dbHelper.insertReceivedVehicle(VINCODE, BRAND, MODEL, ArrivedTime,
                                    NOWADDRESS);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析总单信息及跟踪节点列表，结果放入Bundle
     */
    public static Bundle parseDealInfo(String key, String result) {

        // The five header strings are added only after the top-level object has parsed.
        Bundle bundle = new Bundle();
        ArrayList<NodeInfo> infoList = new ArrayList<NodeInfo>();

        if (result != null && result.length() > 0) {
            try {
                JSONObject resJsonObject = new JSONObject(result);

                String dealearName = "";
                if (!resJsonObject.isNull("DEALERNAME")) {
                    dealearName = resJsonObject.getString("DEALERNAME");
                }

                String carrierNum = "";
                if (!resJsonObject.isNull("TRUCKCODE")) {
                    carrierNum = resJsonObject.getString("TRUCKCODE");
                }

                String carrier = "";
                if (!resJsonObject.isNull("TRANSPORTERNAME")) {
                    carrier = resJsonObject.getString("TRANSPORTERNAME");
                }

                String customerPhone = "";
                if (!resJsonObject.isNull("DISPATCH_MOBILE")) {
                    customerPhone = resJsonObject.getString("DISPATCH_MOBILE");
                }

                // Puts each destination code on its own line, splitting at ASCII or full-width
                // commas; "A,B，C" becomes three lines.
                String toCode = "";
                if (!resJsonObject.isNull("TOCODE")) {
                    toCode = resJsonObject.getString("TOCODE");
                    if (!TextUtils.isEmpty(toCode)) {
                        toCode = toCode.replaceAll(",", "\n");
                        toCode = toCode.replaceAll("，", "\n");
                    }
                }

                bundle.putString("carrierNum", carrierNum);
                bundle.putString("carrier", carrier);
                bundle.putString("customerPhone", customerPhone);
                bundle.putString("dealearName", dealearName);
                bundle.putString("toCode", toCode);

                if (resJsonObject.has(key)) {
                    JSONArray jsonArray = resJsonObject.getJSONArray(key);

                    if (jsonArray != null && jsonArray.length() > 0) {
                        String TRANSPORTERNAME, NODENAME, TRUCKCODE, ADDRESS, RECORDTIME, SUBMITINFO;
                        NodeInfo nodeInfo;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject != null) {
                                // Reset on each pass so that a field missing from this node does
                                // not keep the previous node's value.
                                TRANSPORTERNAME = null;
                                NODENAME = null;
                                TRUCKCODE = null;
                                ADDRESS = null;
                                RECORDTIME = null;
                                SUBMITINFO = null;
                                if (!jsonObject.isNull("TRANSPORTERNAME")) {
                                    TRANSPORTERNAME = jsonObject
                                            .getString("TRANSPORTERNAME");
                                }

                                if (!jsonObject.isNull("NODENAME")) {
                                    NODENAME = jsonObject.getString("NODENAME");
                                    if (!TextUtils.isEmpty(NODENAME)) {
                                        // Only ASCII commas become line breaks; NodeInfoAdapter
                                        // splits on the break and shows the first part as the
                                        // status and the second as its description.
                                        NODENAME = NODENAME.replaceAll(",", "\n");
                                    }
                                }

                                if (!jsonObject.isNull("TRUCKCODE")) {
                                    TRUCKCODE = jsonObject.getString("TRUCKCODE");
                                }
                                if (!jsonObject.isNull("ADDRESS")) {
                                    ADDRESS = jsonObject.getString("ADDRESS");
                                }
                                if (!jsonObject.isNull("RECORDTIME")) {
                                    RECORDTIME = jsonObject
                                            .getString("RECORDTIME");
                                    if (!TextUtils.isEmpty(RECORDTIME)) {
                                        // Replaces every "T" with a space, so an ISO-style
                                        // "dateTtime" value reads as date and time.
                                        RECORDTIME = RECORDTIME.replaceAll("T",
                                                " ");
                                    }
                                }
                                if (!jsonObject.isNull("SUBMITINFO")) {
                                    SUBMITINFO = jsonObject
                                            .getString("SUBMITINFO");
                                }

                                // The truck code is applied through its setter after construction.
                                nodeInfo = new NodeInfo(0, TRANSPORTERNAME, NODENAME,
                                        RECORDTIME, SUBMITINFO, ADDRESS);
                                nodeInfo.setTruckCode(TRUCKCODE);
                                infoList.add(nodeInfo);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Added after the try, so the Bundle always carries InfoList, empty on null, empty or
        // malformed input.
        bundle.putParcelableArrayList("InfoList", infoList);
        return bundle;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Debug output is switched off before the flag is passed to the crash reporter, so the
        // reporter also starts in non-debug mode.
        MyLog.isDebug = false;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", MyLog.isDebug);

        // The log and GPS directories are created only when external storage is available;
        // otherwise both fields stay null and MyLog is not initialised.
        if (SDCardUtils.isSDCardEnable()) {
            appDirectory = SDCardUtils.getDirectory(SDCardUtils.getSDCardPath()
                    + getString(R.string.app_dir));
            gpsDirectory = SDCardUtils.getDirectory(appDirectory + "GPS");
            MyLog.init(appDirectory);
        }

        dbHelper = new DealerDao(this);

        // GPS定位
        locationHelper = new LocationHelper(getApplicationContext());

        // 开启定位服务
        Intent locationIntent = new Intent(getApplicationContext(),
                LocationService.class);
        // locationHelper must already be assigned here, because LocationService takes it from the
        // application when the service is created.
        startService(locationIntent);

        // 服务器URL，系统属性 lips.server 可指向另一台服务器
        String server = System.getProperty("lips.server", "http://203.0.113.18:8002");
        // The SOAP endpoint and the update file share one base, so changing the property moves
        // both.
        serviceUrl = server + "/LIPS_DataAccess_DealerApp.asmx";

        updateUrl = server + "/update/update_dealer.txt";
    }
}
