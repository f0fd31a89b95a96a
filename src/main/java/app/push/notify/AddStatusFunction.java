/*
 * Handles an IPC request by reading a boolean flag from the request bundle and passing it with the
 * requesting channel to the push dispatcher service; the reply is always an empty bundle.
 */
package app.push.notify;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class AddStatusFunction implements IPCFunction {

    /**
     * 为当前channel添加或删除状态
     * 
     * @param channel
     *            当前触发请求的channel
     * @param param
     *            带有参数组件的bundle
     * @return 空bundle
     */
    @Override
    public Bundle handleRequest(Channel channel, Bundle param) {
        // A missing key reads as true, so a request without the flag still calls updateChannel
        // with true.
        boolean status = param.getBoolean("key_add_status", true);
        PushDispatcher service = (PushDispatcher) PushServiceCenter.getInstance().getService(10003);
        service.updateChannel(channel, status);
        return new Bundle();
    }

}
