/*
 * Handshake handler that saves the caller as ProxyChannel's core channel; its empty non-null reply
 * counts as success.
 */
package com.tencent.qqpimsecure.obvilix.connect.multiprocess;

import android.os.Bundle;

/**
 * 连接ipc功能
 * 
 */
public class ConnectFunction implements IPCFunction
{

    @Override
    public Bundle handleRequest(Channel channel, Bundle data)
    {
        ProxyChannel.getInstance().setCoreChannel(channel);
        return new Bundle();
    }

}
