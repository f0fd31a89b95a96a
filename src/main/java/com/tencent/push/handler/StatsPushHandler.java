/*
 * Fills counts and sizes into the titles of statistics pushes. Each business id supplies either a
 * count from PushDataHelper's stored differences or a byte size, and business 14 resets a counter
 * instead. A single placeholder in the title or subtitle is then formatted. onJudgeLimit refuses
 * pushes only while the app is on top.
 */
package com.tencent.push.handler;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.push.data.PushDataHelper;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

public final class StatsPushHandler extends BasePushHandler {

    @Override
    public void fillContent(ContentInfoForPush.ContentInfo content, PushBundle pushBundle) {
        String title = getRandTitle();
        String subTitle = getRandSubtitle();
        long size = 0L;
        int num = 0;
        switch (pushBundle.getBusinessId()) {
            case 18:
                // parseInt throws NumberFormatException when the stored difference is not a plain
                // integer.
                num = Integer.parseInt(PushDataHelper.INSTANCE.getDiffByFlag("shot"));
                break;
            case 20:
                num = Integer.parseInt(PushDataHelper.INSTANCE.getDiffByFlag("blur"));
                break;
            case 19:
                num = Integer.parseInt(PushDataHelper.INSTANCE.getDiffByFlag("similar"));
                break;
            case 9:
                size = PushDataHelper.INSTANCE.getCleanSize();
                break;
            case 14:
                PushDataHelper.INSTANCE.setPackDeleteNum(0);
                break;
            case 12:
                size = PushDataHelper.INSTANCE.getCleanContentSize();
                break;
            default:
                break;
        }
        // Only the first matching check formats: title "%s freed" with subtitle "%d photos" leaves
        // the subtitle's %d untouched. A %s gets the formatted size, which is 0 for ids that set
        // only num.
        if (title.contains("%s")) {
            title = String.format(title, FileSizeUtil.formatSize(size));
        } else if (subTitle.contains("%s")) {
            subTitle = String.format(subTitle, FileSizeUtil.formatSize(size));
        } else if (title.contains("%d")) {
            title = String.format(title, num);
        } else if (subTitle.contains("%d")) {
            subTitle = String.format(subTitle, num);
        }
        content.mTitle = title;
        content.mSubTitle = subTitle;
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
