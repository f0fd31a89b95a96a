/*
 * Manages the relations between people found by face clustering, mostly by delegating to
 * FaceClusterMgr and FaceClusterDbHelper through one lazily created instance. A background refresh
 * looks at clusters whose gender is 0, tallies the face-type tags of their single-face images, and
 * saves each cluster that gets a value. buildRelationGroups reads a copy of the relation map,
 * keyed by relation types 1 to 6, and assembles RelationGroup lists around the type-1 person.
 * getSortedFaceCovers refreshes each cluster's new-mark state and photo count, then orders
 * clusters by relation, photo count and new mark. The set, clear and increase methods change a
 * cluster and write it to the database on the thread pool.
 */
package com.tencent.gallerymanager.ui.main.relations.bussiness;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.database.FaceClusterDbHelper;
import com.tencent.gallerymanager.database.FaceInfoDbHelper;
import com.tencent.gallerymanager.business.facecluster.FaceClusterMgr;
import com.tencent.gallerymanager.business.facecluster.FaceCluster;
import com.tencent.gallerymanager.business.facecluster.FaceInfoDbItem;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.business.imagescanner.ImageMgr;
import com.tencent.gallerymanager.business.imagescanner.ImageScanHelper;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.story.StoryManager;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 人物关系管理器
 */
public class RelationMgr {
    private static final String TAG = RelationMgr.class.getSimpleName();
    /**
     * Volatile, so a thread that reads a non-null value in the unlocked check of getInstance sees
     * a fully built instance.
     */
    private static volatile RelationMgr sInstance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static RelationMgr getInstance() {
        if (sInstance == null) {
            synchronized (RelationMgr.class) {
                if (sInstance == null) {
                    sInstance = new RelationMgr();
                }
            }
        }

        return sInstance;
    }

    private RelationMgr() {
    }

    // ====================================================
    // 人物日常维护
    // ====================================================
    private AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * 检测人物的性别信息是否缺失, 如有必要则更新
     */
    public void refreshRelationsAsync() {
        // Only the caller that flips the flag from false to true schedules a refresh. Calls made
        // while a refresh is running return at once and are dropped, not queued.
        if (refreshing.compareAndSet(false, true)) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    updateFaceGenderMarks();
                    // Cleared only after updateFaceGenderMarks returns, so the next
                    // refreshRelationsAsync call can start a new pass.
                    refreshing.set(false);
                }
            });
        }

    }

    /**
     * 根据已保存的单人图片统计每个人物的性别信息
     */
    private void updateFaceGenderMarks() {
        ArrayList<FaceInfoDbItem> faceInfos = FaceInfoDbHelper.getInstance(AppContextHolder.appContext).queryFaceInfos(false);
        ArrayList<FaceCluster> faceClusters = FaceClusterDbHelper.getInstance(AppContextHolder.appContext).queryFaceClusters();
        // Both lists are needed: with no clusters there is nothing to update, and with no face
        // infos there is nothing to count.
        if (CollectionUtils.isEmpty(faceClusters) || CollectionUtils.isEmpty(faceInfos)) {
            return;
        }

        // 1, 筛选出单人的人脸信息
        ArrayList<FaceInfoDbItem> singleFaceList = new ArrayList<>();
        for (FaceInfoDbItem item : faceInfos) {
            // Keeps only items with exactly one label and type 1. Their label then names the
            // single person in the picture, so a tag on that image can be credited to that person
            // alone.
            if (item.labels.length == 1 && item.type == 1) {
                singleFaceList.add(item);
            }
        }

        // 2, 遍历人物性别信息为0的人物, 根据人脸分组中含该人的图片的性别属性来统计
        for (FaceCluster cluster : faceClusters) {
            if (cluster.gender != 0) { // 不是未知的人物性别就不需要重新统计
                continue;
            }
            // The counters restart for each cluster. One image can raise more than one counter if
            // its faceTypes holds several of 2, 4 and 1000.
            int manCount = 0;
            int femalCount = 0;
            int babyCount = 0;
            // Scans the whole single-face list once per cluster that still has gender 0. An image
            // that ImageMgr cannot find by path adds nothing.
            for (FaceInfoDbItem item : singleFaceList) {
                // 1, 标签必须等于该人物的标签
                if (item.labels[0] == cluster.label) {
                    // 2, 获取人脸图片实体
                    ImageInfo imageInfo = ImageMgr.getInstance().getImageByPath(item.path);
                    if (null != imageInfo) {
                        // 3, 根据图片的性别属性来统计
                        if (imageInfo.faceTypes.contains(2)) {
                            femalCount += 1;
                        }
                        if (imageInfo.faceTypes.contains(4)) {
                            manCount += 1;
                        }
                        if (imageInfo.faceTypes.contains(1000)) {
                            babyCount += 1;
                        }
                    }
                }
            }

            // With no evidence at all, the gender stays 0 and nothing is saved, so a later refresh
            // tries this cluster again.
            if (manCount == 0 && femalCount == 0 && babyCount == 0) {
                continue;
            }

            // Ties go to the earlier branch. Example: man 3, female 3, baby 1 gives gender 1. Man
            // 1, female 2, baby 2 gives gender 2. Man 0, female 1, baby 4 gives gender 3.
            if (manCount >= femalCount && manCount >= babyCount) {
                cluster.gender = 1;
            } else if (femalCount >= manCount && femalCount >= babyCount) {
                cluster.gender = 2;
            } else if (babyCount >= manCount && babyCount >= femalCount) {
                cluster.gender = 3;
            } else {
                continue;
            }
            // 4, 更新人物性别信息
            FaceClusterDbHelper.getInstance(AppContextHolder.appContext).saveFaceCluster(cluster);
        }

    }

    /**
     * 获取与我的关系人物列表
     *
     * @param relationType 关系类型
     * @return
     */
    public ArrayList<FaceCluster> getRelationFaces(int relationType) {
        // Returns a new ArrayList, so callers can add or remove entries without touching the list
        // from FaceClusterMgr. A null or empty result becomes an empty list, never null.
        ArrayList<FaceCluster> faces = FaceClusterMgr.getInstance().getRelatedClusters(relationType);
        if (!CollectionUtils.isEmpty(faces)) {
            return new ArrayList<FaceCluster>(faces);
        }

        return new ArrayList<>();
    }


    // 选择指定关系的第一个人物
    private RelationGroup.Person pickFirstPerson(HashMap<Integer, ArrayList<FaceCluster>> faceLableRoleMap, int relationtype) {
        // Returns null if the map is null or empty, the type is absent, or the list is empty or
        // holds only nulls. Otherwise it builds a Person from the first non-null cluster and
        // ignores the rest.
        RelationGroup.Person person = null;
        if (faceLableRoleMap == null || faceLableRoleMap.size() < 1) {
            return person;
        }
        if (!faceLableRoleMap.containsKey(relationtype)) {
            return person;
        }

        ArrayList<FaceCluster> list = faceLableRoleMap.get(relationtype);
        if (CollectionUtils.isEmpty(list)) {
            return person;
        }

        for (FaceCluster cluster : list) {
            if (null == cluster) {
                continue;
            }

            person = new RelationGroup.Person();
            person.photoCount = cluster.photoCount;
            person.label = cluster.label;
            person.relationType = cluster.relationType;
            break;
        }

        return person;
    }

    // 将指定关系的人物转换为列表
    private ArrayList<RelationGroup.Person> toPersonList(HashMap<Integer, ArrayList<FaceCluster>> faceLableRoleMap, int relationtype) {
        // Returns null, not an empty list, when the map or the type's list is missing or empty. It
        // returns an empty list when every entry is null.
        ArrayList<RelationGroup.Person> relationFriends = null;
        if (faceLableRoleMap == null || faceLableRoleMap.size() < 1) {
            return relationFriends;
        }
        if (!faceLableRoleMap.containsKey(relationtype)) {
            return relationFriends;
        }
        ArrayList<FaceCluster> list = faceLableRoleMap.get(relationtype);
        if (CollectionUtils.isEmpty(list)) {
            return relationFriends;
        }

        relationFriends = new ArrayList<>();
        for (FaceCluster cluster : list) {
            if (null == cluster) {
                continue;
            }

            RelationGroup.Person person = new RelationGroup.Person();
            person.photoCount = cluster.photoCount;
            person.label = cluster.label;
            person.relationType = cluster.relationType;
            relationFriends.add(person);
        }

        return relationFriends;
    }

    /**
     * 生成关系组列表, 默认
     *
     * @return
     */
    public ArrayList<RelationGroup> buildRelationGroups() {
        // Stays null when the relation map is empty or has no type-1 person, so callers must
        // handle a null result.
        ArrayList<RelationGroup> groups = null;
        //组装 RelationGroup
        //1, 获取分类好的人物列表
        HashMap<Integer, ArrayList<FaceCluster>> relationMap = getInstance().getFaceClusterMap();
        if (relationMap == null || relationMap.size() < 1) {
            return groups;
        }

        //2, 提取出有关注分组的人物
        final RelationGroup.Person me = pickFirstPerson(relationMap, 1);
        final RelationGroup.Person youpin = pickFirstPerson(relationMap, 2);
        final RelationGroup.Person dad = pickFirstPerson(relationMap, 3);
        final RelationGroup.Person mum = pickFirstPerson(relationMap, 4);
        final ArrayList<RelationGroup.Person> babyList = toPersonList(relationMap, 5);
        final ArrayList<RelationGroup.Person> otherList = toPersonList(relationMap, 6);

        //3, 数据按以下关系分做组
        if (me != null) {
            // The group types passed to createRelationGroup use their own numbering: 1 me, 2
            // youpin, 3 baby, 4 parents, 5 others. Example: me, youpin, two babies, dad and one
            // other give, in order: type 2 [me, youpin], type 3 [me, baby1, youpin] and [me,
            // baby2, youpin], type 4 [me, dad], type 5 [me, other], and then type 1 [me, youpin,
            // baby1, baby2, dad, other].
            groups = new ArrayList<>();
            //我的组
            final RelationGroup theMyGroup = createRelationGroup(1, copyPerson(me));
            //配偶组
            if (youpin != null) {
                // Every member of every group goes through copyPerson, so no Person object is
                // handed to two groups.
                RelationGroup theOtherGroup = createRelationGroup(2,
                        copyPerson(me),
                        copyPerson(youpin));
                theMyGroup.persons.add(copyPerson(youpin));
                groups.add(theOtherGroup);

                // Baby groups are built only inside the youpin branch. Without a youpin, the
                // babies appear in no group, including my own group.
                if (!CollectionUtils.isEmpty(babyList)) {
                    for (RelationGroup.Person baby : babyList) {
                        RelationGroup theBabyGroup = createRelationGroup(3,
                                copyPerson(me),
                                copyPerson(baby),
                                copyPerson(youpin));
                        groups.add(theBabyGroup);

                        theMyGroup.persons.add(copyPerson(baby));
                    }
                }

            }
            //父亲母亲组
            if (mum != null || dad != null) {
                // The parents group starts with me. Dad is added before mum, in this group and in
                // my group.
                RelationGroup theFMGroup = createRelationGroup(4, copyPerson(me));
                if (dad != null) {
                    theFMGroup.persons.add(copyPerson(dad));
                    theMyGroup.persons.add(copyPerson(dad));
                }
                if (mum != null) {
                    theFMGroup.persons.add(copyPerson(mum));
                    theMyGroup.persons.add(copyPerson(mum));
                }

                if(theFMGroup.persons.size()>1){
                    groups.add(theFMGroup);
                }
            }

            //朋友组
            if (!CollectionUtils.isEmpty(otherList)) {
                // Relation type 6 people form group type 5, in otherList order, each also joining
                // my group.
                RelationGroup theOtherGroup = createRelationGroup(5, copyPerson(me));

                for (RelationGroup.Person person : otherList) {
                    theOtherGroup.persons.add(copyPerson(person));
                    theMyGroup.persons.add(copyPerson(person));
                }
                groups.add(theOtherGroup);
            }

            //我的分组
            groups.add(theMyGroup);
        }

        return groups;
    }

    // 辅助函数
    private RelationGroup createRelationGroup(int type, RelationGroup.Person... p) {
        // persons is always a non-null list, empty when no people are passed.
        RelationGroup group = new RelationGroup();
        group.type = type;
        group.persons = new ArrayList<>();
        if (null != p && p.length > 0) {
            group.persons.addAll(Arrays.asList(p));
        }
        return group;
    }

    // 辅助函数
    private RelationGroup.Person copyPerson(RelationGroup.Person person) {
        return RelationGroup.Person.copy(person);
    }

    public HashMap<Integer, ArrayList<FaceCluster>> getFaceClusterMap() {
        // Returns a new HashMap on every call, and an empty one when FaceClusterMgr has none,
        // never null. The HashMap copy constructor copies only the mappings, so the lists inside
        // are the same objects that getRelationMap returned.
        ConcurrentHashMap<Integer, ArrayList<FaceCluster>> faceClusterMap = FaceClusterMgr.getInstance().getRelationMap();
        if (faceClusterMap == null) {
            return new HashMap<>();
        } else {
            return new HashMap<>(faceClusterMap);
        }
    }

    /**
     * 获取人物选择列表项
     *
     * @return
     */
    public ArrayList<RelationChooseHolderItem> getChooseHolderItems() {
        // Returns null when there are no clusters. Otherwise it wraps each cluster in a holder, in
        // the collection's iteration order.
        ArrayList<RelationChooseHolderItem> result = null;

        Collection<FaceCluster> labelList = FaceClusterMgr.getInstance().getClusters();
        if (!CollectionUtils.isEmpty(labelList)) {
            result = new ArrayList<>();
            for (FaceCluster item : labelList) {
                RelationChooseHolderItem holder = new RelationChooseHolderItem();
                holder.faceCluster = item;
                result.add(holder);
            }
        }

        return result;
    }

    public void saveFaceClusters(HashMap<Integer, HashSet<FaceCluster>> clusterMap, boolean isAppend) {
        // The meaning of isAppend belongs to FaceClusterMgr.loadClusters; the map is passed
        // through unchanged.
        FaceClusterMgr.getInstance().loadClusters(clusterMap, isAppend);
    }

    /**
     * 获取指定人脸标签的照片数量
     *
     * @param label 人脸标签
     * @return
     */
    public int getFacePhotoCount(int label) {
        return FaceClusterMgr.getInstance().getFaceCount(label);
    }

    /**
     * 获取人物封面图片
     *
     * @param label 人脸标签
     * @return
     */
    public FaceCluster getFaceCover(int label) {
        return FaceClusterMgr.getInstance().getClusterByLabel(label);
    }

    /**
     * 设置人物标签
     *
     * @param label        标签
     * @param relationType 关系标签
     */
    public void setRelationType(int label, int relationType) {
        FaceClusterMgr.getInstance().setClusterType(label, relationType);
    }

    /**
     * 设置人物姓名
     *
     * @param label 标签
     * @param name  姓名
     */
    public void setFaceName(int label, String name) {
        FaceClusterMgr.getInstance().renameCluster(label, name);
    }

    /**
     * 是否仅有我自己一个标签
     *
     * @return
     */
    public boolean hasOnlySelfRelation() {
        // Starts true and turns false only when a type-1 person exists together with any of types
        // 2 to 6. With no type-1 person at all, the result is also true.
        boolean hasOnlyOne = true;

        if (hasRelation(1)) {

            // Types are checked in this order and the loop stops at the first hit. Each
            // hasRelation call copies that type's list through getRelationFaces.
            int[] otherRelations = new int[]{2, 4, 3, 6, 5};

            for (int i : otherRelations) {
                if (hasRelation(i)) {
                    hasOnlyOne = false;
                    break;
                }
            }

        }

        return hasOnlyOne;
    }

    /**
     * 是否有已经标记过的人物, 不一定是于自己有关系的人物
     *
     * @return
     */
    public boolean hasMarkedRelation() {
        // True as soon as one cluster has a relationType above 0. A null or empty collection gives
        // false.
        Collection<FaceCluster> values = FaceClusterMgr.getInstance().getClusters();
        if (values != null && values.size() > 0) {
            for (FaceCluster cluster : values) {
                if (cluster.relationType > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否有已经取名的人物，不一定是于自己有关系的人物
     *
     * @return
     */
    public boolean hasNamedFace() {
        // TextUtils.isEmpty treats both null and "" as unnamed.
        Collection<FaceCluster> values = FaceClusterMgr.getInstance().getClusters();
        if (values != null && values.size() > 0) {
            for (FaceCluster cluster : values) {
                if (!TextUtils.isEmpty(cluster.name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否有指定关系的人物
     *
     * @param cRelationType 与我的关系
     */
    public boolean hasRelation(int cRelationType) {

        // getRelationFaces never returns null, so this is true only when at least one cluster has
        // the type.
        ArrayList<FaceCluster> faceList = getRelationFaces(cRelationType);

        return !CollectionUtils.isEmpty(faceList);
    }

    /**
     * 获取与我和TA都相关的人物
     *
     * @param taLabel ta的标签
     * @return
     */
    public ArrayList<FaceCluster> getCommonRelationFaces(int taLabel) {
        // 获取自己的标签
        ArrayList<FaceCluster> clusters = getRelationFaces(1);
        // The first type-1 cluster stands for me. Without one, the method skips all work and
        // returns null.
        FaceCluster meItem = null;
        if (null != clusters && clusters.size() > 0) {
            meItem = clusters.get(0);
        }
        if (null != meItem) {
            ArrayList<Integer> commonList = new ArrayList<>(5);
            // The first inner loop only flags whether me and TA appear in this image. The second
            // loop then sorts the other labels in the same image into lists by which of the two
            // were present.
            ArrayList<FaceInfoDbItem> infoDbItems = ImageScanHelper.getFaceInfoList();
            ArrayList<Integer> meOtherList = new ArrayList<>(5);
            ArrayList<Integer> taOtherList = new ArrayList<>(5);
            if (null != infoDbItems && infoDbItems.size() > 0) {
                // 筛选出符合标准的人物
                for (FaceInfoDbItem faceInfoDbItem : infoDbItems) {
                    if (null != faceInfoDbItem.labels) {
                        boolean hasMe = false;
                        boolean hasTA = false;
                        for (int label : faceInfoDbItem.labels) {
                            if (label == meItem.label) {
                                hasMe = true;
                            } else if (label == taLabel) {
                                hasTA = true;
                            }
                        }

                        // 找出同框的人, 并记录含有TA没含有自己, 含有自己没含有TA
                        for (int label : faceInfoDbItem.labels) {
                            // Only people with at least five photos count. The photo count is
                            // fetched for every label of every image, including the labels of me
                            // and TA.
                            int count = FaceClusterMgr.getInstance().getClusterPhotoCount(label);
                            if (label != meItem.label && label != taLabel && count >= 5) {
                                // 满足: 不是自己和TA, 人物图大于等于5, 只含有自己
                                if (hasMe && !hasTA) {
                                    if (!meOtherList.contains(label)) {
                                        meOtherList.add(label);
                                    }
                                }
                                // 满足: 不是自己和TA, 人物图大于等于5, 只含有TA
                                else if (!hasMe && hasTA) {
                                    if (!taOtherList.contains(label)) {
                                        taOtherList.add(label);
                                    }
                                }
                                // 含自己和TA
                                else if (hasMe && hasTA) {
                                    if (!commonList.contains(label)) {
                                        commonList.add(label);
                                    }
                                }
                            }
                        }
                    }
                }

                // meOtherList 和 taOtherList 的交集也算共同人物
                for (int leLabel : meOtherList) {
                    for (int teLabel : taOtherList) {
                        if (leLabel == teLabel) {
                            if (!commonList.contains(leLabel)) {
                                commonList.add(leLabel);
                                break;
                            }
                        }
                    }
                }
            }

            // 清除内存占用
            meOtherList.clear();
            taOtherList.clear();

            // The result keeps the order in which labels entered commonList. Each label's cluster
            // from findClusterByLabel is added as returned.
            if (commonList.size() > 0) {
                ArrayList<FaceCluster> result = new ArrayList<>(commonList.size());
                for (int relation : commonList) {
                    FaceCluster cluster = FaceClusterMgr.getInstance().findClusterByLabel(relation);
                    result.add(cluster);
                }

                // 清除内存占用
                commonList.clear();
                return result;
            }
        }

        // Null, not an empty list, when there is no type-1 person or no common person.
        return null;
    }

    /**
     * 获取指定人物的相关回忆
     *
     * @param taLabel ta的标签
     * @return
     */
    public ArrayList<StoryDbItem> getStoriesForFace(int taLabel) {
        // 1, 获取指定人物的相关图片
        HashSet<OneFaceClusterInfo> taImages = FaceClusterMgr.getInstance().getFacesByLabel(taLabel);
        // Iterates a copy, so later changes to the set returned by getFacesByLabel do not affect
        // the loop.
        HashSet<OneFaceClusterInfo> taCloneimages = new HashSet<>(taImages);
        // 2, 获取所有回忆
        ArrayList<StoryDbItem> stories = StoryManager.getInstance().getStories();
        // 3, 比较获得相关回忆
        ArrayList<StoryDbItem> relations = new ArrayList<>(10);
        if (taCloneimages.size() > 0 && stories != null && stories.size() > 0) {
            // Matches a story when any of its images has the same path as one of TA's images,
            // ignoring case. Empty paths never match. The contains check keeps each story once.
            // The cost grows with TA's images times stories times images per story.
            for (OneFaceClusterInfo images : taCloneimages) {
                for (StoryDbItem story : stories) {
                    if (story.images != null && story.images.size() > 0) {
                        for (ImageInfo sImage : story.images) {
                            if (images.imageInfo != null && sImage != null
                                    && !TextUtils.isEmpty(images.imageInfo.path)
                                    && !TextUtils.isEmpty(sImage.path)
                                    && images.imageInfo.path.equalsIgnoreCase(sImage.path)) {
                                if (!relations.contains(story)) {
                                    relations.add(story);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (relations.size() > 0) {
            // The related stories come back in a random order on each call. With no match, the
            // result is an empty list, never null.
            Collections.shuffle(relations);
        }

        return relations;
    }

    /**
     * 获取排序后的人物信息列表
     *
     * @return
     */
    public synchronized ArrayList<FaceCluster> getSortedFaceCovers() {
        // synchronized on the instance, so two calls do not update the same clusters' new-mark
        // state and photo counts at once.
        Collection<FaceCluster> values = FaceClusterMgr.getInstance().getClusters();
        ArrayList<FaceCluster> sorted = null;
        if (values != null && values.size() > 0) {
            ArrayList<FaceCluster> covers = new ArrayList<FaceCluster>(values);
            ArrayList<FaceCluster> singleList = new ArrayList<FaceCluster>();

            // First pass: newMarkState is set to 2 in memory right away, so the sort below sees
            // it, and it is persisted later on the thread pool. A state of 2 is cleared only when
            // no recent photos remain. Other states are left as they are.
            for (FaceCluster coverDbItem : covers) {
                if (coverDbItem != null) {
                    // 1,如果有新增, 则计入NEW列表
                    if (hasRecentPhotos(coverDbItem.label, coverDbItem.relationType, coverDbItem.newMarkTime)) {
                        coverDbItem.newMarkState = 2;
                        coverDbItem.photoCount = FaceClusterMgr.getInstance().getClusterPhotoCount(coverDbItem.label);
                        getInstance().setFaceNewMarkState(AppContextHolder.appContext, coverDbItem);
                    }
                    // 2,如果没有新增则清除新增标识
                    else {
                        if (coverDbItem.newMarkState == 2) {
                            coverDbItem.newMarkState = 0;
                            coverDbItem.photoCount = FaceClusterMgr.getInstance().getClusterPhotoCount(coverDbItem.label);
                            getInstance().clearFaceNewMark(AppContextHolder.appContext, coverDbItem);
                        }
                    }
                }
            }
            // Clusters are split into three parts: relationType 1 to 6 are marked people, above 6
            // form the second list, and 0 or below form the last list.
            ArrayList<FaceCluster> markedList = new ArrayList<FaceCluster>();
            ArrayList<FaceCluster> indoorlabelList = new ArrayList<FaceCluster>();
            ArrayList<FaceCluster> outdoorlabelList = new ArrayList<FaceCluster>();

            for (FaceCluster coverDbItem : covers) {
                if (coverDbItem != null) {

                    if (coverDbItem.relationType > 0 && coverDbItem.relationType < 7) {
                        // 内部人物列表
                        coverDbItem.photoCount = FaceClusterMgr.getInstance().getClusterPhotoCount(coverDbItem.label);
                        markedList.add(coverDbItem);
                    } else if (coverDbItem.relationType > 6) {
                        coverDbItem.photoCount = FaceClusterMgr.getInstance().getClusterPhotoCount(coverDbItem.label);
                        indoorlabelList.add(coverDbItem);
                    } else {
                        // 外部人物列表
                        coverDbItem.photoCount = FaceClusterMgr.getInstance().getClusterPhotoCount(coverDbItem.label);
                        outdoorlabelList.add(coverDbItem);
                    }
                }
            }
            // Collections.sort is stable, so the later photo-count sort keeps the relation order
            // among equal counts. Example: A type 3 count 10, B type 1 count 10, C type 2 count 20
            // become A, C, B after the relation sort and C, A, B after the count sort.
            if (markedList.size() > 0) {
                // 2.1,分组内部根据关系类型排序
                Collections.sort(markedList, new RelationComparator());
            }
            if (indoorlabelList.size() > 0) {
                Collections.sort(indoorlabelList, new RelationComparator());
            }
            if (markedList.size() > 0) {
                // 2.2,分组内根据人物图按降序排列
                Collections.sort(markedList, new RelationPhotoCountComparator());
                singleList.addAll(markedList);
            }
            if (indoorlabelList.size() > 0) {
                // 2.2,分组内根据人物图按降序排列
                Collections.sort(indoorlabelList, new RelationPhotoCountComparator());
                singleList.addAll(indoorlabelList);
            }
            if (outdoorlabelList.size() > 0) {
                // 2.3,分组自然按降序排列
                Collections.sort(outdoorlabelList, new RelationPhotoCountComparator());
                singleList.addAll(outdoorlabelList);
            }
            // The final stable sort moves the clusters with newMarkState 2 to the front. Within
            // the new and the not-new parts, the marked, second and last lists keep their order.
            if (singleList.size() > 0) {
                // 2.4,分组总列表(新增分组在前)
                Collections.sort(singleList, new RelationNewMarkComparator());
            }
            sorted = singleList;
        }
        // Null when FaceClusterMgr has no clusters, otherwise the combined list.
        return sorted;

    }

    /**
     * 设置指定人物的新增标签
     *
     * @param context
     * @param cover   人物对象
     */
    public void setFaceNewMark(Context context, final FaceCluster cover) {
        // The fields are changed inside the task on a worker thread, not when this method returns.
        // The task sets state 1 and stamps the current time in milliseconds.
        if (cover != null) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // 1, 设置新增状态
                    cover.newMarkState = 1;
                    // 2, 设置新增时间
                    cover.newMarkTime = System.currentTimeMillis();

                    // 入库
                    FaceClusterDbHelper.getInstance(context).updateFaceCluster(cover);
                }
            });
        }
    }

    /**
     * 清除指定人物的新增标签
     *
     * @param context
     * @param cover   人物对象
     */
    public void clearFaceNewMark(Context context, final FaceCluster cover) {
        // Only the state is reset to 0. newMarkTime keeps its value, so hasRecentPhotos still
        // counts only photos taken after it.
        if (cover != null) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // 1, 设置新增状态
                    cover.newMarkState = 0;
                    FaceClusterDbHelper.getInstance(context).updateFaceCluster(cover);
                }
            });
        }
    }

    /**
     * 增加指定人物的展示次数
     *
     * @param context
     * @param cover   人物对象
     */
    public void increaseFaceShowCount(Context context, final FaceCluster cover) {
        // The read and the +1 both happen inside the task, so the count goes up when the task
        // runs, not when this method is called.
        if (cover != null) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    cover.showCount = cover.showCount + 1;
                    FaceClusterDbHelper.getInstance(context).updateFaceCluster(cover);

                }
            });
        }
    }

    /**
     * 设置指定人物的新增标记状态
     *
     * @param context
     * @param cover   人物对象
     */
    public void setFaceNewMarkState(Context context, final FaceCluster cover) {
        // getSortedFaceCovers already sets the state to 2 in memory before calling this. The task
        // sets it again and writes the cluster to the database.
        if (cover != null) {
            // 异步入库
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // 1, 设置新增标记状态
                    cover.newMarkState = 2;
                    // 2, 更新到数据库
                    FaceClusterDbHelper.getInstance(context).updateFaceCluster(cover);
                }
            });
        }
    }

    /**
     * 是否有新的图片, 且需要标注
     *
     * @param label            人物标签
     * @param relationType     人物的标签类型
     * @param lastNewStateTime 上次设置新增标记的时间
     * @return
     */
    private boolean hasRecentPhotos(int label, int relationType, long lastNewStateTime) {
        // 1, 计算7天之前的时间
        long lastNewTime = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
        // The cutoff is seven days of milliseconds (604,800,000) before now. Clusters with a
        // relationType above 0 need 5 qualifying photos, others need 10. A photo qualifies only if
        // it was taken after both the cutoff and lastNewStateTime. Example: relationType 3, last
        // mark 3 days ago, and photos taken 1, 2, 2, 2 and 2 days ago give 5 and return true.
        int markedNewCount = 0;
        int needNewCount = 10;
        if (relationType > 0) {
            needNewCount = 5;
        }
        if (lastNewTime > 0) {
            HashSet<OneFaceClusterInfo> images = FaceClusterMgr.getInstance().getFacesByLabel(label);
            if (images != null) {
                for (OneFaceClusterInfo item : images) {
                    if (item != null && item.imageInfo != null) {
                        // 2, 如有7天以内的新增人物图
                        long photoTime = ImageInfoUtils.getDateTaken(item.imageInfo);
                        if (photoTime > lastNewTime && photoTime > lastNewStateTime) {
                            markedNewCount += 1;
                            // Returns as soon as the threshold is reached, so large sets are not
                            // scanned further once enough recent photos are found.
                            if (markedNewCount >= needNewCount) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 按照片数量降序排列的比较器
     */
    public static class RelationPhotoCountComparator implements Serializable, Comparator<FaceCluster> {

        @Override
        public int compare(FaceCluster o1, FaceCluster o2) {
            // 降序排列, 数量多的在前
            int result = 0;
            // Larger photoCount sorts first. Equal counts return 0, which keeps their order under
            // the stable sorts in getSortedFaceCovers.
            if (o2.photoCount - o1.photoCount > 0) {
                result = 1;
            } else if (o2.photoCount - o1.photoCount < 0) {
                result = -1;
            }
            return result;
        }
    }

    /**
     * 主页新增分类比较
     */
    public static class RelationNewMarkComparator implements Serializable, Comparator<FaceCluster> {

        @Override
        public int compare(FaceCluster o1, FaceCluster o2) {
            // 有新增标记的在前
            int result = 0;
            // Only state 2 ranks ahead. States 0 and 1 compare as equal, and so do two clusters
            // that both have state 2.
            if (o2.newMarkState == 2 && o1.newMarkState != 2) {
                result = 1;
            } else if (o2.newMarkState != 2 && o1.newMarkState == 2) {
                result = -1;
            }
            return result;
        }
    }

    /**
     * 关系比较 根据关系大小降序
     */
    public static class RelationComparator implements Serializable, Comparator<FaceCluster> {

        @Override
        public int compare(FaceCluster o1, FaceCluster o2) {
            // 降序排列, 关系值大的在前
            int result = -1;
            // Larger relationType sorts first. When o2's relationType is 0 the result is -1, which
            // puts o1 ahead. getSortedFaceCovers sorts only lists with nonzero types, so there the
            // plain comparison is always used.
            if (o2.relationType != 0) {
                if (o2.relationType - o1.relationType > 0) {
                    result = 1;
                } else if (o2.relationType - o1.relationType < 0) {
                    result = -1;
                } else {
                    result = 0;
                }
            }

            return result;
        }
    }
}
