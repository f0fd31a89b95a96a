package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.SmartChoiceItem;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event.AlbumOperationEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.ImageInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** SmartChoiceDetailActivity opened by its start(): it shows the picked album's texts and its photos, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartChoiceDetailActivityTest {
    private Application app;
    private final ArrayList<ImageInfo> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        for (int i = 0; i < 3; i++) {
            File file = new File(app.getCacheDir(), "d" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
            ImageInfo image = new ImageInfo();
            image.path = file.getAbsolutePath();
            image.fileName = file.getName();
            image.size = 3;
            image.createTime = 1700000000000L + i * 60000L;
            image.modifyTime = image.createTime;
            ImageManager.getInstance().addOrUpdateImage(image);
            photos.add(image);
        }
    }

    private SmartChoiceDetailActivity open(SmartChoiceItem item) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SmartChoiceDetailActivity.start(caller, caller.findViewById(android.R.id.content), item);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(SmartChoiceDetailActivity.class.getName(), intent.getComponent().getClassName());
        SmartChoiceDetailActivity screen = Robolectric.buildActivity(SmartChoiceDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static SmartChoiceItem item(ArrayList<ImageInfo> images) {
        SmartChoiceItem item = new SmartChoiceItem();
        item.type = 1;
        item.detail = new SmartChoiceItem.Detail();
        item.detail.id = 7;
        item.detail.title = "West Lake";
        item.detail.subtitle = "November 14";
        item.detail.description = "A walk by the lake";
        for (ImageInfo image : images) {
            item.detail.imageIds.add(image.getKey());
        }
        return item;
    }

    @Test
    public void showsTheAlbumTextsAndItsPhotosNewestFirst() {
        SmartChoiceDetailActivity screen = open(item(photos));
        assertEquals("West Lake", ((TextView) screen.findViewById(R.id.main_title_tv)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertEquals(4, list.getAdapter().getItemCount());
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smart_choice_header_title);
        assertEquals("West Lake", header.getText().toString());
        TextView state = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smart_choice_header_state);
        assertTrue(state.getText().toString().startsWith("3 photos"));
        assertEquals(photos.get(2).path, SmartChoiceDetailActivity.detailInfo.images.get(0).path);
    }

    @Test
    public void photosPickedForTheAlbum_replaceItsPhotos() {
        SmartChoiceDetailActivity screen = open(item(photos));
        ArrayList<ImageInfo> picked = new ArrayList<>();
        picked.add(photos.get(0));
        screen.onEventMainThread(new AlbumOperationEvent(11, 0, picked));
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(photos.get(0).path, SmartChoiceDetailActivity.detailInfo.images.get(0).path);
    }

    @Test
    public void aPhotoDeletedFromThePhone_leavesTheAlbum() {
        SmartChoiceDetailActivity screen = open(item(photos));
        ImageListEvent deleted = new ImageListEvent(4);
        deleted.imageList = new ArrayList<>();
        deleted.imageList.add(photos.get(1));
        org.greenrobot.eventbus.EventBus.getDefault().post(deleted);
        ShadowLooper.idleMainLooper();
        assertEquals(2, SmartChoiceDetailActivity.detailInfo.images.size());
        assertEquals(3, screen.adapter.getItemCount());
    }

    @Test
    public void openedWithoutAnAlbum_closes() {
        SmartChoiceDetailActivity.detailInfo = null;
        SmartChoiceDetailActivity screen = Robolectric.buildActivity(SmartChoiceDetailActivity.class,
                new Intent(app, SmartChoiceDetailActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
    }
}
