// Stand-in for the com.xiaomi.mipush.sdk push library's MiPushCommandMessage
// (not served by any registry): only what this app calls.
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * The result of a push command (e.g. "register"), read from the broadcast Intent (see the top of
 * PushMessageReceiver for the extras).
 */
public class MiPushCommandMessage {

    private final String command;
    private final long resultCode;
    private final String reason;
    private final List<String> commandArguments;

    public MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.commandArguments = commandArguments;
    }

    public String getCommand() {
        return command;
    }

    /** 0 means success. */
    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", reason=" + reason
                + ", commandArguments=" + commandArguments + "}";
    }
}
