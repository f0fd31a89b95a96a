package com.tencent.gallerymanager.service.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.tencent.gallerymanager.service.dataaccess.ipc.MmgrCallback;

import common.foundation.platform.app.base.context.AppContextHolder;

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
public class MmgrAccessServiceTest {

    /**
     * Bound as the phone manager binds it: a call from any other package is refused before it is read, and a
     * request while nobody is signed in gets exactly one card, the "not logged in" one.
     */
    @Test
    public void refusesOtherCallersAndAnswersOneLoginCardWhenSignedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        MmgrAccessService service = Robolectric.buildService(MmgrAccessService.class).create().get();
        IBinder binder = service.onBind(new Intent());

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.tencent.gallerymanager.service.dataaccess.aidl.IMmgrAccessService");
        assertFalse(binder.transact(3, data, reply, 0));
        data.recycle();
        reply.recycle();

        final List<List<String>> answers = new ArrayList<>();
        ((com.tencent.gallerymanager.service.dataaccess.ipc.MmgrAccessService) binder).onRequestResults(new MmgrCallback.Stub() {
            @Override
            public void onResult(String json) {
            }

            @Override
            public void onResults(List<String> jsonList) {
                answers.add(jsonList);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });
        assertEquals(1, answers.size());
        assertEquals(1, answers.get(0).size());
        assertTrue(answers.get(0).get(0).length() > 0);
    }
}
