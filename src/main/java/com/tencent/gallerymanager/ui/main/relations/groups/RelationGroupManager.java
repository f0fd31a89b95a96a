/*
 * Sorts face clusters into relationship categories and prepares them for display, reading cluster
 * state from the FaceClusterFacade singleton and saving changes through FaceCoverDao. A background
 * refresh gives a sortIndex to clusters that have none yet, using tag votes from their single-face
 * photos. getSortedClusters ranks clusters by flag, face count and recent activity.
 * getRelationGroups turns the type-keyed cluster map into a list of CompetitionGroup objects.
 * Status changes are made on the facade's own ClusterItem objects, and the database writes are
 * queued on the shared thread pool. The lastTime set by markClusterPending limits which photos
 * isClusterActive counts.
 */
package com.tencent.gallerymanager.ui.main.relations.groups;

import android.content.Context;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterData;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.database.FaceCoverDao;
import com.tencent.gallerymanager.database.ImageExtStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton facade over FaceClusterFacade and FaceCoverDao. It classifies face clusters, sorts
 * them for display and builds relation groups from cluster types.
 */
public class RelationGroupManager {
    /**
     * Published with double-checked locking in getInstance. volatile makes the constructed object
     * visible to threads that skip the synchronized block.
     */
    private static volatile RelationGroupManager instance;
    /**
     * True while a refresh task is queued or running. startRefresh sets it with compareAndSet, so
     * concurrent calls schedule at most one task.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);

    private RelationGroupManager() {
    }

    public static RelationGroupManager getInstance() {
        if (instance == null) {
            synchronized (RelationGroupManager.class) {
                if (instance == null) {
                    instance = new RelationGroupManager();
                }
            }
        }

        return instance;
    }

    public void startRefresh() {
        // Only the caller that moves the flag from false to true submits work. Every other caller
        // returns at once while a refresh is pending.
        if (refreshing.compareAndSet(false, true)) {
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshClusterTypes();
                    } finally {
                        // Reset in finally so that an exception during the refresh cannot leave
                        // the flag set, which would block every later refresh.
                        refreshing.set(false);
                    }
                }
            });
        }
    }

    /**
     * 刷新分类
     */
    private void refreshClusterTypes() {
        //进行聚类整理
        ArrayList<FaceClusterData> tmps = ImageExtStore.getInstance(AppContextHolder.appContext).getAllFaces(false);
        // Both sources are needed: the face records supply the votes and the cover items are the
        // clusters that receive a sortIndex. If either one is empty, the refresh ends with nothing
        // saved.
        ArrayList<ClusterItem> items = FaceCoverDao.getInstance(AppContextHolder.appContext).getAllFaces();
        ArrayList<FaceClusterData> list = null;

        if (CollectionUtils.isCollectionEmpty(items)) {
            return;
        }
        if (CollectionUtils.isCollectionEmpty(tmps)) {
            return;
        }
        list = new ArrayList<>();
        //去掉群照片
        for (FaceClusterData x : tmps) {
            // Keeps only records with exactly one face id and a count of one, so each kept record
            // names a single person. Its label is then looked up as an image path.
            if (x.ids.length == 1 && x.count == 1) {
                list.add(x);
            }
        }

        //仅处理尚未分类的人物，按该人物单人照片的标签统计分类
        for (final ClusterItem item : items) {
            // Only clusters whose sortIndex is still 0 are classified. Existing values are left
            // alone.
            final int charge = item.sortIndex;
            if (charge == 0 || charge == 0) {
                int sweetheart = 0, friend = 0, familiar = 0;
                for (FaceClusterData x : list) {
                    int icon = x.ids[0];
                    // Only the item's own photos vote.
                    if (icon == item.itemId) {
                        String path = x.label;
                        // Images that cannot be found by path add no votes.
                        AbsImageInfo imageInfo = ImageManager.getInstance().getImageByPath(path);
                        if (imageInfo == null) {
                            continue;
                        }
                        // One photo can add to several tallies when it carries more than one of
                        // the tags 2, 4 and 1000.
                        if (imageInfo.tagIds.contains(2)) {
                            friend++;
                        }
                        if (imageInfo.tagIds.contains(4)) {
                            sweetheart++;
                        }
                        if (imageInfo.tagIds.contains(1000)) {
                            familiar++;
                        }
                    }
                }
                // A cluster with no matching tag stays at 0 and is not saved, so it is tried again
                // on the next refresh.
                if (sweetheart == 0 && friend == 0 && familiar == 0) {
                    continue;
                }
                // The largest tally wins, and a tie goes to the earlier branch. Sweetheart 2,
                // friend 2, familiar 1 gives sortIndex 1; sweetheart 0, friend 3, familiar 3 gives
                // 2.
                if (sweetheart >= friend && sweetheart >= familiar) {
                    item.sortIndex = 1;
                } else if (friend >= sweetheart && friend >= familiar) {
                    item.sortIndex = 2;
                } else if (familiar >= sweetheart && familiar >= friend) {
                    item.sortIndex = 3;
                } else {
                    continue;
                }
                // Saved right away, one write per classified cluster.
                FaceCoverDao.getInstance(AppContextHolder.appContext).saveFace(item);
            }
        }
    }

    public void saveClusters(HashMap<Integer, HashSet<ClusterItem>> map, boolean replace) {
        FaceClusterFacade.getInstance().replaceClusterMap(map, replace);
    }


    public void setClusterName(int clusterId, String name) {
        FaceClusterFacade.getInstance().updateClusterName(clusterId, name);

    }

    public void setClusterValue(int clusterId, int value) {
        FaceClusterFacade.getInstance().updateClusterState(clusterId, value);
    }

    /**
     * getClustersOfType never returns null, so this is a plain emptiness check.
     */
    public boolean hasClustersOfType(int type) {
        ArrayList<ClusterItem> items = getClustersOfType(type);
        return !CollectionUtils.isCollectionEmpty(items);
    }

    public ClusterItem getCluster(int itemId) {
        ClusterItem coverItem = FaceClusterFacade.getInstance().getClusterItem(itemId);
        return coverItem;
    }

    /**
     * Returns null rather than an empty list when the facade has no clusters. Otherwise it returns
     * one holder per cluster, in the facade's iteration order.
     */
    public ArrayList<ClusterHolder> getClusterWrappers() {
        Collection<ClusterItem> list = FaceClusterFacade.getInstance().getAllClusterItems();
        if (CollectionUtils.isCollectionEmpty(list)) {
            return null;
        }
        ArrayList<ClusterHolder> items = new ArrayList<>();
        for (ClusterItem item : list) {
            ClusterHolder wrapper = new ClusterHolder();
            wrapper.cluster = item;
            items.add(wrapper);
        }
        return items;
    }

    public ArrayList<ClusterItem> getClustersOfType(int type) {
        Collection<ClusterItem> coverItems = FaceClusterFacade.getInstance().getClusterItemsByType(type);
        if (CollectionUtils.isCollectionEmpty(coverItems)) {
            // An empty result is a new list rather than null, so callers can iterate without a
            // null check.
            return new ArrayList<>();
        }

        // The list is new, but it holds the same ClusterItem objects as the facade, so changes to
        // an item are visible there.
        ArrayList<ClusterItem> items = new ArrayList<>(coverItems);
        return items;

    }

    /**
     * 获取排序好的列表
     */
    public synchronized ArrayList<ClusterItem> getSortedClusters() {
        // The method is synchronized, so concurrent calls run one at a time while they change
        // faceCount and status on the shared items.
        Collection<ClusterItem> coverItems = FaceClusterFacade.getInstance().getAllClusterItems();
        if (coverItems == null || coverItems.size() <= 0) {
            // Returns null when the facade has no clusters, but an empty list when every cluster
            // is filtered out below.
            return null;
        }
        ArrayList<ClusterItem> clusters = new ArrayList<>(coverItems);
        ArrayList<ClusterItem> listWithTypes1 = new ArrayList<>();
        ArrayList<ClusterItem> listWithTypes2 = new ArrayList<>();
        ArrayList<ClusterItem> listWithoutTypes = new ArrayList<>();

        ArrayList<ClusterItem> sortedResult = new ArrayList<>(clusters.size());
        for (ClusterItem c : clusters) {
            if (c == null) {
                continue;
            }
            // faceCount is written onto the facade's own item. Clusters with fewer than two faces
            // are left out of the result.
            c.faceCount = FaceClusterFacade.getInstance().getFaceCount(c.itemId);
            if (c.faceCount < 2) {
                continue;
            }
            // Status 2 is set when enough new faces are found. It is put back to 0 only if it was
            // 2, so a status of 1 survives an inactive check. The item changes here and now, while
            // the database write is queued.
            if (isClusterActive(c.itemId, c.flag, c.lastTime)) {
                c.status = 2;
                RelationGroupManager.getInstance().markClusterActive(AppContextHolder.appContext, c);
            } else {
                if (c.status == 2) {
                    c.status = 0;
                    RelationGroupManager.getInstance().resetClusterState(AppContextHolder.appContext, c);
                }
            }
            // Flags 1 to 6 form the first block and flags 7 and up the second. A flag of 0 or
            // below goes last.
            if (c.flag > 0 && c.flag < 7) {
                listWithTypes1.add(c);
            } else if (c.flag > 6) {
                listWithTypes2.add(c);
            } else {
                listWithoutTypes.add(c);
            }
        }
        //通过子类型比较
        if (listWithTypes1.size() > 0) {
            // Inside these lists every flag is positive, so ByTypeComparator's flag-0 branch never
            // fires. Each list ends up in descending flag order.
            java.util.Collections.sort(listWithTypes1, new ByTypeComparator());
        }
        if (listWithTypes2.size() > 0) {
            java.util.Collections.sort(listWithTypes2, new ByTypeComparator());
        }

        //通过照片数量比较
        if (listWithTypes1.size() > 0) {
            // Collections.sort is stable, so this count sort keeps the flag order among equal
            // counts. Flags 3 and 2, both with count 8, stay 3 then 2, and an item with count 12
            // moves ahead of both.
            java.util.Collections.sort(listWithTypes1, new ByCountComparator());
            sortedResult.addAll(listWithTypes1);
        }
        if (listWithTypes2.size() > 0) {
            java.util.Collections.sort(listWithTypes2, new ByCountComparator());
            sortedResult.addAll(listWithTypes2);
        }
        if (listWithoutTypes.size() > 0) {
            java.util.Collections.sort(listWithoutTypes, new ByCountComparator());
            sortedResult.addAll(listWithoutTypes);
        }
        //按状态排序
        if (sortedResult.size() > 0) {
            // Another stable sort. Status 2 clusters move to the front, and the block-and-count
            // order built above is kept within the active and the inactive clusters.
            Collections.sort(sortedResult, new ByStateComparator());
        }
        return sortedResult;
    }

    /**
     * 获取分类
     */
    public HashMap<Integer, ArrayList<ClusterItem>> getClusterMap() {
        ConcurrentHashMap<Integer, ArrayList<ClusterItem>> map = FaceClusterFacade.getInstance().getClusterItemsMap();
        if (map == null) {
            // Returns an empty map, never null.
            return new HashMap<>();
        }
        // A new HashMap holding the same list objects. Adding or removing keys does not touch the
        // facade's map, but the ArrayList values are shared.
        HashMap<Integer, ArrayList<ClusterItem>> clusterMap = new HashMap<>(map);
        return clusterMap;
    }

    public ArrayList<CompetitionGroup> getRelationGroups() {
        HashMap<Integer, ArrayList<ClusterItem>> map = RelationGroupManager.getInstance().getClusterMap();
        if (map == null || map.size() < 1) {
            // A map with no types at all yields null.
            return null;
        }
        // Types 1 to 4 each give only their first non-null cluster. Types 5 and 6 give every
        // cluster they hold.
        CompetitionGroup.CompetitionItem importantRelation1 = firstRelationMember(map, 1);
        CompetitionGroup.CompetitionItem importantRelation2 = firstRelationMember(map, 2);
        CompetitionGroup.CompetitionItem family1 = firstRelationMember(map, 3);
        CompetitionGroup.CompetitionItem family2 = firstRelationMember(map, 4);
        ArrayList<CompetitionGroup.CompetitionItem> southGroups = listRelationMembers(map, 5);
        ArrayList<CompetitionGroup.CompetitionItem> otherHeroes = listRelationMembers(map, 6);
        // Without a type 1 member no group is built, because every group below starts with that
        // member.
        if (importantRelation1 == null) {
            return null;
        }
        ArrayList<CompetitionGroup> groups = new ArrayList<>();
        // 默认全体分组
        CompetitionGroup groupTogether = createRelationGroup(1, toRelationMember(importantRelation1));
        if (importantRelation2 != null) {
            // Group 2 pairs the type 1 and type 2 members. Each type 5 cluster then gets its own
            // group 3 made of type 1, that cluster and type 2. Type 5 clusters are used only when
            // a type 2 member exists.
            CompetitionGroup group_lovers = createRelationGroup(2, toRelationMember(importantRelation1), toRelationMember(importantRelation2));
            groupTogether.items.add(toRelationMember(importantRelation2));
            groups.add(group_lovers);
            if (!CollectionUtils.isCollectionEmpty(southGroups)) {
                for (CompetitionGroup.CompetitionItem ccc : southGroups) {
                    CompetitionGroup southEscapeGroup = createRelationGroup(3, toRelationMember(importantRelation1), toRelationMember(ccc), toRelationMember(importantRelation2));
                    groups.add(southEscapeGroup);
                    groupTogether.items.add(toRelationMember(ccc));
                }
            }
        }
        // 只要有任意一方，就加入亲人
        if (family2 != null || family1 != null) {
            // Group 4 holds the type 1 member plus whichever of the first type 3 and first type 4
            // members exist.
            CompetitionGroup southGroup = createRelationGroup(4, toRelationMember(importantRelation1));
            if (family1 != null) {
                southGroup.items.add(toRelationMember(family1));
                groupTogether.items.add(toRelationMember(family1));
            }
            if (family2 != null) {
                southGroup.items.add(toRelationMember(family2));
                groupTogether.items.add(toRelationMember(family2));
            }
            if (southGroup.items.size() > 1) {
                groups.add(southGroup);
            }
        }
        if (!CollectionUtils.isCollectionEmpty(otherHeroes)) {
            // Group 5 holds the type 1 member and every type 6 cluster, and each of them also
            // joins the all-members group.
            CompetitionGroup group = createRelationGroup(5, toRelationMember(importantRelation1));
            for (CompetitionGroup.CompetitionItem hero : otherHeroes) {
                group.items.add(toRelationMember(hero));
                groupTogether.items.add(toRelationMember(hero));
            }
            groups.add(group);
        }
        // 所有人放一起
        groups.add(groupTogether);
        // Example: with members of types 1, 2 and 3 and two clusters of type 5, the result lists
        // groups of category 2, 3, 3, 4, 1.
        return groups;
    }

    /**
     * Puts the higher flag first. When the right-hand item has flag 0, the result is -1, which
     * puts the left-hand item first whatever its flag.
     */
    public static class ByTypeComparator implements Comparator<ClusterItem>, Serializable {
        @Override
        public int compare(ClusterItem lhs, ClusterItem rhs) {
            if (rhs.flag == 0) {
                return -1;
            }
            if (rhs.flag - lhs.flag > 0) {
                return 1;
            }
            if (rhs.flag - lhs.flag < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Puts the larger faceCount first. For example, counts 3 and 9 compare as 1, which puts the
     * item with 9 first.
     */
    public static class ByCountComparator implements Comparator<ClusterItem>, Serializable {
        @Override
        public int compare(ClusterItem lhs, ClusterItem rhs) {
            if (rhs.faceCount - lhs.faceCount > 0) {
                return 1;
            }
            if (rhs.faceCount - lhs.faceCount < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Puts status 2 ahead of every other status and treats all other statuses as equal, so a
     * stable sort keeps their existing order.
     */
    public static class ByStateComparator implements Comparator<ClusterItem>, Serializable {
        @Override
        public int compare(ClusterItem lhs, ClusterItem rhs) {
            if (rhs.status == 2 && lhs.status != 2) {
                return 1;
            }
            if (rhs.status != 2 && lhs.status == 2) {
                return -1;
            }
            return 0;
        }
    }


    public int getClusterSize(int type) {
        int size = FaceClusterFacade.getInstance().getClusterCount(type);
        return size;
    }

    /**
     * 获取与自己人物有关的人物
     */
    public ArrayList<ClusterItem> findRelatedClusters(int personLabel) {
        // The first type 1 cluster is taken as the user's own. Without one there is nothing to
        // relate to, and the method returns null.
        ArrayList<ClusterItem> clusterList = getClustersOfType(1);
        ClusterItem myCover = null;
        if (clusterList != null && clusterList.size() > 0) {
            myCover = clusterList.get(0);
        }
        if (myCover == null) {
            return null;
        }

        // tempList collects ids seen with both people, myFaceTags ids seen with the user only, and
        // puFaceTags ids seen with personLabel only.
        ArrayList<Integer> tempList = new ArrayList<>(5);
        ArrayList<FaceClusterData> tmps = ImageExtStore.getInstance(AppContextHolder.appContext).getAllFaces(false);
        ArrayList<Integer> myFaceTags = new ArrayList<Integer>(5);
        ArrayList<Integer> puFaceTags = new ArrayList<Integer>(5);
        if (tmps != null && tmps.size() > 0) {
            for (FaceClusterData x : tmps) {
                int[] icons = x.ids;
                if (icons == null) {
                    continue;
                }
                // Records whether this face record contains the user's id and whether it contains
                // personLabel.
                boolean bMy = false;
                boolean bPuTa = false;
                for (int icon : icons) {
                    if (icon == myCover.itemId) {
                        bMy = true;
                    } else if (icon == personLabel) {
                        bPuTa = true;
                    }
                }
                // Every other id in the record with at least five faces is filed by who it
                // appeared with. Ids already listed are not added again, and a record with neither
                // person adds nothing.
                for (int icon : x.ids) {
                    int count = FaceClusterFacade.getInstance().getFaceCount(icon);
                    if (icon != myCover.itemId && icon != personLabel && count >= 5) {
                        if (bMy && !bPuTa && !myFaceTags.contains(icon)) {
                            myFaceTags.add(icon);
                        } else if (!bMy && bPuTa && !puFaceTags.contains(icon)) {
                            puFaceTags.add(icon);
                        } else if (bMy && bPuTa && !tempList.contains(icon)) {
                            tempList.add(icon);
                        }
                    }
                }
            }
            // An id seen with each person in separate records also counts. Id 7 found once with
            // the user and once with personLabel ends up in tempList.
            for (int label : myFaceTags) {
                for (int label2 : puFaceTags) {
                    if (label == label2 && !tempList.contains(label)) {
                        tempList.add(label);
                        break;
                    }
                }
            }
        }
        myFaceTags.clear();
        puFaceTags.clear();
        if (tempList.size() > 0) {
            ArrayList<ClusterItem> clusterItemList = new ArrayList<>(tempList.size());
            for (int label : tempList) {
                // Results keep the order in which ids were first found. getCoverItem's result is
                // added as returned.
                ClusterItem item = FaceClusterFacade.getInstance().getCoverItem(label);
                clusterItemList.add(item);
            }
            tempList.clear();
            return clusterItemList;
        }
        // Returns null rather than an empty list when no related id is found.
        return null;

    }

    /**
     * 获取所有限制人物的故事
     */
    public ArrayList<StoryDbItem> getStoriesForCluster(int itemId) {
        // Each face in the cluster is matched against every image of every story by path, ignoring
        // case. Null entries and empty paths never match.
        CopyOnWriteArraySet<OneFaceClusterInfo> set = FaceClusterFacade.getInstance().getFaceInfos(itemId);
        HashSet<OneFaceClusterInfo> holders;
        if (!CollectionUtils.isCollectionEmpty(set)) {
            holders = new HashSet<>(set);
        } else {
            holders = new HashSet<>();
        }
        ArrayList<StoryDbItem> items = StoryManager.getInstance().getAllStories();
        ArrayList<StoryDbItem> appropriateItems = new ArrayList<>(10);
        if (holders.size() > 0 && items != null && items.size() > 0) {
            for (OneFaceClusterInfo holder : holders) {
                for (StoryDbItem item : items) {
                    if (item.images != null && item.images.size() > 0) {
                        Iterator<ImageInfo> it = item.images.iterator();
                        while (it.hasNext()) {
                            AbsImageInfo info = it.next();
                            if (holder.imageInfo != null && info != null && !TextUtils.isEmpty(holder.imageInfo.path) && !TextUtils.isEmpty(info.path)) {
                                if (holder.imageInfo.path.equalsIgnoreCase(info.path)) {
                                    // contains keeps each story at most once, even when several of
                                    // its images show this person.
                                    if (!appropriateItems.contains(item)) {
                                        appropriateItems.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (appropriateItems.size() > 0) {
            // The list is shuffled, so its order differs between calls. It is empty, not null,
            // when nothing matches.
            Collections.shuffle(appropriateItems);
        }
        return appropriateItems;
    }

    public boolean hasNamedCluster() {
        Collection<ClusterItem> coverItems = FaceClusterFacade.getInstance().getAllClusterItems();
        if (coverItems != null && coverItems.size() > 0) {
            for (ClusterItem c : coverItems) {
                if (!TextUtils.isEmpty(c.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasTypedCluster() {
        Collection<ClusterItem> coverItems = FaceClusterFacade.getInstance().getAllClusterItems();
        if (coverItems != null && coverItems.size() > 0) {
            for (ClusterItem c : coverItems) {
                // Any positive flag counts as typed.
                if (c.flag > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean noClustersOfTypes() {
        // True when there is no type 1 cluster, or when type 1 exists but none of types 2 to 6 do.
        if (!hasClustersOfType(1)) {
            return true;
        }
        int[] types = new int[]{2, 4, 3, 6, 5};
        for (int type : types) {
            if (hasClustersOfType(type)) {
                return false;
            }
        }
        return true;
    }

    private boolean isClusterActive(int itemId, int type, long lastOpenTime) {
        // The cutoff is seven days before now. A type above 0 needs 5 qualifying faces; any other
        // type needs 10.
        long threeDayTime = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
        int count = 10;
        if (type > 0) {
            count = 5;
        }
        if (threeDayTime > 0) {
            // The set is copied into a HashSet before counting. An exception while copying is
            // ignored, and counting goes on over whatever was added.
            CopyOnWriteArraySet<OneFaceClusterInfo> set = FaceClusterFacade.getInstance().getFaceInfos(itemId);
            if (set != null) {
                HashSet<OneFaceClusterInfo> newInfos = new HashSet<>();
                try {
                    newInfos.addAll(set);
                } catch (Exception e) {
                }

                int num = 0;
                for (OneFaceClusterInfo info : newInfos) {
                    // A face counts only if its taken date is after both the cutoff and
                    // lastOpenTime. For type 3, six faces from the last week, two of them taken
                    // before lastOpenTime, give 4, which is below 5, so the result is false.
                    if (info != null && info.imageInfo != null && ImageInfoUtils.getTakenDate(info.imageInfo) > threeDayTime) {
                        if (ImageInfoUtils.getTakenDate(info.imageInfo) > lastOpenTime) {
                            num++;
                        }
                    }
                    // Returns as soon as the threshold is reached, so the rest of the set is not
                    // scanned.
                    if (num >= count) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The status change runs on the pool thread together with the write. getSortedClusters has
     * already set status 2 itself before calling this.
     */
    public void markClusterActive(final Context context, final ClusterItem c) {
        if (c == null) {
            return;
        }
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                c.status = 2;
                FaceCoverDao.getInstance(context).updateFace(c);
            }
        });
    }

    /**
     * Sets status 1 and sets lastTime to now, so isClusterActive then ignores faces taken before
     * this call.
     */
    public void markClusterPending(final Context context, final ClusterItem c) {
        if (c == null) {
            return;
        }
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            c.status = 1;
            c.lastTime = System.currentTimeMillis();
            FaceCoverDao.getInstance(context).updateFace(c);
        });

    }

    /**
     * The status becomes 0 only when the pool runs the task, not when this method returns.
     */
    public void resetClusterState(final Context context, final ClusterItem c) {
        if (c == null) {
            return;
        }
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                c.status = 0;
                FaceCoverDao.getInstance(context).updateFace(c);
            }
        });

    }

    /**
     * Builds a member from the first non-null cluster of the type. Returns null when the type is
     * absent or empty, or holds only nulls.
     */
    private CompetitionGroup.CompetitionItem firstRelationMember(HashMap<Integer, ArrayList<ClusterItem>> map, int type) {
        if (map == null || map.size() < 1) {
            return null;
        }
        if (!map.containsKey(type)) {
            return null;
        }
        ArrayList<ClusterItem> items = map.get(type);
        if (CollectionUtils.isCollectionEmpty(items)) {
            return null;
        }
        for (ClusterItem ce : items) {
            if (ce == null) {
                continue;
            }
            CompetitionGroup.CompetitionItem member = new CompetitionGroup.CompetitionItem();
            // photoCount is the faceCount last written onto the item, for example by
            // getSortedClusters.
            member.photoCount = ce.faceCount;
            member.personLabel = ce.itemId;
            member.statusType = ce.flag;
            return member;
        }
        return null;
    }

    /**
     * Returns an empty list when every entry is null, but null when the type is missing or its
     * list is empty.
     */
    private ArrayList<CompetitionGroup.CompetitionItem> listRelationMembers(HashMap<Integer, ArrayList<ClusterItem>> map, int type) {
        if (map == null || map.size() < 1) {
            return null;
        }
        if (!map.containsKey(type)) {
            return null;
        }
        ArrayList<ClusterItem> items = map.get(type);
        if (CollectionUtils.isCollectionEmpty(items)) {
            return null;
        }
        ArrayList<CompetitionGroup.CompetitionItem> members = new ArrayList<>();
        for (ClusterItem ce : items) {
            if (ce == null) {
                continue;
            }
            CompetitionGroup.CompetitionItem member = new CompetitionGroup.CompetitionItem();
            member.photoCount = ce.faceCount;
            member.personLabel = ce.itemId;
            member.statusType = ce.flag;
            members.add(member);
        }
        return members;
    }

    private CompetitionGroup.CompetitionItem toRelationMember(CompetitionGroup.CompetitionItem member) {
        CompetitionGroup.CompetitionItem item = CompetitionGroup.CompetitionItem.copyOf(member);
        return item;
    }

    /**
     * Members are added in argument order, so group 3 lists type 1, then the type 5 member, then
     * type 2.
     */
    private CompetitionGroup createRelationGroup(int category, CompetitionGroup.CompetitionItem... members) {
        CompetitionGroup group = new CompetitionGroup();
        group.type = category;
        group.items = new ArrayList<>();
        if (members != null && members.length > 0) {
            group.items.addAll(Arrays.asList(members));
        }
        return group;
    }

}
