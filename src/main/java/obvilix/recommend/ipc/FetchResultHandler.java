/*
 * Receives a fetch-result event in this process and passes its error code, trigger id and result
 * type to the ProxyDataBase registered as service 10002, which forwards them to its registered
 * callbacks; the reply carries no data.
 */
package obvilix.recommend.ipc;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class FetchResultHandler implements IPCFunction {
    @Override
    public Bundle handleRequest(Channel channel, Bundle bundle) {
        int error = bundle.getInt("key_error_code");
        int triggerId = bundle.getInt("key_trigger_id");
        int resType = bundle.getInt("key_data_res_type");
        ((ProxyDataBase) PushServiceCenter.getInstance().getService(10002)).dispatchResult(error, triggerId, resType);
        return new Bundle();
    }
}
