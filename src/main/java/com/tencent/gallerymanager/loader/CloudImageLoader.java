/*
 * Resolves CloudImageItem shells back to full CloudImageInfo records. loadItems collects each
 * shell's getType value as an id and hands the list to BaseLoader.loadIdsAsync. That call runs on
 * a background executor and calls queryItems, in chunks of getBatchSize ids when async. queryItems
 * picks its data source by the loader's PhotoStatus.
 */
package com.tencent.gallerymanager.loader;

import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.loader.base.BaseLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudImageLoader extends BaseLoader<CloudImageInfo, CloudImageItem> {
    public CloudImageLoader(PhotoStatus type) {
        super(type);
    }

    @Override
    protected ArrayList<CloudImageInfo> queryItems(List<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            if (getType() == PhotoStatus.NORMAL) {
                ArrayList<CloudImageInfo> ret = new ArrayList<>(ids.size());

                for (int id : ids) {
                    CloudImageInfo info = CloudImageManager.getInstance().getCloudImage(id);
                    if (info != null) {
                        ret.add(info);
                    }
                }
                return ret;
            } else if (getType() == PhotoStatus.PRIVACY) {
                ArrayList<CloudImageInfo> ret = new ArrayList<>(ids.size());
                for (int id : ids) {
                    CloudImageInfo info = PrivacySyncManager.getInstance().getImage(id);
                    if (info != null) {
                        ret.add(info);
                    }
                }
                return ret;
            }
        }
        return null;
    }

    @Override
    public void loadItems(ArrayList<CloudImageItem> shells, final boolean async, final ResultCallback<CloudImageInfo> callback) {
        if (shells != null && callback != null) {
            ArrayList<Integer> ids = new ArrayList<>(shells.size());
            for (CloudImageItem item : shells) {
                ids.add(item.getType());
            }
            loadIdsAsync(ids, async, callback);
        }
    }

    @Override
    protected int getBatchSize() {
        return 500;
    }
}
