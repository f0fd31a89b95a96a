package com.tencent.qqpimsecure.obvilix.connect.multiprocess;

import android.os.Bundle;

/**
 * Ipc方法。当发消息时需要传递消息处理类，这个类必须实现此接口。
 * 
 */
public interface IPCFunction
{
    /**
     * 处理消息，同步操作，耗时注意
     *
     * @param channel 源通道。
     * @param data 消息体。
     *
     * @return 应答消息。
     */
    public Bundle handleRequest(Channel channel, Bundle data);
}
