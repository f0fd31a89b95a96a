/*
 * Picks a leading tag for a set of images. collectTags gathers the distinct tag ids across the
 * images, and firstTag sorts them by their position in the fixed TAG_ORDER list and returns the
 * front one. The priority lookup lives in the shared static indexByTag, which buildIndex must fill
 * before firstTag is used, since until then every tag compares equal.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view.tag;

import android.util.SparseIntArray;

import com.tencent.gallerymanager.model.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class TagOrderUtil {
    /**
     * Maps a tag id to its index in TAG_ORDER, where a lower index sorts first.
     */
    public static SparseIntArray indexByTag = new SparseIntArray();

    private static int[] TAG_ORDER = {2011, 2039, 2049, 2040, 1000, 2012, 2042, 2041, 2048, 2000, 2054, 2055, 1003,
            2058, 2057, 2059, 2060, 2061, 1006, 2045, 1012, 2056, 1005, 2047, 2046, 2051, 2050, 2017, 2016, 1001, 2034,
            2033, 2015, 2031, 2035, 2032, 2030, 2038, 2021, 2029, 2053, 2036, 2052, 2025, 2028, 2027, 2026, 1004, 2020,
            2018, 2022, 2037, 2037, 2024, 2023, 2014, 1011, 2019, 2013, 1002, 2043, 2044};

    public static ArrayList<Integer> collectTags(ArrayList<ImageInfo> albumContent) {
        if (albumContent != null) {
            // Iterates a copy rather than the caller's list.
            ArrayList<ImageInfo> cpList = new ArrayList<>();
            cpList.addAll(albumContent);
            HashSet<Integer> tags = new HashSet<>();
            for (ImageInfo c : cpList) {
                if (c.tagIds != null) tags.addAll(c.tagIds);
            }
            // The order follows the HashSet, not the images. Null input returns null, and images
            // without tags add nothing.
            return new ArrayList<>(tags);
        }
        return null;
    }

    public static int firstTag(ArrayList<Integer> tags) {
        int label = 0;
        if (tags != null && tags.size() > 0) {
            // Sorts the caller's list in place. For example, once buildIndex has run, [2039, 2011,
            // 9] becomes [2011, 2039, 9] and 2011 is returned. Null or empty input gives 0.
            Collections.sort(tags, new TagOrderComparator());
            label = tags.get(0);
        }
        return label;
    }

    public static class TagOrderComparator implements Comparator<Integer>, Serializable {

        @Override
        public int compare(Integer o1, Integer o2) {

            int index1, index2;
            if (indexByTag.indexOfKey(o1) > -1) {
                index1 = indexByTag.get(o1);
            } else {
                // Tags missing from the index get MAX_VALUE, so they sort after every listed tag.
                index1 = Integer.MAX_VALUE;
            }

            if (indexByTag.indexOfKey(o2) > -1) {
                index2 = indexByTag.get(o2);
            } else {
                index2 = Integer.MAX_VALUE;
            }

            // Both indexes lie between 0 and MAX_VALUE, so the subtraction cannot overflow. Only
            // its sign is used, giving ascending index order.
            int result = index2 - index1;
            if (result < 0)
                return 1;
            else if (result > 0)
                return -1;
            else
                return 0;
        }
    }

    /**
     * Calling this again just rewrites the same entries.
     */
    public static void buildIndex() {
        for (int i = 0; i < TAG_ORDER.length; i++) {
            indexByTag.put(TAG_ORDER[i], i);
        }
    }

}
