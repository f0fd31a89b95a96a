/*
 * Fills titles for photo-based pushes, each business id supplying its own number for a "%d" title.
 * Some ids instead reset a PushDataHelper counter when the content is built. Business 16 replaces
 * the push URL with a jump to one random timeline photo. onJudgeLimit refuses pushes while the app
 * is on top, and refuses business 16 when there are no timeline photos, so the photo pick is not
 * made from an empty list.
 */
package com.tencent.push.handler;

import android.net.Uri;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.push.data.PushDataHelper;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BigPhotoPushHandler extends BasePushHandler {

    @Override
    public void fillContent(ContentInfoForPush.ContentInfo content, PushBundle pushBundle) {
        String title = getRandTitle();
        String subTitle = getRandSubtitle();
        int num = 0;
        switch (pushBundle.getBusinessId()) {
            case 13:
                num = PushDataHelper.INSTANCE.getLhcCount();
                PushDataHelper.INSTANCE.setIdCardNewNum(0);
                break;
            case 11:
                PushDataHelper.INSTANCE.setStoryNewNum(0);
                break;
            case 16:
                // 随机取一张照片，跳转到大图页
                List<ImageInfo> list = new ArrayList<>(PushDataHelper.INSTANCE.getTimelinePhotos());
                Collections.shuffle(list);
                ImageInfo imageInfo = list.get(0);
                // The chosen photo's year becomes the "%d" value.
                num = ImageInfoUtils.getYear(imageInfo);
                // Backslashes are escaped before quotes so the added quote escapes are not
                // doubled; Uri.encode then keeps "/" literal in the path.
                content.mUrl = String.format("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"bigphoto\",\"p\":{\"jumpmain\":0,\"img_path\":\"%1$s\"}}]}", Uri.encode(String.valueOf(imageInfo.getDisplayPath()).replace("\\", "\\\\").replace("\"", "\\\""), "/"));
                break;
            case 10:
                num = PushDataHelper.INSTANCE.getNoScreenshotCount();
                break;
            case 17:
                // parseInt throws NumberFormatException when the stored difference is not a plain
                // integer.
                num = Integer.parseInt(PushDataHelper.INSTANCE.getDiffByFlag("wechat"));
                break;
            default:
                break;
        }
        if (title.contains("%d")) {
            title = String.format(title, num);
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
        if (businessId == 16) {
            return !PushDataHelper.INSTANCE.getTimelinePhotos().isEmpty();
        }
        return true;
    }


}
