package com.tencent.gallerymanager.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The photo index survives an app update that upgrades gallery.db from an older version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryDatabaseHelperTest {

    @After
    public void tearDown() {
        if (GalleryDatabaseHelper.sharedDatabase != null) {
            GalleryDatabaseHelper.sharedDatabase.close();
        }
        GalleryDatabaseHelper.sharedDatabase = null;
        GalleryDatabaseHelper.instance = null;
    }

    @Test
    public void upgradeFromVersion12KeepsStoredImages() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("gallery.db");
        file.getParentFile().mkdirs();
        // gallery.db as version 12 left it: images_ext lacks face_landmarks, face_scores, frame_ms.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(ImageDao.createTableSql("images"));
        old.execSQL("CREATE TABLE images_ext(uniqueid TEXT primary key,blurscore FLOAT DEFAULT -1.0,modified_date LONG,face_num INTEGER DEFAULT -1.0,face_shapes BLOB,face_features BLOB,face_tags BLOB);");
        old.execSQL("INSERT INTO images(path,name) VALUES('/sdcard/DCIM/Camera/a.jpg','a.jpg')");
        old.setVersion(12);
        old.close();
        GalleryDatabaseHelper.sharedDatabase = null;
        GalleryDatabaseHelper.instance = null;

        SQLiteDatabase db = GalleryDatabaseHelper.openDatabase(app);

        Cursor c = db.rawQuery("select path from images", null);
        try {
            assertEquals(1, c.getCount());
        } finally {
            c.close();
        }
        db.rawQuery("select face_scores, frame_ms from images_ext", null).close();
    }
}
