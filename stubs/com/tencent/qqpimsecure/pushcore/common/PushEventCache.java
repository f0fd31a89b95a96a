// Stand-in for the push core's deferred event entry (com.tencent.qqpimsecure.pushcore.common.PushEventCache).
package com.tencent.qqpimsecure.pushcore.common;

import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;

public class PushEventCache {
    public int mResType;
    public int mBusinessId;
    public PushBundle mPushBundle;
    public long mTime;
}
