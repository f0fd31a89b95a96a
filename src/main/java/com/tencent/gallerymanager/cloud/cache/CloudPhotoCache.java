/*
 * Keeps an in-memory index of cloud photo shells. It is filled once from
 * CloudImageManager.fetchAllImages and then patched locally by add, update, rename and remove
 * calls. Shells live in store, keyed by group id (album type) and url, and named ones are also
 * kept in shellsByPath. An atomic state (1 not loaded, 2 loading, 3 loaded) allows only one fetch
 * at a time. Lookups try store first and fall back to shellsByPath.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 云端照片骨架缓存
 */
public class CloudPhotoCache {
    private static final String TAG = "v";
    /**
     * 骨架云照片缓存
     */
    private ConcurrentHashMap<String, CloudImageItem> shellsByPath;
    /**
     * 包括骨架照片
     */
    private TwoKeyMap<Integer, String, CloudImageItem> store;
    /**
     * 1: 未加载, 2: 加载中, 3: 已加载
     */
    private AtomicInteger state = new AtomicInteger(1);

    /**
     * onLoaded's fromServer is false when the cache was already loaded and true after a fetch,
     * including a failed one, where retCode carries the non-zero result code.
     */
    public interface LoadCallback {
        void onLoaded(int retCode, TwoKeyMap<Integer, String, CloudImageItem> store, boolean fromServer);
        void onFailure();
    }

    public CloudPhotoCache() {
        if (shellsByPath == null) {
            shellsByPath = new ConcurrentHashMap<String, CloudImageItem>();
        }
        if (store == null) {
            store = new TwoKeyMap<>();
        }
    }

    /**
     * 从服务器检索云端照片列表
     */
    private void loadFromServer(LoadCallback callback) {
        // If a fetch is already running, reports onFailure; if loading has finished, returns the
        // existing store with code 0 and fromServer false without fetching again.
        if (state.get() == 2) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        } else if (state.get() == 3) {
            if (callback != null) {
                callback.onLoaded(0, getStore(), false);
            }
            return;
        }
        // If another thread changed state between the checks above and here, the call re-enters
        // itself to act on the new state instead of starting a second fetch.
        if (!state.compareAndSet(1, 2)) {
            loadFromServer(callback);
            return;
        }
        CloudImageManager.getInstance().fetchAllImages(new ShellListCallback<CloudImageItem>() {
            @Override
            public void onResult(int resultCode, ArrayList<CloudImageItem> cloudPhotoShells) {
                // Only a zero result code fills the maps; a null list with code 0 still marks the
                // cache loaded and leaves it empty.
                if (resultCode == 0) {
                    if (cloudPhotoShells != null) {
                        if (store == null) {
                            store = new TwoKeyMap<>();
                        }
                        for (CloudImageItem shell : cloudPhotoShells) {
                            store.put(shell.getGroupId(), shell.getUrl(), shell);
                            if (shellsByPath != null && !TextUtils.isEmpty(shell.getName())) {
                                shellsByPath.put(shell.getName(), shell);
                            }
                        }
                    }
                    state.set(3);
                    if (callback != null) {
                        callback.onLoaded(resultCode, getStore(), true);
                    }
                } else {
                    // Resetting to 1 lets the next loadCache try again; the callback still
                    // receives whatever store already holds.
                    state.set(1);
                    if (callback != null) {
                        callback.onLoaded(resultCode, getStore(), true);
                    }
                }
            }
        });
    }

    private CloudImageItem findShell(String svrName, int cloudAlbumType) {
        if (store == null || TextUtils.isEmpty(svrName)) {
            return null;
        }
        return store.get(cloudAlbumType, svrName);
    }

    private ArrayList<CloudImageItem> findShellsByKey(String key) {
        if (store == null || TextUtils.isEmpty(key)) {
            return null;
        }
        // Copies the values store holds for this key into a new list, so removeShell can delete
        // from store while it iterates.
        return new ArrayList<>(store.getValuesByKey2(key));
    }

    private void reloadFromServer(LoadCallback callback) {
        loadFromServer(callback);
    }

    /****************************************************公开成员方法*************************************************************************/

    /**
     * 新增云照片骨架
     *
     * @param image 照片简要描述
     */
    public CloudImageItem addOrUpdateShell(CloudImageInfo image) {
        // Returns the new shell only when one was added; both a null image and an update of an
        // existing shell return null, so null does not mean failure.
        if (image == null) {
            return null;
        }
        CloudImageItem existed = findShell(image.displayName, image.albumType);
        if (existed == null) {
            CloudImageItem addedShell = new CloudImageItem(image);
            store.put(addedShell.getGroupId(), addedShell.getUrl(), addedShell);
            if (!TextUtils.isEmpty(image.displayName2)) {
                shellsByPath.put(image.displayName2, addedShell);
            }
            return addedShell;
        } else {
            existed.updateFrom(image);
            if (!TextUtils.isEmpty(image.displayName2)) {
                shellsByPath.put(image.displayName2, existed);
            }
        }
        return null;
    }

    public void loadCache(LoadCallback callback) {
        // On the main thread the fetch is started on the NORMAL cloud executor; any other thread
        // starts it directly.
        if (AppManager.getInstance().isMainThread()) {
            ThreadPoolManager poolManager = ThreadPoolManager.getInstance();
            ExecutorService localExecutor = poolManager.getCloudExecutor(PhotoStatus.NORMAL);
            localExecutor.submit(() -> {
                reloadFromServer(callback);
            });
        } else {
            loadFromServer(callback);
        }
    }

    public boolean clearStore() {
        // isLoading also counts state 1, so the store is cleared only after a completed load
        // (state 3).
        if (!isLoading() && store != null) {
            store.clearAll();
            return true;
        }
        return false;
    }

    public int getState() {
        return state.get();
    }

    public CloudImageItem getShell(int albumType, String svrName) {
        // Returns the store entry for (albumType, svrName) if there is one, otherwise looks
        // svrName up in shellsByPath; if store is null the result is null.
        return getStore() != null ? getStore().get(albumType, svrName) == null ?
                shellsByPath != null ? shellsByPath.get(svrName) : getStore().get(albumType, svrName)
                : getStore().get(albumType, svrName) : null;
    }

    public TwoKeyMap<Integer, String, CloudImageItem> getStore() {
        return store;
    }

    public ArrayList<CloudImageItem> collectShells(int uploadedAlbumType) {
        if (null == getStore()) {
            return null;
        }
        HashSet<CloudImageItem> all = new HashSet<>();
        // The first pass adds every shell of uploadedAlbumType; the second adds shells of other
        // types whose url is absent under that type. Example: type 1 holds urls a and b, and type
        // 2 holds b and c; the result is type 1's a and b plus type 2's c.
        for (int anotherType : getStore().keySet2()) {
            if (uploadedAlbumType == anotherType) {
                all.addAll(getStore().getValues(uploadedAlbumType));
            }
        }
        for (int anotherType : getStore().keySet2()) {
            if (uploadedAlbumType == anotherType) {
                continue;
            }
            for (CloudImageItem another : getStore().getValues(anotherType)) {
                if (getStore().get(uploadedAlbumType, another.getUrl()) == null) {
                    all.add(another);
                }
            }
        }
        return new ArrayList<>(all);
    }

    public boolean isLoading() {
        return state.get() == 2 || state.get() == 1;
    }

    public boolean hasValidShell(String displayName) {
        // A shell counts only when it is found and its id is non-zero; store.findAny is asked
        // first, and shellsByPath is checked only if that gives no valid shell.
        boolean inited = false;
        if (!TextUtils.isEmpty(displayName)) {
            if (store != null) {
                CloudImageItem anyExistedOne = store.findAny(displayName);
                inited = anyExistedOne != null && anyExistedOne.getId() != 0
                        && anyExistedOne != null;
            }
            if (shellsByPath != null && !inited) {
                CloudImageItem existed = shellsByPath.get(displayName);
                inited = existed != null && existed.getId() != 0
                        && existed != null;
            }
        }

        return inited;
    }

    public boolean renameShell(int fromCloudAlbumType, String oldDisplayName, String oldPath, String newPath) {
        // The store entry keeps its keys and only gets the new path, while the path index is
        // re-keyed from oldPath to newPath; the result is true if either map held the shell.
        boolean renamed = false;
        if (store != null && !TextUtils.isEmpty(oldDisplayName)) {
            CloudImageItem existed = store.get(fromCloudAlbumType, oldDisplayName);
            if (existed != null) {
                existed.setPath(newPath);
                renamed = true;
            }
        }
        if (shellsByPath != null && !TextUtils.isEmpty(oldPath)) {
                CloudImageItem existed = shellsByPath.get(oldPath);
                if (existed != null) {
                    shellsByPath.remove(oldPath);
                    existed.setPath(newPath);
                    shellsByPath.put(newPath, existed);
                    renamed = true;
                }
        }

        return renamed;
    }

    public boolean removeShell(CloudImageInfo deletedPhoto) {
        if (deletedPhoto == null) {
            return false;
        }
        if (store != null) {
            String displayName = deletedPhoto.displayName;
            String displayName2 = deletedPhoto.displayName2;
            int uploadedAlbumType = deletedPhoto.albumType;
            // Every shell under displayName is visited. For album type 9000002, the (albumType,
            // displayName) entry and the displayName2 path entry are removed. Otherwise removal
            // needs a case-insensitive url match and the same group id. Returns true whenever any
            // shell was found, even if none matched.
            ArrayList<CloudImageItem> existedList = findShellsByKey(displayName);
            if (existedList != null && existedList.size() > 0) {
                for (CloudImageItem existed : existedList) {
                    if (deletedPhoto.albumType == 9000002) {
                        store.remove(uploadedAlbumType, displayName);
                        if (!TextUtils.isEmpty(displayName2) && shellsByPath.containsKey(displayName2)) {
                            shellsByPath.remove(displayName2);
                        }
                    } else {
                        if (existed.getUrl().equalsIgnoreCase(displayName) && existed.getGroupId() == uploadedAlbumType) {
                            store.remove(uploadedAlbumType, displayName);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean updateShell(CloudImageInfo image) {
        if (image == null) {
            return false;
        }
        boolean shellUpdated = false;
        if (store != null) {
            // Only changes a shell already present under (albumType, displayName); unlike
            // addOrUpdateShell, it never adds unknown images.
            CloudImageItem existed = findShell(image.displayName, image.albumType);
            if (existed != null) {
                existed.updateFrom(image);
                shellUpdated = true;
            }
        }

        return shellUpdated;
    }
}
