package com.tencent.qqpimsecure.pushcore.api.handle;

import com.tencent.qqpimsecure.pushcore.api.IPushService;

import java.util.List;

/**
 * Push handling calls shared by the core dispatcher and its proxy (service id 10003).
 */
public interface IHandleBase extends IPushService {
    void addBusinessHandler(int businessId, IBusinessHandler handler);

    void removeBusinessHandler(int businessId);

    void addContentListHandler(IContentListHandler handler);

    void removeContentListHandler(IContentListHandler handler);

    void addControlWhiteList(List<Integer> types);

    void addPushEventReceiver(IEventReceiver receiver);

    void removePushEventReceiver(IEventReceiver receiver);

    void handlePushEvent(int resType, int businessId, PushBundle pushBundle);

    void startToPush(PushBundle pushBundle);
}
