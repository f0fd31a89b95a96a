/*
 * Turns model score arrays into sets of integer category labels. labelsFromScores compares each
 * score with its per-index threshold and adds scene id index+2011 for every score above it. It
 * then adds whatever extra labels idToLabels lists for that id. addDerivedLabels follows, adding a
 * group label whenever any member id is present. labelsForTwoScores handles a two-element
 * extra-score array with its own pair of thresholds.
 */
package com.tencent.gallerymanager.business.sceneclassify;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 场景分类分数到标签集合的映射
 */
public class SceneLabelMapper {
    /**
     * Scene id to extra label ids; an id with no entry contributes only itself.
     */
    public static SparseArray<int[]> idToLabels;

    static {
        idToLabels = new SparseArray<>();
        idToLabels.put(2016, new int[]{107});
        idToLabels.put(2017, new int[]{49});
        idToLabels.put(2018, new int[]{120});
        idToLabels.put(2019, new int[]{23});
        idToLabels.put(2020, new int[]{76});
        idToLabels.put(2021, new int[]{95});
        idToLabels.put(2022, new int[]{6});
        idToLabels.put(2023, new int[]{3});
        idToLabels.put(2024, new int[]{26});
        idToLabels.put(2025, new int[]{66});
        idToLabels.put(2026, new int[]{13});
        idToLabels.put(2027, new int[]{40});
        idToLabels.put(2028, new int[]{109});
        idToLabels.put(2029, new int[]{129});
        idToLabels.put(2033, new int[]{101});
        idToLabels.put(2037, new int[]{32});
        idToLabels.put(2038, new int[]{82});
        idToLabels.put(2039, new int[]{16});
        idToLabels.put(2040, new int[]{5});
        idToLabels.put(2041, new int[]{65});
        idToLabels.put(2042, new int[]{1});
        idToLabels.put(2043, new int[]{14});
        idToLabels.put(2046, new int[]{20});
        idToLabels.put(2048, new int[]{18});
        idToLabels.put(2049, new int[]{34});
        idToLabels.put(2050, new int[]{2002});
        idToLabels.put(2051, new int[]{2001});
        idToLabels.put(2052, new int[]{162});
        idToLabels.put(2054, new int[]{78});
        idToLabels.put(2055, new int[]{137});
        idToLabels.put(2056, new int[]{165});
        idToLabels.put(2057, new int[]{92});
        idToLabels.put(2062, new int[]{28});
        idToLabels.put(2063, new int[]{22});
        idToLabels.put(2064, new int[]{12});
        idToLabels.put(2066, new int[]{122});
        idToLabels.put(2073, new int[]{33});
        idToLabels.put(2074, new int[]{117});
        idToLabels.put(2077, new int[]{68});
        idToLabels.put(2078, new int[]{127});
    }

    /**
     * Loops over all 62 thresholds, so scores must hold at least 62 values; shorter arrays throw,
     * and values past index 61 are ignored. Example: index 9 at 0.75 beats 0.70, adding id 2020,
     * label 76 from the table, and group 1002.
     */
    public static HashSet<Integer> labelsFromScores(float[] scores) {
        HashSet<Integer> categories = new HashSet<>();
        for (int ci = 0; ci < sceneThresholds.length; ++ci) {
            // The comparison is strict, so a score equal to its threshold adds nothing.
            if (scores[ci] > sceneThresholds[ci]) {
                int id = ci + 2011;
                categories.add(id);
                int[] labels = idToLabels.get(id, null);
                if (labels != null && labels.length > 0) {
                    for (int l : labels) {
                        categories.add(l);
                    }
                }
            }
        }
        addDerivedLabels(categories);

        return categories;
    }

    /**
     * Only adds labels, never removes them; it works on any set, including ones not built by
     * labelsFromScores.
     */
    public static void addDerivedLabels(HashSet<Integer> categories) {
        if (categories.contains(2039) || categories.contains(2040)) {
            categories.add(1000);
        }
        if (categories.contains(2016) || categories.contains(2017)) {
            categories.add(1001);
        }

        if (categories.contains(2020) || categories.contains(2021) || categories.contains(2022) || categories.contains(2023)
                || categories.contains(2024) || categories.contains(2025) || categories.contains(2026)
                || categories.contains(2027) || categories.contains(2028) || categories.contains(2029)
                || categories.contains(2052) || categories.contains(2053)) {
            categories.add(1002);
        }

        if (categories.contains(2054) || categories.contains(2055)) {
            categories.add(1003);
        }

        if (categories.contains(2030) || categories.contains(2031) || categories.contains(2032) || categories.contains(2033)
                || categories.contains(2034) || categories.contains(2035) || categories.contains(2036)) {
            categories.add(1004);
        }
        if (categories.contains(2056)) {
            categories.add(1005);
        }
        if (categories.contains(2059) || categories.contains(2060)) {
            categories.add(1006);
        }
        if (categories.contains(2014) || categories.contains(2019) || categories.contains(2045)) {
            categories.add(1011);
        }
        if (categories.contains(2061)) {
            categories.add(1012);
        }
        // Scene ids 2050 and 2051 map to labels 2002 and 2001 and here gain 2000, the same labels
        // labelsForTwoScores produces.
        if (categories.contains(2050) || categories.contains(2051)) {
            categories.add(2000);
        }
    }

    /**
     * Entry i is the cutoff for scene id 2011+i; this array's length, not the scores', bounds the
     * loop.
     */
    private static final float[] sceneThresholds = new float[]{
            0.70f, 0.70f, 0.70f, 0.70f, 0.70f,
            0.60f, 0.80f, 0.60f, 0.60f, 0.70f,
            0.60f, 0.70f, 0.60f, 0.60f, 0.60f,
            0.60f, 0.60f, 0.60f, 0.60f, 0.60f,
            0.70f, 0.70f, 0.60f, 0.60f, 0.60f,
            0.60f, 0.60f, 0.70f, 0.70f, 0.80f,
            0.60f, 0.70f, 0.60f, 0.60f, 0.60f,
            0.60f, 0.70f, 0.60f, 0.70f, 0.92f,
            0.90f, 0.50f, 0.70f, 0.70f, 0.70f,
            0.60f, 0.50f, 0.50f, 0.50f, 0.50f,
            0.60f, 0.60f, 0.60f, 0.60f, 0.60f,
            0.60f, 0.60f, 0.70f, 0.70f, 0.70f,
            0.60f, 0.60f,
    };
    /**
     * Kept as double, so the float scores are widened before comparison.
     */
    private static double highConfThreshold = 0.95;
    private static double lowConfThreshold = 0.92;
    /**
     * Any array whose length is not exactly 2 yields an empty list. Index 0 above 0.95 adds 2002
     * and 2000; index 1 above 0.92 adds 2001 and 2000; the set keeps 2000 once. The list follows
     * HashSet iteration order, for example {0.96, 0.5} gives 2000 and 2002 in no fixed order.
     */
    public static ArrayList<Integer> labelsForTwoScores(float[] extraScores) {
        Set<Integer> categories = new HashSet<>();
        if (extraScores.length == 2) {
            if (extraScores[0] > highConfThreshold) {
                categories.add(2002);
                categories.add(2000);
            }
            if (extraScores[1] > lowConfThreshold) {
                categories.add(2001);
                categories.add(2000);
            }
        }
        return new ArrayList<>(categories);
    }
}
