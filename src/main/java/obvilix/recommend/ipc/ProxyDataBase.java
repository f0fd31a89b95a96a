/*
 * Stands in for the data service in a non-core process. Reports go out to NormalReportHandler
 * through ProxyChannel. Fetch results come back through FetchResultHandler, which calls
 * dispatchResult to pass them to the callbacks registered here. onCreate must run first, because
 * it creates the callback list.
 */
package obvilix.recommend.ipc;

import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.data.IDataBase;
import com.tencent.qqpimsecure.pushcore.api.data.IFetchCallback;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.ProxyChannel;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProxyDataBase implements IDataBase {
    private CopyOnWriteArrayList<IFetchCallback> callbacks;

    /**
     * Package-private so that FetchResultHandler can call it. Iterating the copy-on-write list
     * walks a snapshot, so a callback may remove itself inside onCallback.
     */
    void dispatchResult(int errorCode, int triggerId, int resType) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((IFetchCallback) it.next()).onCallback(errorCode, triggerId, resType);
        }
    }

    @Override
    public void addFetchCallback(IFetchCallback callback) {
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void addNormalReport(int eventType, String taskId, String sessionId, Map<String, String> map) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_event_type", eventType);
        bundle.putString("key_task_id", taskId);
        bundle.putString("key_session_id", sessionId);
        if (map != null) {
            TreeMap treeMap;
            // Only a TreeMap is put in the bundle, so any other map is copied into one first.
            if (map instanceof TreeMap) {
                treeMap = (TreeMap) map;
            } else {
                treeMap = new TreeMap(map);
            }
            bundle.putSerializable("key_profile", treeMap);
        }
        ProxyChannel.getInstance().sendRequest(NormalReportHandler.class, bundle, -1);
    }

    @Override
    public void onCreate() {
        this.callbacks = new CopyOnWriteArrayList();
    }

    @Override
    public void removeFetchCallback(IFetchCallback callback) {
        this.callbacks.remove(callback);
    }
}
