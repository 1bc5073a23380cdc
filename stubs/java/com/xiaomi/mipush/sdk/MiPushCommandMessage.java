// Stand-in for com.xiaomi.mipush.sdk.MiPushCommandMessage (Xiaomi MiPush SDK, not served by any registry).
// The answer to a command the app sent (here only "register"): the command, its arguments (the registration id) and the result code.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String command;
    private final ArrayList<String> commandArguments = new ArrayList<String>();
    private final long resultCode;

    MiPushCommandMessage(String command, String argument, long resultCode) {
        this.command = command;
        this.commandArguments.add(argument);
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
