/*
 * Resolves transfer-station shells to CloudTransferStationImageInfo records from
 * TransferStationManager. Both loadItems and loadItemInfos turn shells into ids through getType
 * and pass them to BaseLoader.loadIdsAsync. That call queries on a background executor, in batches
 * of 500 when async. PhotoStatus does not change the data source here.
 */
package com.tencent.gallerymanager.loader;

import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.item.CloudTransferItem;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.loader.base.BaseLoader;

import java.util.ArrayList;
import java.util.List;

public class CloudTransferLoader extends BaseLoader<CloudTransferStationImageInfo, CloudTransferItem> {
    public CloudTransferLoader(PhotoStatus type) {
        super(type);
    }

    @Override
    protected ArrayList<CloudTransferStationImageInfo> queryItems(List<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            ArrayList<CloudTransferStationImageInfo> ret = new ArrayList<>(ids.size());
            for (int id : ids) {
                CloudTransferStationImageInfo info = TransferStationManager.getInstance().getImageById(id);
                if (info != null) {
                    ret.add(info);
                }
            }
            return ret;
        }
        return null;
    }

    @Override
    public void loadItems(ArrayList<CloudTransferItem> shells, final boolean async, final ResultCallback<CloudTransferStationImageInfo> callback) {
        if (shells != null && callback != null) {
            ArrayList<Integer> ids = new ArrayList<>(shells.size());
            for (CloudTransferItem item : shells) {
                ids.add(item.getType());
            }
            loadIdsAsync(ids, async, callback);
        }
    }

    /**
     * Accepts any ItemInfo subtype, not just CloudTransferItem, and reads each one's getType as
     * the id, so those values must be transfer-station ids. If shells or callback is null, nothing
     * is loaded and no callback fires.
     */
    public void loadItemInfos(ArrayList<? extends ItemInfo> shells, final boolean async, final ResultCallback<CloudTransferStationImageInfo> callback) {
        if (shells != null && callback != null) {
            ArrayList<Integer> ids = new ArrayList<>(shells.size());
            for (ItemInfo item : shells) {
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
