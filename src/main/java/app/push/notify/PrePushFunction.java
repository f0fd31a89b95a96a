/*
 * Wraps an incoming request in a PushBundle and lets the registered business handler prepare it.
 * The reply is the handler's resulting data bundle, or null when no handler owns that business id.
 */
package app.push.notify;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class PrePushFunction implements IPCFunction {
    public PrePushFunction() {
    }

    @Override
    public Bundle handleRequest(Channel channel, Bundle bundle) {
        return ((app.push.notify.PushHandlerManager) PushServiceCenter.getInstance().getService(10003)).prePush(new PushBundle(bundle));
    }
}
