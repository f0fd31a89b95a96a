/*
 * Provides one process-wide entry point to face-cluster data and passes each data call on to a
 * FaceClusterStore, which exists only after createStore() has run. Until then every getter returns
 * null, 0 or false and every setter, merge or reload does nothing, so callers must handle those
 * empty results. The class also defines ImageComparator, which orders clusters for display by how
 * far the user has labelled them: named and related first, then related only, then named only,
 * then neither. Face count breaks ties.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class FaceClusterMgr {

    private static final String TAG = FaceClusterMgr.class.getSimpleName();

    // 单例
    private volatile static FaceClusterMgr instance = null;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance. The volatile
     * field makes the constructed object visible to the other threads.
     */
    public static FaceClusterMgr getInstance() {
        if (instance == null) {
            synchronized (FaceClusterMgr.class) {
                if (instance == null) {
                    instance = new FaceClusterMgr();
                }
            }
        }
        return instance;
    }

    // 核心子模块
    private FaceClusterStore store;

    /**
     * Empty private constructor. The store is not built here, so a new instance does nothing until
     * createStore() is called.
     */
    private FaceClusterMgr() {
    }

    /**
     * Re-reads the store's data. Unlike createStore, this never creates the store.
     */
    public void reload() {
        if (store != null) {
            store.load();
        }
    }

    //##################### Store的所有类(读写内存Buffer) ##################################
    public Collection<FaceCluster> getClusters() {
        // Null here means the store has not been created yet, not that there are no clusters.
        return (store != null) ? store.getClusters() : null;
    }

    public ConcurrentHashMap<Integer, FaceCluster> getClusterMap() {
        return (store != null) ? store.getClusterMap() : null;
    }

    public ConcurrentHashMap<Integer, HashSet<OneFaceClusterInfo>> getFaceMap() {
        return (store != null) ? store.getFaceMap() : null;
    }

    public HashSet<OneFaceClusterInfo> getFacesByLabel(int label) {
        return (store != null) ? store.getFacesByLabel(label) : null;
    }

    public int getFaceCount(int label) {
        // Returns 0 both when the store is missing and when the store reports no faces, so a
        // caller cannot tell these two cases apart.
        return (store != null) ? store.getFaceCount(label) : 0;
    }

    public void mergeLabels(int[] label, int labelToMerge) {
        if (store != null) {
            store.mergeLabels(label, labelToMerge);
        }
    }

    public void renameCluster(int label, String name) {
        if (store != null) {
            store.renameCluster(label, name);
        }
    }

    public void setClusters(ArrayList<FaceCluster> list) {
        if (store != null) {
            store.setClusters(list);
        }
    }

    public void addFace(int label, OneFaceClusterInfo oneFaceClusterInfo) {
        if (store != null) {
            store.addFace(label, oneFaceClusterInfo);
        }
    }

    public void setFaces(int label, ArrayList<OneFaceClusterInfo> list) {
        if (store != null) {
            store.setFaces(label, list);
        }
    }
    //##################### Store的所有类 ##################################

    public boolean isRunning() {
        return (store != null) ? store.isRunning() : false;
    }

    public short getVersion() {
        return (store != null) ? store.getVersion() : 0;
    }

    // ################### FaceClusterStore ###################
    public void createStore() {
        // Only the first call has any effect: it builds the store and loads it at once. Later
        // calls leave the existing store untouched, and reload() is the way to re-read it.
        if (store == null) {
            store = new FaceClusterStore();
            store.load();
        }
    }
    // ##################### FaceClusterStore ###################

    //################################# 人脸簇排序 #####################################
    public static class ImageComparator implements Serializable, Comparator<FaceCluster> {
        /**
         * Null clusters sort after non-null ones. Otherwise the higher getPriority value comes
         * first. For example, a named cluster (2) against a plain one (1) gives 1 - 2 = -1, so the
         * named cluster leads.
         */
        @Override
        public int compare(FaceCluster o1, FaceCluster o2) {
            int result = 0;
            if (o1 == null && o2 == null) {
                result = 0;
            } else if (o1 == null) {
                result = 1;
            } else if (o2 == null) {
                result = -1;
            } else {
                int priority1 = getPriority(o1);
                int priority2 = getPriority(o2);
                if (priority1 == priority2) {
                    // Both clusters carry a relation (priority 3 or 4): the lower relationType
                    // comes first, and face count only decides when the relation types are equal.
                    switch (priority1) {
                        case 3:
                        case 4: {
                            if (o1.relationType == o2.relationType) {
                                // 亲密度相同, 用人脸个数进行区分
                                result = o2.faceCount - o1.faceCount;
                            } else {
                                result = o1.relationType - o2.relationType;
                            }
                            break;
                        }
                        default:
                            // Priority 1 or 2: more faces come first. For example, faceCount 10
                            // against 4 gives 4 - 10 = -6, so the 10-face cluster leads.
                            result = o2.faceCount - o1.faceCount;
                            break;
                    }
                } else {
                    result = priority2 - priority1;
                }
            }
            return result;
        }

    }

    /**
     * Ranks how far a cluster has been labelled: name and relation give 4, relation only gives 3,
     * name only gives 2, and neither gives 1. A null or empty name counts as unnamed, and any
     * non-zero relationType counts as a relation.
     */
    private static int getPriority(FaceCluster faceCluster) {
        boolean hasName = !TextUtils.isEmpty(faceCluster.name);
        boolean hasRelation = faceCluster.relationType != 0;
        int value;
        if (hasName && hasRelation) {
            value = 4;
        } else if (hasRelation) {
            value = 3;
        } else if (hasName) {
            value = 2;
        } else {
            value = 1;
        }
        return value;
    }
    //################################# 人脸簇排序 #####################################

    public ArrayList<FaceCluster> getRelatedClusters(int relationType) {
        return (store != null) ? store.getRelatedClusters(relationType) : null;
    }

    public void loadClusters(HashMap<Integer, HashSet<FaceCluster>> allRelation, boolean isAppend) {
        if (store != null) {
            store.loadClusters(allRelation, isAppend);
        }
    }

    public ConcurrentHashMap<Integer, ArrayList<FaceCluster>> getRelationMap() {
        return (store != null) ? store.getRelationMap() : null;
    }

    public int getRelationType(int label) {
        return (store != null) ? store.getRelationType(label) : 0;
    }

    public FaceCluster getClusterById(int label) {
        return (store != null) ? store.getClusterById(label) : null;
    }

    public FaceCluster getClusterByLabel(int label) {
        return (store != null) ? store.getClusterByLabel(label) : null;
    }

    public void setClusterType(int label, int type) {
        if (store != null) {
            store.setClusterType(label, type);
        }
    }
}
