// Stand-in for the com.xiaomi.mipush.sdk push library's MiPushClient
// (not served by any registry): only what this app calls.
//
// Keeps the push state in memory (paused, user account, accept time); PushMessageReceiver
// consults it before delivering a push. registerPush answers the app with a "register" command
// result broadcast (Intent shape: top of PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static boolean paused;
    private static String userAccount;
    /** startHour, startMinute, endHour, endMinute; null means any time. */
    private static int[] acceptTime;

    private MiPushClient() {
    }

    /** Registers the app for push; the app's PushMessageReceiver gets a "register" command broadcast. */
    public static void registerPush(final Context context, String appId, String appKey) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (isEmpty(appId) || isEmpty(appKey)) {
            throw new IllegalArgumentException("app id and app key are required");
        }
        final Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER);
        // The app registers from a background thread; the broadcast is sent from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    public static synchronized void pausePush(Context context, String category) {
        paused = true;
    }

    public static synchronized void resumePush(Context context, String category) {
        paused = false;
    }

    /** Sets the account pushes can be addressed to; an empty account is ignored. */
    public static synchronized void setUserAccount(Context context, String account, String category) {
        if (isEmpty(account)) {
            return;
        }
        userAccount = account;
    }

    /** Clears the user account if it is the one set; another account leaves it unchanged. */
    public static synchronized void unsetUserAccount(Context context, String account, String category) {
        if (account != null && account.equals(userAccount)) {
            userAccount = null;
        }
    }

    /** Pushes are delivered only from start to end (both minutes included; may wrap past midnight). */
    public static synchronized void setAcceptTime(Context context, int startHour, int startMinute,
                                                  int endHour, int endMinute, String category) {
        if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23
                || startMinute < 0 || startMinute > 59 || endMinute < 0 || endMinute > 59) {
            throw new IllegalArgumentException("accept time out of range");
        }
        acceptTime = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public static synchronized boolean isPaused() {
        return paused;
    }

    /** Whether a push addressed to account (null: to every device of the app) is delivered now. */
    static synchronized boolean accepts(String account, Calendar now) {
        if (paused) {
            return false;
        }
        if (account != null && !account.equals(userAccount)) {
            return false;
        }
        if (acceptTime == null) {
            return true;
        }
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = acceptTime[0] * 60 + acceptTime[1];
        int end = acceptTime[2] * 60 + acceptTime[3];
        if (start <= end) {
            return minute >= start && minute <= end;
        }
        return minute >= start || minute <= end;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
