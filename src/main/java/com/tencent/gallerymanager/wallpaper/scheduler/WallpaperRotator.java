/*
 * Rotates the device wallpaper through a stored list, keeping the current index and the last
 * change time in AppConfig and the list in WallpaperRepository. rotateWallpaper moves the index on
 * by one, wrapping to zero, once the stored interval has passed, then applies that item's
 * thumbnail through WallpaperSetter. setRotateInterval stores a new interval and, when the enable
 * flag is set, reschedules the WallpaperAlarm; cancelRotation clears it.
 */
package com.tencent.gallerymanager.wallpaper.scheduler;

import android.content.Context;
import android.text.TextUtils;

import app.storage.FileUtil;

import com.tencent.gallerymanager.albumlock.base.BaseController;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.ui.main.lockscreen.WallpaperRepository;
import com.tencent.gallerymanager.ui.main.lockscreen.WallpaperSetter;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;

import java.util.List;

public class WallpaperRotator extends BaseController {

    private static final String TAG = "a";
    private WallpaperRepository dbHelper;
    private WallpaperAlarm alarm;

    public WallpaperRotator(Context context) {
        super(context);
        dbHelper = new WallpaperRepository(context);
        alarm = new WallpaperAlarm();
    }

    public void saveWallpapers(List<WallpaperDBItem> items) {
        if (dbHelper != null) {
            dbHelper.addWallpapers(items);
        }
    }

    public void rotateWallpaper() {
        try {
            // A missing last time reads as 0, so with the default interval of 86,400,000 ms (one
            // day) the first call passes the check.
            long lastTime = AppConfig.getLong(context, "W_PL_CT", 0L);
            long interval = AppConfig.getLong(context, "W_P_I_INT", 24L * 60 * 60 * 1000);
            long now = System.currentTimeMillis();
            if (now - lastTime >= interval) {
                // A missing index reads as -1, so the first rotation picks index 0; stored values
                // below -1 fail the check below and nothing happens.
                int initPos = AppConfig.getInt(context, "W_P_I", -1);
                int index = initPos + 1;
                if (index > -1) {
                    List<WallpaperDBItem> wallpapers = getWallpapers();
                    if (wallpapers != null && wallpapers.size() > 0) {
                        // Wraps at the end, e.g. a stored 2 with three wallpapers gives 3, which
                        // becomes 0.
                        if (index >= wallpapers.size()) {
                            index = 0;
                        }
                        AppConfig.putInt(context, "W_P_I", index);
                        // Index and time are saved before the file check, so a missing thumbnail
                        // still uses up this turn.
                        AppConfig.putLong(context, "W_PL_CT", System.currentTimeMillis());
                        // True only when a single wallpaper wraps back to itself (stored 0, size
                        // 1), so the unchanged wallpaper is not set again.
                        if (index == initPos) {
                            return;
                        }
                        WallpaperDBItem item = wallpapers.get(index);
                        if (!TextUtils.isEmpty(item.thumbnailPath) && FileUtil.fileExists(item.thumbnailPath)) {
                            // The result callbacks are empty, so success or failure is not
                            // recorded.
                            WallpaperSetter.setWallpaper(context, item.thumbnailPath, new WallpaperSetter.WallpaperSetCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<WallpaperDBItem> getWallpapers() {
        if (dbHelper != null) {
            return dbHelper.getWallpapers();
        }
        return null;
    }

    public WallpaperDBItem findWallpaper(String path) {
        if (dbHelper != null) {
            return dbHelper.findWallpaper(path);
        }
        return null;
    }

    public void addWallpaper(WallpaperDBItem item) {
        if (dbHelper != null) {
            dbHelper.addWallpapers(java.util.Collections.singletonList(item));
        }
    }

    public void setRotateInterval(long interval) {
        // The interval is stored even when rotation is off, so rotateWallpaper uses it either way;
        // the alarm is rescheduled only when the enable flag is true, otherwise any existing alarm
        // is left as it is.
        AppConfig.putLong(context, "W_P_I_INT", interval);
        if (alarm != null) {
            boolean enable = AppConfig.getBoolean(context, "W_P_I_E", false);
            if (enable) {
                alarm.scheduleAlarm(context, interval);
            }
        }
    }

    public void cancelRotation() {
        if (alarm != null) {
            alarm.cancelAlarm(context);
        }
    }

    public void removeWallpaper(WallpaperDBItem item) {
        if (dbHelper != null) {
            dbHelper.updateWallpaper(item);
        }
    }
}
