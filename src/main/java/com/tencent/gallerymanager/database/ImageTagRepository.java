package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.FeatureInfo;
import com.tencent.gallerymanager.util.ByteConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The per-image tag records of the classifier, kept in classify_origin.db (ClassifyOriginDbHelper).
 * A row maps to a FeatureInfo as unique_id = name (the image key), move_in = ids (tags the user
 * added), move_out = faceIds (tags the user excluded), origins = the tag scores (read back as both
 * scores and weights) and human = rank. The id lists are stored as comma-separated text.
 */
public class ImageTagRepository {

    private static final String TABLE = "classify_origin";
    private static final String[] COLUMNS = {"unique_id", "move_in", "move_out", "origins", "human"};

    private static ImageTagRepository instance;

    private final Context context;

    private ImageTagRepository(Context context) {
        this.context = context;
    }

    public static synchronized ImageTagRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ImageTagRepository(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return context == null ? null : ClassifyOriginDbHelper.openDatabase(context);
    }

    /** Every stored record; empty when none or the database cannot be read. */
    public synchronized ArrayList<FeatureInfo> getAll() {
        return query(null, null);
    }

    /** The record of one image key (case ignored), or null. */
    public synchronized FeatureInfo findByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ArrayList<FeatureInfo> list = query("unique_id = ? COLLATE NOCASE", new String[]{key});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Inserts or replaces the record of info.name. */
    public synchronized void insert(FeatureInfo info) {
        SQLiteDatabase db = db();
        if (db == null || info == null || TextUtils.isEmpty(info.name)) {
            return;
        }
        try {
            db.insertWithOnConflict(TABLE, null, toValues(info), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Rewrites the given records in one transaction; records without a name are skipped. */
    public synchronized void updateAll(List<FeatureInfo> infos) {
        SQLiteDatabase db = db();
        if (db == null || infos == null || infos.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            for (FeatureInfo info : infos) {
                if (info == null || TextUtils.isEmpty(info.name)) {
                    continue;
                }
                db.update(TABLE, toValues(info), "unique_id = ?", new String[]{info.name});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignored) {
            }
        }
    }

    /** Deletes the records of the given image keys (case ignored). */
    public synchronized void deleteByKeys(List<String> keys) {
        SQLiteDatabase db = db();
        if (db == null || keys == null || keys.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    db.delete(TABLE, "unique_id = ? COLLATE NOCASE", new String[]{key});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignored) {
            }
        }
    }

    private ArrayList<FeatureInfo> query(String selection, String[] args) {
        ArrayList<FeatureInfo> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, selection, args, null, null, null);
            while (c.moveToNext()) {
                FeatureInfo info = new FeatureInfo();
                info.name = c.getString(0);
                info.ids = toIntList(c.getString(1));
                info.faceIds = toIntList(c.getString(2));
                byte[] origins = c.getBlob(3);
                if (origins != null) {
                    info.scores = toFloatList(ByteConverter.bytesToFloats(origins));
                    info.weights = new ArrayList<>(info.scores);
                }
                info.rank = c.getInt(4);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    private static ContentValues toValues(FeatureInfo info) {
        ContentValues values = new ContentValues();
        values.put("unique_id", info.name);
        values.put("move_in", toText(info.ids));
        values.put("move_out", toText(info.faceIds));
        ArrayList<Float> scores = info.scores != null ? info.scores : info.weights;
        if (scores != null) {
            float[] floats = new float[scores.size()];
            for (int i = 0; i < floats.length; i++) {
                floats[i] = scores.get(i);
            }
            values.put("origins", ByteConverter.floatsToBytes(floats));
        }
        values.put("human", info.rank);
        return values;
    }

    private static String toText(ArrayList<Integer> ids) {
        if (ids == null) {
            return null;
        }
        return TextUtils.join(",", ids);
    }

    private static ArrayList<Integer> toIntList(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (String part : text.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    private static ArrayList<Float> toFloatList(float[] floats) {
        ArrayList<Float> list = new ArrayList<>();
        if (floats != null) {
            for (float f : floats) {
                list.add(f);
            }
        }
        return list;
    }
}
