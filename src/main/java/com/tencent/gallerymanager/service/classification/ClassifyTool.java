/*
 * Static helpers for the classification code, covering several jobs. They find or remove ImageKey
 * entries in lists, either by equals or by image path. They ask the ClassifySummaryUtil singleton
 * whether a classify id is enabled or blocked, and group images by city name. They test an image's
 * tagIds against fixed sets of ids. Three comparators sort images, summaries and units in
 * descending order by time or sort key.
 */
package com.tencent.gallerymanager.service.classification;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.classification.obj.ImageKey;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.service.classification.obj.ClassifyUnit;
import com.tencent.gallerymanager.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 分类需要的一些工具类
 *
 */
public class ClassifyTool {
    private static final String simpleName = ClassifyTool.class.getSimpleName();

    /**
     * 清理
     */
    public static boolean removeRelation(List<ImageKey> list, ImageKey unit) {
        // Removes only the first element equal to unit and returns true if one was removed. The
        // loop breaks right after remove, so the shifted indices are never read. A null list or
        // unit returns false.
        boolean ret = false;
        if (list != null && unit != null) {
            for (int i = 0; i < list.size(); i++) {
                ImageKey inUnit = list.get(i);
                if (unit.equals(inUnit)) {
                    list.remove(i);
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 包含指定的图像
     */
    public static boolean containsImage(List<ImageKey> list, AbsImageInfo imageInfo) {
        boolean ret = false;
        if (list != null && imageInfo != null) {
            for (int i = 0; i < list.size(); i++) {
                ImageKey inUnit = list.get(i);
                // Matches by path, case-insensitively, rather than by equals. Every entry in the
                // list must have a non-null image and path, or a NullPointerException is thrown.
                if (inUnit.image.path.equalsIgnoreCase(imageInfo.path)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public static boolean containsRelation(List<ImageKey> list, ImageKey unit) {
        boolean ret = false;
        if (list != null && unit != null) {
            // Uses ImageKey.equals, unlike containsImage, so two keys sharing a path but unequal
            // are not a match.
            for (ImageKey inUnit : list) {
                if (unit.equals(inUnit)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 分类项是否打开
     */
    public static boolean isClassifyEnabled(int id) {
        boolean ret = false;
        ret = ClassifySummaryUtil.getInstance().isEnabled(id);
        return ret;
    }

    /**
     * 分类项是否被封锁
     */
    public static boolean isClassifyBlocked(int id) {
        boolean ret = false;
        ret = ClassifySummaryUtil.getInstance().isBlocked(id);
        return ret;
    }

    /**
     * 分类项是否被封锁或打开
     */
    public static boolean isClassifyAny(int id) {
        boolean ret = false;
        // Blocked is checked first, and the enabled query is made only when the id is not blocked.
        if (isClassifyBlocked(id)) {
            ret = true;
        } else {
            ret = isClassifyEnabled(id);
        }
        return ret;
    }

    /**
     * 将地点相同的图片进行分组
     */
    public static HashMap<String, ArrayList<AbsImageInfo>> groupByPlace(ArrayList<AbsImageInfo> arrayList) {
        // A null or empty input returns null rather than an empty map, so callers must check for
        // null.
        HashMap<String, ArrayList<AbsImageInfo>> placeGroup = null;
        if (arrayList != null && arrayList.size() > 0) {
            placeGroup = new HashMap<String, ArrayList<AbsImageInfo>>();

            for (AbsImageInfo image : arrayList) {
                String place_name = image.city;
                // Images whose city is null or empty are left out of every group.
                if (!TextUtils.isEmpty(place_name)) {
                    // 去掉末尾的城市级别字符
                    String lastLevelStr = place_name.substring(place_name.length() - 1);
                    if (lastLevelStr.equals(UIUtil.getStringById(R.string.city_level))) {
                        place_name = place_name.substring(0, place_name.length() - 1);
                    }

                    // Within each group, images keep the order they have in the input list.
                    ArrayList<AbsImageInfo> arrayPlace = placeGroup.get(place_name);
                    if (arrayPlace == null) {
                        arrayPlace = new ArrayList<AbsImageInfo>();
                        arrayPlace.add(image);
                        placeGroup.put(place_name, arrayPlace);
                    } else {
                        arrayPlace.add(image);
                    }
                }
            }
        }
        return placeGroup;
    }

    /**
     * 是否包含人物分类
     */
    public static boolean hasHumanTag(AbsImageInfo imageInfo) {
        // Returns true on the first tag id in the listed set. A null image or a null tagIds list
        // gives false.
        if (imageInfo != null && imageInfo.tagIds != null) {
            for (Integer category : imageInfo.tagIds) {
                switch (category.intValue()) {
                    case 1:
                    case 2:
                    case 4:
                    case 6:
                    case 10:
                    case 11:
                    case 16:
                    case 18:
                    case 25:
                    case 41:
                    case 65:
                    case 116:
                    case 1000:
                    case 1001:
                    case 1002:
                    case 1004:
                        return true;
                }
            }
        }
        return false;
    }

    public static boolean isPersonImage(AbsImageInfo image) {
        // A null image or null tagIds gives false before any tag is examined.
        if (image != null && image.tagIds != null) {
            if (hasHumanTag(image)) return true;
            for (Integer category : image.tagIds) {
                switch (category) {
                    case 1001:
                    case 1002:
                    case 1004:
                        return true;
                    default:
                        continue;
                }
            }
            return false;
        } else {
            return false;
        }

    }

    public static boolean hasSpecialTag(AbsImageInfo imageInfo) {
        // True when any tag id equals 14; null image or tagIds gives false.
        if (imageInfo != null && imageInfo.tagIds != null) {
            for (Integer category : imageInfo.tagIds) {
                switch (category.intValue()) {
                    case 14:
                        return true;
                }
            }
        }
        return false;
    }


    public static class ImageComparator implements Serializable, Comparator<AbsImageInfo> {


        @Override
        public int compare(AbsImageInfo imageA, AbsImageInfo imageB) {
            // Subtracts A from B, so later images sort first. For example, with times 1000 for A
            // and 2000 for B, diff is 1000 and the result is 1, placing B before A.
            long diff = ImageInfoUtils.getImageTime(imageB) - ImageInfoUtils.getImageTime(imageA);
            int ret = 0;
            // The long difference is folded into -1, 0 or 1 instead of being cast to int, which
            // could overflow and flip the sign.
            if (diff > 0) {
                ret = 1;
            } else if (diff < 0) {
                ret = -1;
            } else {
                ret = 0;
            }
            return ret;
        }


    }

    public static class ClassifySummaryComparator implements Serializable, Comparator<ClassifySummary> {


        @Override
        public int compare(ClassifySummary combineList1, ClassifySummary combineList2) {
            // The same newest-first order, but applied to each summary's cover image.
            long diff = ImageInfoUtils.getImageTime(combineList2.cover)
                    - ImageInfoUtils.getImageTime(combineList1.cover);
            int ret = 0;
            if (diff > 0) {
                ret = 1;
            } else if (diff < 0) {
                ret = -1;
            } else {
                ret = 0;
            }
            return ret;
        }


    }

    public static class ClassifyUnitComparator implements Serializable, Comparator<ClassifyUnit> {

        @Override
        public int compare(ClassifyUnit imageA, ClassifyUnit imageB) {
            // Calling compareTo with the arguments reversed sorts units by descending sortKey. The
            // result is then folded to -1, 0 or 1.
            long diff = imageB.info.sortKey.compareTo(imageA.info.sortKey);
            int ret = 0;
            if (diff > 0) {
                ret = 1;
            } else if (diff < 0) {
                ret = -1;
            } else {
                ret = 0;
            }
            return ret;
        }


    }

}
