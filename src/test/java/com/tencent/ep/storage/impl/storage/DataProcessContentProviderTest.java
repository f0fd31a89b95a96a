package com.tencent.ep.storage.impl.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ep.storage.api.DatabaseHolder;
import com.tencent.ep.storage.api.DbCallback;
import com.tencent.ep.storage.api.ProviderAccess;
import com.tencent.wcdb.database.SQLiteDatabase;

import epstg.StorageContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataProcessContentProviderTest {
    private static final String AUTHORITY = "com.tencent.gallerymanager.DataProcessContentProvider";

    @Before
    public void setUp() {
        StorageContext.appContext = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DataProcessContentProvider.class, AUTHORITY);
    }

    @After
    public void tearDown() {
        DataProcessContentProvider.disabled = false;
    }

    @Test
    public void encryptedDatabaseRegisteredLikeTheEventStoreIsReachedThroughTheProvider() {
        // registered as StorageManagerImpl.registerDatabase(true, ...) does for dralerex's event store
        StorageCore.getInstance().registerEncryptedDb("event_db_provider",
                new DatabaseHolder(true, "event_db", 1, new DbCallback() {
                    @Override
                    public void onCreate(Object db) {
                        ((SQLiteDatabase) db).execSQL("create table if not exists event_encrypt_table"
                                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,seq TEXT,data BLOB)");
                    }

                    @Override
                    public void onUpgrade(Object db, int oldVersion, int newVersion) {
                    }

                    @Override
                    public void onDowngrade(Object db, int oldVersion, int newVersion) {
                    }
                }).getEncryptDb());
        ProviderAccess provider = StorageCore.getInstance().getProvider("event_db_provider", -1);

        ContentValues values = new ContentValues();
        values.put("seq", "7");
        values.put("data", new byte[]{1, 2});
        assertTrue(provider.insertRow("event_encrypt_table", values) > 0);
        Cursor cursor = provider.queryTable("event_encrypt_table", new String[]{"seq"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("7", cursor.getString(0));
        cursor.close();

        assertEquals(1, provider.deleteRows("event_encrypt_table", "seq=7", null));
    }

    @Test
    public void disabledProviderAndForeignUrisReachNoInnerProvider() {
        ProviderAccess provider = StorageCore.getInstance().getProvider("DefaultDBProvider", -1);
        provider.execSQL("create table if not exists t(a TEXT)");
        // an authority the registry does not know reaches no inner provider
        assertNull(RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + AUTHORITY + "/NoSuchProvider/table/t"), null, null, null, null));

        DataProcessContentProvider.disabled = true;
        ContentValues values = new ContentValues();
        values.put("a", "x");
        assertEquals(-1, provider.insertRow("t", values));
        assertNull(DataProcessContentProvider.toProviderUri(Uri.parse("content://x/y")));
    }
}
