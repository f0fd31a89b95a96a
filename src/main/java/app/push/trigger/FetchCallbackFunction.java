/*
 * Delivers a fetch result over IPC to the trigger proxy, which looks up the waiting callback by
 * uid and calls it once; the reply is an empty bundle.
 */
package app.push.trigger;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class FetchCallbackFunction implements IPCFunction {
    @Override
    public Bundle handleRequest(Channel channel, Bundle param) {
        int errorCode = param.getInt("key_error_code");
        int triggerId = param.getInt("key_trigger_id");
        int resType = param.getInt("key_data_res_type");
        long uid = param.getLong("key_uid");
        TriggerProxy service = (TriggerProxy) PushServiceCenter.getInstance().getService(10001);
        // The four values are passed by position, and any missing int or uid reads as 0.
        service.onFetchResult(errorCode, triggerId, resType, uid);
        return new Bundle();
    }
}
