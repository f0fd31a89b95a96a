/*
 * Keeps one in-memory sticker list for the process, seeded from the sticker database or, when that
 * is empty, from a built-in JSON list, and merges cloud sticker lists into it. syncWithDb does all
 * the work: it fills the cache once, matches cloud entries to cached ones by id as new, updated or
 * deleted, changes the cache, then writes the changes in one DAO batch. Every method that touches
 * either list holds the instance lock.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import com.tencent.gallerymanager.business.phototemplate.database.StickerDao;
import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StickerCache {

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed cache.
     */
    private static volatile StickerCache instance;

    public static StickerCache getInstance() {
        if (instance == null) {
            synchronized (StickerCache.class) {
                if (instance == null)
                    instance = new StickerCache();
            }
        }
        return instance;
    }

    /**
     * Display-order working copy; never reassigned, only changed in place under the instance lock,
     * with new cloud stickers appended at its end.
     */
    private volatile List<StickerInfo> cachedStickers = new ArrayList<>();
    private volatile ArrayList<StickerInfo> defaultStickers = null;

    private StickerCache() {
        // Null cloud data makes syncWithDb only fill the cache and return 0.
        syncWithDb(null, false);
    }

    private ArrayList<StickerInfo> getDefaultStickers() {
        loadDefaultStickers();
        return defaultStickers;
    }

    private synchronized void loadDefaultStickers() {
        if (defaultStickers == null) {
            defaultStickers = new ArrayList<>();
            StickerInfo.parseInto(defaultStickers,
                    "{\n  \"stickersInfo\": [\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/ce4231cbeb6353ddb481b50f778280ab.png\",\n      \"width\": 255,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 266,\n      \"ID\": 10123,\n      \"extendedInfo\": {}\n    },\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/0cc8713f333b4e9d6158a2f9673c0ce6.png\",\n      \"width\": 277,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 114,\n      \"ID\": 10094,\n      \"extendedInfo\": {}\n    },\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/f88ab2e84210b648deb1806e67790fe8.png\",\n      \"width\": 200,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 385,\n      \"ID\": 10057,\n      \"extendedInfo\": {}\n    },\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/44dcf8127d9c2837df88ff79be3e86b6.png\",\n      \"width\": 200,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 75,\n      \"ID\": 10056,\n      \"extendedInfo\": {}\n    },\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/7f618202ec28087a3b9c40788abb94f8.png\",\n      \"width\": 92,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 278,\n      \"ID\": 10095,\n      \"extendedInfo\": {}\n    },\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/e87cab21e2c1e3a590c670a1d67efaa8.png\",\n      \"width\": 200,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 230,\n      \"ID\": 10081,\n      \"extendedInfo\": {}\n    },\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/7a366d739cf78884b18d28fdad2a6a72.png\",\n      \"width\": 278,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 288,\n      \"ID\": 10122,\n      \"extendedInfo\": {}\n    },\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/e7c94af897e7e47c68afd88ed2420483.png\",\n      \"width\": 200,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 230,\n      \"ID\": 10083,\n      \"extendedInfo\": {}\n    },\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/3987689efa2f7552f161daec554acad5.png\",\n      \"width\": 200,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 186.5,\n      \"ID\": 10054,\n      \"extendedInfo\": {}\n    },\n    {\n      \"style\": 0,\n      \"urlString\": \"https://cdn.example/captureConfighub/2894749abb1002a8a1ae7b8a20306f98.png\",\n      \"width\": 200,\n      \"y\": 0,\n      \"x\": 0,\n      \"height\": 230,\n      \"ID\": 10082,\n      \"extendedInfo\": {}\n    }\n  ]\n}");
        }
    }

    /**
     * Returns 0 when nothing needed writing or the batch succeeded, else the applyBatch result.
     * Example: cache ids {1,2,3}, cloud {2,4,4}, shouldDelete true: duplicates collapse to {2,4};
     * 2 matches and is upserted only if updateFrom reports a change; 1 and 3 are deleted; 4 is
     * new, so the cache becomes {2,4} and the batch upserts 4 and deletes 1 and 3.
     */
    private synchronized int syncWithDb(List<StickerInfo> cloudStickers, boolean shouldDelete) {
        // 初始化
        if (cachedStickers.isEmpty()) {
            // Runs whenever the cache is empty on entry, so an empty cache is reloaded before any
            // merge.
            List<StickerInfo> stickersFromDb = StickerDao.getInstance(AppContextHolder.context).getAllStickers();

            if (!stickersFromDb.isEmpty())
                cachedStickers.addAll(stickersFromDb);
            else {
                // 数据库为空，使用内置的默认贴纸
                loadDefaultStickers();
                // The list is copied but its StickerInfo objects are shared, so a cached default
                // is the same object as the one in defaultStickers.
                cachedStickers.addAll(defaultStickers);
            }
        }

        if (cloudStickers == null)
            return 0;
        if (cachedStickers.isEmpty()) {
            return 0;
        }
        // An empty cloud list is replaced by the defaults, added into the caller's own list, so
        // with shouldDelete it does not delete every cached sticker.
        if (cloudStickers.isEmpty()) {
            loadDefaultStickers();
            cloudStickers.addAll(defaultStickers);
        }

        ArrayList<StickerInfo> newStickers = new ArrayList<>();
        ArrayList<StickerInfo> updateStickers = new ArrayList<>();
        ArrayList<StickerInfo> deletedStickers = new ArrayList<>();

        // 云端去重
        HashMap<Object, StickerInfo> map = new HashMap<>();
        for (StickerInfo stickerInfo : cloudStickers) {
            map.put(stickerInfo.id, stickerInfo);
        }
        ArrayList<StickerInfo> newCloudStickers = new ArrayList<>(map.values());

        // Matched cloud entries are removed, so afterwards newCloudStickers holds only ids absent
        // from the cache.
        for (StickerInfo stickerInfo : cachedStickers) {
            boolean contained = false;
            boolean needUpdate = false;
            Iterator<StickerInfo> itNew = newCloudStickers.iterator();
            int index = 0;
            while (itNew.hasNext()) {
                StickerInfo cloudSticker = itNew.next();
                if (stickerInfo.id == cloudSticker.id) {
                    // 云端已存在
                    newCloudStickers.remove(index);
                    contained = true;
                    // Its boolean result decides whether this cached sticker joins the upsert
                    // batch.
                    needUpdate = stickerInfo.updateFrom(cloudSticker);
                    break;
                }
                index++;
            }

            if (!contained) {
                // Without shouldDelete, cached stickers missing from the cloud stay in both cache
                // and database.
                if (shouldDelete) {
                    // 云端不存在
                    deletedStickers.add(stickerInfo);
                }
            } else if (needUpdate) {
                updateStickers.add(stickerInfo);
            }
            // 否则本地和最新云端数据相同，不做处理
        }

        if (!newCloudStickers.isEmpty()) {
            // 云端剩下都是新数据
            newStickers.addAll(newCloudStickers);
        }

        if (!deletedStickers.isEmpty()) {
            // refresh 缓存
            for (StickerInfo stickerInfo : deletedStickers) {
                cachedStickers.remove(stickerInfo);
            }
        }

        if (!newStickers.isEmpty()) {
            // 直接放在了缓存后面
            cachedStickers.addAll(newStickers);
        }

        // 持久化
        int dbResult = 0;
        if (!newStickers.isEmpty() || !updateStickers.isEmpty() || !deletedStickers.isEmpty()) {
            ArrayList<StickerInfo> upsertStickers = new ArrayList<>();
            upsertStickers.addAll(newStickers);
            upsertStickers.addAll(updateStickers);

            dbResult = StickerDao.getInstance(AppContextHolder.context).applyBatch(upsertStickers, deletedStickers);

            // Sticker files are deleted only after a zero result; the cache was already changed
            // above whatever the batch returned.
            if (dbResult == 0) {
                // DB 应用成功，删除对应资源
                TemplateFileCache.getInstance().deleteStickers(deletedStickers);
            }
        }

        return dbResult;
    }

    public synchronized int refreshStickers(ArrayList<StickerInfo> cloudStickers, boolean shouldDelete) {
        return syncWithDb(cloudStickers, shouldDelete);
    }

    /**
     * Returns a copy while the cache has entries; when it is empty it hands back the defaults list
     * object itself.
     */
    public synchronized List<StickerInfo> getStickers() {
        if (!cachedStickers.isEmpty())
            return new ArrayList<>(cachedStickers);
        else
            return getDefaultStickers();
    }

}
