/*
 * Receives a whitelist of business ids over the multiprocess channel and merges it into the push
 * handling service from PushServiceCenter. It replies with an empty Bundle.
 */
package app.push.notify;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.handle.IPushHandleService;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

import java.util.ArrayList;

public class BidWhiteListFunction implements IPCFunction {
    public BidWhiteListFunction() {
    }

    @Override
    public Bundle handleRequest(Channel channel, Bundle bundle) {
        // The list is read under the same key that PushHandlerManager.addControlWhiteList writes
        // when it sends its accumulated set.
        ArrayList<Integer> integerArrayList = bundle.getIntegerArrayList("key_bid_white_list");
        ((IPushHandleService) PushServiceCenter.getInstance().getService(10003)).addControlWhiteList(integerArrayList);
        return new Bundle();
    }
}
