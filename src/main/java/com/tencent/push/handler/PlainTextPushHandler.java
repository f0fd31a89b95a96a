/*
 * Passes the randomly picked title and subtitle through unchanged, and refuses pushes while
 * ObviLixProxy.getAppOnTop() is true.
 */
package com.tencent.push.handler;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

public final class PlainTextPushHandler extends BasePushHandler {

    @Override
    public void fillContent(ContentInfoForPush.ContentInfo content, PushBundle pushBundle) {
        content.mTitle = getRandTitle();
        content.mSubTitle = getRandSubtitle();
    }

    @Override
    public boolean onJudgeLimit(int businessId) {
        if (ObviLixProxy.getAppOnTop()) {
            ReportFacade.addItem(85071);
            return false;
        }
        return true;
    }

}
