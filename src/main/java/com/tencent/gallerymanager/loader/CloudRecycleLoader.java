/*
 * Resolves CloudRecycleItem shells to the CloudRecycleImageInfo records held by
 * RecycleDataManager. loadItems gathers the ids, and BaseLoader.loadIdsAsync runs queryItems on a
 * background executor, in batches of 500 when async.
 */
package com.tencent.gallerymanager.loader;

import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.item.CloudRecycleItem;
import com.tencent.gallerymanager.loader.base.BaseLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudRecycleLoader extends BaseLoader<CloudRecycleImageInfo, CloudRecycleItem> {
    public CloudRecycleLoader(PhotoStatus type) {
        super(type);
    }

    @Override
    protected ArrayList<CloudRecycleImageInfo> queryItems(List<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            ArrayList<CloudRecycleImageInfo> ret = new ArrayList<>(ids.size());
            for (int id : ids) {
                CloudRecycleImageInfo info = RecycleDataManager.getInstance().getPhotoAt(id);
                if (info != null) {
                    ret.add(info);
                }
            }
            return ret;
        }
        return null;
    }

    @Override
    public void loadItems(ArrayList<CloudRecycleItem> shells, final boolean async, final ResultCallback<CloudRecycleImageInfo> callback) {
        if (shells != null && callback != null) {
            ArrayList<Integer> ids = new ArrayList<>(shells.size());
            for (CloudRecycleItem item : shells) {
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
