/*
 * Adds or removes the requesting channel in the trigger service, depending on a boolean in the
 * request. TriggerProxy sends true when its first getter is added or after reconnecting, and false
 * when its last getter is removed.
 */
package app.push.trigger;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

/**
 * 为各个进行绑定getter
 *
 */
public class GetterStatusFunction implements IPCFunction {

    @Override
    public Bundle handleRequest(Channel channel, Bundle param) {
        ITriggerService service = (ITriggerService) PushServiceCenter.getInstance().getService(10001);
        boolean status = param.getBoolean("key_getter_status");
        // A missing flag reads as false and removes the channel.
        if (status) {
            ((TriggerServiceImpl) service).addChannel(channel);
        } else {
            ((TriggerServiceImpl) service).removeChannel(channel);
        }
        return new Bundle();
    }
}
