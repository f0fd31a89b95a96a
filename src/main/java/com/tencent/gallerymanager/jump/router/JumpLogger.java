package com.tencent.gallerymanager.jump.router;

public class JumpLogger {

    /**
     * Callers still pay for building their message before calling this.
     */
    public static void logDebug(String log) {
        // The message is built but not printed.
        String logs = "morgan:" + log;
    }

}
