// Stand-in for com.allenliu.versionchecklib.v2.builder.UIData (its library is not served by any registry): only what this app calls.
package com.allenliu.versionchecklib.v2.builder;

/** What is to be downloaded. */
public class UIData {

    private String downloadUrl;

    private UIData() {
    }

    public static UIData create() {
        return new UIData();
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
