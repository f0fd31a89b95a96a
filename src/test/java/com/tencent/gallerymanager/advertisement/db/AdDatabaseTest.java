package com.tencent.gallerymanager.advertisement.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.business.advertisement.ads.StoryAd;
import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.cloudconfig.configfile.advertise.AdConfig;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** The ad store kept by an older version of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdDatabaseTest {

    /** An ad.db of version 2 (orientation, no first_display_time) is upgraded, and a new ad config is stored and read back. */
    @Test
    public void versionTwoStoreUpgradesAndKeepsTheNewAds() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        File file = app.getDatabasePath(AdDatabaseHelper.DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(AdDatabaseHelper.DB_CREATE_AD.replace("first_display_time LONG,", ""));
        old.setVersion(2);
        old.close();

        StoryAd ad = new StoryAd();
        ad.adId = 7;
        ad.adType = 1;
        AdConfig config = new AdConfig();
        config.adVersion = 1;
        config.adList = Collections.<BaseAd>singletonList(ad);
        assertTrue(AdDatabase.getInstance(app).rebuildAds(config));

        ArrayList<BaseAd> stored = AdDatabase.getInstance(app).getAdsByType(1);
        assertEquals(1, stored.size());
        assertEquals(7, stored.get(0).adId);
    }
}
