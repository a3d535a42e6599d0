// Stand-in for the com.xiaomi.mipush.sdk push library's MiPushMessage
// (not served by any registry): only what this app calls.
package com.xiaomi.mipush.sdk;

/**
 * One push as PushMessageReceiver read it from the broadcast Intent (see the top of
 * PushMessageReceiver for the extras).
 */
public class MiPushMessage {

    private final String title;
    private final String content;

    public MiPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
