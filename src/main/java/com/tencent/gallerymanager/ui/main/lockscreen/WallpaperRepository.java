/*
 * Adds null and empty checks around each WallpaperDao operation on wallpaper records, taking the
 * DAO from getInstance with the stored Context on every call. getWallpapers caps the stored set at
 * 18 rows, and deleteWallpaper removes a record's thumbnail file from disk before deleting its
 * row.
 */
package com.tencent.gallerymanager.ui.main.lockscreen;

import android.content.Context;
import android.text.TextUtils;

import app.storage.FileUtil;

import com.tencent.gallerymanager.database.WallpaperDao;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;

import java.util.List;

/*
 * 壁纸信息的数据库增删改查
 */

public class WallpaperRepository {
    private Context context;

    public WallpaperRepository(Context context) {
        this.context = context;
    }

    /*
     * 添加壁纸
     */
    public void addWallpapers(List<WallpaperDBItem> items) {
        if (items != null && items.size() > 0) {
            String mond = "addWallpapers_mon:" + WallpaperDao.getInstance(context).insert(items);
        }
    }

    /*
     * 获取壁纸，超过18条时删除多余的
     */
    public List<WallpaperDBItem> getWallpapers() {
        List<WallpaperDBItem> items = WallpaperDao.getInstance(context).queryAll();
        // With 20 rows, indices 18 and 19 are deleted, in whatever order queryAll returned them.
        // The loop bound stays fixed because deleteWallpaper removes rows from the database, not
        // from this list. The list is then re-read so the caller sees the result of those deletes.
        if (items.size() > 18) {
            for (int i = 18; i < items.size(); i++) {
                WallpaperDBItem temp = items.get(i);
                deleteWallpaper(temp);
            }
            items = WallpaperDao.getInstance(context).queryAll();
        }
        return items;
    }

    /*
     * 根据id查找一个item
     */
    public WallpaperDBItem findWallpaper(String id) {
        WallpaperDBItem item = null;
        if (!TextUtils.isEmpty(id)) {
            item = WallpaperDao.getInstance(context).query(id);
        }
        return item;
    }

    /*
     * 删除一个item
     */
    public void deleteWallpaper(WallpaperDBItem item) {
        if (item != null) {
            // The thumbnail file is removed only when a path is set and the file exists, but the
            // row is deleted either way.
            if (!TextUtils.isEmpty(item.thumbnailPath)) {
                if (FileUtil.fileExists(item.thumbnailPath)) {
                    FileUtil.deleteFile(item.thumbnailPath);
                }
            }
            WallpaperDao.getInstance(context).delete(item);
        }
    }

    public void updateWallpaper(WallpaperDBItem item) {
        if (item != null) {
            WallpaperDao.getInstance(context).update(item);
        }
    }
}
