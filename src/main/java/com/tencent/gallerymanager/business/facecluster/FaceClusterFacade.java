/*
 * Provides a lazily created, process-wide entry point to face cluster data, forwarding each call
 * to a single FaceClusterManager. The manager exists only after init(); until then every query
 * returns null, 0 or false and every update does nothing, so callers must handle those empty
 * results. Both init() and reset() ask the manager to refresh. The nested comparator orders
 * cluster items by flag, name and face count.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.text.TextUtils;

import com.tencent.gallerymanager.model.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class FaceClusterFacade {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FaceClusterFacade instance;

    /**
     * Null until init(); each method checks it before delegating.
     */
    private FaceClusterManager store;

    private FaceClusterFacade() {

    }

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static FaceClusterFacade getInstance() {
        if (instance == null) {
            synchronized (FaceClusterFacade.class) {
                if (instance == null) {
                    instance = new FaceClusterFacade();
                }
            }
        }
        return instance;
    }

    public void addClusterInfo(int clusterId, OneFaceClusterInfo faceInfo) {
        if (store != null) {
            store.changeCover(clusterId, faceInfo);
        }
    }

    public void updateClusterName(int clusterId, String label) {
        if (store != null) {
            store.setRelationLabel(clusterId, label);
        }
    }

    public void updateClusterState(int clusterId, int relationType) {
        if (store != null) {
            store.changeRelationType(clusterId, relationType);
        }
    }

    /**
     * Delegates to the manager's startClustering.
     */
    public void clearStore() {
        if (store != null) {
            store.startClustering();
        }
    }

    /**
     * Looks up a relation entry first and falls back to the cover entry with the same id when none
     * is found.
     */
    public ClusterItem getClusterItem(int clusterId) {
        if (store != null) {
            ClusterItem relation = store.findRelationById(clusterId);
            return relation != null ? relation : store.getCover(clusterId);
        }
        return null;
    }

    public ClusterItem getCoverItem(int clusterId) {
        if (store != null) {
            return store.getCover(clusterId);
        }
        return null;
    }

    public Collection<ClusterItem> getAllClusterItems() {
        if (store != null) {
            return store.getAllCovers();
        }
        return null;
    }

    public ArrayList<ClusterItem> getClusterItemsByType(int relationType) {
        if (store != null) {
            return store.getRelations(relationType);
        }
        return null;
    }

    public ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> getFaceInfoMap() {
        if (store != null) {
            return store.getClusterSets();
        }
        return null;
    }

    public CopyOnWriteArraySet<OneFaceClusterInfo> getFaceInfos(int clusterId) {
        if (store != null) {
            return store.getClusterSet(clusterId);
        }
        return null;
    }

    public ConcurrentHashMap<Integer, ArrayList<ClusterItem>> getClusterItemsMap() {
        if (store != null) {
            return store.getRelationMap();
        }
        return null;
    }

    public ConcurrentHashMap<Integer, ClusterItem> getClusterMap() {
        return store != null ? store.getCovers() : null;
    }

    public int getClusterCount(int clusterType) {
        if (store != null) {
            // Passes the given type to the manager's getRelationType and returns its result.
            return store.getRelationType(clusterType);
        }
        return 0;
    }

    public int getFaceCount(int clusterId) {
        if (store != null) {
            return store.getClusterSize(clusterId);
        }
        return 0;
    }

    public short getVersion() {
        if (store != null) {
            return store.getState();
        }
        return 0;
    }

    public boolean isLoaded() {
        // Returns false before init(); after that it returns the manager's isBusy() result.
        return store != null && store.isBusy();
    }

    public void removeClusters(int[] remove, int newClusterId) {
        if (store != null) {
            // Forwards the ids to remove and the target id to the manager's mergeFaces.
            store.mergeFaces(remove, newClusterId);
        }
    }

    public void reset() {
        if (store != null) {
            store.requestRefresh();
        }
    }

    public void init() {
        // Only the first call creates the manager and requests a refresh; later calls do nothing,
        // so use reset() to refresh again.
        if (store == null) {
            store = new FaceClusterManager();
            store.requestRefresh();
        }
    }

    public void replaceFaceInfos(int clusterId, ArrayList<OneFaceClusterInfo> faceInfos) {
        if (store != null) {
            // Delegates to the manager's removeFromCluster with the given faces.
            store.removeFromCluster(clusterId, faceInfos);
        }
    }

    public void replaceClusterMap(HashMap<Integer, HashSet<ClusterItem>> clusterItemHashSetHashMap, boolean clearAll) {
        if (store != null) {
            // Delegates to the manager's setRelationType and passes clearAll through.
            store.setRelationType(clusterItemHashSetHashMap, clearAll);
        }
    }

    public void replaceClusterItems(ArrayList<ClusterItem> items) {
        if (store != null) {
            store.saveCoverItems(items);
        }
    }

    public boolean updateImageCluster(ImageInfo imageInfo, String newPath) {
        if (store != null) {
            return store.updateImagePath(imageInfo, newPath);
        }
        return false;
    }

    /**
     * Sorts nulls last, then higher priority first; within flagged priorities (3 or 4) a smaller
     * flag comes first, and finally more faces come first. For example, a named, unflagged item
     * (priority 2) comes before an unnamed, unflagged one (priority 1). Two items with equal
     * priority and no flag are ordered by face count, so 12 faces comes before 5.
     */
    public static class ClusterPriorityComparator implements Comparator<ClusterItem>, Serializable {

        @Override
        public int compare(ClusterItem v1, ClusterItem v2) {
            if (v1 == null && v2 == null) {
                return 0;
            }

            if (v1 == null) {
                return 1;
            } else if (v2 == null) {
                return -1;
            }

            int priority1 = priorityOf(v1);
            int priority2 = priorityOf(v2);

            if (priority1 != priority2) {
                // A negative result puts v1 first, so the higher priority sorts earlier.
                return priority2 - priority1;
            } else {
                if (priority1 == 3 || priority1 == 4) {
                    if (v1.flag != v2.flag) {
                        return v1.flag - v2.flag;
                    }
                }
                return v2.faceCount - v1.faceCount;
            }
        }
    }

    /**
     * Named and flagged gives 4, flagged only gives 3, named only gives 2, and neither gives 1;
     * any nonzero flag counts as flagged, and a null or empty name counts as unnamed.
     */
    private static int priorityOf(ClusterItem item) {
        boolean hasLabel = !TextUtils.isEmpty(item.name);
        boolean reject = item.flag != 0;
        int priority;
        if (hasLabel && reject) {
            priority = 4;
        } else if (reject) {
            priority = 3;
        } else if (hasLabel) {
            priority = 2;
        } else {
            priority = 1;
        }
        return priority;
    }
}
