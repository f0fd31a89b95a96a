/*
 * Persists GIF effect definitions in the gif_effect table, where a package effect lists its
 * children's effect ids in a child text column. insertAll writes each tree of EffectInfo objects
 * as flat rows, parents before children. loadAllEffects reads the rows back into a map keyed by
 * effect id and reattaches each package's children from that map. Most methods take the db
 * object's monitor so their reads and writes do not interleave. The handle comes from
 * GifEffectDbHelper, which caches one database in a static field.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GIF特效数据库的DAO操作<br/>
 */
public class GifEffectDao {
    private static volatile GifEffectDao instance;
    private SQLiteDatabase db = null;

    GifEffectDao(Context context) {
        db = GifEffectDbHelper.getDatabase(context);
    }

    /**
     * Lets the next getInstance build a new DAO. GifEffectDbHelper keeps its database in a static
     * field, so the new DAO gets the same database object back unless that field was reset.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Parses the child column, a list of ids joined by &~&: for example 4&~&7 gives [4, 7]. A null
     * or empty value returns null. A part that is not an integer makes Integer.parseInt throw,
     * which ends loadAllEffects with a null result.
     */
    private List<Integer> toChildIds(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        String childs = cursor.getString(cursor.getColumnIndex("child"));
        if (TextUtils.isEmpty(childs)) {
            return null;
        }
        String[] sp = childs.split("&~&");
        if (null == sp) {
            return null;
        }
        List<Integer> childList = new ArrayList<>();
        for (String childId : sp) {
            childList.add(Integer.parseInt(childId));
        }
        return childList;
    }

    /**
     * A null cursor gives null; reading the columns is left to EffectInfo.readFromCursor.
     */
    private EffectInfo toGifEffectInfo(Cursor cursor) {
        EffectInfo effectInfo = null;
        if (null != cursor) {
            effectInfo = new EffectInfo();
            effectInfo.readFromCursor(cursor);
        }
        return effectInfo;
    }

    /**
     * Inserts the effect first, then its children depth-first. counter counts the rows that insert
     * added; a -1 from insert is not counted. An insert error is printed and does not stop the
     * children from being inserted.
     */
    private int insertWithChildren(EffectInfo effectInfo) {
        int counter = 0;
        if (null == effectInfo) {
            return counter;
        }
        ContentValues cv = effectInfo.toContentValues();
        try {
            if (db.insert("gif_effect", null, cv) != -1) {
                counter++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EffectInfo> child = effectInfo.children;
        if (child != null && child.size() > 0) {
            for (EffectInfo childInfo : child) {
                counter += insertWithChildren(childInfo);
            }
        }
        return counter;
    }

    public static GifEffectDao getInstance(Context context) {
        if (GifEffectDao.instance == null) {
            synchronized (GifEffectDao.class) {
                if (GifEffectDao.instance == null) {
                    GifEffectDao.instance = new GifEffectDao(context);
                }
            }
        }
        return GifEffectDao.instance;
    }

    /**
     * Removes all rows. It returns true only when at least one row was deleted, so an already
     * empty table gives false, as do a closed db and an error.
     */
    public boolean deleteAll() {
        if (db == null) {
            return false;
        }
        try {
            synchronized (db) {
                if (!db.isOpen()) {
                    return false;
                }
                int res = db.delete("gif_effect", null, null);
                return res > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Map<Integer, EffectInfo> loadAllEffects() {
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Rows are read in descending id, so when two rows share an effect_id, the one read
            // last (the lower id) is what datas and relations keep.
            String sql = String.format("select * from %s ORDER BY id DESC", "gif_effect");
            Map<Integer, EffectInfo> datas = new HashMap<>();
            Map<Integer, List<Integer>> relations = new HashMap<>();
            synchronized (db) {
                if (!db.isOpen()) {
                    return null;
                }
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    EffectInfo effectInfo = toGifEffectInfo(cursor);
                    datas.put(effectInfo.effectId, effectInfo);
                    String el = "jdoe_gif_effect" + effectInfo.effectId;
                    relations.put(effectInfo.effectId, toChildIds(cursor));
                }
                // This second pass runs after all rows are in datas, so a child can be linked
                // wherever it sits in the table. Only rows flagged isPackage get children. A
                // listed id with no matching row adds null to the children list.
                Set<Integer> keys = datas.keySet();
                for (Integer key : keys) {
                    EffectInfo effectInfo = datas.get(key);

                    String el = "jdoe_gif_effect" + effectInfo.effectId;
                    if (effectInfo.isPackage) {
                        List<Integer> children = relations.get(key);
                        if (null != children) {
                            for (Integer i : children) {
                                if (effectInfo.children == null) {
                                    effectInfo.children = new ArrayList<>();
                                }
                                effectInfo.children.add(datas.get(i));
                            }
                        }
                    }
                }
                String el = "jdoe_gif_effect;" + datas.size();
            }
            // The map holds every row, both packages and the children linked into them.
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Inserts every tree in one transaction while holding the db monitor, and returns the number
     * of rows inserted. For a package with two children that all insert, the count is 3.
     * insertWithChildren catches its own errors, so one failed row does not roll back the others.
     */
    public int insertAll(List<EffectInfo> info) {
        if (db == null || info == null || info.size() <= 0) {
            return 0;
        }
        if (!db.isOpen()) {
            return 0;
        }
        synchronized (db) {
            int counter = 0;
            db.beginTransaction();
            try {
                for (EffectInfo effectInfo : info) {
                    counter += insertWithChildren(effectInfo);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return counter;
        }
    }

    /**
     * Sets src_path on every row whose effect_id equals info.effectId; for example, effect 12 is
     * matched through the argument "12". Returns the number of rows changed, which is 0 when none
     * match or the update throws. Unlike the other writes, it does not take the db monitor.
     */
    public int updateSrcPath(EffectInfo info) {
        if (db == null || info == null) {
            return 0;
        }
        if (!db.isOpen()) {
            return 0;
        }
        int counter = 0;
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("src_path", info.srcPath);
            String[] whereArgs = {"" + info.effectId};
            try {
                counter += db.update("gif_effect", cv, "effect_id=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return counter;
    }
}
