/*
 * Narrows a candidate push list, in place, to at most one push. recommend groups candidates by the
 * PushLevel that PushConfig assigns to each bid. It then compares today's show count from push
 * record service 10004 with two PrefStore limits, and tries HIGH first, then MIDDLE, then LOW.
 * Within the chosen level pickWeighted makes a random draw weighted by computeWeight, which scores
 * each bid from its click ratio, manual closes and shows today. A list whose items all have bid
 * 100, including an empty list, is returned unchanged.
 */
package com.tencent.push.recommend;

import androidx.core.app.NotificationManagerCompat;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.push.config.PushConfig;
import com.tencent.push.data.PushLevel;
import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.record.IPushRecordService;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;

import app.colorlog.ColorLogKt;
import common.foundation.platform.app.base.context.AppContextHolder;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * select a ContentInfoForPush
 * Use the Weighted Lottery Algorithm
 */
public final class RecommendHelper {
    private static final String TAG = "RecommendHelper";

    /**
     * Created eagerly at class load. recommend calls pickWeighted through it.
     */
    public static final RecommendHelper INSTANCE = new RecommendHelper();

    private RecommendHelper() {}

    /**
     * Expects a non-empty list. A single item is returned without computing any weight, while an
     * empty list reaches the UnsupportedOperationException below.
     */
    private ContentInfoForPush pickWeighted(List<ContentInfoForPush> items) {
        if (items.size() == 1) {
            ColorLogKt.debug(TAG, "direct return result: " + CollectionsKt.first(items).mBid);
            return CollectionsKt.first(items);
        }
        // Insertion order is kept, so the cumulative scan below follows list order. Items that are
        // equal under equals share a single entry.
        final Map<ContentInfoForPush, Integer> weights = new LinkedHashMap<>(
                RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(items, 10)), 16));
        for (ContentInfoForPush item : items) {
            weights.put(item, computeWeight(item));
        }
        Iterator<Integer> values = weights.values().iterator();
        if (!values.hasNext()) {
            throw new UnsupportedOperationException("Empty collection can't be reduced.");
        }
        int total = values.next();
        while (values.hasNext()) {
            total += values.next();
        }
        // Example: weights 80, 5 and 15 give a total of 100. A draw of 1 to 80 picks the first
        // item, 81 to 85 the second, and 86 to 100 the third.
        int random = RangesKt.random(new IntRange(1, total), Random.Default);
        int start = 0;
        for (Map.Entry<ContentInfoForPush, Integer> entry : weights.entrySet()) {
            ContentInfoForPush siginfo = entry.getKey();
            start += entry.getValue();
            if (random <= start) {
                // Builds a bid-to-weight map only for the debug log. Items with the same bid
                // overwrite each other here, but not in the draw.
                Map<Integer, Integer> tempMap = new LinkedHashMap<>(MapsKt.mapCapacity(weights.size()));
                for (Map.Entry<ContentInfoForPush, Integer> e : weights.entrySet()) {
                    tempMap.put(e.getKey().mBid, e.getValue());
                }
                ColorLogKt.debug(TAG, "weights: " + tempMap
                        + " random: " + random + " result: " + siginfo.mBid);
                return siginfo;
            }
        }
        // Reached only if no cumulative sum reaches the drawn number.
        return CollectionsKt.first(items);
    }

    /**
     * With isOlnyABTest false it adds 85064, plus 85065 when app notifications are disabled.
     * recommend only calls it after its all-bid-100 early return, so the flag is false there.
     */
    private void reportResult(final boolean  isOlnyABTest) {
        if(!isOlnyABTest) {
            ReportFacade.addItem(85064);
            boolean isEnable = NotificationManagerCompat.from(AppContextHolder.mAppContext).
                    areNotificationsEnabled();
            if (!isEnable) {
                ReportFacade.addItem(85065);
            }
        }
        String printCmdRst="recommendList suc--isOlnyABTest="+isOlnyABTest+"------";
    }

    /**
     * Example: 10 records with 3 clicks give a ratio of 0.3 + 0.2 = 0.5. Two manual closes and one
     * show today then give 50 - 10 - 10 = 30. The float is truncated toward zero, and any result
     * of 0 or below becomes 5.
     */
    public int computeWeight(ContentInfoForPush item) {
        // calculated weight
        IPushRecordService pushRecSev = (IPushRecordService) PushServiceCenter.getInstance()
                .getService(10004);
        int totalCount = pushRecSev.getTotalCountByBid(item.mBid);
        int clickCount = pushRecSev.getClickCountByBid(item.mBid);
        int manualCloseCount = pushRecSev.getManualCloseCount(item.mBid);
        int showCountToday = pushRecSev.getShowCountTodayByBid(item.mBid);
        float radio;
        if (totalCount > 0) {
            radio = (float)clickCount / (float)totalCount + 0.2f;
            // The ratio is capped at 0.8, but a bid with no records gets 1.0. An unseen bid with
            // no closes or shows therefore scores 100, above any bid that has history.
            if (radio > 0.8) {
                radio = 0.8f;
            }
        } else {
            radio = 1f;
        }
        float weight = radio * 100 - 5 * manualCloseCount - 10 * showCountToday;
        String weightLog = item.mBid + " weight: " + weight + " radio: " + radio +
                " feedback: " + manualCloseCount + " todayShow: " + showCountToday;
        return weight <= 0 ? 5 : (int) weight;
    }

    public void recommend(List<ContentInfoForPush> list) {
        String sizeLog = "recommendList list size " + list.size();
        boolean isOnlyA=true;
        for (ContentInfoForPush push : list) {
            String pushLog = "push is: mBid=" + push.mBid + " "
                    + (push.mContentInfo != null ? push.mContentInfo.mTitle : null);
            if(push==null ||push.mBid!=100){
                isOnlyA=false;
            }
        }
        // Every item having bid 100, which includes an empty list, ends the method with the list
        // untouched.
        if(isOnlyA){
            return;
        }

        Map<PushLevel, List<ContentInfoForPush>> typeMap = new LinkedHashMap<>();
        for (ContentInfoForPush push: list) {
            // Within each level the list keeps the input order, which is the order pickWeighted
            // scans.
            PushLevel pushLevel = PushConfig.INSTANCE.getLevel(push.mBid);
            List<ContentInfoForPush> bidList = typeMap.get(pushLevel);
            if (bidList == null) {
                bidList = new ArrayList<>();
                typeMap.put(pushLevel, bidList);
            }

            bidList.add(push);
        }

        // The input list is reused as the output. From here it holds at most the one picked push.
        list.clear();
        String typeLog = "recommendList typeMap size= " + typeMap.size();

        IPushRecordService pushRecSev = (IPushRecordService) PushServiceCenter
                .getInstance()
                .getService(10004);

        // Both daily limits default to 10 when no value is stored.
        int globalAll = PrefStore.getInstance().getInt("gallery_push_base_global_all_control",
                10);
        int globalHigh = PrefStore.getInstance().getInt("gallery_push_base_global_high_control",
                10);
        String pringLog="recommendList globalAll="+globalAll+" globalHigh="+globalHigh+" showCountToday="
                +(pushRecSev != null ? Integer.valueOf(pushRecSev.getShowCountToday()) : null);

        Map<PushLevel, List<Integer>> typeBids = new LinkedHashMap<>(MapsKt.mapCapacity(typeMap.size()));
        for (Map.Entry<PushLevel, List<ContentInfoForPush>> entry : typeMap.entrySet()) {
            List<Integer> bids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entry.getValue(), 10));
            for (ContentInfoForPush c : entry.getValue()) {
                bids.add(c.mBid);
            }
            typeBids.put(entry.getKey(), bids);
        }
        String msg = "\n" +
                "      |\n" +
                "      |type: " + typeBids +
                "\n" +
                "      |showToday: " + pushRecSev.getShowCountToday() + " globalAll: " + globalAll + " globalHigh: " + globalHigh;
        ColorLogKt.info(TAG, StringsKt.trimMargin(msg, "|"));
        // Reports 83592 when today's shows are below either limit. Past the early return isOnlyA
        // is always false, so only the counts decide.
        if((pushRecSev.getShowCountToday() < globalHigh|| pushRecSev.getShowCountToday() < globalAll)&&!isOnlyA){
            ReportFacade.addItem(83592);
        }
        List<ContentInfoForPush> high = typeMap.get(PushLevel.HIGH);
        if (high != null && !high.isEmpty()) {
            // A HIGH push is picked only below globalHigh. Example: 10 shows with globalHigh 10
            // and globalAll 12 skips HIGH and tries MIDDLE.
            if (pushRecSev.getShowCountToday() < globalHigh) {
                list.add(INSTANCE.pickWeighted(high));
                if(!list.isEmpty()){
                    reportResult(isOnlyA);
                }
                return;
            }
        }

        // MIDDLE wins over LOW, and LOW is used only when no MIDDLE push exists. At or above
        // globalAll, or with neither level present, the list stays empty.
        if (pushRecSev.getShowCountToday() < globalAll) {
            List<ContentInfoForPush> middle = typeMap.get(PushLevel.MIDDLE);
            if (middle != null && !middle.isEmpty()) {
                list.add(INSTANCE.pickWeighted(middle));
                if(!list.isEmpty()){
                    reportResult(isOnlyA);
                }
                return;
            }

            List<ContentInfoForPush> low = typeMap.get(PushLevel.LOW);
            if (low != null && !low.isEmpty()) {
                list.add(INSTANCE.pickWeighted(low));
                if(!list.isEmpty()){
                    reportResult(isOnlyA);
                }
            }
        }
    }

}
