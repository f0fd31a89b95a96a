// Stand-in for the push core's deferred content entry (com.tencent.qqpimsecure.pushcore.common.ContentInfoCache).
package com.tencent.qqpimsecure.pushcore.common;

import java.util.List;

public class ContentInfoCache {
    public int mDataResType;
    public List<ContentInfoForPush> mContentInfoForPush;
    public int mTriggerId;
    public long mTime;
}
