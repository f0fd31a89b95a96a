/*
 * Supplies the text for baby-album pushes and adds per-business report items on top of the base
 * handler's reports. fillContent takes the title and subtitle already picked at random by
 * BasePushHandler.onPrePush and, for business 24, puts the album item count into a "%d"
 * placeholder. handleEvent lets the base class report first, then adds its own items.
 */
package com.tencent.push.handler;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

public final class BabyClusterPushHandler extends BasePushHandler {

    @Override
    public void fillContent(ContentInfoForPush.ContentInfo content, PushBundle pushBundle) {
        String title = getRandTitle();
        String subTitle = getRandSubtitle();
        int num = 0;
        // Only business 24 reads the count; for any other id a "%d" title shows 0.
        if (pushBundle.getBusinessId() == 24) {
            BabyAlbumManager babyClusterMgr = BabyAlbumManager.getInstance();
            num = babyClusterMgr.getItemCount();
        }
        if (title.contains("%d")) {
            title = String.format(title, num);
        }
        content.mTitle = title;
        content.mSubTitle = subTitle;
    }

    @Override
    public void handleEvent(int bid, int resType, PushBundle pushBundle) {
        // Base reporting, and for resType 3 the URL opening, run before the items below, so each
        // event gets both sets.
        super.handleEvent(bid, resType, pushBundle);
        String logBid = "bid="+bid+" resType="+resType;
        switch (resType) {
            case 3:
            case 6:
                ReportFacade.addItem(83750);
                // Ids other than 24 and 25 get only the shared item above.
                switch (bid) {
                    case 24:
                        ReportFacade.addItem(84275);
                        break;
                    case 25:
                        ReportFacade.addItem(84273);
                        break;
                }
                break;
            case 4:
                ReportFacade.addItem(83749);
                switch (bid) {
                    case 24:
                        ReportFacade.addItem(84274);
                        break;
                    case 25:
                        ReportFacade.addItem(84272);
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onJudgeLimit(int businessId) {
        String msg = "onJudgeLimit "+businessId;
        // A push is refused while ObviLixProxy.getAppOnTop() is true, and item 85071 records each
        // refusal.
        if (ObviLixProxy.getAppOnTop()) {
            ReportFacade.addItem(85071);
            return false;
        }
        return true;
    }
}
