// Stand-in for the push core's converter (com.tencent.qqpimsecure.pushcore.common.util.ContentInfoHelper): fetched
// recommendations to the ContentInfoForPush items the dispatcher pushes.
package com.tencent.qqpimsecure.pushcore.common.util;

import Protocol.URCMD.RecommendData;

import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;

import java.util.ArrayList;
import java.util.List;

public class ContentInfoHelper {
    /** Items without content are skipped; dataResType is stored on each item, and the style its content names ("style_id"). */
    public static ArrayList<ContentInfoForPush> convert2List(List<RecommendData> list, int dataResType) {
        ArrayList<ContentInfoForPush> out = new ArrayList<>();
        if (list == null) {
            return out;
        }
        for (RecommendData data : list) {
            if (data == null || data.content == null) {
                continue;
            }
            ContentInfoForPush item = new ContentInfoForPush();
            item.mBid = data.content.bid;
            item.mDataResType = dataResType;
            item.mContentInfo = ContentInfoForPush.ContentInfo.create(data.content);
            item.mContentInfo.mBid = data.content.bid;
            // The style the server gives the item in its other data: 2 a notification, 3 an image banner, 4 a text banner.
            String style = item.mContentInfo.mOtherData != null ? item.mContentInfo.mOtherData.get("style_id") : null;
            item.mStyleId = style != null && style.matches("\\d+") ? Integer.parseInt(style) : -1;
            if (data.recommentContext != null) {
                item.mTaskId = data.recommentContext.taskId;
                item.mSessionId = data.recommentContext.sessionId;
                item.mContext = data.recommentContext.context;
                item.mContentInfo.mContext = data.recommentContext.context;
            }
            out.add(item);
        }
        return out;
    }
}
