package com.tencent.gallerymanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.tmsecurelite.privacy.IPrivacyService;
import com.tencent.tmsecurelite.privacy.PrivacyServiceStub;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoGalleryServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
    }

    private IBinder bind() {
        Intent intent = new Intent(app, PhotoGalleryService.class);
        PhotoGalleryService service = Robolectric.buildService(PhotoGalleryService.class, intent).create().get();
        return service.onBind(intent);
    }

    private static Parcel call(IBinder binder, int code, Object arg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IPrivacyService.DESCRIPTOR);
        if (arg instanceof String) {
            data.writeString((String) arg);
        } else if (arg instanceof Boolean) {
            data.writeInt((Boolean) arg ? 1 : 0);
        } else if (arg instanceof Integer) {
            data.writeInt((Integer) arg);
        }
        assertTrue(binder.transact(code, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        data.recycle();
        return reply;
    }

    /** A client that binds stores the passwords and type through the binder, and a later binding reads them back ("" before any is set). */
    @Test
    public void boundClientSetsAndReadsThePrivacyPasswords() throws Exception {
        IBinder binder = bind();
        assertEquals("", call(binder, PrivacyServiceStub.TRANSACTION_getSecureSpacePassword, null).readString());

        call(binder, PrivacyServiceStub.TRANSACTION_setSecureSpacePassword, "2580");
        call(binder, PrivacyServiceStub.TRANSACTION_setPrivacySafeQQ, "10001");
        call(binder, PrivacyServiceStub.TRANSACTION_setPrivacyUnifiedPasswordType, 2);

        IBinder again = bind();
        assertEquals("2580", call(again, PrivacyServiceStub.TRANSACTION_getSecureSpacePassword, null).readString());
        assertEquals("10001", call(again, PrivacyServiceStub.TRANSACTION_getPrivacySafeQQ, null).readString());
        assertEquals(2, call(again, PrivacyServiceStub.TRANSACTION_getPrivacyUnifiedPasswordType, null).readInt());
        assertEquals("", call(again, PrivacyServiceStub.TRANSACTION_getFileSafePassword, null).readString());
    }

    /** Turning the private-space entrance off stores it, makes the guide follow it while never shown, and asks the album tab to reload. */
    @Test
    public void entranceSwitchIsStoredAndReloadsTheAlbums() throws Exception {
        Reloads reloads = new Reloads();
        EventBus.getDefault().register(reloads);
        IBinder binder = bind();
        assertEquals(1, call(binder, PrivacyServiceStub.TRANSACTION_getPrivacyEntranceStatus, null).readInt());

        call(binder, PrivacyServiceStub.TRANSACTION_setPrivacyEntranceStatus, false);

        assertEquals(0, call(binder, PrivacyServiceStub.TRANSACTION_getPrivacyEntranceStatus, null).readInt());
        assertFalse(PrefStore.getInstance().getBoolean("open_albumset_privatespace_entrance", true));
        assertFalse(PrefStore.getInstance().getBoolean("privacy_guide_show", true));
        assertEquals(1, reloads.ids.size());
        assertEquals(1, (int) reloads.ids.get(0));
        EventBus.getDefault().unregister(reloads);
    }

    public static class Reloads {
        public final List<Integer> ids = new ArrayList<>();

        @Subscribe
        public void onEvent(ClassifyEvent event) {
            ids.add(event.eventId);
        }
    }
}
