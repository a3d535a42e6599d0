// Stand-in for the com.xiaomi.mipush.sdk push library's PushMessageReceiver
// (not served by any registry): only what this app calls.
//
// No push server is rebuilt: a push is delivered by broadcasting an Intent to the app's receiver
// (the manifest registers the subclass for ACTION_RECEIVE_MESSAGE). Intent shape:
//   action  com.xiaomi.mipush.RECEIVE_MESSAGE
//   "type"  "pass_through" -> onReceivePassThroughMessage
//           "arrived"      -> onNotificationMessageArrived
//           "clicked"      -> onNotificationMessageClicked
//           "command"      -> onReceiveRegisterResult when "command" is "register", else onCommandResult
//   message extras (String): "title", "content";
//           optional "account": the user account the push is addressed to.
//   command extra: "command" (String, e.g. "register").
// "pass_through" and "arrived" are dropped while push is paused (MiPushClient.pausePush), outside
// the accept time (MiPushClient.setAcceptTime), or when "account" is given and differs from the
// account set by MiPushClient.setUserAccount. "clicked" (a tap on a notification already shown)
// and "command" always go through.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_ARRIVED = "arrived";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_COMMAND = "command";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_COMMAND = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_COMMAND.equals(type)) {
            MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND));
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            } else {
                onCommandResult(context, command);
            }
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_CONTENT));
        if (TYPE_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if (TYPE_ARRIVED.equals(type) || TYPE_PASS_THROUGH.equals(type)) {
            if (!MiPushClient.accepts(intent.getStringExtra(EXTRA_ACCOUNT), Calendar.getInstance())) {
                return;
            }
            if (TYPE_ARRIVED.equals(type)) {
                onNotificationMessageArrived(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
