/*
 * Holds a delay in milliseconds and wraps itself as the obj of a new Message, so a receiving
 * Handler can get it back.
 */
package com.tencent.gallerymanager.log.booster;

import android.os.Message;

import com.tencent.gallerymanager.log.LogUtils;

public class LogMessage {
    public long delayMillis;

    public LogMessage(String tag, int delay, long delayMillis) {
        LogUtils.getSimpleName(tag);
        this.delayMillis = delayMillis;
    }

    public Message obtainMessage(int what) {
        Message message = new Message();
        message.what = what;
        message.obj = this;
        return message;
    }
}
