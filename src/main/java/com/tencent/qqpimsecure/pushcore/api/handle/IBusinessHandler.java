package com.tencent.qqpimsecure.pushcore.api.handle;

import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;

/**
 * One business's push handling: limit check, content, pre-push and events.
 */
public interface IBusinessHandler {
    boolean onJudgeLimit(int businessId);

    void fillContent(ContentInfoForPush.ContentInfo content, PushBundle pushBundle);

    void onPrePush(PushBundle pushBundle);

    void handleEvent(int businessId, int resType, PushBundle pushBundle);
}
