/*
 * Keeps the application in a static field for global access and resets the resource configuration
 * to defaults at startup. It then starts a background thread that installs the crash handler and
 * registers push only when running in the main process. getInstance returns null until onCreate
 * has run.
 */
package com.quateria.smartsocket.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Process;

import com.quateria.smartsocket.crash.CrashHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import zuo.biao.library.base.BaseApplication;

public class SocketApplication extends BaseApplication {
    private static final String TAG = "DemoApplication";

    private static SocketApplication context;

    public static SocketApplication getInstance() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initThirdService starts its thread, because that thread passes this
        // static field to the push registration.
        context = this;
        Resources res = super.getResources();
        Configuration config = new Configuration();
        // An all-default Configuration applied to the resources resets values such as font scale
        // for this app.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        initThirdService();
    }

    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Only the entry whose pid is this process's and whose name equals the package name
            // counts, so other processes of the app get false and skip push registration.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initThirdService() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Background priority keeps this setup from competing with the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.init(getApplicationContext());
                if (shouldInit()) {
                    MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                }
            }
        }.start();
    }
}
