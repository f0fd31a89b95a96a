/*
 * Delivers a push event from another process to the local business handler and event receivers,
 * but only when a handler exists for the event's business id.
 */
package app.push.notify;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class PushEventFunction implements IPCFunction {
    public PushEventFunction() {
    }

    @Override
    public Bundle handleRequest(Channel channel, Bundle bundle) {
        PushBundle pushBundle = new PushBundle(bundle);
        app.push.notify.PushHandlerManager pushHandlerManager = (app.push.notify.PushHandlerManager) PushServiceCenter.getInstance().getService(10003);
        // Without a handler the reply is null rather than an empty Bundle. Event receivers are not
        // notified either, because handlePushEvent is skipped.
        if (!pushHandlerManager.hasBusinessHandler(pushBundle.getBusinessId())) {
            return null;
        }
        pushHandlerManager.handlePushEvent(pushBundle.getResponseType(), pushBundle.getBusinessId(), pushBundle);
        return new Bundle();
    }
}
