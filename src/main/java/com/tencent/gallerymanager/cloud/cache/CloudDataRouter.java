/*
 * Routes cache operations on cloud photo data to one of five per-user stores, chosen by the
 * PhotoStatus given at construction, and reports outcomes through one ResultListener. Each public
 * operation runs its Sync method inline when called off the main thread. On the main thread it
 * posts the work to the cloud executor that ThreadPoolManager keeps for that PhotoStatus, so the
 * listener may fire on either thread. The Sync methods get the store from getSource, cast it to
 * the DAO matching cloudType and call that DAO. Callbacks carry 0 with data, -1 with null when the
 * store or its answer is null, and -2 for an empty remove.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.content.Context;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.cloud.base.BaseBeanStore;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.cache.database.CloudImageDao;
import com.tencent.gallerymanager.cache.database.PrivacyImageDao;
import com.tencent.gallerymanager.cache.database.CloudRecycleDatabase;
import com.tencent.gallerymanager.cache.database.CloudShareImageDao;
import com.tencent.gallerymanager.cache.database.CloudTransferStationImageDao;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.model2.ListResult;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.item.CloudRecycleItem;
import com.tencent.gallerymanager.item.CloudShareItem;
import com.tencent.gallerymanager.item.CloudTransferItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * 类介绍：范型异步调用封装<br></br>
 */

public class CloudDataRouter {
    /**
     * Receives every result; it may be null, in which case notifyResult and countItemsSync simply
     * skip the callback.
     */
    private ResultListener listener;
    /**
     * Fixed for the router's lifetime; it selects the executor in getExecutor and the store in
     * getSource, and the Sync methods cast the store by the same value, so the two choices always
     * agree.
     */
    private PhotoStatus cloudType;

    public CloudDataRouter(ResultListener listener, PhotoStatus cloudType) {
        this.listener = listener;
        this.cloudType = cloudType;
    }

    /**
     * error is 0 on success, -1 on failure and -2 for empty input to removeItems; bean is the
     * DAO's list, ListResult or Integer count on success, null on -1 and -2, and 0 for a failed
     * count.
     */
    public interface ResultListener {
        void onResult(int error, Object bean);
    }

    /**
     * Wraps the bean in a one-element list for removeItems; under NORMAL a list of size 1 makes
     * removeItemsSync call updateImage instead of updateImages. A null bean still gives a list of
     * size 1, so it does not take the -2 path.
     */
    public void removeImage(final Context context, final String uid, final CloudImageInfo bean) {
        removeItems(context, uid, toImageList(bean));
    }

    /**
     * Same one-element wrapping for transfer-station beans; which store receives the list still
     * depends on cloudType.
     */
    public void removeTransferImage(final Context context, final String uid, final CloudTransferStationImageInfo bean) {
        removeItems(context, uid, toShellList(bean));
    }

    /**
     * The raw ArrayList goes to the DAO without element checks, so its elements must be the bean
     * type that DAO expects for cloudType.
     */
    public void removeItems(final Context context, final String uid, final ArrayList beans) {
        if (beans != null && beans.size() > 0) {
            // On the main thread the work is posted and this method returns at once; elsewhere the
            // update and the callback both finish before it returns.
            if (AppManager.getInstance().isMainThread()) {//主线程
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        removeItemsTask(context, uid, beans);
                    }
                });
            } else {
                removeItemsSync(context, uid, beans);
            }
        } else {
            // Null or empty input is reported as -2 at once on the caller's thread, without
            // touching any store.
            notifyResult(-2, null);
        }
    }

    private ArrayList<CloudImageInfo> toImageList(CloudImageInfo bean) {
        ArrayList<CloudImageInfo> beans = new ArrayList<>(1);

        beans.add(bean);

        return beans;
    }

    private ArrayList<CloudTransferStationImageInfo> toShellList(CloudTransferStationImageInfo bean) {
        ArrayList<CloudTransferStationImageInfo> beans = new ArrayList<>(1);

        beans.add(bean);

        return beans;
    }

    /**
     * One executor per PhotoStatus, so all work for one cloudType runs on the pool
     * ThreadPoolManager returns for it.
     */
    private ExecutorService getExecutor() {
        return ThreadPoolManager.getInstance().getCloudExecutor(cloudType);
    }

    /**
     * Common path for callbacks; countItemsSync bypasses it to pass an Integer count instead of
     * null on failure.
     */
    private void notifyResult(int error, Object bean) {
        if (listener != null) {
            listener.onResult(error, bean);
        }
    }

    /**
     * Maps cloudType to the per-uid DAO; a PhotoStatus other than the five listed falls back to
     * CloudImageDao. The five dispatching Sync methods have no branch for such values, so they
     * make no callback for them.
     */
    private BaseBeanStore getSource(Context context, String uid) {
        if (cloudType == PhotoStatus.NORMAL) {
            return CloudImageDao.getInstance(context, uid);
        } else if (cloudType == PhotoStatus.PRIVACY) {
            return PrivacyImageDao.getInstance(context, uid);
        } else if (cloudType == PhotoStatus.RECYCLE) {
            return CloudRecycleDatabase.getInstance(context, uid);
        } else if (cloudType == PhotoStatus.TRANSFER_STATION) {
            return CloudTransferStationImageDao.getInstance(context, uid);
        } else if (cloudType == PhotoStatus.SHARE) {
            return CloudShareImageDao.getInstance(context, uid);
        } else {
            return CloudImageDao.getInstance(context, uid);
        }
    }

    /**
     * Persists the beans through each store's update call and reports the same list back on
     * success. Under NORMAL one bean goes through updateImage and several through updateImages,
     * while the other stores take the whole list. A null store or a false result yields -1.
     */
    private void removeItemsSync(final Context context, final String uid, final ArrayList beans) {
        BaseBeanStore store = getSource(context, uid);

        if (cloudType == PhotoStatus.NORMAL) {
            CloudImageDao normalStore = (CloudImageDao) store;
            boolean result = false;
            if (normalStore != null) {
                // Example: removeImage always arrives here with size 1, so it uses the single-bean
                // call and casts element 0 to CloudImageInfo.
                if (beans.size() == 1) {
                    result = normalStore.updateImage((CloudImageInfo) beans.get(0));
                } else {
                    result = normalStore.updateImages(beans);
                }
            }
            if (result) {
                notifyResult(0, beans);
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.PRIVACY) {
            PrivacyImageDao privacyStore = (PrivacyImageDao) store;
            boolean result = false;
            if (privacyStore != null) {
                result = privacyStore.updateAll(beans);
            }
            if (result) {
                notifyResult(0, beans);
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.TRANSFER_STATION) {
            CloudTransferStationImageDao transferStationStore = (CloudTransferStationImageDao) store;
            boolean result = false;
            if (transferStationStore != null) {
                result = transferStationStore.updateAll(beans);
            }
            if (result) {
                notifyResult(0, beans);
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.RECYCLE) {
            CloudRecycleDatabase recycleBinStore = (CloudRecycleDatabase) store;
            boolean result = false;
            if (recycleBinStore != null) {
                result = recycleBinStore.updateBatch(beans);
            }
            if (result) {
                notifyResult(0, beans);
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.SHARE) {
            CloudShareImageDao shareStore = (CloudShareImageDao) store;
            boolean result = false;
            if (shareStore != null) {
                result = shareStore.updateAll(beans);
            }
            if (result) {
                notifyResult(0, beans);
            } else {
                notifyResult(-1, null);
            }
        }
    }

    /**
     * Executor-side entry; it only delegates, so the posted and inline paths produce the same
     * callback.
     */
    private void removeItemsTask(final Context context, final String uid, final ArrayList beans) {
        removeItemsSync(context, uid, beans);
    }

    /**
     * Loads the whole listing for cloudType; the list's element type depends on the store, e.g.
     * CloudImageItem for NORMAL and PRIVACY, CloudRecycleItem for RECYCLE.
     */
    public void queryAll(final Context context, final String uid) {
        if (AppManager.getInstance().isMainThread()) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    queryAllTask(context, uid);
                }
            });
        } else {
            queryAllSync(context, uid);
        }
    }

    /**
     * Despite the Async name it runs inline when already off the main thread.
     */
    public void queryItemsByKeyAsync(final Context context, final String uid, final String key) {
        if (AppManager.getInstance().isMainThread()) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    queryItemsByKeyTask(context, uid, key);
                }
            });
        } else {
            queryItemsByKey(context, uid, key);
        }
    }

    /**
     * Each store's sha lookup is called with key; a null list from the DAO becomes -1, while an
     * empty list is still reported as success with 0.
     */
    private void queryItemsByKey(final Context context, final String uid, final String key) {
        BaseBeanStore store = getSource(context, uid);

        if (cloudType == PhotoStatus.NORMAL) {
            CloudImageDao normalStore = (CloudImageDao) store;
            if (normalStore != null) {
                ArrayList<CloudImageInfo> beans =
                        normalStore.getImagesBySha(key);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.PRIVACY) {
            PrivacyImageDao privacyStore = (PrivacyImageDao) store;
            if (privacyStore != null) {
                ArrayList<CloudImageInfo> beans = privacyStore.queryBySha(key);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.RECYCLE) {
            CloudRecycleDatabase recycleStore = (CloudRecycleDatabase) store;
            if (recycleStore != null) {
                ArrayList<CloudRecycleImageInfo> beans = recycleStore.queryBySha(key);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.TRANSFER_STATION) {
            CloudTransferStationImageDao transferStore = (CloudTransferStationImageDao) store;
            if (transferStore != null) {
                ArrayList<CloudTransferStationImageInfo> beans = transferStore.queryBySha(key);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.SHARE) {
            CloudShareImageDao shareStore = (CloudShareImageDao) store;
            if (shareStore != null) {
                ArrayList<CloudShareImageInfo> beans = shareStore.queryBySha(key);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        }
    }

    /**
     * PRIVACY answers with getAlbumList, RECYCLE with queryGroupedRecords and TRANSFER_STATION
     * with queryGroupedByFileSha, so the shape of the listing depends on cloudType as well as the
     * item class.
     */
    private void queryAllSync(final Context context, final String uid) {
        BaseBeanStore store = getSource(context, uid);

        if (cloudType == PhotoStatus.NORMAL) {
            CloudImageDao normalStore = (CloudImageDao) store;
            if (normalStore != null) {
                ArrayList<CloudImageItem> beans =
                        normalStore.getAllImages();
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.PRIVACY) {
            PrivacyImageDao privacyStore = (PrivacyImageDao) store;
            if (privacyStore != null) {
                ArrayList<CloudImageItem> beans = privacyStore.getAlbumList();
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.RECYCLE) {
            CloudRecycleDatabase recycleStore = (CloudRecycleDatabase) store;
            if (recycleStore != null) {
                ArrayList<CloudRecycleItem> beans = recycleStore.queryGroupedRecords();
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.TRANSFER_STATION) {
            CloudTransferStationImageDao transferStore = (CloudTransferStationImageDao) store;
            if (transferStore != null) {
                ArrayList<CloudTransferItem> beans = transferStore.queryGroupedByFileSha();
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.SHARE) {
            CloudShareImageDao shareStore = (CloudShareImageDao) store;
            if (shareStore != null) {
                ArrayList<CloudShareItem> beans = shareStore.queryAll();
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        }
    }

    private void queryAllTask(final Context context, final String uid) {
        queryAllSync(context, uid);
    }

    private void queryItemsByKeyTask(final Context context, final String uid, final String key) {
        queryItemsByKey(context, uid, key);
    }

    /**
     * Synchronous and listener-free: it always uses CloudImageDao whatever cloudType is, passes
     * key in the uid position of getInstance, and returns null when the DAO or getImagesBySha
     * gives null.
     */
    public ArrayList<CloudImageInfo> queryImagesByKey(final Context context, final String key, final String shaFile) {
        ArrayList<CloudImageInfo> cloudImageInfoList = null;
        CloudImageDao dao = CloudImageDao.getInstance(context, key);
        if (dao != null) {
            cloudImageInfoList = dao.getImagesBySha(shaFile);
        }
        return cloudImageInfoList;
    }

    /**
     * segSize and the str filters are forwarded unchanged to each store's paged query; on the
     * posted path the same str array is read later on the pool thread.
     */
    public void queryPaged(final Context context, final String uid, final int segSize, final String... str) {
        if (AppManager.getInstance().isMainThread()) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    queryPagedTask(context, uid, segSize, str);
                }
            });
        } else {
            queryPagedSync(context, uid, segSize, str);
        }
    }

    /**
     * Each store answers with a ListResult rather than a plain list; a null ListResult or a null
     * store gives -1.
     */
    private void queryPagedSync(final Context context, final String uid, final int segSize, final String... str) {
        BaseBeanStore store = getSource(context, uid);

        if (cloudType == PhotoStatus.NORMAL) {
            CloudImageDao normalStore = (CloudImageDao) store;
            if (normalStore != null) {
                ListResult<CloudImageInfo> beans =
                        normalStore.getPagedImagesBySuffix(segSize, str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.PRIVACY) {
            PrivacyImageDao privacyStore = (PrivacyImageDao) store;
            if (privacyStore != null) {
                ListResult<CloudImageInfo> beans = privacyStore.queryPageBySuffix(segSize, str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.RECYCLE) {
            CloudRecycleDatabase recycleStore = (CloudRecycleDatabase) store;
            if (recycleStore != null) {
                ListResult<CloudRecycleImageInfo> beans = recycleStore.queryPage(segSize, str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.TRANSFER_STATION) {
            CloudTransferStationImageDao transferStore = (CloudTransferStationImageDao) store;
            if (transferStore != null) {
                ListResult<CloudTransferStationImageInfo> beans = transferStore.queryPageBySuffixes(segSize, str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.SHARE) {
            CloudShareImageDao shareStore = (CloudShareImageDao) store;
            if (shareStore != null) {
                ListResult<CloudShareImageInfo> beans = shareStore.queryPage(segSize, str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        }
    }

    private void queryPagedTask(final Context context, final String uid, final int segSize, final String[] str) {
        queryPagedSync(context, uid, segSize, str);
    }

    /**
     * Reports the count of whichever store getSource picks, so unlike the other queries it also
     * answers for PhotoStatus values outside the five branches, through the CloudImageDao
     * fallback.
     */
    public void countItems(final Context context, final String uid) {
        if (AppManager.getInstance().isMainThread()) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    countItemsTask(context, uid);
                }
            });
        } else {
            countItemsSync(context, uid);
        }
    }

    private void countItemsSync(final Context context, final String uid) {
        BaseBeanStore store = getSource(context, uid);

        // A null store reports -1 with 0 rather than null, so the bean is an Integer on both
        // paths.
        if (store == null) {
            if (listener != null) {
                listener.onResult(-1, 0);
            }
            return;
        }
        // count comes from BaseBeanStore itself, so no cast to a concrete DAO is needed.
        int count = store.count();

        if (listener != null) {
            listener.onResult(0, count);
        }
    }

    private void countItemsTask(final Context context, final String uid) {
        countItemsSync(context, uid);
    }

    /**
     * Searches CloudImageDao whatever cloudType is; cloudType only picks the executor here.
     */
    public void queryAlbumsByName(final Context context, final String uid, final String name) {
        if (AppManager.getInstance().isMainThread()) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    queryAlbumsByNameTask(context, uid, name);
                }
            });
        } else {
            queryAlbumsByNameSync(context, uid, name);
        }
    }

    /**
     * name must be non-null, since contains is called on it.
     */
    private void queryAlbumsByNameSync(final Context context, final String uid, final String name) {
        String queryAlbumName = name;
        // Strips the localized device_album_prefix string wherever it occurs; e.g. if the prefix
        // were P, "PCamera" becomes "Camera" before the device lookup.
        if (queryAlbumName.contains(GalleryActionUtils.getStringRes(R.string.device_album_prefix))) {
            queryAlbumName = queryAlbumName.replace(GalleryActionUtils.getStringRes(R.string.device_album_prefix), "");
        }

        CloudImageDao normalStore = CloudImageDao.getInstance(context, uid);
        // When CloudImageDao.getInstance returns null, this path makes no callback.
        if (normalStore != null) {
            ArrayList<CloudImageItem> beans = normalStore.getImagesByDevice(queryAlbumName);

            if (beans != null) {
                notifyResult(0, beans);
            } else {
                notifyResult(-1, null);
            }
        }
    }

    private void queryAlbumsByNameTask(final Context context, final String uid, final String name) {
        queryAlbumsByNameSync(context, uid, name);
    }

    /**
     * str carries the suffixes passed to each store's suffix query; results are item objects, not
     * raw info beans.
     */
    public void queryByNames(final Context context, final String uid, final String... str) {
        if (AppManager.getInstance().isMainThread()) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    queryByNamesTask(context, uid, str);
                }
            });
        } else {
            queryByNamesSync(context, uid, str);
        }
    }

    /**
     * SHARE uses queryBySuffixs and TRANSFER_STATION queryBySuffixes; as elsewhere, a null store
     * or a null list maps to -1.
     */
    private void queryByNamesSync(final Context context, final String uid, final String... str) {
        BaseBeanStore store = getSource(context, uid);

        if (cloudType == PhotoStatus.NORMAL) {
            CloudImageDao normalStore = (CloudImageDao) store;
            if (normalStore != null) {
                ArrayList<CloudImageItem> beans =
                        normalStore.getImagesBySuffixes(str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.PRIVACY) {
            PrivacyImageDao privacyStore = (PrivacyImageDao) store;
            if (privacyStore != null) {
                ArrayList<CloudImageItem> beans =
                        privacyStore.queryAlbumsBySuffix(str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.RECYCLE) {
            CloudRecycleDatabase recycleStore = (CloudRecycleDatabase) store;
            if (recycleStore != null) {
                ArrayList<CloudRecycleItem> beans = recycleStore.queryBySuffixes(str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.TRANSFER_STATION) {
            CloudTransferStationImageDao transferStore = (CloudTransferStationImageDao) store;
            if (transferStore != null) {
                ArrayList<CloudTransferItem> beans = transferStore.queryBySuffixes(str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        } else if (cloudType == PhotoStatus.SHARE) {
            CloudShareImageDao shareStore = (CloudShareImageDao) store;
            if (shareStore != null) {
                ArrayList<CloudShareItem> beans = shareStore.queryBySuffixs(str);
                if (beans != null) {
                    notifyResult(0, beans);
                } else {
                    notifyResult(-1, null);
                }
            } else {
                notifyResult(-1, null);
            }
        }
    }

    private void queryByNamesTask(final Context context, final String uid, final String[] str) {
        queryByNamesSync(context, uid, str);
    }
}
