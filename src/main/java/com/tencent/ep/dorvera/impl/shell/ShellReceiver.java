/*
 * Receives broadcasts meant for receiver classes that failed to load, after the handler hook
 * renames them here.
 */
package com.tencent.ep.dorvera.impl.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.framework.core.common.util.PushLogger;

/**
 * 壳Receiver，原Receiver类找不到时用该receiver的名字替换。
 */

public class ShellReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs, ignoring the intent and its extras.
        PushLogger.log( "TMF_PUSH_PushManuShellReceiver", "onReceive");
    }
}
