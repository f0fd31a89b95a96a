// Stand-in for the RDelivery SDK's log sink, shipped under a shrunk name (com.tencent.rdelivery.log.LoginResult, its level enum LoginFailure): the SDK hands each log line to it.
package com.tencent.rdelivery.log;

public abstract class LoginResult {
    public enum LoginFailure {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public abstract void log(String tag, LoginFailure level, String msg);

    public abstract void log(String tag, LoginFailure level, String msg, Throwable tr);
}
