package com.tencent.gallerymanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.tencent.gallerymanager.bean.AlbumCardInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.smartchoice.core.controller.SmartChoiceController;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** SmartChoiceService bound and started as MainActivity and the alarms start it: its scan stores album cards of the photos not backed up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartChoiceServiceTest {
    private static final String ALBUM = "com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_ALBUM";
    private static final String NOTIFY = "com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_NOTIFICATION";
    private Application app;
    private final ArrayList<File> files = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        network(ConnectivityManager.TYPE_WIFI);
        // one outing of nine photos a minute apart, then two photos a day later
        long t0 = 1700000000000L;
        for (int i = 0; i < 11; i++) {
            long time = i < 9 ? t0 + i * 60000L : t0 + 86400000L + i * 60000L;
            addPhoto("p" + i + ".jpg", time);
        }
    }

    private void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private void addPhoto(String name, long time) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        image.fileName = name;
        image.size = 3;
        image.createTime = time;
        image.modifyTime = time;
        ImageManager.getInstance().addOrUpdateImage(image);
        files.add(file);
    }

    @After
    public void tearDown() {
        // the image store outlives a test: its photos must not count in the next one
        for (File file : files) {
            file.delete();
        }
    }

    private ArrayList<AlbumCardInfo> waitForCards() throws Exception {
        File cache = new File(SmartChoiceController.cacheFilePath());
        for (int i = 0; i < 100 && !cache.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        return SmartChoiceController.loadCards(app);
    }

    @Test
    public void boundService_scanStoresTheOutingAsAnAlbumCard() throws Exception {
        ServiceController<SmartChoiceService> controller = Robolectric.buildService(SmartChoiceService.class).create();
        IBinder binder = controller.get().onBind(new Intent(app, SmartChoiceService.class));
        ((ServiceBinder) binder).getService().startSmartChoice(ALBUM);

        ArrayList<AlbumCardInfo> cards = waitForCards();
        assertEquals(1, cards.size());
        assertEquals(9, cards.get(0).paths.size());
        assertEquals(1700000000000L, cards.get(0).id);
        assertNotNull(cards.get(0).albumName);
        controller.destroy();
    }

    @Test
    public void notificationAction_tellsTheUserAboutNewAlbums() throws Exception {
        ServiceController<SmartChoiceService> controller = Robolectric.buildService(SmartChoiceService.class,
                new Intent(NOTIFY)).create().startCommand(0, 1);
        waitForCards();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 40 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("1 album"));
        controller.destroy();
    }

    @Test
    public void noNetwork_startsNoScan() throws Exception {
        network(-1);
        Robolectric.buildService(SmartChoiceService.class, new Intent(ALBUM)).create().startCommand(0, 1);
        Thread.sleep(500);
        assertTrue(!new File(SmartChoiceController.cacheFilePath()).exists());
    }
}
