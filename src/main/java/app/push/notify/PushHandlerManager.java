/*
 * Keeps this process's registry of business handlers keyed by business id, content list handlers,
 * push event receivers and a set of whitelisted business ids. It mirrors changes to the core
 * process by sending requests through ProxyChannel, and the IPC functions in this package call
 * back into it to judge limits, pre-process pushes, dispatch events and deliver content lists. All
 * collections are guarded by the instance monitor. onCreate must run first because it allocates
 * them and registers for connection callbacks, after which the handler ids are resent whenever
 * onConnected fires.
 */
package app.push.notify;

import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.qqpimsecure.pushcore.api.handle.IBusinessHandler;
import com.tencent.qqpimsecure.pushcore.api.handle.IContentListHandler;
import com.tencent.qqpimsecure.pushcore.api.handle.IEventReceiver;
import com.tencent.qqpimsecure.pushcore.api.handle.IHandleBase;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.ProxyChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushHandlerManager implements IHandleBase, ProxyChannel.ICoreConnectListener {
    private SparseArray<IBusinessHandler> businessHandlers;
    private List<IContentListHandler> contentListHandlers;
    private Set<Integer> controlWhiteList;
    private List<IEventReceiver> pushEventReceivers;

    // Tells the core process which business ids currently have a handler.
    private void sendHandlerIds() {
        // Sends the full id list rather than a change, so the receiver can replace its copy.
        // SparseArray keys come out ascending: handlers put at 7 and then 3 give [3, 7]. Callers
        // hold the monitor while this reads businessHandlers.
        Bundle bundle = new Bundle();
        int[] iArr = new int[this.businessHandlers.size()];
        for (int i = 0; i < this.businessHandlers.size(); i++) {
            iArr[i] = this.businessHandlers.keyAt(i);
        }
        bundle.putIntArray("key_handler_id", iArr);
        ProxyChannel.getInstance().sendRequest(HandlerIdsFunction.class, bundle, -1L);
    }

    void dispatchContentList(List<ContentInfoForPush> list) {
        // Calls each content list handler in registration order on the same list while holding the
        // monitor, so other threads cannot add or remove handlers mid-dispatch.
        synchronized (this) {
            for (IContentListHandler iContentListHandler : this.contentListHandlers) {
                iContentListHandler.handleContentList(list);
            }
        }
    }

    @Override
    public void addBusinessHandler(int i, IBusinessHandler iBusinessHandler) {
        synchronized (this) {
            // put replaces any handler already registered under the same id, and the ids are
            // resent even when the set of ids did not change.
            this.businessHandlers.put(i, iBusinessHandler);
            sendHandlerIds();
        }
    }

    @Override
    public void addContentListHandler(IContentListHandler iContentListHandler) {
        synchronized (this) {
            // The first content list handler switches key_add_status on in the core process. The
            // request is sent before the add, and only while the list is still empty.
            if (this.contentListHandlers.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_add_status", true);
                ProxyChannel.getInstance().sendRequest(AddStatusFunction.class, bundle, -1L);
            }
            // A handler that is already present is not added twice, so dispatch calls it only
            // once.
            if (!this.contentListHandlers.contains(iContentListHandler)) {
                this.contentListHandlers.add(iContentListHandler);
            }
        }
    }

    @Override
    public void addControlWhiteList(List<Integer> list) {
        // A null or empty list is ignored, and nothing is sent.
        if (list != null && !list.isEmpty()) {
            Bundle bundle = new Bundle();
            synchronized (this) {
                this.controlWhiteList.addAll(list);
                // The whole accumulated set is sent, not just the new ids. With {1, 2} stored,
                // adding [2, 3] sends 1, 2 and 3, in HashSet iteration order.
                bundle.putIntegerArrayList("key_bid_white_list", new ArrayList(this.controlWhiteList));
                ProxyChannel.getInstance().sendRequest(BidWhiteListFunction.class, bundle, -1L);
            }
        }
    }

    @Override
    public void addPushEventReceiver(IEventReceiver iEventReceiver) {
        synchronized (this) {
            if (!this.pushEventReceivers.contains(iEventReceiver)) {
                this.pushEventReceivers.add(iEventReceiver);
            }
        }
    }

    // Returns -1 when no handler is registered, otherwise 1 if the handler limits the push and 0 if not.
    int judgeLimit(int i) {
        synchronized (this) {
            if (this.businessHandlers.indexOfKey(i) < 0) {
                return -1;
            }
            // The handler is given its own business id, and its boolean answer is mapped to 1 or
            // 0.
            return this.businessHandlers.get(i).onJudgeLimit(i) ? 1 : 0;
        }
    }

    Bundle prePush(PushBundle pushBundle) {
        synchronized (this) {
            if (this.businessHandlers.indexOfKey(pushBundle.getBusinessId()) < 0) {
                return null;
            }
            // The data bundle is read after onPrePush, so it reflects any changes the handler made
            // to pushBundle.
            this.businessHandlers.get(pushBundle.getBusinessId()).onPrePush(pushBundle);
            return pushBundle.getDataBundle();
        }
    }

    boolean hasBusinessHandler(int i) {
        synchronized (this) {
            return this.businessHandlers.indexOfKey(i) >= 0;
        }
    }

    @Override
    public void handlePushEvent(int resType, int businessId, PushBundle pushBundle) {
        synchronized (this) {
            // Receivers are notified whether or not a business handler exists. This method takes
            // resType first, while the handler and the receivers are passed businessId first.
            IBusinessHandler iBusinessHandler = this.businessHandlers.get(businessId);
            if (iBusinessHandler != null) {
                iBusinessHandler.handleEvent(businessId, resType, pushBundle);
            }
            synchronized (this) {
                for (IEventReceiver iEventReceiver : this.pushEventReceivers) {
                    iEventReceiver.onEventReceived(businessId, resType, pushBundle);
                }
            }
        }
    }

    @Override
    public void onConnected() {
        synchronized (this) {
            // Resends all handler ids each time the core connects, so the core learns of handlers
            // registered while it was not connected.
            sendHandlerIds();
        }
    }

    @Override
    public void onCreate() {
        this.businessHandlers = new SparseArray<>();
        this.controlWhiteList = new HashSet();
        this.pushEventReceivers = new ArrayList();
        this.contentListHandlers = new ArrayList();
        // Registering as a listener only after the collections are allocated means onConnected
        // always finds businessHandlers set.
        ProxyChannel.getInstance().addCoreConnectListener(this);
    }

    @Override
    public void removeBusinessHandler(int i) {
        synchronized (this) {
            // Removing an id that is not present changes nothing, but the id list is still resent.
            this.businessHandlers.remove(i);
            sendHandlerIds();
        }
    }

    @Override
    public void removeContentListHandler(IContentListHandler iContentListHandler) {
        synchronized (this) {
            this.contentListHandlers.remove(iContentListHandler);
            // key_add_status is switched off whenever the list is empty after the call, even if
            // the handler was never registered.
            if (this.contentListHandlers.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_add_status", false);
                ProxyChannel.getInstance().sendRequest(AddStatusFunction.class, bundle, -1L);
            }
        }
    }

    @Override
    public void removePushEventReceiver(IEventReceiver iEventReceiver) {
        synchronized (this) {
            this.pushEventReceivers.remove(iEventReceiver);
        }
    }

    @Override
    public void startToPush(PushBundle pushBundle) {
        // Forwards only the data bundle to StartPushFunction. It passes 5000 as the last argument,
        // where every other request in this class passes -1.
        ProxyChannel.getInstance().sendRequest(StartPushFunction.class, pushBundle.getDataBundle(), 5000L);
    }
}
