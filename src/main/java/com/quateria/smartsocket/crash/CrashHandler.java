package com.quateria.smartsocket.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.quateria.smartsocket.util.CommonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to a log file (through CommonUtil.saveFile, one file per day
 * named crash-yyyyMMdd.log, appended to) and then hands it on to the handler that was installed
 * before, so the system still ends the app as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Installs this handler. Calling it again keeps the first previous handler, so the crash is
     * never handed back to this handler itself.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Date now = new Date();
            String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log";
            CommonUtil.saveFile(buildReport(thread, ex, now), fileName);
        } catch (Throwable ignored) {
            // Logging must never stop the crash from reaching the previous handler.
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // No previous handler (a plain JVM): do what the runtime does without one.
            System.err.print("Exception in thread \"" + (thread == null ? "" : thread.getName()) + "\" ");
            ex.printStackTrace(System.err);
        }
    }

    private String buildReport(Thread thread, Throwable ex, Date time) {
        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time)).append('\n');
        sb.append("thread: ").append(thread == null ? "" : thread.getName()).append('\n');
        sb.append("app version: ").append(getAppVersion()).append('\n');
        try {
            sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
            sb.append("android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        } catch (Throwable e) {
            // Without device information the stack trace is still worth keeping.
            sb.append('\n');
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer.toString()).append('\n');
        return sb.toString();
    }

    private String getAppVersion() {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            return "";
        }
    }
}
