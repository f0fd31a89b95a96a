package com.tencent.gallerymanager.business.babyalbum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.host.DeviceMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;


@RunWith(RobolectricTestRunner.class)
public class BabyAlbumInfoActivityTest {

    private BabyAlbumInfoActivity open(File photo) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BabyFaceDbItem> faces = new ArrayList<>();
        faces.add(new BabyFaceDbItem(photo.getAbsolutePath(), photo.getAbsolutePath(), -1));
        BabyAlbumInfoActivity.start(caller, faces);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(BabyAlbumInfoActivity.class, intent).setup().get();
    }

    /** A new baby is offered the first default name; once the first baby has an album, the next is offered the second. */
    @Test
    public void secondBabyGetsTheSecondDefaultName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.install();
        File first = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "BABY_1.jpg", 1710066600000L, 0xfff0c0c0, 1280, 960);
        File second = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "BABY_2.jpg", 1710070200000L, 0xffc0c0f0, 1280, 960);

        BabyAlbumInfoActivity screen = open(first);
        assertEquals("大宝", ((EditText) screen.findViewById(R.id.baby_info_name)).getText().toString());
        // The first baby's album, as the screen's creation stores it.
        BabyAccount firstBaby = new BabyAccount();
        firstBaby.babyId = 1;
        firstBaby.babyName = "大宝";
        firstBaby.babyBirthday = 1710066600000L;
        ArrayList<BabyFaceDbItem> faces = new ArrayList<>();
        faces.add(new BabyFaceDbItem(first.getAbsolutePath(), first.getAbsolutePath(), -1));
        assertTrue(BabyAlbumManager.getInstance().addAccount(firstBaby, faces, 1));
        assertEquals(1, BabyAlbumManager.getInstance().getAccountCount());

        assertEquals("二宝", ((EditText) open(second).findViewById(R.id.baby_info_name)).getText().toString());
    }
}
