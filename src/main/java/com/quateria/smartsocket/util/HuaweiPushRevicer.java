/*
 * Receives messages from the push library by extending its PushReceiver; the token,
 * connection-state and event callbacks only defer to the base class.
 */
package com.quateria.smartsocket.util;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import zuo.biao.library.util.Log;

public class HuaweiPushRevicer extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
    }

    @Override
    public void onPushState(Context context, boolean connected) {
        super.onPushState(context, connected);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        try {
            String content = new String(bytes,"UTF-8");
            Log.i("Smart Socket","收到PUSH透传消息,消息内容为:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle bundle) {
        super.onEvent(context, event, bundle);
    }
}
