package com.tencent.gallerymanager.database;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The GIF effect store opens after an app update from the first database version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifEffectDbHelperTest {

    @After
    public void tearDown() {
        if (GifEffectDbHelper.database != null) {
            GifEffectDbHelper.database.close();
        }
        GifEffectDbHelper.database = null;
        GifEffectDbHelper.instance = null;
    }

    @Test
    public void upgradeFromVersion1OpensTheDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("gif_effect.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE gif_effect(id INTEGER primary key autoincrement,effect_id INTEGER,effect_name TEXT);");
        old.execSQL("INSERT INTO gif_effect(effect_id,effect_name) VALUES(7,'hearts')");
        old.setVersion(1);
        old.close();
        GifEffectDbHelper.database = null;
        GifEffectDbHelper.instance = null;

        SQLiteDatabase db = GifEffectDbHelper.getDatabase(app);

        assertNotNull(db);
        db.rawQuery("select is_border_protect from gif_effect", null).close();
    }
}
