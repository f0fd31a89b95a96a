/*
 * Collects one cover item per face cluster, sets each item's faceCount from the cluster's face
 * set, sorts the items for display, and picks title and subtitle text by how many clusters were
 * found. loadData reads the facade's cluster map and cover items. faceClusters stays null until a
 * non-empty map has been loaded.
 */
package com.tencent.gallerymanager.ui.main.yearreport.cards;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class FaceClusterReportCard extends CityNameBase {
    private ArrayList<ClusterItem> faceClusters = null;
    private String title;
    private String subtitle;

    public FaceClusterReportCard() {

    }

    public ArrayList<ClusterItem> getFaceClusters() {
        return faceClusters;
    }

    public void loadData() {
        ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> faceInfoMap =
                FaceClusterFacade.getInstance().getFaceInfoMap();
        if (faceInfoMap != null && faceInfoMap.size() > 0) {
            faceClusters = new ArrayList<>();
            // Clusters without a cover item are skipped. A cluster whose face set is missing still
            // gets faceCount 0, written onto the cover item returned by the facade.
            for (int cluster : faceInfoMap.keySet()) {
                ClusterItem item = FaceClusterFacade.getInstance().getCoverItem(cluster);
                CopyOnWriteArraySet<OneFaceClusterInfo> items = faceInfoMap.get(cluster);
                if (item != null) {
                    item.faceCount = (items == null) ? 0 : items.size();
                    faceClusters.add(item);
                }
            }
            Collections.sort(faceClusters, new FaceClusterComparator());
            int faceCount = faceClusters.size();
            // With no cover items, title and subtitle keep their earlier values; one, two, and
            // three or more clusters each select their own pair of strings.
            if (faceCount == 0) {

            } else if (faceCount == 1) {
                title = AppContextHolder.context.getString(R.string.str_year_report_face_one_title);
                subtitle = AppContextHolder.context.getString(R.string.str_year_report_face_one_subtitle);
            } else if (faceCount == 2) {
                title = AppContextHolder.context.getString(R.string.str_year_report_face_two_title);
                subtitle = AppContextHolder.context.getString(R.string.str_year_report_face_two_subtitle);
            } else {
                title = AppContextHolder.context.getString(R.string.str_year_report_face_three_title);
                subtitle = AppContextHolder.context.getString(R.string.str_year_report_face_three_subtitle);
            }
        }
    }


    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Puts null items last, then items with an empty path after those with a path; within each
     * group, larger faceCount comes first. For example, A with a path and 5 faces, B with a path
     * and 9, and C without a path and 20 sort as B, A, C.
     */
    private static class FaceClusterComparator implements Comparator<ClusterItem>, Serializable {

        @Override
        public int compare(ClusterItem o1, ClusterItem o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            }
            //路径为空的排最后
            if (TextUtils.isEmpty(o1.path) && TextUtils.isEmpty(o2.path)
                    || !TextUtils.isEmpty(o1.path) && !TextUtils.isEmpty(o2.path)) {
                return o2.faceCount - o1.faceCount;
            } else if (TextUtils.isEmpty(o1.path) || TextUtils.isEmpty(o2.path)) {
                if (TextUtils.isEmpty(o2.path)) {
                    return -1;
                }
                if (TextUtils.isEmpty(o1.path)) {
                    return 1;
                }
            } else {
                return o2.path.compareTo(o1.path);
            }
            return 0;
        }
    }
}
