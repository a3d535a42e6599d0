// Stand-in for the com.huawei.hms.support.api.push push library's PushReceiver
// (not served by any registry): only what this app calls.
//
// No push server is rebuilt: a push is delivered by broadcasting an Intent to the app's receiver
// (the manifest registers the subclass for ACTION_RECEIVE). Intent shape:
//   action  com.huawei.android.push.intent.RECEIVE
//   "type"  "token"   -> onToken(context, extra "token" (String))
//           "state"   -> onPushState(context, extra "connected" (boolean))
//           "message" -> onPushMsg(context, extra "content" (byte[]; a String is taken as UTF-8), extras)
//           "event"   -> onEvent(context, Event.valueOf(extra "event"), extras)
// "extras" is a copy of the Intent's extras without "type", "content" and "event".
// An unknown type or event name is ignored.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_TOKEN = "token";
    public static final String TYPE_STATE = "state";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_EVENT = "event";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_CONNECTED = "connected";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EVENT = "event";

    /** What happened to a notification. */
    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_TOKEN.equals(type)) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN));
        } else if (TYPE_STATE.equals(type)) {
            onPushState(context, intent.getBooleanExtra(EXTRA_CONNECTED, false));
        } else if (TYPE_MESSAGE.equals(type)) {
            onPushMsg(context, content(intent), extras(intent));
        } else if (TYPE_EVENT.equals(type)) {
            Event event;
            try {
                event = Event.valueOf(String.valueOf(intent.getStringExtra(EXTRA_EVENT)));
            } catch (IllegalArgumentException e) {
                return;
            }
            onEvent(context, event, extras(intent));
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onPushState(Context context, boolean connected) {
    }

    /** Returns true if the app consumed the message. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    private static byte[] content(Intent intent) {
        byte[] bytes = intent.getByteArrayExtra(EXTRA_CONTENT);
        if (bytes != null) {
            return bytes;
        }
        String text = intent.getStringExtra(EXTRA_CONTENT);
        return text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
    }

    private static Bundle extras(Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        extras.remove(EXTRA_TYPE);
        extras.remove(EXTRA_CONTENT);
        extras.remove(EXTRA_EVENT);
        return extras;
    }
}
