// Stand-in for com.allenliu.versionchecklib.v2.builder.DownloadBuilder (its library is not served by any registry): only what this app calls.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * One download of an update file: executeMission fetches the URL over HTTP on a background thread
 * into the download folder (the file keeps the URL's last path segment as its name), showing a
 * progress notification, and offers a retry dialog when it fails. The file appears under its
 * final name only once it is complete. The app always asks for a direct, forced download with a
 * notification, a fail dialog and no downloading dialog, so those setters store nothing.
 */
public class DownloadBuilder {

    private static final String CHANNEL = "update_download";
    private static final String CHANNEL_SOUND = "update_download_sound";
    private static int nextNotificationId = 0x5EED;

    private final UIData uiData;
    private String downloadAPKPath;
    private NotificationBuilder notificationBuilder;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setDirectDownload(boolean directDownload) {
        return this;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        return this;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean showDownloadFailDialog) {
        return this;
    }

    /** The folder the file is written to; it is created when missing. */
    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    public DownloadBuilder setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public void executeMission(final Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final int notificationId = nextNotificationId++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(appContext, notificationId);
                    // A finished download only updates the notification here. Nothing opens or
                    // installs the file, unlike the library, which goes on to install the
                    // downloaded APK.
                    onFinished(appContext, notificationId);
                } catch (IOException e) {
                    onFailed(context, appContext, notificationId);
                }
            }
        }, "update-download").start();
    }

    private void download(Context context, int notificationId) throws IOException {
        String url = uiData.getDownloadUrl();
        if (url == null || url.isEmpty()) {
            throw new IOException("no download url");
        }
        String name = Uri.parse(url).getLastPathSegment();
        File dir = new File(downloadAPKPath);
        File file = new File(dir, name == null || name.isEmpty() ? "update.apk" : name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File partFile = new File(dir, file.getName() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            notifyProgress(context, notificationId, 0, true);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            notifyProgress(context, notificationId, percent, false);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && partFile.length() != total) {
                throw new IOException("incomplete download");
            }
            if (file.exists() && !file.delete() || !partFile.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            partFile.delete();
            connection.disconnect();
        }
    }

    private void notifyProgress(Context context, int notificationId, int percent, boolean first) {
        NotificationCompat.Builder builder = notification(context, first && notificationBuilder.isRingtone())
                .setContentText(progressText(percent))
                .setProgress(100, percent, false)
                .setOngoing(true);
        manager(context).notify(notificationId, builder.build());
    }

    private void onFinished(Context context, int notificationId) {
        NotificationCompat.Builder builder = notification(context, false)
                .setContentText(progressText(100))
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        manager(context).notify(notificationId, builder.build());
    }

    private void onFailed(final Context context, Context appContext, int notificationId) {
        manager(appContext).cancel(notificationId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(context)
                            .setMessage("The update could not be downloaded.")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    executeMission(context);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                } catch (RuntimeException e) {
                    // The screen that started the download is gone; there is nothing to show on.
                }
            }
        });
    }

    private String progressText(int percent) {
        String text = notificationBuilder.getContentText();
        if (text == null) {
            return percent + "%";
        }
        try {
            return String.format(Locale.getDefault(), text, percent);
        } catch (RuntimeException e) {
            return text;
        }
    }

    private NotificationCompat.Builder notification(Context context, boolean withSound) {
        String channel = notificationBuilder.isRingtone() ? CHANNEL_SOUND : CHANNEL;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = manager(context);
            if (manager.getNotificationChannel(channel) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channel, "Update download",
                        notificationBuilder.isRingtone() ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(notificationBuilder.getIcon())
                .setContentTitle(notificationBuilder.getContentTitle())
                .setTicker(notificationBuilder.getTicker())
                .setOnlyAlertOnce(!withSound);
        if (withSound) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        return builder;
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
