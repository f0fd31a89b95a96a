/*
 * Supplies push-trigger parameters from PushDataHelper when the push core asks for them.
 * onParamGet first asks the setter to auto-fill defaults for 1 to 25, the same range as the
 * business ids PushManager registers. It then branches on the trigger code. Code 1001 puts keys
 * 1030–1034. Code 1002, which TriggerReceiver sends on unlock, records a report item and puts keys
 * 1001–1029 except 1007, 1008 and 1011, plus 1031. Any other code gets only the defaults. Every
 * value is passed as a string.
 */
package com.tencent.push;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.push.data.PushDataHelper;
import com.tencent.qqpimsecure.pushcore.api.trigger.TriggerParamGetter;
import com.tencent.qqpimsecure.pushcore.api.trigger.TriggerParamSetter;

final class TriggerParamFiller implements TriggerParamGetter {
    public static final TriggerParamFiller INSTANCE = new TriggerParamFiller();

    TriggerParamFiller() {
    }

    @Override // com.tencent.qqpimsecure.pushcore.api.trigger.TriggerParamGetter
    public final void onParamGet(int triggerWhen, TriggerParamSetter setter, Intent intent) {
        String memberLevel;
        String newUser;
        // Defaults are filled before any branch, so explicit puts below come after them.
        for (int i = 1; i <= 25; i++) {
            setter.autoFillDefaultParam(i);
        }

        if (triggerWhen != 1001) {
            if (triggerWhen == 1002) {
                // This report item is counted once per 1002 parameter request.
                ReportFacade.addItem(85024);
                PushDataHelper dataHelper = PushDataHelper.INSTANCE;
                // Byte sizes are converted with FileSizeUtil.toMb, then stringified.
                String value = String.valueOf(FileSizeUtil.toMb(dataHelper.getCleanContentSize()));
                setter.put(1001, value);
                value = String.valueOf(FileSizeUtil.toMb(dataHelper.getCleanSize()));
                setter.put(1002, value);
                value = String.valueOf(dataHelper.getMemberFlag());
                setter.put(1003, value);
                value = String.valueOf(dataHelper.getCtssFlag());
                setter.put(1005, value);
                value = String.valueOf(dataHelper.getWeChatFlagState());
                setter.put(1006, value);
                value = String.valueOf(dataHelper.getClassifyFlag());
                setter.put(1014, value);
                value = String.valueOf(dataHelper.getMomentFlag());
                setter.put(1015, value);
                value = String.valueOf(dataHelper.getWxAlbumPushable());
                setter.put(1004, value);
                value = String.valueOf(dataHelper.getNoScreenshotCount());
                setter.put(1013, value);
                value = String.valueOf(dataHelper.getPackDeleteNum());
                setter.put(1012, value);
                value = String.valueOf(dataHelper.getStoryNewNum());
                setter.put(1009, value);
                value = String.valueOf(dataHelper.getLhcCount());
                setter.put(1010, value);
                CharSequence promoAppName = dataHelper.getPromoAppName();
                // The value is "1" when the name has text and "0" when it is null or empty.
                setter.put(1016, TextUtils.isEmpty(promoAppName) ? "0" : "1");
                // Only the count of timeline photos is sent, not the photos.
                value = String.valueOf(dataHelper.getTimelinePhotos().size());
                setter.put(1017, value);
                value = dataHelper.getDiffByFlag("wechat");
                setter.put(1018, value);
                value = dataHelper.getDiffByFlag("similar");
                setter.put(1019, value);
                value = dataHelper.getDiffByFlag("shot");
                setter.put(1020, value);
                value = dataHelper.getDiffByFlag("blur");
                setter.put(1021, value);
                value = dataHelper.getWxStoryNum();
                setter.put(1022, value);
                value = dataHelper.getCurrentHour();
                setter.put(1023, value);
                // The boolean is encoded as "1" or "0", matching key 1016's format.
                setter.put(1024, dataHelper.isFirstUseWxAlbum() ? "1" : "0");
                value = dataHelper.getLastWxAlbumPushHours();
                setter.put(1025, value);
                value = dataHelper.getLastWxStoryPushHours();
                setter.put(1026, value);
                value = dataHelper.getBabyAlbumNewUser();
                setter.put(1027, value);
                value = dataHelper.getBabyAlbumFlag();
                setter.put(1028, value);
                value = dataHelper.getWeekendFlag();
                setter.put(1029, value);
                memberLevel = dataHelper.getMemberLevel();
                // Key 1031 (member level) is the only key put by both branches.
                setter.put(1031, memberLevel);
                StringBuilder log = new StringBuilder("---------------type =");
                log.append(memberLevel);
                log.append("---------------");
            }
        } else {
            // Trigger 1001 sends a small set of keys: desktop red dot, member level, launch flag
            // and two baby-album values.
            PushDataHelper dataHelper = PushDataHelper.INSTANCE;
            String value = dataHelper.getDesktopRedDotFlag();
            setter.put(1030, value);
            memberLevel = dataHelper.getMemberLevel();
            setter.put(1031, memberLevel);
            newUser = dataHelper.getLaunchFlag();
            setter.put(1032, newUser);
            value = String.valueOf(dataHelper.getBabyAlbumLastPushTime());
            setter.put(1033, value);
            value = String.valueOf(dataHelper.getBabyClusterCount());
            setter.put(1034, value);
            StringBuilder log = new StringBuilder("---------------type =");
            log.append(memberLevel);
            log.append("---newuser=");
            log.append(newUser);
            log.append("------------");
        }
    }
}
