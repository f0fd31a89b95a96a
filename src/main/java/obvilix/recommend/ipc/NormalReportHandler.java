/*
 * Receives a report request sent by ProxyDataBase.addNormalReport and replays it on the
 * IDataFetchService registered as service 10002, reading the same four bundle keys that the sender
 * writes.
 */
package obvilix.recommend.ipc;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.data.IDataFetchService;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

import java.util.TreeMap;

public class NormalReportHandler implements IPCFunction {
    @Override
    public Bundle handleRequest(Channel channel, Bundle bundle) {
        try {
            int eventType = bundle.getInt("key_event_type");
            String taskId = bundle.getString("key_task_id");
            String sessionId = bundle.getString("key_session_id");
            // The key is absent when the sender's map was null, so profile can be null here.
            TreeMap profile = (TreeMap) bundle.getSerializable("key_profile");
            ((IDataFetchService) PushServiceCenter.getInstance().getService(10002)).addNormalReport(eventType, taskId, sessionId, profile);
        } catch (Throwable th) {
            // Any failure, including a ClassCastException when the service has another type, is
            // only printed, and an empty reply is still returned.
            th.printStackTrace();
        }
        return new Bundle();
    }
}
