/*
 * Groups download entries by sha and, within a group, keeps only the newest entry for each
 * combination of operation type and album. groupBySha walks the input once and skips entries whose
 * livePhotoProperty is 2. Each entry that joins an existing sha group goes to addOrReplace, which
 * decides whether it replaces an earlier entry or is dropped.
 */
package com.tencent.gallerymanager.download;

import BELVELIA.DownloadPhotoInfo;
import BELVELIA.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadPhotoGrouper {
    /**
     * Returns null for a null or empty list. Otherwise returns a map from sha to a list of at
     * least one entry; for example, two entries with the same sha but different albumId end up
     * together in one list.
     */
    public static HashMap<String, List<DownloadPhotoInfo>> groupBySha(List<DownloadPhotoInfo> photoInfos) {
        if (null != photoInfos && photoInfos.size() > 0) {
            String info = "";
            info = "start deal... size:" + photoInfos.size();
            HashMap<String, List<DownloadPhotoInfo>> map = new HashMap<>(photoInfos.size());
            List<DownloadPhotoInfo> dataList;
            String sha;
            for (DownloadPhotoInfo downloadPhotoInfo : photoInfos) {
                PhotoInfo photoInfo = downloadPhotoInfo.photoInfo;
                // Entries with livePhotoProperty 2 are left out of the result entirely.
                if (photoInfo.livePhotoProperty == 2) {
                    continue;
                }
                sha = photoInfo.sha;
                if (map.containsKey(sha)) {
                    info = "contain key:" + sha + " add info:" + downloadPhotoInfo.photoInfo.sha;
                    // 如果已经包含,直接拿出来来
                    dataList = map.get(sha);
                    if (null == dataList) {
                        continue;
                    }
                    // 如果列表已经拿到,则直接增加到列表中
                    addOrReplace(downloadPhotoInfo, dataList);
                } else {
                    // 如果没有包含当前元素
                    info = "new key:" + sha + " add info:" + downloadPhotoInfo.photoInfo.sha;
                    // 创建一个新的临时变量
                    dataList = new ArrayList<>(2);
                    // 直接将当前元素添加到列表中
                    dataList.add(downloadPhotoInfo);
                    // 添加到map中
                    map.put(sha, dataList);
                }
            }
            return map;
        } else {
            return null;
        }
    }

    /**
     * 添加或者替换之前的重复数据
     */
    private static void addOrReplace(DownloadPhotoInfo photoInfo, List<DownloadPhotoInfo> infos) {
        // An empty list returns without adding anything, but groupBySha only calls this with lists
        // that already hold an entry.
        if (null == photoInfo || null == infos || infos.size() <= 0) {
            return;
        }
        // An entry matches when sha (ignoring case), operType and albumId are all equal. Example:
        // a matching entry with newStoreOperTs 100 is removed, and the new entry appended, when
        // the new one has 150 or 100. If the new one has 50, the method returns and the new entry
        // is discarded.
        Iterator<DownloadPhotoInfo> iterator = infos.iterator();
        while (iterator.hasNext()) {
            DownloadPhotoInfo next = iterator.next();
            // 不同相册中的相同sha保留
            if (photoInfo.photoInfo.sha.equalsIgnoreCase(next.photoInfo.sha) && photoInfo.operType == next.operType && photoInfo.photoInfo.albumId == next.photoInfo.albumId) {
                // Ties favour the incoming entry.
                if (photoInfo.newStoreOperTs >= next.newStoreOperTs) {
                    iterator.remove();
                } else {
                    return;
                }
            }
        }
        infos.add(photoInfo);
    }
}
