package com.tencent.gallerymanager.service.category;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.classify.ClassifyGroupCache;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.service.classification.obj.SerializableClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.SerializableClassifyRecord;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The classification menu: the category groups the cloud config delivers (ClassifyGroupCache,
 * written by ClassifyGroupHandler), turned into ClassifyGroup/ClassifySummary lists the screens
 * count and show, plus the place group built from the located images. A category id is a menu
 * ("secret") type when some group lists it; the card/ID-document ids 2000-2002 that the id
 * classifier produces are the protected types.
 */
public class ClassifySummaryBuilder {

    /** Group id of the place group built from the located images. */
    public static final int PLACE_GROUP_ID = 1;

    private static final int[] PROTECTED_IDS = {2000, 2001, 2002};

    private static volatile ClassifySummaryBuilder instance;

    /** The last groups handed to updateGroups, or null until then (the config is read instead). */
    private ArrayList<ClassifyGroup> groups;
    /** The groups read from the config, read once. */
    private ArrayList<ClassifyGroup> configGroups;

    private ClassifySummaryBuilder() {
    }

    public static ClassifySummaryBuilder getInstance() {
        if (instance == null) {
            synchronized (ClassifySummaryBuilder.class) {
                if (instance == null) {
                    instance = new ClassifySummaryBuilder();
                }
            }
        }
        return instance;
    }

    /** A copy of the current groups, so callers can count and reorder them freely. */
    public synchronized ArrayList<ClassifyGroup> getGroups() {
        ArrayList<ClassifyGroup> source = current();
        ArrayList<ClassifyGroup> copy = new ArrayList<>(source.size());
        for (ClassifyGroup group : source) {
            copy.add(new ClassifyGroup(group));
        }
        return copy;
    }

    /** Keeps the given groups (with their counts and covers) as the current ones. */
    public synchronized void updateGroups(ArrayList<ClassifyGroup> newGroups, boolean replace) {
        if (newGroups == null) {
            return;
        }
        if (replace || groups == null) {
            groups = new ArrayList<>(newGroups);
        } else {
            groups.addAll(newGroups);
        }
    }

    /** The summary of one category id in the current groups, or null. */
    public synchronized ClassifySummary getSummary(int id) {
        for (ClassifyGroup group : current()) {
            if (group.summaries != null) {
                for (ClassifySummary summary : group.summaries) {
                    if (summary.id == id) {
                        return summary;
                    }
                }
            }
        }
        return null;
    }

    /** True when the category is one the menu lists. */
    public boolean isSecret(int type) {
        return getSummary(type) != null;
    }

    /** True for the card/ID-document categories. */
    public boolean isProtected(int type) {
        for (int id : PROTECTED_IDS) {
            if (id == type) {
                return true;
            }
        }
        return false;
    }

    /** Category id to its summary object (the objects of the groups themselves, not copies). */
    public static HashMap<Integer, ClassifySummary> buildSummaryMap(ArrayList<ClassifyGroup> groups) {
        if (groups == null) {
            return null;
        }
        HashMap<Integer, ClassifySummary> map = new HashMap<>();
        for (ClassifyGroup group : groups) {
            if (group != null && group.summaries != null) {
                for (ClassifySummary summary : group.summaries) {
                    if (!map.containsKey(summary.id)) {
                        map.put(summary.id, summary);
                    }
                }
            }
        }
        return map;
    }

    /** Every summary of the groups, group by group, each category once. */
    public static ArrayList<ClassifySummary> buildSummaries(ArrayList<ClassifyGroup> groups) {
        ArrayList<ClassifySummary> list = new ArrayList<>();
        if (groups == null) {
            return list;
        }
        HashSet<Integer> seen = new HashSet<>();
        for (ClassifyGroup group : groups) {
            if (group != null && group.summaries != null) {
                for (ClassifySummary summary : group.summaries) {
                    if (seen.add(summary.id)) {
                        list.add(summary);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Fills group.summaries with one summary per non-empty entry of name to images (largest
     * first): id and position are the summary's index, the cover is the entry's first image.
     */
    public void buildSummaries(ClassifyGroup group, HashMap<String, ArrayList<AbsImageInfo>> imageMap) {
        if (group == null) {
            return;
        }
        ArrayList<Map.Entry<String, ArrayList<AbsImageInfo>>> entries = new ArrayList<>();
        if (imageMap != null) {
            for (Map.Entry<String, ArrayList<AbsImageInfo>> entry : imageMap.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    entries.add(entry);
                }
            }
        }
        Collections.sort(entries, (a, b) -> b.getValue().size() - a.getValue().size());
        ArrayList<ClassifySummary> summaries = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            ArrayList<AbsImageInfo> images = entries.get(i).getValue();
            summaries.add(new ClassifySummary(i, entries.get(i).getKey(), images.size(), i));
            summaries.get(i).cover = images.get(0);
        }
        group.summaries = summaries;
    }

    /** Copies of the groups and their summaries, to be filled without touching the menu's own. */
    public ArrayList<ClassifyGroup> copyGroups(ArrayList<ClassifyGroup> groups) {
        ArrayList<ClassifyGroup> copies = new ArrayList<>();
        if (groups != null) {
            for (ClassifyGroup group : groups) {
                if (group != null) {
                    copies.add(new ClassifyGroup(group));
                }
            }
        }
        return copies;
    }

    /** The place group among the groups, or null. */
    public ClassifyGroup findTopGroup(ArrayList<ClassifyGroup> groups) {
        if (groups != null) {
            for (ClassifyGroup group : groups) {
                if (group != null && group.groupId == PLACE_GROUP_ID) {
                    return group;
                }
            }
        }
        return null;
    }

    /** The groups other than the place group, in their order. */
    public ArrayList<ClassifyGroup> getOtherGroups(ArrayList<ClassifyGroup> groups) {
        ArrayList<ClassifyGroup> others = new ArrayList<>();
        if (groups != null) {
            for (ClassifyGroup group : groups) {
                if (group != null && group.groupId != PLACE_GROUP_ID) {
                    others.add(group);
                }
            }
        }
        return others;
    }

    /**
     * Counts each summary's images among the given ones by the images' tag ids (a tag id is a
     * category id); the cover is the first such image. Without keepEmpty, summaries with no image
     * are dropped from their group.
     */
    public void fillImages(ArrayList<ClassifyGroup> groups, ArrayList<AbsImageInfo> images, boolean keepEmpty) {
        if (groups == null) {
            return;
        }
        for (ClassifyGroup group : groups) {
            if (group == null || group.summaries == null) {
                continue;
            }
            ArrayList<ClassifySummary> kept = new ArrayList<>(group.summaries.size());
            for (ClassifySummary summary : group.summaries) {
                summary.imageCount = 0;
                summary.cover = null;
                if (images != null) {
                    for (AbsImageInfo image : images) {
                        if (image != null && image.tagIds != null && image.tagIds.contains(summary.id)) {
                            if (summary.cover == null) {
                                summary.cover = image;
                            }
                            summary.imageCount++;
                        }
                    }
                }
                if (keepEmpty || summary.imageCount > 0) {
                    kept.add(summary);
                }
            }
            group.summaries = kept;
        }
    }

    /** The place group of the list, added to it when it has none yet. */
    public ClassifyGroup buildGroup(ArrayList<ClassifyGroup> existGroupList) {
        if (existGroupList != null) {
            for (ClassifyGroup group : existGroupList) {
                if (group != null && group.groupId == PLACE_GROUP_ID && placeName().equals(group.groupName)) {
                    return group;
                }
            }
        }
        ClassifyGroup group = new ClassifyGroup();
        group.groupId = PLACE_GROUP_ID;
        group.groupName = placeName();
        group.summaries = new ArrayList<>();
        if (existGroupList != null) {
            existGroupList.add(group);
        }
        return group;
    }

    /** Fills the group with one summary per place (see buildSummaries). */
    public void fillGroup(ClassifyGroup group, HashMap<String, ArrayList<AbsImageInfo>> imageMap) {
        buildSummaries(group, imageMap);
    }

    private ArrayList<ClassifyGroup> current() {
        if (groups != null) {
            return groups;
        }
        if (configGroups == null) {
            configGroups = loadConfigGroups();
        }
        return configGroups;
    }

    private static String placeName() {
        return AppContextHolder.appContext != null ? AppContextHolder.appContext.getString(R.string.place) : "";
    }

    private static ArrayList<ClassifyGroup> loadConfigGroups() {
        ArrayList<ClassifyGroup> list = new ArrayList<>();
        ArrayList<SerializableClassifyGroup> stored = ClassifyGroupCache.loadClassifyGroups();
        if (stored == null) {
            return list;
        }
        for (SerializableClassifyGroup s : stored) {
            if (s == null) {
                continue;
            }
            ClassifyGroup group = new ClassifyGroup();
            group.groupId = s.mGroupId;
            group.groupName = s.mGroupName;
            group.summaries = new ArrayList<>();
            if (s.mSummaryList != null) {
                for (SerializableClassifyRecord record : s.mSummaryList) {
                    group.summaries.add(new ClassifySummary(record.mClassifyId, record.mClassifyName, 0, group.summaries.size()));
                }
            }
            list.add(group);
        }
        return list;
    }
}
