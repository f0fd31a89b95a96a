/*
 * Turns classified media items into stories and stores them through WxStoryDao. processModels
 * first runs initGroupIndex, which loads the stored stories. It marks each stored story's window
 * and label with a shared sentinel, records its files in seenPaths, and sets maxLevel.
 * addClassifiedGroups then files each labelled item into day, festival, month and year windows per
 * label, plus combined-label groups, all kept in groupMap. saveTopStories then drains groupMap
 * from level 0 upward, builds a cover-first set of up to six files per group, and inserts each
 * accepted story. groupMap, seenPaths and maxLevel carry state between these steps, so
 * initGroupIndex must run before grouping.
 */
package com.tencent.gallerymanager.classify.task;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItem;
import com.tencent.gallerymanager.business.wechatmedia.model.WxStoryItem;
import com.tencent.gallerymanager.feature.classify.common.CompareUtils;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.classify.model.IntBox;
import com.tencent.gallerymanager.story.FestivalCalendar;
import com.tencent.gallerymanager.story.SimilarPhotoGrouper;
import com.tencent.gallerymanager.story.SloganPicker;
import com.tencent.gallerymanager.story.WxStoryDao;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.category.TagClassifier;
import com.tencent.push.data.PushDataHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 根据分类结果，为最新的媒体项生成故事
 */
public class StoryBuilder extends ChargingTask implements SimilarPhotoGrouper.RepresentativePicker {
    public static final boolean testWxScanEnabled = new File("/sdcard/test_wx_scan").exists();

    /**
     * Used only by GroupKey.toString, so keys print as two yyyy-MM-dd dates and the label id.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    // 已有故事的最大 level + 1，作为新故事的 level
    int maxLevel;
    /**
     * Holds the file paths already placed in a story, both stored ones and ones chosen earlier in
     * this run; a path found here is never put into another story.
     */
    HashSet<String> seenPaths = new HashSet<>();

    public StoryBuilder() {
        super(null);
    }

    /**
     * Identifies one candidate group by time window and label. equals and hashCode ignore level,
     * so a sentinel key built with level -1 still matches a new key for the same window and label.
     * When two levels produce the same window and label, the group keeps the level of whichever
     * key was inserted first.
     */
    public class GroupKey {
        public long startMillis;
        public long endMillis;
        public int labelId;
        public int level;

        public GroupKey(long s, long e, int l, int ll) {
            startMillis = s;
            endMillis = e;
            labelId = l;
            level = ll;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GroupKey groupKey = (GroupKey) o;

            if (startMillis != groupKey.startMillis) return false;
            if (endMillis != groupKey.endMillis) return false;
            return labelId == groupKey.labelId;
        }

        @Override
        public int hashCode() {
            // Folds each 64-bit time into an int with the usual high-xor-low step before mixing
            // with 31, which keeps the hash consistent with equals.
            int result = (int) (startMillis ^ (startMillis >>> 32));
            result = 31 * result + (int) (endMillis ^ (endMillis >>> 32));
            result = 31 * result + labelId;
            return result;
        }

        @Override
        public String toString() {
            return dateFormat.format(new Date(startMillis))
                    + "~" + dateFormat.format(new Date(endMillis))
                    + " / " + labelId;
        }
    }

    /**
     * Orders stories by mediaType, then createTime, then mediaId, all descending. The mediaType
     * subtraction is exact for small non-negative levels.
     */
    public static Comparator<WxStoryItem> storyComparator() {
        return new Comparator<WxStoryItem>() {
            @Override
            public int compare(WxStoryItem oo1, WxStoryItem oo2) {
                WxStoryItem o1 = oo1;
                WxStoryItem o2 = oo2;

                // level 大的在前
                if (o1.mediaType != o2.mediaType) return o2.mediaType - o1.mediaType;

                // 再按开始时间、ownerId 降序
                int v = CompareUtils.compareValues(o2.createTime, o1.createTime);
                if (v == 0) return CompareUtils.compareIds(o2.mediaId, o1.mediaId);
                return v;
            }
        };
    }

    /**
     * Returns 0 when getStories yields null or an empty list; otherwise returns the size of the
     * unviewed, still-valid story list.
     */
    public static int getStoryCount() {
        List<WxStoryItem> stories = getStories();
        if (stories == null || stories.isEmpty()) return 0;
        return stories.size();
    }

    public static List<WxStoryItem> getStories() {
        return loadStories(true);
    }

    /***
     * 加载故事，删除无效的故事，可选过滤已经查看过的
     * @return 保留下来的故事
     */
    public static List<WxStoryItem> loadStories(boolean filterViewed) {
        // A stored story whose mediaId equals this id is removed from the result and deleted from
        // the store below.
        int selfId = SettingsManager.getInstance().getLastStoryId();
        List<WxStoryItem> items = WxStoryDao.getInstance().queryAll();

        List<WxStoryItem> notInterestedItems = new ArrayList<>();
        // Walks backwards so that remove(i) only shifts entries that have already been visited.
        for (int i = items.size() - 1; i >= 0; --i) {
            WxStoryItem storyItem = items.get(i);
            // Viewed (selected) stories are dropped only from the returned list. initGroupIndex
            // passes false, so viewed stories still block their groups and reserve their files.
            if (filterViewed && storyItem.selected) {
                items.remove(i);
                continue;
            }

            // The story shown last (SettingsManager's last story id) and stories left with no
            // existing file are deleted from the store. Viewed stories are only left out of the
            // returned list.
            if (storyItem.mediaId == selfId) {
                items.remove(i);
                notInterestedItems.add(storyItem);
                continue;
            }

            // 防止文件已经被删掉
            ArrayList<String> paths = storyItem.getTags();
            if (paths != null) {
                Iterator<String> iterator = paths.iterator();
                // Paths whose file no longer exists are removed from the tag list through the
                // iterator; the built string is not used further.
                while (iterator != null && iterator.hasNext()) {
                    String path = iterator.next();
                    if (!new File(path).exists()) {
                        iterator.remove();
                        String s = "this path not exists:" + path;
                    }
                }
            }
            // A story left with no existing file is treated like the last shown one: it is dropped
            // and queued for deletion.
            if (paths == null || paths.size() == 0) {
                items.remove(i);
                notInterestedItems.add(storyItem);
            }
        }

        // Deletion runs on every call, whatever filterViewed is, and the list may be empty.
        WxStoryDao.getInstance().deleteItems(notInterestedItems);
        return items;
    }

    static final boolean noFilter = new File("/sdcard/test_no_filter").exists();

    /**
     * 给定一个日期区间，类别，将数据更新到groupMap
     */
    void addItem(long startMillis, long endMillis, String region, int labelId, int level, String tag, WxMediaItem item) {
        // The level passed in only matters if this call creates the entry, because the map lookup
        // ignores level.
        GroupKey key = new GroupKey(startMillis, endMillis, labelId, level);

        // 哨兵表示该组已经生成过故事
        WxStoryItem storyItem = groupMap.get(key);
        // A sentinel means a stored story already covers this window and label, so the item is not
        // added.
        if (storyItem == sentinelItem) return;

        // 新建
        if (storyItem == null) {
            // Every story created in one run gets the same maxLevel value, which initGroupIndex
            // set to one above the largest stored mediaType.
            storyItem = new WxStoryItem(maxLevel, tag, labelId, startMillis, endMillis, region, item);
            groupMap.put(key, storyItem);
        }
        // 已有，则继续添加
        else {
            if (!storyItem.name.equals(tag)) {
                String s = "" + tag + " 合并入 " + storyItem.name;
            }

            // The same item can reach one group more than once, for example through two labels
            // that feed the same combined group, so it is added only if not already present.
            if (!storyItem.items.contains(item)) {
                storyItem.items.add(item);
            }
        }
    }

    /**
     * Feeds an item into combined-label groups: label 1 goes to 1007 and 1008, 65 to 1008 and
     * 1009, 1001 to 1010, and 1002 to 1007, 1009 and 1010. The level offsets are 4, 8, 12 and 16,
     * so a day-level (0) item in group 1009 gets level 12. Each combined group is a union of items
     * carrying either of its two labels.
     */
    void addMultiClassifyItems(long startMillis, long endMillis, String region, int labelId, WxMediaItem item, String tag, int level) {
        // 联合
        if (labelId == 1) {
            addItem(startMillis, endMillis, region, 1007, level + 4, SloganPicker.getMixedPhrase(1, 1002) + "·" + tag, item);
            addItem(startMillis, endMillis, region, 1008, level + 8, SloganPicker.getMixedPhrase(1, 65) + "·" + tag, item);
        } else if (labelId == 65) {
            addItem(startMillis, endMillis, region, 1008, level + 8, SloganPicker.getMixedPhrase(65, 1) + "·" + tag, item);
            addItem(startMillis, endMillis, region, 1009, level + 12, SloganPicker.getMixedPhrase(65, 1002) + "·" + tag, item);
        } else if (labelId == 1001) {
            addItem(startMillis, endMillis, region, 1010, level + 16, SloganPicker.getMixedPhrase(1001, 1002) + "·" + tag, item);
        } else if (labelId == 1002) {
            addItem(startMillis, endMillis, region, 1007, level + 4, SloganPicker.getMixedPhrase(1, 1002) + "·" + tag, item);
            addItem(startMillis, endMillis, region, 1009, level + 12, SloganPicker.getMixedPhrase(65, 1002) + "·" + tag, item);
            addItem(startMillis, endMillis, region, 1010, level + 16, SloganPicker.getMixedPhrase(1001, 1002) + "·" + tag, item);
        }
    }

    void addClassifyItems(long startMillis, long endMillis, String region, int labelId, WxMediaItem item, String tag, int level) {
        // Builds the story name as the basic tag name, a bar, the label's phrase, a middle dot,
        // then the date or festival tag.
        addItem(startMillis, endMillis, region, labelId, level, TagClassifier.getBasicTagName(labelId) + "|" + SloganPicker.getPhrase(labelId) + "·" + tag, item);
        // level 为 0 或 1 时再加入组合分类
        if (level == 0 || level == 1) {
            addMultiClassifyItems(startMillis, endMillis, region, labelId, item, tag, level);
        }
    }

    /**
     * Rejects a combined story when either of its two base labels appears on at least six of the
     * given items, since such a story is really about one label. Ids 1007 to 1010 map to their
     * base pairs, and any other id returns false.
     */
    boolean isValidClassify(List<WxMediaItem> groups, int classifyId) {
        int[] ids;

        if (classifyId == 1007) {
            ids = new int[]{1, 1002};
        } else if (classifyId == 1008) {
            ids = new int[]{1, 65};
        } else if (classifyId == 1009) {
            ids = new int[]{65, 1002};
        } else if (classifyId == 1010) {
            ids = new int[]{1001, 1002};
        } else {
            ids = null;
        }

        if (ids == null) return false;

        for (int id : ids) {
            int idCounter = 0;
            for (WxMediaItem item : groups) {
                // Matching compares whole comma-separated tokens, so target "1" does not match
                // "1001". Each item counts at most once per id because of the break.
                String[] idStrings = item.idList.split(",");
                String targetId = String.valueOf(id);
                for (String idString : idStrings) {
                    if (targetId.equals(idString)) {
                        ++idCounter;
                        break;
                    }
                }
            }

            // 满足其中一个要求，就是假多规则
            if (idCounter >= 6) {
                String f = "Detect it is a fake Multi Classify.Do not generate! same classify count:" + idCounter + "/" + groups.size();
                return false;
            }
        }

        return true;
    }

    /**
     * Left empty: stories are written only through WxStoryDao in saveTopStories.
     */
    @Override
    protected void saveBatch(List<WxMediaItem> batch) {
    }

    @Override
    protected boolean shouldSave(WxMediaItem item) {
        // Returns false for every item.
        return false;
    }

    /**
     * Returns 1, so processModels keeps every item. A lower value would drop each item
     * independently with probability one minus the rate.
     */
    float getSampleRate() {
        return 1.0f;
    }

    /**
     * Maps each window-and-label key to the story being built for it, or to sentinelItem when a
     * stored story already exists for it.
     */
    HashMap<GroupKey, WxStoryItem> groupMap = new HashMap<>();
    /**
     * Compared by reference only; it is never saved.
     */
    WxStoryItem sentinelItem = new WxStoryItem();

    /**
     * 过一遍已经生成的故事，初始化相关的group
     */
    void initGroupIndex() {
        // Only groupMap is cleared here, while seenPaths and maxLevel keep their values across
        // runs.
        groupMap.clear();

        // Reads stored stories including viewed ones, after loadStories has already deleted the
        // last shown story and stories with no existing files.
        List<WxStoryItem> storyItems = loadStories(false);
        for (WxStoryItem item : storyItems) {
            // 记录已有故事的最大 level
            if (item.mediaType > maxLevel) {
                maxLevel = item.mediaType;
            }

            // 用哨兵标记已经生成过故事的分组
            GroupKey groupKey = new GroupKey(item.createTime, item.modifyTime, item.count, -1);
            // createTime, modifyTime and count are read back as start, end and label id, matching
            // how addItem keys new groups.
            groupMap.put(groupKey, sentinelItem);

            // 已经存在故事里的文件，不重复使用
            for (String path : item.getTags()) {
                seenPaths.add(path);
            }
        }

        // 新故事的level要比已有大
        maxLevel++;
    }

    boolean isMediaFile(String path) {
        // Lower-casing makes the suffix test case-insensitive, so ".JPG" also counts.
        String lower = path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".avi")
                || lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".jpeg");
    }

    public boolean isVideo(String path) {
        return path.toLowerCase().endsWith(".mp4") || path.toLowerCase().endsWith(".avi");
    }

    @Override
    protected void processModels(LinkedList<WxMediaItem> latestItems) throws IOException {
        // Must run first, because the grouping and saving steps rely on the sentinels, seenPaths
        // and maxLevel it sets.
        initGroupIndex();

        // 按采样率随机保留
        final float prob = getSampleRate();
        if (prob < 1.0f) {
            LinkedList<WxMediaItem> newList = new LinkedList<>(latestItems);
            int oldCount = newList.size();
            Random r = new Random();
            // Removes entries by index from the end so that the remaining indices stay valid; the
            // caller's list is not changed because a copy is filtered.
            for (int i = newList.size() - 1; i >= 0; --i) {
                if (r.nextFloat() > prob) newList.remove(i);
            }

            String s = "prob:" + prob + " left:" + newList.size() + "/" + oldCount;
            latestItems = newList;
        }

        addClassifiedGroups(latestItems);

        saveTopStories();

        // Stops the task after one full build pass.
        stop();
    }

    /**
     * 按优先级从{@link #groupMap}中生成并保存故事。
     */
    void saveTopStories() throws IOException {
        Random r = new Random();
        int count = 0;

        // 按优先级 0-19 依次处理
        for (int level = 0; level <= 19; ++level) {
            Iterator<Map.Entry<GroupKey, WxStoryItem>> iterator = groupMap.entrySet().iterator();
            while (iterator.hasNext()) {
                // A stop request ends the current level's scan; the outer check then ends all
                // levels. Entries not yet reached stay in groupMap until the next initGroupIndex
                // clears it.
                if (!isStarted()) {
                    break;
                }

                Map.Entry<GroupKey, WxStoryItem> entry = iterator.next();
                WxStoryItem entryValue = entry.getValue();

                // 轮到的对象是一个哨兵，直接移除。
                if (entryValue == sentinelItem) {
                    // Sentinels are only needed while grouping, so every sentinel reached on the
                    // level-0 pass is dropped.
                    iterator.remove();
                    continue;
                }

                // 轮次未到本组（level数字小的先处理）
                if (entry.getKey().level != level) continue;

                // 本组在这一轮处理，移出待处理集合
                iterator.remove();

                // Removes files already used, including those taken by stories built at lower
                // levels in this run. A photo used in a day story is therefore pulled out of that
                // month's and year's groups before they are checked.
                List<WxMediaItem> groups = entryValue.items;
                for (int i = groups.size() - 1; i >= 0; --i) {
                    if (seenPaths.contains(groups.get(i).filePath)) {
                        groups.remove(i);
                    }
                }

                // 开始生成
                if (groups.size() >= 6) {
                    // Stories need at least six usable files. Groups below that are dropped, since
                    // their entry was already removed from the map.
                    entryValue.tags = new ArrayList<>();

                    // 最终选入故事的资源
                    List<WxMediaItem> summaryResources = new ArrayList<>();
                    List<WxMediaItem> videoList = new ArrayList<>();
                    // 视频处理，时长不能超过30秒
                    for (int i = groups.size() - 1; i >= 0; --i) {
                        WxMediaItem item = groups.get(i);
                        if (isVideo(item.filePath)) {
                            long duration = getVideoDurationSec(item.filePath);
                            if (duration <= 30 && duration > 0) {
                                videoList.add(item);
                            } else {
                                String s = "视频不满足被排除, len:" + duration + ", path:" + item.filePath;
                            }
                            groups.remove(i);
                        }
                    }

                    // groups中仅剩图片，进行过滤相似图
                    SimilarPhotoGrouper spg = similarImageFilter;
                    // Collapses near-duplicate photos; the grouper was built with this object as
                    // its representative picker.
                    List<WxMediaItem> grouped = spg.groupSimilar(groups);
                    if (grouped.size() < groups.size()) {
                        String fs = "排除了部分相似图片，从" + groups.size() + "->" + grouped.size();
                        groups = grouped;
                    }

                    // 图片加最多3个视频仍不足6个则跳过
                    if (groups.size() + Math.min(3, videoList.size()) < 6) {
                        continue;
                    }

                    WxMediaItem representative;
                    // 有视频的情况下，挑出最多3个视频放进选集
                    if (!videoList.isEmpty()) {
                        String ff = "视频不是空：" + videoList.size();

                        // 按fileSize升序排
                        Collections.sort(videoList, new Comparator<WxMediaItem>() {
                            @Override
                            public int compare(WxMediaItem o1, WxMediaItem o2) {
                                return CompareUtils.compareValues(o1.fileSize, o2.fileSize);
                            }
                        });

                        // With more than three videos sorted by fileSize, the smallest, middle and
                        // largest are kept. With seven videos, indices 0, 3 and 6 are kept.
                        if (videoList.size() <= 3) {
                            for (WxMediaItem media : videoList) {
                                summaryResources.add(media);
                            }
                        } else {
                            // 选取头尾和中间的
                            summaryResources.add(videoList.get(0));
                            summaryResources.add(videoList.get(videoList.size() / 2));
                            summaryResources.add(videoList.get(videoList.size() - 1));
                        }
                    }

                    if (groups.size() > 0) {
                        // 首先取出封面图片
                        representative = pickRepresentative(groups);
                        // 移除封面，防止一会重复
                        groups.remove(representative);

                        // 选集先补到最多5个，封面稍后加入
                        while (groups.size() > 0 && summaryResources.size() < 5) {
                            summaryResources.add(groups.remove(0));
                        }
                    }
                    // 没有剩余图片
                    else {
                        // summaryResources只有视频的情况下，从中挑选一张封面
                        representative = pickRepresentative(summaryResources);
                    }

                    // fileSize从小到大
                    Collections.sort(summaryResources, new Comparator<WxMediaItem>() {
                        @Override
                        public int compare(WxMediaItem o1, WxMediaItem o2) {
                            return CompareUtils.compareValues(o1.fileSize, o2.fileSize);
                        }
                    });

                    // 从选集中去除封面
                    summaryResources.remove(representative);
                    // 封面放在索引0的位置
                    summaryResources.add(0, representative);

                    // 多分类检测假多规则
                    if (level >= 4) {
                        if (!isValidClassify(summaryResources, entryValue.count)) {
                            String s = "priority=" + level;
                            continue;
                        }
                    }

                    // 记录路径
                    for (WxMediaItem media : summaryResources) {
                        entryValue.tags.add(media.filePath);
                    }

                    entryValue.lastUpdate = System.currentTimeMillis();

                    // Reserves the chosen files so that groups processed later in this run cannot
                    // reuse them.
                    seenPaths.addAll(entryValue.tags);

                    long id = WxStoryDao.getInstance().insert(entryValue);
                    // Only a positive row id counts as a stored story, and this count drives the
                    // notification below.
                    if (id > 0) ++count;
                    String s = "insert a single wx story : " + entry.getKey();

                    if (level >= 4){
                        StringBuilder sb = new StringBuilder();
                        sb.append("Multi[");
                        sb.append(entryValue.count);
                        sb.append("]:");
                        for (int i = 0;i < summaryResources.size();i++){
                            sb.append(summaryResources.get(i).idList);
                            sb.append("|");
                        }
                        String sb_str = sb.toString();
                    }
                }
            }

            if (!isStarted()) {
                break;
            }
        }

        // 有新故事时，通知更新
        if (count > 0) {
            PrefStore.getInstance().putBoolean("C_W_M_S", true);
            PushDataHelper.INSTANCE.setWxStoryNum(count + "");
            EventBus.getDefault().post(new IntBox(3));
        }
    }

    void addClassifiedGroups(LinkedList<WxMediaItem> models) {
        Calendar calendar = Calendar.getInstance();

        for (WxMediaItem item : models) {
            String path = item.filePath;

            // 无分类结果
            if (TextUtils.isEmpty(item.idList) || "-1".equals(item.idList)) {
                continue;
            }
            // 已在故事中
            if (seenPaths.contains(path)) {
                continue;
            }
            // 非目标类型
            if (!isMediaFile(path)) {
                continue;
            }

            for (String key : item.idList.split(",")) {
                int classifyId;

                try {
                    // A token that fails to parse is skipped, and the item's other labels are
                    // still tried.
                    classifyId = Integer.parseInt(key);
                } catch (Exception ignored) {
                    continue;
                }

                // 非有效标签或被排除的标签
                if ((TextUtils.isEmpty(TagClassifier.getBasicTagName(classifyId))
                        || classifyId == 9
                        || classifyId == 85
                        || classifyId == 81
                        || classifyId == 20
                        || classifyId == 1005)
                        && !noFilter)
                {
                    continue;
                }

                // LEVEL 1 添加本分类的节日区间
                {
                    // fileSize is read as a time in milliseconds here and below, and the item
                    // joins a level-1 group for each festival window that contains it.
                    for (FestivalCalendar.FestivalEntry festival : FestivalCalendar.getFestivalsAt(item.fileSize)) {
                        addClassifyItems(festival.startTime, festival.endTime, festival.name, classifyId, item, festival.name, 1);
                    }
                }

                // 日期进一步处理
                {
                    calendar.setTimeInMillis(item.getFileSize());

                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    // Pads month and day to two digits, so month 3 and day 5 become ".03.05".
                    String dayTag = String.format("%d.%02d.%02d", year, month, day);
                    String monthTag = String.format("%d.%02d", year, month);
                    String yearTag = String.format("%d", year);

                    // LEVEL 0 add这天的classify
                    {
                        // Moves the shared calendar to local midnight. The day window is a fixed
                        // 86,400,000 ms from there.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long s = calendar.getTimeInMillis();
                        addClassifyItems(s, s + 86400000, "日", classifyId, item, dayTag, 0);
                    }

                    // LEVEL 2 add这月的classify
                    {
                        // Time is already zeroed, so day 1 gives the month start. Adding one month
                        // gives the next month's start, and the later add(-1) steps back for the
                        // year step.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        long s = calendar.getTimeInMillis();
                        calendar.add(Calendar.MONTH, 1);
                        long e = calendar.getTimeInMillis();
                        addClassifyItems(s, e, "月", classifyId, item, monthTag, 2);
                        calendar.add(Calendar.MONTH, -1);
                    }

                    // LEVEL 3 add这年的classify
                    {
                        // Month 0 with day 1 and zeroed time is the start of the year, and one
                        // year later is the end.
                        calendar.set(Calendar.MONTH, 0);
                        long s = calendar.getTimeInMillis();
                        calendar.add(Calendar.YEAR, 1);
                        long e = calendar.getTimeInMillis();
                        addClassifyItems(s, e, "年", classifyId, item, yearTag, 3);
                    }
                }
            }
        }
    }

    /**
     * Shared by all groups in a run and used by saveTopStories to drop similar photos.
     */
    SimilarPhotoGrouper similarImageFilter = new SimilarPhotoGrouper(this);

    @Override
    public WxMediaItem pickRepresentative(List<WxMediaItem> groups) {
        boolean hasFaceItem = true;
        for (WxMediaItem item : groups) {
            if (item.status2 <= 0) {
                hasFaceItem = false;
                break;
            }
        }

        if (hasFaceItem) {
            // 全部 status2 > 0 时按 status2 降序
            Collections.sort(groups, new Comparator<WxMediaItem>() {
                @Override
                public int compare(WxMediaItem o1, WxMediaItem o2) {
                    return o2.status2 - o1.status2;
                }
            });
        } else {
            // 否则按像素面积降序
            Collections.sort(groups, new Comparator<WxMediaItem>() {
                @Override
                public int compare(WxMediaItem o1, WxMediaItem o2) {
                    return getMediaArea(o2.filePath) - getMediaArea(o1.filePath);
                }
            });
        }

        return groups.get(0);
    }

    /**
     * Caches every computed area by path, including 0 for failed reads, so each file is measured
     * at most once per builder.
     */
    HashMap<String, Integer> pixelAreaCache = new HashMap<>();

    public int getMediaArea(String path) {
        Integer area = pixelAreaCache.get(path);
        if (area != null) return area;

        if (isVideo(path)) {
            MediaMetadataRetriever mr = null;
            // Matching ignores case, like isMediaFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                try {
                    mr = new MediaMetadataRetriever();
                    // Video area is width times height from metadata; a missing or non-numeric
                    // value falls into the catch and gives 0.
                    mr.setDataSource(path);
                    String w = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String h = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    area = Integer.parseInt(w) * Integer.parseInt(h);
                } catch (Throwable ignored) {
                    area = 0;
                } finally {
                    if (mr != null) try { mr.release(); } catch (IOException ignored) { }
                }
            }
        } else {
            BitmapFactory.Options o = new BitmapFactory.Options();
            try {
                // Reads outWidth and outHeight from the options filled in by the decode; an
                // exception gives area 0.
                BitmapFactory.decodeFile(path, o);
                area = o.outHeight * o.outWidth;
            } catch (Throwable ignored) {
                area = 0;
            }
        }

        pixelAreaCache.put(path, area);
        return area;
    }

    long getVideoDurationSec(String filePath) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            return -1;
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Integer division truncates milliseconds to whole seconds, for example 30999 ms
            // becomes 30.
            return Long.parseLong(durationStr) / 1000;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (retriever != null) retriever.release();
        }
        // Reached only after a failed read, and callers treat -1 like a zero-length video.
        return -1;
    }
}
