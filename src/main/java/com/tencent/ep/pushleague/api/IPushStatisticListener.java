package com.tencent.ep.pushleague.api;

import com.qq.taf.jce.JceStruct;

/**
 * Told each league push as it is dispatched: whether it came from another process, its command,
 * the raw bytes and the decoded struct.
 */
public interface IPushStatisticListener {
    void onPushDispatchInfo(boolean fromOtherProcess, int cmd, byte[] data, JceStruct jceStruct);
}
