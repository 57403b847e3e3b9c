/*
 * Handles broadcasts from the push SDK, logging each action, and only custom messages change
 * state. A custom message with content type "Alarm" parses its EXTRA JSON as a MsgDeviceInfo. It
 * records the device name and its alarm time in a JSON map kept in preferences under
 * ALARMING_LIST_BEFORE_QUIT. Type "Normal" removes that device from the map. Both types then call
 * broadcastDetectorStatus, which resends the change inside the app as a local
 * "receiver_detector_status_change" broadcast.
 */
package com.norratra.fire.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratra.fire.entity.Constants;
import com.norratra.fire.entity.MsgDeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.UserSessionManager;

public class MyJpushReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception in this block ends handling with a logged warning. That includes a malformed
        // EXTRA, a missing "extras" field, an unparsable time or a null field. No broadcast is sent,
        // and the stored alarm list keeps whatever had been written before the failure.
        try{
            Bundle bundle = intent.getExtras();
            // bundleToString accepts a null bundle, so this log line can run before the null check
            // below.
            Logger.info("JIGUANG-FIRE","[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

            // A missing action or an intent with no extras is dropped with no further logging.
            if (intent.getAction() == null || bundle == null)
                return;
            switch (intent.getAction()) {
                case "cn.jpush.android.intent.REGISTRATION":
                    Logger.info("JIGUANG-FIRE","[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
                    break;
                case "cn.jpush.android.intent.MESSAGE_RECEIVED": {
                    Logger.info("JIGUANG-FIRE","[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                    //取出自定义字段,再自定义推送中加入
                    String contentType = bundle.getString("cn.jpush.android.CONTENT_TYPE");
                    String title = bundle.getString("cn.jpush.android.TITLE");
                    String message = bundle.getString("cn.jpush.android.MESSAGE");
                    // A null content type becomes "", which matches no case below; switching on a
                    // null String would throw NullPointerException.
                    contentType = contentType == null ? "" : contentType;
                    switch (contentType) {
                        case "Normal":
                            // The EXTRA payload must be a JSON object whose "extras" field holds
                            // the device name, so {"extras":"D1"} yields "D1". A missing field
                            // throws and ends up in the catch below.
                            String deviceName = new JSONObject(bundle.getString("cn.jpush.android.EXTRA")).getString("extras");
                            Gson gson = new Gson();
                            // The stored map is JSON of device name to alarm time. Gson returns
                            // null for null or empty input, which the next check covers.
                            HashMap<String, String> map = gson.fromJson(UserSessionManager.getPrefs().getString(Constants.SharedPreference.ALARMING_LIST_BEFORE_QUIT), new TypeToken<HashMap<String, String>>(){}.getType());
                            // Preferences are rewritten only if the device was listed, but the
                            // broadcast below is sent either way.
                            if (map != null && map.containsKey(deviceName)){
                                map.remove(deviceName);
                                String mapString = gson.toJson(map);
                                UserSessionManager.getPrefs().putString(Constants.SharedPreference.ALARMING_LIST_BEFORE_QUIT, mapString);
                            }
                            // A Normal update carries no data, only the device name as target.
                            broadcastDetectorStatus(context, contentType, null, deviceName);
                            break;
                        case "Alarm":
                            String data = bundle.getString("cn.jpush.android.EXTRA");
                            Gson gsonAlarm = new Gson();
                            // Unlike the Normal case, the whole EXTRA string is the device record,
                            // read through getDeviceName and getTime.
                            MsgDeviceInfo msgDeviceInfo = gsonAlarm.fromJson(data, MsgDeviceInfo.class);
                            HashMap<String, String> stringHashMap = gsonAlarm.fromJson(UserSessionManager.getPrefs().getString(Constants.SharedPreference.ALARMING_LIST_BEFORE_QUIT), new TypeToken<HashMap<String, String>>(){}.getType());
                            if (stringHashMap == null)
                                stringHashMap = new HashMap<>();
                            // The time must match yyyy-MM-dd HH:mm:ss and is read in the default
                            // time zone; the locale affects only formatting symbols.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            Date date = dateFormat.parse(msgDeviceInfo.getTime());
                            // Keying by device name keeps one entry per device, so a later alarm
                            // from the same device replaces the earlier time. The value is epoch
                            // milliseconds in decimal, so 1000 ms after the epoch is stored as
                            // "1000".
                            stringHashMap.put(msgDeviceInfo.getDeviceName(), String.valueOf(date.getTime()));
                            String mapString = gsonAlarm.toJson(stringHashMap);

                            UserSessionManager.getPrefs().putString(Constants.SharedPreference.ALARMING_LIST_BEFORE_QUIT, mapString);

                            // The raw EXTRA JSON is forwarded as data so listeners can read the
                            // full device record.
                            broadcastDetectorStatus(context, contentType, data, msgDeviceInfo.getDeviceName());
                            break;
                        // Other content types change nothing and send no broadcast.
                        default:
                    }
                    break;
                }
                case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                    Logger.info("JIGUANG-FIRE","[MyReceiver] 接收到推送下来的通知");
                    // Bundle.getInt yields 0 when the ID is absent.
                    int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                    Logger.info("JIGUANG-FIRE","[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

                    break;
                case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                    Logger.info("JIGUANG-FIRE","[MyReceiver] 用户点击打开了通知");
                    break;
                case "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK":
                    Logger.info("JIGUANG-FIRE","[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
                    break;
                case "cn.jpush.android.intent.CONNECTION":
                    // The flag defaults to false when the extra is missing.
                    boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                    Logger.debug("JIGUANG-FIRE","[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
                    break;
                default:
                    Logger.info("JIGUANG-FIRE","[MyReceiver] Unhandled intent - " + intent.getAction());
                    break;
            }

        }catch (Exception e){
            Logger.warn("JIGUANG-FIRE", "[MyReceiver] message dropped: " + e);
        }
    }

    /**
     * to deliver message for registed receiver.
     * @param context       Context
     * @param action        action
     * @param extras        extras
     * @param target        target
     */
    private void broadcastDetectorStatus(Context context, String action, String extras, String target){
        // Only receivers registered with LocalBroadcastManager for this action string get the
        // intent. Data is null for Normal updates.
        Intent intent = new Intent("receiver_detector_status_change");
        intent.putExtra(Constants.ACTION, action);
        intent.putExtra(Constants.TARGET, target);
        intent.putExtra(Constants.DATA, extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        if (bundle == null)
            return "<bundle is null>";
        StringBuilder sb = new StringBuilder();
        // Each key becomes one line. Known push keys are read with typed getters, and any other
        // key goes through the generic get.
        for (String key : bundle.keySet()) {
            switch (key) {
                case "cn.jpush.android.NOTIFICATION_ID":
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
                    break;
                case "cn.jpush.android.CONNECTION_CHANGE":
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
                    break;
                case "cn.jpush.android.EXTRA":
                    // A missing or empty EXTRA only logs a warning; continue moves to the next key
                    // without appending anything.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Logger.warn("JIGUANG-FIRE", "This message has no Extra data");
                        continue;
                    }
                    try {
                        // Each top-level field of EXTRA becomes its own line, so {"a":1,"b":"x"}
                        // adds "[a - 1]" and "[b - x]" under the EXTRA key.
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String myKey = it.next();
                            sb.append("\nkey:").append(key).append(", value: [").append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                        }
                    } catch (JSONException e) {
                        // A parse failure logs an error and drops the EXTRA lines, and the loop
                        // goes on with the remaining keys.
                        Logger.error("JIGUANG-FIRE", "Get message extra JSON error!");
                    }
                    break;
                default:
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
                    break;
            }
        }
        // An empty bundle gives an empty string.
        return sb.toString();
    }

}
