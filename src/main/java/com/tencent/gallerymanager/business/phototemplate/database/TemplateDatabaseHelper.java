/*
 * Opens and versions the SQLite file that holds the template and sticker tables for both DAOs.
 * getDatabase lazily builds one helper and one database handle and caches both in static fields.
 * onCreate builds the current schema. onUpgrade adds columns step by step from versions 1 and 2
 * and rebuilds the database for any other version or on error, and onDowngrade rebuilds whenever
 * the versions differ. After a rebuild, or an upgrade from 1 or 2, TemplateCache is asked to
 * resync its data off the calling thread.
 */
package com.tencent.gallerymanager.business.phototemplate.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCache;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class TemplateDatabaseHelper extends SQLiteOpenHelper
{
    private static String databaseName = "PETemplate.db";

    /**
     * Version 3 matches the schema in onCreate; onUpgrade's cases 1 and 2 bring older files up to
     * it.
     */
    private static final int DATA_BASE_VERSION = 3;

    /**
     * The cached handle given to every caller; it stays null until an open succeeds.
     */
    private static SQLiteDatabase readableDatabase = null;
    private static TemplateDatabaseHelper instance = null;

    // Drops every table, recreates the schema and reloads the template data afterwards.
    private void resetDatabase(SQLiteDatabase db)
    {
        try
        {
            // Every table listed in sqlite_master is dropped. An error stops the loop and is
            // printed, and onCreate still runs afterwards to recreate the two tables.
            Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext())
            {
                String name = cursor.getString(0);
                String sql = "DROP TABLE IF EXISTS " + name;
                db.execSQL(sql);
            }
            cursor.close();
        }
        catch  (Exception e)
        {
            e.printStackTrace();
        }

        onCreate(db);

        // The reload is not run inline: it is posted to the main looper and from there submitted
        // to the common thread pool, so syncFromConfig runs on a pool thread after this method has
        // returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                    @Override
                    public void run() {
                        TemplateCache.getInstance().syncFromConfig();
                    }
                },"reload template data");
            }
        });
    }

    /**
     * Synchronized so that concurrent callers build a single helper and handle. A SQLiteException
     * is printed and the cached value is returned, which is null on a first failure, and the next
     * call tries to open again.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context)
    {
        try
        {
            if (null == instance)
            {
                instance = new TemplateDatabaseHelper(context);
            }
            if (null == readableDatabase)
            {
                // Opening here is what triggers onCreate, onUpgrade or onDowngrade when the file
                // is missing or its version differs from 3.
                readableDatabase = instance.getReadableDatabase();
            }
        }
        catch (SQLiteException e)
        {
            e.getMessage();
            e.printStackTrace();
        }
        return readableDatabase;
    }

    public TemplateDatabaseHelper(Context context)
    {
        super(context, databaseName, null, DATA_BASE_VERSION);
    }

    private void addTemplateTagsColumn(SQLiteDatabase db)
    {
        StringBuilder sb = new StringBuilder(256);
        sb.append("ALTER TABLE ").append("TemplateInfo")
                .append(" ADD ").append("template_tags")
                .append(" ").append("TEXT")
                .append(";");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    private void addStateColumns(SQLiteDatabase db)
    {
        StringBuilder sb = new StringBuilder(512);
        sb.append("ALTER TABLE ").append("TemplateInfo")
                .append(" ADD ").append("state")
                .append(" ").append("INTEGER")
                .append(";");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("ALTER TABLE ").append("TemplateInfo")
                .append(" ADD ").append("state_time")
                .append(" ").append("TEXT")
                .append(";");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("ALTER TABLE ").append("TemplateInfo")
                .append(" ADD ").append("category_ids")
                .append(" ").append("TEXT")
                .append(";");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // This schema already includes template_tags, state, state_time and category_ids, so a
        // fresh install at version 3 needs none of the ALTER TABLE steps.
        String sql = "CREATE TABLE IF NOT EXISTS TemplateInfo(id LONG primary key,type INTEGER,preview_url TEXT,username TEXT,profile_url TEXT,size TEXT,content_rect TEXT,desc TEXT,border_id LONG,border_parts TEXT,stickers TEXT,portraits TEXT,filter_type INTEGER,create_time LONG,build_no INTEGER,index_no INTEGER,extendedInfo TEXT,template_tags TEXT,state INTEGER,state_time TEXT,category_ids TEXT);";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS StickerInfo(id LONG primary key,width INTEGER,height INTEGER,url TEXT,x INTEGER,y INTEGER,style INTEGER,angle INTEGER,extendedInfo TEXT);";
        db.execSQL(sql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion)
        {
            return;
        }
        try
        {
            resetDatabase(db);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String message = "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion;
        try
        {
            // Example: a file at version 1 runs case 1, adding template_tags, then falls into case
            // 2 for the state columns; a file at version 2 runs only case 2. Any other old
            // version, or an exception in a step, drops and rebuilds everything instead.
            switch (oldVersion)
            {
                case 1:
                {
                    addTemplateTagsColumn(db);
                    // fall through
                }
                case 2:
                {
                    addStateColumns(db);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                                @Override
                                public void run() {
                                    TemplateCache.getInstance().syncFromConfig();
                                }
                            },"reload template data");
                        }
                    });
                    break;
                }
                default:
                    resetDatabase(db);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            resetDatabase(db);
        }
    }
}
