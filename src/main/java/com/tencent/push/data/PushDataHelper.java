/*
 * Supplies the values the push rules read, mostly ints and strings from PrefStore with fixed
 * defaults, plus setters that write the same keys. Several past and now counts are stored as
 * 'past|now' strings; parsePair splits one and getDiffByFlag turns it into a non-negative
 * difference. Three values that scan images or installed packages sit in Kotlin lazy delegates,
 * computed on first access and reused afterwards. Time flags compare System.currentTimeMillis with
 * stored millisecond times, using 604800000 ms as seven days.
 */
package com.tencent.push.data;

import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.VipConfigManager;
import com.tencent.goldsystem.work.push.SignPushTask;
import app.gold.task.GoldTaskController;

import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public final class PushDataHelper {
    public static final PushDataHelper INSTANCE = new PushDataHelper();
    /**
     * Each provider runs at most once, on the first getter call; later calls return the cached
     * result even if images or packages have changed since.
     */
    private static final Lazy noScreenshotCount$delegate = LazyKt.lazy(NoScreenshotCountProvider.INSTANCE);
    private static final Lazy promoAppName$delegate = LazyKt.lazy(InstalledPromoAppProvider.INSTANCE);
    /**
     * InstalledPromoAppProvider reads only the keys, which are package names, and intersects them
     * with the installed packages.
     */
    private static final Map<String, String> promoAppMap = MapsKt.mapOf(TuplesKt.to("com.tencent.qqlive", "腾讯视频VIP月卡"), TuplesKt.to("com.tencent.mobileqq", "10Q币"), TuplesKt.to("com.qiyi.video", "爱奇艺黄金会员7.5折券"), TuplesKt.to("com.sohu.sohuvideo", "搜狐黄金会员6折券"), TuplesKt.to("com.hunantv.imgo.activity", "芒果TV6折券"), TuplesKt.to("com.tencent.edu", "腾讯课堂50元优惠券"), TuplesKt.to("com.qq.ac.android", "腾讯动漫大礼包"));
    private static final Lazy timelinePhotos$delegate = LazyKt.lazy(TimelinePhotoProvider.INSTANCE);

    private PushDataHelper() {
    }

    private final boolean isRecentImage(AbsImageInfo absImageInfo) {
        long currentTimeMillis = System.currentTimeMillis();
        long createTime = absImageInfo.createTime;
        // A positive create time decides; otherwise the modify time does. Example: an image
        // created 3 days ago passes, one created 8 days ago fails, and a time in the future also
        // passes.
        return createTime > 0 ? createTime + 604800000 >= currentTimeMillis : absImageInfo.modifyTime + 604800000 >= currentTimeMillis;
    }

    private final int isWithinWeek(boolean flag) {
        // Reads the N_I_T time with 0 as the default; isWithinWeek backs getClassifyFlag,
        // getMomentFlag and getMemberFlag.
        long lastTime = PrefStore.getInstance().readLong("N_I_T", 0L);
        // Gives 1 when N_I_T was written less than 7 days ago, and otherwise falls back to flag. With
        // the default 0 only flag decides.
        return System.currentTimeMillis() - lastTime < 604800000 ? 1 : flag ? 1 : 0;
    }

    /**
     * Example: '3|7' gives (3, 7), '1|2|3' gives (1, 2), '5' gives (0, 0), and null or empty gives
     * (0, 0). A non-numeric or empty part, as in '5|', makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    public static final Pair<Integer, Integer> parsePair(String value) {
        boolean isEmpty = value == null || value.length() == 0;
        if (isEmpty) {
            return new Pair<>(0, 0);
        }
        Iterable iterable = StringsKt.split(value, new char[]{'|'}, false, 0);
        ArrayList<Integer> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (String part : (Iterable<String>) iterable) {
            arrayList.add(Integer.valueOf(Integer.parseInt(part)));
        }
        return arrayList.size() < 2 ? new Pair<>(0, 0) : new Pair<>(arrayList.get(0), arrayList.get(1));
    }

    /**
     * Bridge that lets NoScreenshotCountProvider use the private isRecentImage.
     */
    public static final boolean access$isRecentImage$p(PushDataHelper pushDataHelper, AbsImageInfo absImageInfo) {
        return pushDataHelper.isRecentImage(absImageInfo);
    }

    public final String getBabyAlbumFlag() {
        BabyAlbumManager babyClusterMgr = BabyAlbumManager.getInstance();
        // 1 when the baby album manager holds at least one item.
        return babyClusterMgr.getItemCount() > 0 ? "1" : "0";
    }

    public final String getBabyAlbumNewUser() {
        // Defaults to true, so the flag reads 1 until false is stored.
        return PrefStore.getInstance().getBoolean("gallery_push_base_baby_album_new_user", true) ? "1" : "0";
    }

    public final int getBabyAlbumLastPushTime() {
        return PrefStore.getInstance().getInt("gallery_push_base_baby_album_last_push_time", 0);
    }

    public final int getBabyClusterCount() {
        int refuseNum = TaskManager.getInstance().getRefuseNum(5);
        String str = AiTaskManager.TAG;
        String str2 = "num=" + refuseNum;
        return refuseNum;
    }

    /**
     * The past-now getters default to '0|0', which getDiffByFlag turns into 0.
     */
    public final String getBlurPastNow() {
        return PrefStore.getInstance().getString("gallery_push_base_blur_past_now", "0|0");
    }

    public final long getCleanSize() {
        return PrefStore.getInstance().readLong("gallery_push_base_clean_clean_clean_size", 0L);
    }

    public final long getCleanContentSize() {
        return PrefStore.getInstance().readLong("gallery_push_base_clean_clean_content_size", 0L);
    }

    public final String getSimilarPastNow() {
        return PrefStore.getInstance().getString("gallery_push_base_similar_past_now", "0|0");
    }

    public final String getWeChatPastNow() {
        return PrefStore.getInstance().getString("gallery_push_base_we_chat_past_now", "0|0");
    }

    public final String getCurrentHour() {
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    public final String getMemberLevel() {
        VipConfigManager galleryMemberMgr = VipConfigManager.getInstance();
        int memberLevel = galleryMemberMgr.getCurrentMemberInfo().type;
        // Types 0 to 3 map to the same digit; any other type gives -1.
        if (memberLevel == 0) {
            return "0";
        }
        if (memberLevel == 1) {
            return "1";
        }
        if (memberLevel != 2) {
            return memberLevel != 3 ? "-1" : "3";
        }
        return "2";
    }

    public final int getCtssFlag() {
        return PrefStore.getInstance().getInt("CTSS_S", 0);
    }

    public final int getWeChatFlagState() {
        return PrefStore.getInstance().getInt("C_W_F_S", 0);
    }

    public final int getLhcCount() {
        return PrefStore.getInstance().getInt("C_L_H_C", 0);
    }

    public final String getDesktopRedDotFlag() {
        return PrefStore.getInstance().getBoolean("desktop_need_show_red_dot", false) ? "1" : "0";
    }

    public final String getWeekendFlag() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String str = "getIsWeekend week=" + dayOfWeek;
        // Calendar numbers SUNDAY as 1 and SATURDAY as 7; only these two days give 1.
        return (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) ? "1" : "0";
    }

    public final int getPackDeleteNum() {
        return PrefStore.getInstance().getInt("gallery_push_base_pack_delete_num", 0);
    }

    public final String getLastWxAlbumPushHours() {
        long lastPushTime = PrefStore.getInstance().getLong("gallery_push_base_last_wxalbum_push_time", 0L);
        // Whole hours, truncated: 90 minutes since the stored time gives 1. With the default 0,
        // the result counts hours since the epoch.
        long hours = (System.currentTimeMillis() - lastPushTime) / 1000L / 60L / 60L;
        String str = "getLastWXAlbumPushTime diffTime=" + hours;
        return String.valueOf(hours);
    }

    public final String getLastWxStoryPushHours() {
        long lastPushTime = PrefStore.getInstance().getLong("gallery_push_base_last_wxstory_push_time", 0L);
        // Same arithmetic as getLastWxAlbumPushHours, on its own key.
        long hours = (System.currentTimeMillis() - lastPushTime) / 1000L / 60L / 60L;
        String str = "getLastWXStoryPushTime diffTime=" + hours;
        return String.valueOf(hours);
    }

    public final int getStoryNewNum() {
        return PrefStore.getInstance().getInt("gallery_push_base_story_new_num", 0);
    }

    public final int getClassifyFlag() {
        // 1 when N_I_T is under 7 days old or the classify flag is set, else 0.
        return isWithinWeek(PrefStore.getInstance().getBoolean("gallery_push_base_is_use_classify", false));
    }

    public final String getDiffByFlag(String flag) {
        String pastNow;
        // A null flag makes the string switch throw NullPointerException; an unknown flag uses
        // '0|0' and returns 0.
        switch (flag) {
            case "wechat":
                pastNow = getWeChatPastNow();
                break;
            case "blur":
                pastNow = getBlurPastNow();
                break;
            case "shot":
                pastNow = getShotPastNow();
                break;
            case "similar":
                pastNow = getSimilarPastNow();
                break;
            default:
                pastNow = "0|0";
                break;
        }
        Pair<Integer, Integer> parsePair = parsePair(pastNow);
        // Example: '3|7' gives 7 - 3 = 4 and returns '4'; '7|3' gives -4 and returns '0'.
        int intValue = parsePair.getSecond().intValue() - parsePair.getFirst().intValue();
        return intValue > 0 ? String.valueOf(intValue) : "0";
    }

    public final int getMomentFlag() {
        // 1 when N_I_T is under 7 days old or the moment flag is set.
        return isWithinWeek(PrefStore.getInstance().getBoolean("gallery_push_base_is_use_moment", false));
    }

    public final String getShotPastNow() {
        return PrefStore.getInstance().getString("gallery_push_base_shot_past_now", "0|0");
    }

    public final int getWxAlbumPushable() {
        // 1 only when GoldTaskController reports no sign-in today while SignPushTask reports one.
        return (!GoldTaskController.isSignedToday() && SignPushTask.isSignedToday()) ? 1 : 0;
    }

    public final int getNoScreenshotCount() {
        // The first call runs NoScreenshotCountProvider; later calls return that first count.
        return ((Number) noScreenshotCount$delegate.getValue()).intValue();
    }

    public final String getPromoAppName() {
        // Empty when agreement is missing or no promo package is installed; fixed after the first
        // call.
        return (String) promoAppName$delegate.getValue();
    }

    public final Map<String, String> getPromoAppMap() {
        return promoAppMap;
    }

    public final boolean isFirstUseWxAlbum() {
        // Defaults to true until false is stored.
        return PrefStore.getInstance().getBoolean("gallery_push_base_is_first_use_wxalbum", true);
    }

    public final int getMemberFlag() {
        // 1 when N_I_T is under 7 days old or the account is VIP.
        return isWithinWeek(AccountInfoManager.getInstance().isVip());
    }

    public final List<ImageInfo> getTimelinePhotos() {
        // The list TimelinePhotoProvider built on the first call, reused afterwards.
        return (List) timelinePhotos$delegate.getValue();
    }

    public final String getWxStoryNum() {
        return PrefStore.getInstance().getString("gallery_push_base_wx_story_num", "0");
    }

    public final String getLaunchFlag() {
        return VersionStateHelper.isRecentUpdate() ? "1" : "0";
    }

    /**
     * Setters store 'past|now' strings as given; a malformed value only fails later, when
     * parsePair reads it through getDiffByFlag.
     */
    public final void setBlurPastNow(String value) {
        PrefStore.getInstance().putStringValue("gallery_push_base_blur_past_now", value);
    }

    public final void setCleanSize(long size) {
        PrefStore.getInstance().putLong("gallery_push_base_clean_clean_clean_size", size);
    }

    public final void setCleanContentSize(long size) {
        PrefStore.getInstance().putLong("gallery_push_base_clean_clean_content_size", size);
    }

    public final void setIdCardNewNum(int num) {
        PrefStore.getInstance().putIntValue("gallery_push_base_id_card_new_num", num);
    }

    public final void setPackDeleteNum(int num) {
        PrefStore.getInstance().putIntValue("gallery_push_base_pack_delete_num", num);
    }

    public final void setStoryNewNum(int num) {
        PrefStore.getInstance().putIntValue("gallery_push_base_story_new_num", num);
    }

    public final void setWxStoryNum(String value) {
        PrefStore.getInstance().putStringValue("gallery_push_base_wx_story_num", value);
    }

    public final void setShotPastNow(String value) {
        PrefStore.getInstance().putStringValue("gallery_push_base_shot_past_now", value);
    }

    public final void setSimilarPastNow(String value) {
        PrefStore.getInstance().putStringValue("gallery_push_base_similar_past_now", value);
    }

    public final void setWeChatPastNow(String value) {
        PrefStore.getInstance().putStringValue("gallery_push_base_we_chat_past_now", value);
    }
}
