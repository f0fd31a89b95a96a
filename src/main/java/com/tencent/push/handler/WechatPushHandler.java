/*
 * Handles the text, reporting and timing of the WeChat-related pushes. fillContent passes the
 * random title through, filling any "%d" with 0. handleEvent adds items after the base reports,
 * and for business 21 it tells the first title apart from the others using the index
 * BasePushHandler.onPrePush stored on this same instance. onJudgeLimit records a last-push time in
 * PrefStore for businesses 21 and 22 each time it allows a push.
 */
package com.tencent.push.handler;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

public final class WechatPushHandler extends BasePushHandler {

    @Override
    public void fillContent(ContentInfoForPush.ContentInfo content, PushBundle pushBundle) {
        String title = getRandTitle();
        String subTitle = getRandSubtitle();
        pushBundle.getBusinessId();
        int num = 0;
        // num is always 0 here, so a "%d" title shows 0.
        if (title.contains("%d")) {
            title = String.format(title, num);
        }
        content.mTitle = title;
        content.mSubTitle = subTitle;
    }

    @Override
    public void handleEvent(int bid, int resType, PushBundle pushBundle) {
        super.handleEvent(bid, resType, pushBundle);
        String logBid = "bid="+bid+" resType="+resType;
        switch (resType) {
            case 3:
            case 6:
                ReportFacade.addItem(83750);
                switch (bid) {
                    case 21:
                        logBid = "PUSH_BUSINESS_WX_NEW_FUN push clicked "+getSelectedIndex();
                        // getSelectedIndex() comes from the last onPrePush on this instance: 0
                        // means the first "|"-separated title was the one used.
                        if (getSelectedIndex() == 0) {
                            ReportFacade.addItem(83752);
                        } else {
                            ReportFacade.addItem(83754);
                        }
                        break;
                    case 22:
                        // Resets the stored story count, kept as the string "0".
                        PrefStore.getInstance().putStringValue("gallery_push_base_wx_story_num","0");
                        ReportFacade.addItem(83756);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                ReportFacade.addItem(83749);
                switch (bid) {
                    case 21:
                        logBid = "PUSH_BUSINESS_WX_NEW_FUN push show "+getSelectedIndex();
                        if (getSelectedIndex() == 0) {
                            ReportFacade.addItem(83751);
                        } else {
                            ReportFacade.addItem(83753);
                        }
                        break;
                    case 22:
                        ReportFacade.addItem(83755);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onJudgeLimit(int businessId) {
        String msg = "onJudgeLimit " + businessId;
        // Refused pushes return before the timestamps below, so only allowed checks are recorded.
        if (ObviLixProxy.getAppOnTop()) {
            ReportFacade.addItem(85071);
            return false;
        }
        switch (businessId) {
            case 21:
                // Stamped each time the check passes for business 21; business 22 uses its own key
                // below.
                PrefStore.getInstance().putLongValue("gallery_push_base_last_wxalbum_push_time", System.currentTimeMillis());
                break;
            case 22:
                PrefStore.getInstance().putLongValue("gallery_push_base_last_wxstory_push_time", System.currentTimeMillis());
                break;
            default:
                break;
        }
        return true;
    }
}
