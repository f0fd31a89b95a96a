/*
 * Pairs a face cluster with a count and a selection flag, and orders such pairs. Null entries and
 * entries without a cluster come last, and named clusters come before unnamed ones. Clusters in
 * the same naming state sort by descending score.
 */
package com.tencent.gallerymanager.ui.main.relations.groups;

import android.text.TextUtils;

import java.util.Comparator;

public class CountedCluster {

    public com.tencent.gallerymanager.business.facecluster.ClusterItem cluster;

    public int count;

    public boolean selected;

    public static class CountedClusterComparator implements Comparator<CountedCluster> {

        @Override
        public int compare(CountedCluster c1, CountedCluster c2) {
            if (c1 == null && c2 == null) {
                return 0;
            } else if (c1 == null) {
                return 1;
            } else if (c2 == null) {
                return -1;
            } else if (c1.cluster != null && c2.cluster != null) {
                // When both clusters are unnamed, or both are named, the higher score comes first:
                // scores 4 and 9 give 9 - 4 = 5, which puts the 9 first.
                if (TextUtils.isEmpty(c1.cluster.name) && TextUtils.isEmpty(c2.cluster.name)) {
                    return c2.cluster.score - c1.cluster.score;
                } else if (!TextUtils.isEmpty(c1.cluster.name) && !TextUtils.isEmpty(c2.cluster.name)) {
                    return c2.cluster.score - c1.cluster.score;
                } else if (TextUtils.isEmpty(c2.cluster.name)) {
                    return -1;
                } else if (TextUtils.isEmpty(c1.cluster.name)) {
                    return 1;
                } else {
                    return c2.cluster.name.compareTo(c1.cluster.name);
                }
            } else if (c1.cluster != null) {
                return -1;
            } else if (c2.cluster != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
