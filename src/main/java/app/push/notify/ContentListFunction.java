/*
 * Takes a list of ContentInfoForPush parcelables from an incoming request, hands it to every
 * registered content list handler through PushHandlerManager, and sends the same list back in the
 * reply.
 */
package app.push.notify;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

import java.util.ArrayList;

public class ContentListFunction implements IPCFunction {
    public ContentListFunction() {
    }

    @Override
    public Bundle handleRequest(Channel channel, Bundle bundle) {
        ArrayList<ContentInfoForPush> parcelableArrayList = bundle.getParcelableArrayList("key_content_list");
        ((app.push.notify.PushHandlerManager) PushServiceCenter.getInstance().getService(10003)).dispatchContentList(parcelableArrayList);
        Bundle bundle2 = new Bundle();
        // The reply reuses the request key and the same list object, so any in-place changes the
        // handlers made to its elements are carried back to the caller.
        bundle2.putParcelableArrayList("key_content_list", parcelableArrayList);
        return bundle2;
    }
}
