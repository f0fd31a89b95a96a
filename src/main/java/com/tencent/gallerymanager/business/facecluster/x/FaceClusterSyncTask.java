/*
 * Saves each face cluster's images to local storage and merges the saved paths into a stored map
 * from cluster tag to path set. run() passes the map given at construction to saveClusters and
 * then calls the callback, if one was set; because saveClusters catches its own exceptions, the
 * callback still runs after a failed save. saveClusters loads the stored map, merges the new paths
 * for each tag, and writes the whole map back once. Being static and synchronized, concurrent
 * saves queue on the class lock, so one load-merge-save round cannot interleave with another.
 */
package com.tencent.gallerymanager.business.facecluster.x;

import android.text.TextUtils;

import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 聚类相关图片保存到本地任务
 */
public class FaceClusterSyncTask implements Runnable {
    ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> clusterMap;

    DoneCallback callback;

    public FaceClusterSyncTask(ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> map, DoneCallback callback) {
        this.clusterMap = map;
        this.callback = callback;
    }

    @Override
    public void run() {
        saveClusters(clusterMap);
        if (null != callback) callback.onFinished();
    }

    public synchronized static void saveClusters(ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> clusterMap) {
        try {
            ConcurrentHashMap<Integer, HashSet<String>> local_tag = RelationReporter.loadTagLabelPaths();

            for (Map.Entry<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> entry : clusterMap.entrySet()) {
                int tag = entry.getKey();
                HashSet<String> faceis = new HashSet<String>();
                Iterator<OneFaceClusterInfo> it = entry.getValue().iterator();
                while (it.hasNext()) {
                    String url = ClusterImageUtil.saveClusterBitmap(it.next());
                    // A null or empty path means the image was not saved, so it is left out and
                    // the set holds only usable paths.
                    if (!TextUtils.isEmpty(url)) {
                        faceis.add(url);
                    }
                }
                // For a known tag the new paths are unioned into the stored set, where duplicates
                // collapse; an unknown tag gets the new set as is.
                if (local_tag.containsKey(tag)) {
                    local_tag.get(tag).addAll(faceis);
                } else {
                    local_tag.put(tag, faceis);
                }
            }
            // The map is written only after every tag is merged, so an exception on any tag leaves
            // the stored data as it was.
            RelationReporter.saveTagLabelPaths(local_tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface DoneCallback {
        void onFinished();
    }
}
