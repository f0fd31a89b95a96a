/*
 * Client-side trigger service that forwards trigger and parameter calls over ProxyChannel to the
 * IPC function classes and keeps local parameter getters and fetch callbacks. onCreate must run
 * first, since it creates the collections and registers for reconnect events. Adding the first
 * getter of either kind sends a getter-on request, removing the last sends getter-off, and
 * onConnected resends getter-on while any remain. Remote requests come back through fillAllParams,
 * fillCustomParam and onFetchResult, which run under the same lock as the add and remove methods.
 */
package app.push.trigger;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqpimsecure.pushcore.api.data.IFetchCallback;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerBase;
import com.tencent.qqpimsecure.pushcore.api.trigger.TriggerParamGetter;
import com.tencent.qqpimsecure.pushcore.api.trigger.TriggerParamSetter;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.ProxyChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TriggerProxy implements ITriggerBase, ProxyChannel.ICoreConnectListener {
    /**
     * Plain getters run on every full fill; the list is only touched under this object's lock.
     */
    private List<TriggerParamGetter> paramGetters;
    /**
     * Callbacks waiting for a fetch result, keyed by the uid sent with the trigger; each is
     * removed after it is called once.
     */
    private ConcurrentHashMap<Long, IFetchCallback> fetchCallbacks;
    /**
     * Holds at most one getter per param id, and the first one added is kept.
     */
    private ConcurrentHashMap<Integer, TriggerParamGetter> customParamGetters;

    private void reportGetterOn() {
        // Checked before the new getter is added, so the request goes out only on the step from no
        // getters at all to one.
        if (paramGetters.isEmpty() && customParamGetters.isEmpty()) {
            //如果paramGetters和customParamGetters都是空的，表示notify未被绑定，需要绑定。也可能是之前绑过了。
            Bundle data = new Bundle();
            data.putBoolean("key_getter_status", true);
            ProxyChannel.getInstance().sendRequest(GetterStatusFunction.class, data, -1);
        }
    }

    private void reportGetterOff() {
        // Checked after removal, so it fires whenever both collections end up empty, including
        // when a remove finds nothing to delete while already empty.
        if (paramGetters.isEmpty() && customParamGetters.isEmpty()) {
            //如果paramGetters和customParamGetters都是空的，表示notify之前被绑定过，需要解绑。
            Bundle data = new Bundle();
            data.putBoolean("key_getter_status", false);
            ProxyChannel.getInstance().sendRequest(GetterStatusFunction.class, data, -1);
        }
    }

    @Override
    public void addCustomParamGetter(int paramId, TriggerParamGetter getter) {
        // A null getter is ignored and does not cause a getter-on request.
        if (getter != null) {
            synchronized (this) {
                reportGetterOn();
                if (!customParamGetters.containsKey(paramId)) {
                    customParamGetters.put(paramId, getter);
                }
            }
        }
    }

    @Override
    public void addParam(int key, String value) {
        // Ids of 0 or below and empty values are dropped without sending anything.
        if (key > 0 && !TextUtils.isEmpty(value)) {
            Bundle data = new Bundle();
            data.putInt("key_param_id", key);
            data.putString("key_param_value", value);
            ProxyChannel.getInstance().sendRequest(AddParamFunction.class, data, 5000);
        }
    }

    @Override
    public void addParamGetter(TriggerParamGetter paramGetter) {
        synchronized (this) {
            reportGetterOn();
            // The same getter instance is stored only once.
            if (!paramGetters.contains(paramGetter)) {
                paramGetters.add(paramGetter);
            }
        }
    }

    void onFetchResult(int tirggerId, int handledState, int dataResId, long uid) {
        synchronized (this) {
            // Unknown uids are ignored, so a repeated or late result for an already handled uid
            // does nothing.
            IFetchCallback callback = fetchCallbacks.get(uid);
            if (callback != null) {
                callback.onCallback(tirggerId, handledState, dataResId);
                fetchCallbacks.remove(uid);
            }
        }
    }

    void fillCustomParam(Integer paramId, TriggerParamSetter setter, int triggerId, Intent intent) {
        synchronized (this) {
            TriggerParamGetter getter = customParamGetters.get(paramId);
            if (getter != null) {
                getter.onParamGet(triggerId, setter, intent);
            }
        }

    }

    void fillAllParams(TriggerParamSetter setter, int triggerId, Intent intent) {
        synchronized (this) {
            // Plain getters run first, then custom getters in the map's iteration order, all
            // writing into the same setter.
            for (TriggerParamGetter getter : paramGetters) {
                if (getter != null) {
                    getter.onParamGet(triggerId, setter, intent);
                }
            }
            if (customParamGetters != null) {
                for (Integer key : customParamGetters.keySet()) {
                    TriggerParamGetter getter = customParamGetters.get(key);
                    if (getter != null) {
                        getter.onParamGet(triggerId, setter, intent);
                    }
                }
            }
        }
    }

    @Override
    public String genSessionId() {
        // A random UUID with its dashes removed, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public void onCreate() {
        paramGetters = new ArrayList<TriggerParamGetter>();
        fetchCallbacks = new ConcurrentHashMap<Long, IFetchCallback>();
        customParamGetters = new ConcurrentHashMap<Integer, TriggerParamGetter>();
        // Registers for onConnected, which rebinds getters after a reconnect.
        ProxyChannel.getInstance().addCoreConnectListener(this);
    }

    @Override
    public void removeCustomParamGetter(int paramId) {
        synchronized (this) {
            // Removing an absent id still runs the getter-off check.
            customParamGetters.remove(paramId);
            reportGetterOff();
        }
    }

    @Override
    public void removeParamGetter(TriggerParamGetter paramGetter) {
        synchronized (this) {
            paramGetters.remove(paramGetter);
            reportGetterOff();
        }
    }

    @Override
    public void trigger(int triggerId) {
        Bundle data = new Bundle();
        data.putInt("key_trigger_id", triggerId);
        ProxyChannel.getInstance().sendRequest(TriggerFunction.class, data, 5000);
    }

    @Override
    public void trigger(int triggerId, Intent intent) {
        Bundle data = new Bundle();
        data.putInt("key_trigger_id", triggerId);
        data.putParcelable("key_intent", intent);
        ProxyChannel.getInstance().sendRequest(TriggerFunction.class, data, 5000);
    }

    @Override
    public void trigger(int triggerId, Intent intent, IFetchCallback callback) {
        Bundle data = new Bundle();
        data.putInt("key_trigger_id", triggerId);
        data.putParcelable("key_intent", intent);
        if (callback != null) {
            // Example: pid 1234 and hashCode 5 give 1234 × 2^32 + 5 = 5299989643269. Callbacks
            // with equal hashCode in this process share an id, and an id that is already waiting
            // keeps its existing callback.
            long uniqueId = (((long) android.os.Process.myPid()) << 32) + callback.hashCode();
            if (!fetchCallbacks.containsKey(uniqueId)) {
                fetchCallbacks.put(uniqueId, callback);
            }
            data.putLong("key_uid", uniqueId);
        }
        // Without a callback no uid is sent, so TriggerFunction chooses the overload by whether
        // the intent is null.
        ProxyChannel.getInstance().sendRequest(TriggerFunction.class, data, -1);
    }

    @Override
    public void onConnected() {
        synchronized (this) {
            // Getters of either kind cause re-binding after a reconnect.
            if (!paramGetters.isEmpty() || !customParamGetters.isEmpty()) {// 重连上的话，如果之前有绑定getter，需要重新绑定
                Bundle data = new Bundle();
                data.putBoolean("key_getter_status", true);
                ProxyChannel.getInstance().sendRequest(GetterStatusFunction.class, data, -1);
            }
        }
    }
}
