// Stand-in for the Xiaomi push SDK's command result under its shipped shrunk name (vendor push, not available here): a plain value holder.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class s {
    private final String command;
    private final List<String> arguments;
    private final long resultCode;
    private final String reason;

    public s(String command, List<String> arguments, long resultCode, String reason) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
        this.reason = reason;
    }

    /** command name */
    public String c() {
        return command;
    }

    /** command arguments */
    public List<String> d() {
        return arguments;
    }

    /** failure reason */
    public String e() {
        return reason;
    }

    /** result code, 0 = success */
    public long f() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "s{command=" + command + ", arguments=" + arguments + ", resultCode=" + resultCode + ", reason=" + reason + "}";
    }
}
