/*
 * Stores ads in the local SQLite "advertisement" table and reads them back as typed BaseAd
 * objects. A lazily built singleton holds the database handle from AdDatabaseHelper. Most methods
 * lock on that handle and return a neutral value (0, false, null or an empty list) when it is null
 * or closed. rebuildAds ties the parts together: when the config version differs from the one
 * saved in PrefStore, it may clear the table, splits incoming ads into inserts and updates by
 * ad_id, writes both batches and saves the new version. Rows become objects through buildAd, which
 * chooses the class from the stored ad_type.
 */
package com.tencent.gallerymanager.advertisement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.business.advertisement.ads.AlertWindowAd;
import com.tencent.gallerymanager.business.advertisement.ads.BigPhotoAd;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyItemAd;
import com.tencent.gallerymanager.business.advertisement.ads.FrameTabAd;
import com.tencent.gallerymanager.business.advertisement.ads.MomentShareGiftAd;
import com.tencent.gallerymanager.business.advertisement.ads.MomentShareHongbaoAd;
import com.tencent.gallerymanager.business.advertisement.ads.MoreFragAd;
import com.tencent.gallerymanager.business.advertisement.ads.NotificationAd;
import com.tencent.gallerymanager.business.advertisement.ads.StoryAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.AdConfig;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.ArrayList;
import java.util.List;

public class AdDatabase {

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AdDatabase instance;
    /**
     * The same object as AdDatabaseHelper's static handle, and the monitor that the data methods
     * synchronize on. It is null if opening the database failed.
     */
    private SQLiteDatabase database = null;

    public static AdDatabase getInstance(Context context) {
        // An instance whose handle is null is replaced, so a later call tries to open the database
        // again instead of keeping a singleton with no handle.
        if (instance == null || instance.database == null) {
            synchronized (AdDatabase.class) {
                if (instance == null || instance.database == null) {
                    instance = new AdDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Package-private so callers go through getInstance.
     */
    AdDatabase(Context context) {
        database = AdDatabaseHelper.getDatabase(context);
    }

    /**
     * 插入广告列表
     */
    public int insertAds(ArrayList<BaseAd> ads) {
        // The result adds up the row ids returned by insert rather than counting rows: with new
        // ids 5 and 6 it is 11, not 2. insert reports -1 for a row it could not add.
        int id = 0;
        if (database == null || ads == null || ads.size() <= 0) {
            return id;
        }
        if (!database.isOpen()) {
            return id;
        }
        // All rows go in one transaction under the handle's lock. An exception on one row is
        // printed and that row skipped, so the other rows still commit.
        synchronized (database) {
            database.beginTransaction();
            try {
                long row;
                for (BaseAd ad : ads) {
                    if (ad != null) {
                        ContentValues cv = ad.toContentValues();
                        try {
                            row = database.insert("advertisement", null, cv);
                            id += (int) row;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached even when single rows failed. Only an exception outside the per-row
                // catch, such as one from toContentValues, skips this line, and endTransaction
                // then rolls back the whole batch.
                database.setTransactionSuccessful();
            } catch (Exception e) {

            } finally {
                database.endTransaction();
            }
            return id;
        }
    }

    /**
     * 更新广告列表
     */
    public int updateAds(ArrayList<BaseAd> ads) {
        // Returns the total number of rows changed. Rows match on ad_id, so an ad whose ad_id
        // appears in several stored rows updates all of them.
        int id = 0;
        if (database == null || ads == null || ads.size() <= 0) {
            return id;
        }
        if (!database.isOpen()) {
            return id;
        }
        synchronized (database) {
            database.beginTransaction();
            try {
                for (BaseAd ad : ads) {
                    // A null entry throws here and leaves the loop before
                    // setTransactionSuccessful, so the whole batch rolls back.
                    ContentValues cv = ad.toContentValues();
                    String[] args = {ad.adId + ""};
                    try {
                        int row = database.update("advertisement", cv, "ad_id=?", args);
                        id = id + (int) row;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }
            return id;
        }
    }

    /**
     * 隐藏指定广告
     *
     * @param ad 广告实体
     */
    public int hideAd(BaseAd ad) {
        // Sets is_hide to 1 on every row with the ad's ad_id and returns how many rows changed. A
        // null ad still commits an empty transaction and returns 0.
        int id = 0;
        if (database == null) {
            return id;
        }
        if (!database.isOpen()) {
            return id;
        }
        database.beginTransaction();
        try {
            if (ad != null) {
                ContentValues cv = new ContentValues();
                cv.put("is_hide", 1);
                String[] args = {ad.adId + ""};
                try {
                    int row = database.update("advertisement", cv, "ad_id=?", args);
                    id = id + (int) row;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
        return id;
    }


    /**
     * 获取指定广告
     *
     * @param adId 广告 ID
     */
    public BaseAd getAd(int adId) {
        // Returns the first row for adId as built by buildAd. It returns null when nothing
        // matches, when the handle is null or closed, or when the row's ad_type has no class.
        if (database == null) {
            return null;
        }
        BaseAd ad = null;
        Cursor c = null;
        try {
            String sql = String.format("select * from %s where ad_id=?", AdDatabaseHelper.DB_TABLE_AD);
            synchronized (database) {
                if (database.isOpen()) {
                    c = database.rawQuery(sql, new String[]{adId + ""});
                    // Returns from inside the loop on the first row; the finally block still
                    // closes the cursor.
                    while (c.moveToNext()) {
                        ad = buildAd(c);
                        return ad;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Returns ads of one type, most recently inserted first since id is autoincrement, and leaves
     * out rows buildAd cannot map. A null handle gives null but a closed one gives an empty list,
     * so callers must handle both.
     */
    public ArrayList<BaseAd> getAdsByType(int adType) {
        ArrayList<BaseAd> adsList = new ArrayList<>();
        if (database == null) {
            return null;
        }
        Cursor c = null;
        try {
            String sql = String.format("select * from %s where ad_type=? ORDER BY id DESC", AdDatabaseHelper.DB_TABLE_AD);
            synchronized (database) {
                if (database.isOpen()) {
                    c = database.rawQuery(sql, new String[]{adType + ""});
                    while (c.moveToNext()) {
                        BaseAd ad = buildAd(c);
                        if (ad != null) {
                            adsList.add(ad);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return adsList;
    }

    /**
     * 清除所有广告
     */
    public boolean clearAds() {
        // Deletes every row. The result is true only when delete reports a positive count.
        if (database == null) {
            return false;
        }
        boolean result = false;
        try {
            synchronized (database) {
                if (database.isOpen()) {
                    int id = database.delete("advertisement", null, null);
                    result = id > 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Chooses the class from the row's ad_type with the same code table as
     * AdConfigParser.parseAdConfig, then lets the object read the other columns. An unlisted code
     * gives null.
     */
    private BaseAd buildAd(Cursor cursor) {
        int type = cursor.getInt(cursor.getColumnIndex("ad_type"));
        BaseAd ad = null;
        switch (type) {
            case 9:
                ad = new BigPhotoAd();
                ad.readFromCursor(cursor);
                break;
            case 8:
                ad = new AlertWindowAd();
                ad.readFromCursor(cursor);
                break;
            case 6:
                ad = new NotificationAd();
                ad.readFromCursor(cursor);
                break;
            case 1:
                ad = new StoryAd();
                ad.readFromCursor(cursor);
                break;
            case 2:
                ad = new ClassifyBannerAd();
                ad.readFromCursor(cursor);
                break;
            case 3:
                ad = new ClassifyItemAd();
                ad.readFromCursor(cursor);
                break;
            case 4:
                ad = new TimeLineBannerAd();
                ad.readFromCursor(cursor);
                break;
            case 5:
                ad = new TimeLineItemAd();
                ad.readFromCursor(cursor);
                break;
            case 7:
            case 15:
                ad = new MoreFragAd();
                ad.readFromCursor(cursor);
                break;
            case 12:
                ad = new MomentShareGiftAd();
                ad.readFromCursor(cursor);
                break;
            case 13:
                ad = new MomentShareHongbaoAd();
                ad.readFromCursor(cursor);
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                ad = new FrameTabAd();
                ad.readFromCursor(cursor);
                break;
            case 21:
                ad = new BigPhotoAd();
                ad.readFromCursor(cursor);
                break;
            default:
                break;
        }
        return ad;
    }

    public int getAdCount() {
        int adCount = 0;
        if (database == null) {
            return adCount;
        }
        Cursor c = null;
        try {
            // The count query yields one row, so the loop reads it once. The result stays 0 when
            // the handle is null or closed or the query throws.
            String sql = String.format("select count(*) as adCount from %s ORDER BY id DESC", AdDatabaseHelper.DB_TABLE_AD);
            synchronized (database) {
                if (database.isOpen()) {
                    c = database.rawQuery(sql, null);
                    while (c.moveToNext()) {
                        adCount = c.getInt(c.getColumnIndex("adCount"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return adCount;
    }


    /**
     * 广告版本变化时重建广告数据
     */
    public boolean rebuildAds(AdConfig adConfig) {
        // Returns false and writes nothing when the handle or the config is null, or when the
        // version already matches.
        if (database == null || adConfig == null) {
            return false;
        }
        // The last applied version is kept in PrefStore under AD_VERSION, default 0. Any
        // difference, higher or lower, starts a rebuild.
        int localAdVersion = PrefStore.getInstance().getInt("AD_VERSION", 0);
        int newVersion = adConfig.adVersion;
        if (localAdVersion == newVersion) {
            return false;
        }
        String log = "reBuildAd: save version: " + newVersion;
        boolean hasSwitch = adConfig.hasSwitch;

        // With the clear-before flag the table is emptied first, and every incoming ad is then
        // inserted.
        if (hasSwitch) {
            clearAds();
        }
        List<BaseAd> adList = adConfig.adList;
        ArrayList<BaseAd> insertAds = new ArrayList<>();
        ArrayList<BaseAd> updateAds = new ArrayList<>();
        if (adList != null && adList.size() > 0) {
            for (BaseAd ad : adList) {
                // Runs one getAd query per ad. Without the flag, a known ad_id becomes an update
                // and has isHide reset on the object before it is written. Stored ads missing from
                // the new list stay in the table.
                if (getAd(ad.adId) == null || hasSwitch) {
                    insertAds.add(ad);
                } else {
                    ad.isHide = false;
                    updateAds.add(ad);
                }
            }
        }

        if (insertAds.size() > 0) {
            insertAds(insertAds);
        }

        if (updateAds.size() > 0) {
            updateAds(updateAds);
        }
        // Saved without checking the insert and update results, so this version is not applied
        // again even if some rows failed.
        PrefStore.getInstance().putInt("AD_VERSION", newVersion);


        return true;
    }
}
