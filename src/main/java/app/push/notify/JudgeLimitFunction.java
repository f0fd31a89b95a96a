/*
 * Asks PushHandlerManager whether the business id in key_check_bid is limited, and turns its
 * three-way result into a reply.
 */
package app.push.notify;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class JudgeLimitFunction implements IPCFunction {
    public JudgeLimitFunction() {
    }

    @Override
    public Bundle handleRequest(Channel channel, Bundle bundle) {
        int judgeLimit = ((app.push.notify.PushHandlerManager) PushServiceCenter.getInstance().getService(10003)).judgeLimit(bundle.getInt("key_check_bid"));
        // A result of -1 means no handler is registered and is answered with a null reply.
        // Otherwise 1 gives key_result true and 0 gives false.
        if (judgeLimit < 0) {
            return null;
        }
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("key_result", judgeLimit > 0);
        return bundle2;
    }
}
