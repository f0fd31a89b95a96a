package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag rules of the cloud recommend config, kept in classify_rule.db (ClassifyRuleDbHelper).
 * A row maps to a TagInfo as id = code, include = title (the summed score indices),
 * exclude = value (the vetoing tags) and value = tag (the threshold score).
 */
public class TagRuleRepository {

    private static final String TABLE = "classify_rule";

    private static TagRuleRepository instance;

    private final Context context;

    private TagRuleRepository(Context context) {
        this.context = context;
    }

    public static synchronized TagRuleRepository getInstance(Context context) {
        if (instance == null) {
            instance = new TagRuleRepository(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return context == null ? null : ClassifyRuleDbHelper.openDatabase(context);
    }

    /** Deletes every stored rule. */
    public synchronized void clearAll() {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        try {
            db.delete(TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Inserts the rules in one transaction; null items are skipped. */
    public synchronized void insertAll(List<TagInfo> rules) {
        SQLiteDatabase db = db();
        if (db == null || rules == null || rules.isEmpty()) {
            return;
        }
        try {
            db.beginTransaction();
            for (TagInfo info : rules) {
                if (info == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("id", info.code);
                values.put("include", info.title);
                values.put("exclude", info.value);
                values.put("value", info.tag);
                db.insert(TABLE, null, values);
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

    /** Every stored rule, in insertion order; empty when none or the database cannot be read. */
    public synchronized ArrayList<TagInfo> getAllRules() {
        ArrayList<TagInfo> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"id", "include", "exclude", "value"}, null, null, null, null, null);
            while (c.moveToNext()) {
                TagInfo info = new TagInfo();
                info.code = c.getInt(0);
                info.title = c.getString(1);
                info.value = c.getString(2);
                info.tag = c.getString(3);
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
}
