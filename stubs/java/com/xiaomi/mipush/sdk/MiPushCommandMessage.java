// Stand-in for the com.xiaomi.mipush.sdk push library's MiPushCommandMessage
// (not served by any registry): only what this app calls.
package com.xiaomi.mipush.sdk;

/**
 * The result of a push command (e.g. "register"), read from the broadcast Intent (see the top of
 * PushMessageReceiver for the extras).
 */
public class MiPushCommandMessage {

    private final String command;

    public MiPushCommandMessage(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
