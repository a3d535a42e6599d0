// Stand-in for com.allenliu.versionchecklib.v2.builder.NotificationBuilder (its library is not served by any registry): only what this app calls.
package com.allenliu.versionchecklib.v2.builder;

/**
 * Looks of the download progress notification. The content text may hold one %d, which is
 * replaced by the percentage downloaded.
 */
public class NotificationBuilder {

    private boolean ringtone;
    private int icon = android.R.drawable.stat_sys_download;
    private String ticker;
    private String contentTitle;
    private String contentText;

    private NotificationBuilder() {
    }

    public static NotificationBuilder create() {
        return new NotificationBuilder();
    }

    /** true plays the default notification sound once, when the download starts. */
    public NotificationBuilder setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
        return this;
    }

    public NotificationBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public NotificationBuilder setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public NotificationBuilder setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public NotificationBuilder setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public boolean isRingtone() {
        return ringtone;
    }

    public int getIcon() {
        return icon;
    }

    public String getTicker() {
        return ticker;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentText() {
        return contentText;
    }
}
