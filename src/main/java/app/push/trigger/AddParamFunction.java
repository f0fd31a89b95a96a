/*
 * Receives a parameter id and string value over IPC and stores them through the trigger service
 * registered under 10001, replying with an empty bundle.
 */
package app.push.trigger;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class AddParamFunction implements IPCFunction {
    @Override
    public Bundle handleRequest(Channel channel, Bundle param) {

        Bundle result = new Bundle();
        // A missing id reads as 0 and a missing value as null; TriggerProxy.addParam only sends
        // requests with a positive id and a non-empty value.
        int key = param.getInt("key_param_id", 0);
        String value = param.getString("key_param_value");
        TriggerServiceImpl service = (TriggerServiceImpl) PushServiceCenter.getInstance().getService(10001);
        service.addParam(key, value);
        return result;
    }
}
