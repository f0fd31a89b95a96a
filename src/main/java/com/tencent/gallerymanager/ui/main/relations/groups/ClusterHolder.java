/*
 * Wraps a face cluster with a pinned flag and supplies the orderings used to sort such wrappers.
 * Equality and hashing both follow the wrapped cluster, and fall back to object identity when no
 * cluster is set. Every comparator applies the same first two keys: pinned holders sort ahead of
 * unpinned ones, and holders with a cluster sort ahead of those without. After that, clusters sort
 * by descending score, and three of the comparators first lift one particular groupType (1, 2 or
 * 3) above all other types.
 */
package com.tencent.gallerymanager.ui.main.relations.groups;

import com.tencent.gallerymanager.business.facecluster.ClusterItem;

import java.util.Comparator;

public class ClusterHolder {

  public ClusterItem cluster;

  /**
   * When true, the holder sorts before every unpinned holder in all four comparators, whatever its
   * score.
   */
  public boolean pinned;

  @Override
  public boolean equals(Object o) {
    if (o instanceof ClusterHolder) {
      ClusterHolder holder = (ClusterHolder) o;

      // Two holders count as equal when their hash codes match, which with a non-null cluster
      // means the clusters' hash codes match.
      return this.hashCode() == holder.hashCode();
    } else {
      return super.equals(o);
    }
  }

  @Override
  public int hashCode() {
    // Uses the object's identity hash when no cluster is set, so such holders are equal only to
    // themselves.
    return cluster == null ? super.hashCode() : cluster.hashCode();
  }

  public static class TypeOneComparator implements Comparator<ClusterHolder> {

    @Override
    public int compare(ClusterHolder o1, ClusterHolder o2) {
      if (o1.pinned && !o2.pinned) {
        return -1;
      } else if (!o1.pinned && o2.pinned) {
        return 1;
      }
      if (o1.cluster != null && o2.cluster != null) {
        if (o1.cluster.groupType == 1 && o2.cluster.groupType == 1) {
          // Subtracting in this order gives descending score: scores 10 and 7 yield 7 - 10 = -3,
          // so the holder with 10 comes first.
          return o2.cluster.score - o1.cluster.score;
        } else if (o1.cluster.groupType == 1) {
          return -1;
        } else if (o2.cluster.groupType == 1) {
          return 1;
        } else {
          return o2.cluster.score - o1.cluster.score;
        }
      } else if (o1.cluster != null) {
        // A holder with a cluster precedes one without, and two holders without clusters tie at 0.
        return -1;
      } else if (o2.cluster != null) {
        return 1;
      }
      return 0;
    }
  }

  public static class TypeTwoComparator implements Comparator<ClusterHolder> {

    @Override
    public int compare(ClusterHolder o1, ClusterHolder o2) {
      if (o1.pinned && !o2.pinned) {
        return -1;
      } else if (!o1.pinned && o2.pinned) {
        return 1;
      }
      if (o1.cluster != null && o2.cluster != null) {
        if (o1.cluster.groupType == 2 && o2.cluster.groupType == 2) {
          return o2.cluster.score - o1.cluster.score;
        } else if (o1.cluster.groupType == 2) {
          return -1;
        } else if (o2.cluster.groupType == 2) {
          return 1;
        } else {
          return o2.cluster.score - o1.cluster.score;
        }
      } else if (o1.cluster != null) {
        return -1;
      } else if (o2.cluster != null) {
        return 1;
      }
      return 0;
    }
  }

  public static class TypeThreeComparator implements Comparator<ClusterHolder> {

    @Override
    public int compare(ClusterHolder o1, ClusterHolder o2) {
      if (o1.pinned && !o2.pinned) {
        return -1;
      } else if (!o1.pinned && o2.pinned) {
        return 1;
      }
      if (o1.cluster != null && o2.cluster != null) {
        if (o1.cluster.groupType == 3 && o2.cluster.groupType == 3) {
          return o2.cluster.score - o1.cluster.score;
        } else if (o1.cluster.groupType == 3) {
          return -1;
        } else if (o2.cluster.groupType == 3) {
          return 1;
        } else {
          return o2.cluster.score - o1.cluster.score;
        }
      } else if (o1.cluster != null) {
        return -1;
      } else if (o2.cluster != null) {
        return 1;
      }
      return 0;
    }
  }

  /**
   * Uses the same pinned and null rules as the typed comparators but has no groupType preference,
   * so score alone decides.
   */
  public static class PinnedScoreComparator implements Comparator<ClusterHolder> {

    @Override
    public int compare(ClusterHolder o1, ClusterHolder o2) {
      if (o1.pinned && !o2.pinned) {
        return -1;
      } else if (!o1.pinned && o2.pinned) {
        return 1;
      }
      if (o1.cluster != null && o2.cluster != null) {
        return o2.cluster.score - o1.cluster.score;
      } else if (o1.cluster != null) {
        return -1;
      } else if (o2.cluster != null) {
        return 1;
      }
      return 0;
    }
  }
}
