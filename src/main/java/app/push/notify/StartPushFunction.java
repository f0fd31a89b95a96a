/*
 * Rebuilds a PushBundle from a request's data bundle and passes it to startToPush on the push
 * handling service in this process. It replies with an empty Bundle once that call returns.
 */
package app.push.notify;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.handle.IPushHandleService;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class StartPushFunction implements IPCFunction {
    public StartPushFunction() {
    }

    @Override
    public Bundle handleRequest(Channel channel, Bundle bundle) {
        ((IPushHandleService) PushServiceCenter.getInstance().getService(10003)).startToPush(new PushBundle(bundle));
        return new Bundle();
    }
}
