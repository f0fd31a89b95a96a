/*
 * Supplies the list of cache-clean items for the cleanup feature. getItems first tries the stored
 * cloud config: the text comes from a weakly held in-memory string cache or, failing that, from
 * the CloudClearPath file, and its "entrys" array is parsed item by item with
 * CacheCleanItem.fromJson. When nothing is stored or no item parses, six built-in items from
 * createDefaultItem are returned instead. The file object and the cache holder are static and
 * shared by all calls.
 */
package com.tencent.gallerymanager.ui.main.cleanup.clear.model;

import com.tencent.gallerymanager.ui.main.cleanup.clear.storage.ClearPathFile;
import com.tencent.gallerymanager.ui.main.cleanup.clear.storage.WeakStringCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CacheCleanItems {

    /**
     * Single instance that the static getItems uses to reach loadEntries.
     */
    public static final CacheCleanItems instance = new CacheCleanItems();

    /**
     * The cache holder is referenced only weakly. After collection, the cache is skipped and the
     * file is read again.
     */
    private static final WeakReference<WeakStringCache> cachedConfigRef = new WeakReference<>(new WeakStringCache());

    /**
     * This strong static reference keeps the file object reachable, so cachedFileRef below keeps
     * returning it.
     */
    private static final ClearPathFile cachedFile = new ClearPathFile("CloudClearPath");

    private static final WeakReference<ClearPathFile> cachedFileRef = new WeakReference<>(cachedFile);

    private CacheCleanItems() { }

    /**
     * Returns null when neither cache nor file gives non-blank text, an empty list when the JSON
     * is malformed or has no entries, and otherwise the items that parsed; getItems treats null
     * and empty the same way.
     */
    private final ArrayList<CacheCleanItem> loadEntries() {
        ArrayList<CacheCleanItem> models = new ArrayList<>();

        String content = null;
        WeakStringCache cache = cachedConfigRef.get();
        if (cache != null) {
            content = cache.getCachedValue();
        }
        // A cleared reference or blank cached text falls through to decrypting the file again.
        if (content == null || StringsKt.isBlank(content)) {
            ClearPathFile file = cachedFileRef.get();
            if (file != null) {
                content = file.read();
            }
            if (content == null || StringsKt.isBlank(content)) {
                return null;
            }
            // If the cache holder has already been collected, the text is simply not cached.
            if (cache != null) {
                cache.setCachedValue(content);
            }
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray itemArray = jsonObject.optJSONArray("entrys");
            if (itemArray != null && itemArray.length() > 0) {
                int total = itemArray.length();
                for (int i = 0; i < total; ++i) {
                    // Each array element is turned back into a string so fromJson can parse it;
                    // elements that fail to parse are skipped instead of stopping the loop.
                    String itemJsonString = itemArray.get(i).toString();
                    CacheCleanItem desc = CacheCleanItem.fromJson(itemJsonString);
                    if (desc != null) {
                        models.add(desc);
                    }
                }
                return models;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return models;
    }

    /**
     * Builds one built-in item from embedded JSON by type: 1 to 5 give items tied to an installed
     * package, 6 gives an "<always>" item, and any other value falls back to the same item as type
     * 1.
     */
    public static final CacheCleanItem createDefaultItem(int type) {
        CacheCleanItem item;
        switch (type) {
            case 1:
                item = CacheCleanItem.fromJson("{pkg:\"<install>com.android.settings\",word:\"系统缓存垃圾\",url:\"https://static.example/images/system_cache.png\",paths:[{path:\"<sd>/DCIM/.thumbnails\",recur:1,filter:\".nomedia\"},{path:\"<sd>/Android/data/com.miui.gallery\",recur:1,filter:\".nomedia\"},{path:\"<sd>/Android/data/com.vivo.gallery/cache\",recur:1,filter:\".nomedia\"}, {path:\"<sd>/Android/data/com.coloros.gallery3d/cache\",recur:1,filter:\".nomedia\"}, {path:\"<sd>/Android/data/com.android.gallery3d/cache\",recur:1,filter:\".nomedia\"},{path:\"<sd>/Android/data/com.sec.android.gallery3d/cache\",recur:1,filter:\".nomedia\"}]}");
                // Kotlin null check on the parsed item; it throws if the embedded JSON fails to
                // parse.
                Intrinsics.checkNotNullExpressionValue(item, "CacheCleanItemModel.fromJson(DEFAULT_SYSTEM)");
                break;
            case 2:
                item = CacheCleanItem.fromJson("{pkg:\"<install>com.tencent.mm\",word:\"微信缓存垃圾\",url:\"\",paths:[{path:\"<sd>/Android/data/com.tencent.mm/MicroMsg/<reg:.{32}>/sns\",recur:1,filter:\".nomedia\"},{path:\"<sd>/tencent/MicroMsg/<reg:.{32}>/sns\",recur:1,filter:\".nomedia\"},{path:\"<sd>/Android/data/com.tencent.mm/cache/<reg:.{32}>/sns\",recur:1,filter:\".nomedia\"},{path:\"<sd>/Android/data/com.tencent.mm/cache/<reg:.{32}>/finder\",recur:1,filter:\".nomedia\"}]}");
                Intrinsics.checkNotNullExpressionValue(item, "CacheCleanItemModel.fromJson(DEFAULT_WEIXIN)");
                break;
            case 3:
                item = CacheCleanItem.fromJson("{pkg:\"<install>com.tencent.mobileqq\",word:\"QQ缓存垃圾\",url:\"\",paths:[{path:\"<sd>/Android/data/com.tencent.mobileqq/cache\",recur:1,filter:\".nomedia\"},{path:\"<sd>/tencent/mobileqq/diskcache\",recur:1,filter:\".nomedia\"}]}");
                Intrinsics.checkNotNullExpressionValue(item, "CacheCleanItemModel.fromJson(DEFAULT_QIUQIU)");
                break;
            case 4:
                item = CacheCleanItem.fromJson("{pkg:\"<install>com.ss.android.ugc.aweme\",word:\"抖音缓存垃圾\",url:\"\",paths:[{path:\"<sd>/Android/data/com.ss.android.ugc.aweme/cache\",recur:1,filter:\".nomedia\"}]}");
                Intrinsics.checkNotNullExpressionValue(item, "CacheCleanItemModel.fromJson(DEFAULT_DOUYIN)");
                break;
            case 5:
                item = CacheCleanItem.fromJson("{pkg:\"<install>com.smile.gifmaker\",word:\"快手缓存垃圾\",url:\"\",paths:[{path:\"<sd>/Android/data/com.smile.gifmaker/cache/.awesome_cache\",recur:1,filter:\".nomedia\"}]}");
                Intrinsics.checkNotNullExpressionValue(item, "CacheCleanItemModel.fromJson(DEFAULT_KUAISHOU)");
                break;
            case 6:
                item = CacheCleanItem.fromJson("{pkg:\"<always>\",word:\"视频缓存垃圾\",url:\"https://static.example/images/video_cache.webp\",paths:[{path:\"<sd>/Android/data/com.tencent.weishi/cache/video_cache/local\",recur:1,filter:\".dat\"},{path:\"<sd>/Android/data/com.youku.phone/cache\",recur:1,filter:\"\"}, {path:\"<sd>/Android/data/com.tencent.mtt/cache\",recur:1,filter:\"\"}, {path:\"<sd>/Android/data/com.tencent.qqlive/cache\",recur:1,filter:\"\"}]}");
                Intrinsics.checkNotNullExpressionValue(item, "CacheCleanItemModel.fromJson(DEFAULT_VIDEO)");
                break;
            default:
                item = CacheCleanItem.fromJson("{pkg:\"<install>com.android.settings\",word:\"系统缓存垃圾\",url:\"https://static.example/images/system_cache.png\",paths:[{path:\"<sd>/DCIM/.thumbnails\",recur:1,filter:\".nomedia\"},{path:\"<sd>/Android/data/com.miui.gallery\",recur:1,filter:\".nomedia\"},{path:\"<sd>/Android/data/com.vivo.gallery/cache\",recur:1,filter:\".nomedia\"}, {path:\"<sd>/Android/data/com.coloros.gallery3d/cache\",recur:1,filter:\".nomedia\"}, {path:\"<sd>/Android/data/com.android.gallery3d/cache\",recur:1,filter:\".nomedia\"},{path:\"<sd>/Android/data/com.sec.android.gallery3d/cache\",recur:1,filter:\".nomedia\"}]}");
                Intrinsics.checkNotNullExpressionValue(item, "CacheCleanItemModel.fromJson(DEFAULT_SYSTEM)");
                break;
        }
        return item;
    }

    /**
     * Falls back to the defaults in the order 1, 3, 4, 5, 2, 6 when loading yields null or an
     * empty list; a stored config with at least one item replaces all defaults instead of adding
     * to them.
     */
    public static final ArrayList<CacheCleanItem> getItems() {
        CacheCleanItems instance = CacheCleanItems.instance;
        ArrayList<CacheCleanItem> cache = instance.loadEntries();
        if (cache == null || cache.isEmpty()) {
            cache = new ArrayList<>();
            cache.add(CacheCleanItems.createDefaultItem(1));
            cache.add(CacheCleanItems.createDefaultItem(3));
            cache.add(CacheCleanItems.createDefaultItem(4));
            cache.add(CacheCleanItems.createDefaultItem(5));
            cache.add(CacheCleanItems.createDefaultItem(2));
            cache.add(CacheCleanItems.createDefaultItem(6));
        }
        return cache;
    }

}
