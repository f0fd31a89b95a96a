/*
 * Handles an IPC request that carries an int array of handler ids and asks the push dispatcher to
 * bind those ids to the requesting channel, replying with an empty bundle.
 */
package app.push.notify;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class HandlerIdsFunction implements IPCFunction {

    /**
     * 为当前channel绑定handler
     *
     * @param channel
     *            当前触发请求的channel
     * @param params
     *            参数中带有id数组
     * @return 空bundle
     */
    @Override
    public Bundle handleRequest(Channel channel, Bundle params) {
        int[] ids = params.getIntArray("key_handler_id");
        // A missing array skips the dispatcher entirely, while an empty array is still passed on.
        if (ids != null) {
            PushDispatcher service = ((PushDispatcher) PushServiceCenter.getInstance().getService(10003));
            service.bindChannelBusinesses(ids, channel);
        }
        return new Bundle();
    }

}
