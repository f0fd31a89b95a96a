package com.tencent.gallerymanager.cache.database;

import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudDatabaseHelperTest {

    @After
    public void tearDown() {
        CloudDatabaseHelper.closeDatabase();
    }

    /** A version-5 account file opened by this build gets the feed_source column on feed_info. */
    @Test
    public void upgradeFromVersionFiveAddsFeedSource() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("cloud_data_u5.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE feed_info(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "album_id INTEGER,feed_id INTEGER,message TEXT)");
        old.setVersion(5);
        old.close();

        SQLiteDatabase db = CloudDatabaseHelper.getDatabase(app, "u5");
        boolean found = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(feed_info)", null);
        while (cursor.moveToNext()) {
            found |= "feed_source".equals(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        assertTrue(found);
    }
}
