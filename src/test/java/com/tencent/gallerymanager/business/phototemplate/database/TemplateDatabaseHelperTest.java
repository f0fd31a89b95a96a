package com.tencent.gallerymanager.business.phototemplate.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The template store kept by an older version of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateDatabaseHelperTest {

    /** A PETemplate.db of version 1 (no tags, state or category columns) keeps its template and gains the new columns. */
    @Test
    public void versionOneStoreUpgradesAndKeepsItsTemplates() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        File file = app.getDatabasePath("PETemplate.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE TemplateInfo(id LONG primary key,type INTEGER,preview_url TEXT,username TEXT,profile_url TEXT,size TEXT,content_rect TEXT,desc TEXT,border_id LONG,border_parts TEXT,stickers TEXT,portraits TEXT,filter_type INTEGER,create_time LONG,build_no INTEGER,index_no INTEGER,extendedInfo TEXT);");
        old.execSQL("INSERT INTO TemplateInfo(id,type,username) VALUES(42,0,'anna')");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new TemplateDatabaseHelper(app).getWritableDatabase();
        Cursor cursor = db.rawQuery("select id,template_tags,state,state_time,category_ids from TemplateInfo", null);
        try {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(42L, cursor.getLong(0));
        } finally {
            cursor.close();
            db.close();
        }
    }
}
