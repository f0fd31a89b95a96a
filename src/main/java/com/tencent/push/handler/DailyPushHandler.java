/*
 * Builds the text for daily pushes, adjusting the randomly picked title per business id. It can
 * replace the pick with an entry chosen by the sign-in streak, or fill placeholders from stored
 * preferences and PushDataHelper values. onJudgeLimit refuses pushes while the app is on top. It
 * also refuses business 8 when its preference string is empty and business 15 when no promo text
 * is found, the same data fillContent would put into the title.
 */
package com.tencent.push.handler;

import android.text.TextUtils;

import app.gold.task.GoldTaskController;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.push.data.PushDataHelper;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

public final class DailyPushHandler extends BasePushHandler {

    @Override
    public void fillContent(ContentInfoForPush.ContentInfo content, PushBundle pushBundle) {
        String title = getRandTitle();
        String subTitle = getRandSubtitle();
        int num = 0;
        switch (pushBundle.getBusinessId()) {
            case 6: {
                // 按连续签到天数选取标题，最多 7 组
                int index = GoldTaskController.getSignAutoDays() - 1;
                if (index < 0) {
                    index = 0;
                }
                if (index > 6) {
                    index = 6;
                }
                if (getTitles().size() > 0) {
                    // Also capped to the list end, so with 4 titles an index of 6 becomes 3; this
                    // overrides the random pick.
                    title = getTitles().get(Math.min(index, getTitles().size() - 1));
                }
                if (getSubtitles().size() > 0) {
                    subTitle = getSubtitles().get(Math.min(index, getSubtitles().size() - 1));
                }
            }
            break;
            case 8: {
                num = PushDataHelper.INSTANCE.getCtssFlag();
                String compressNums = PrefStore.getInstance().getString("C_C_G_S_IN", "");
                // Both placeholders must be present, else the title keeps its raw format text.
                if (title.contains("%1$d") && title.contains("%2$s")) {
                    title = String.format(title, num, compressNums);
                }
            }
            break;
            case 7:
                if (title.contains("%d")) {
                    num = PushDataHelper.INSTANCE.getWeChatFlagState();
                    title = String.format(title, num);
                }
                break;
            case 15:
                // A name missing from the map gives null, which %s prints as "null"; onJudgeLimit
                // refuses business 15 in that case.
                String value = PushDataHelper.INSTANCE.getPromoAppMap().get(PushDataHelper.INSTANCE.getPromoAppName());
                if (title.contains("%s")) {
                    title = String.format(title, value);
                }
                break;
            default:
                break;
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
        switch (businessId) {
            case 8:
                String compresstNums = PrefStore.getInstance().getString("C_C_G_S_IN", "");
                if (!TextUtils.isEmpty(compresstNums)) {
                    return true;
                }
                // An empty preference for business 8 falls out of the switch to the final return
                // false.
                break;
            case 15:
                String value = PushDataHelper.INSTANCE.getPromoAppMap().get(PushDataHelper.INSTANCE.getPromoAppName());
                return !TextUtils.isEmpty(value);
            default:
                return true;
        }
        return false;
    }

}
