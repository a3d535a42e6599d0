// Stand-in for the com.xiaomi.mipush.sdk push library's MiPushMessage
// (not served by any registry): only what this app calls.
package com.xiaomi.mipush.sdk;

/**
 * One push as PushMessageReceiver read it from the broadcast Intent (see the top of
 * PushMessageReceiver for the extras).
 */
public class MiPushMessage {

    private final String messageId;
    private final String title;
    private final String description;
    private final String content;
    private final boolean passThrough;

    public MiPushMessage(String messageId, String title, String description, String content, boolean passThrough) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
        this.passThrough = passThrough;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title + ", description=" + description
                + ", content=" + content + ", passThrough=" + passThrough + "}";
    }
}
