/*
 * Handles push callbacks. Each arriving notification triggers a badge_changed broadcast. When the
 * notification's content carries a Base64-encoded JSON data block with a deviceid, a row is stored
 * through SQLHelper. Tapping a notification opens MessageActivity, and the remaining callbacks
 * defer to the base class.
 */
package com.quateria.smartsocket.util;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.quateria.smartsocket.activity.MessageActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Arrays;
import java.util.List;

import zuo.biao.library.util.JSON;

public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Created on the first notification that has a device id and reused afterwards.
     */
    private SQLHelper sqlHelper;

    /**
     * Event codes stored with flag 0 by onNotificationMessageArrived; any other event gets flag 1.
     */
    private List<String> alarmEvents = Arrays.asList("5994","5983","5000","5979","5978","5301","5406","5408");

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        // The broadcast goes out before parsing, so badge listeners get add = 1 and the title even
        // when the content is missing or malformed.
        Intent intent = new Intent("badge_changed");
        intent.putExtra("add", 1);
        intent.putExtra("title",miPushMessage.getTitle());
        context.sendBroadcast(intent);

        if (miPushMessage.getContent() != null ) {
            try {
                JSONObject jsonObject = JSON.parseObject(miPushMessage.getContent());
                if (jsonObject != null && jsonObject.getString("data") != null) {
                    // The data field is Base64 text, decoded with the platform default charset and
                    // parsed as a second JSON object; alarmid, by contrast, is read from the outer
                    // object.
                    JSONObject jsonData = JSON.parseObject(new String(Base64.decode(jsonObject.getString("data"),Base64.DEFAULT)));
                    if (jsonData != null && jsonData.getString("deviceid") != null) {

                        if (sqlHelper == null) {
                            sqlHelper = new SQLHelper(context);
                        }

                        if (alarmEvents.contains(jsonData.getString("event"))) { //报警事件
                            sqlHelper.insert(jsonObject.getString("alarmid"),miPushMessage.getTitle(),jsonData.getString("deviceid"),jsonData.getString("event"),"0");
                        }else {
                            sqlHelper.insert(jsonObject.getString("alarmid"),miPushMessage.getTitle(),jsonData.getString("deviceid"),jsonData.getString("event"),"1");
                        }
                    }
                }
            }catch (Exception e) {
                // Bad JSON or Base64 is printed and only skips storing the row.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Intent intent = new Intent(context,MessageActivity.class);
        // Required because the receiver's context is not an Activity, and starting an activity
        // from such a context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        super.onNotificationMessageClicked(context, miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }
}
