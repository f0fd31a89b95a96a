package com.tencent.gallerymanager.business.phototemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCache;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.adapter.SelectPhotoGridAdapter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectTimelineFragment;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import com.tencent.tmf.shark.server.CloudServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoTemplateListActivityTest {

    /** Opened from the senior-tools entry: lists the available templates, records the first entry, back closes it. */
    @Test
    public void openedFromToolsListsTemplates() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AppManager.getInstance().application = RuntimeEnvironment.getApplication();
        ActivityStack.getInstance().init();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoTemplateListActivity.start(caller, 113);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(113, intent.getIntExtra("key_from_source", 0));

        PhotoTemplateListActivity screen = Robolectric.buildActivity(PhotoTemplateListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.template_list_view);
        int expected = TemplateCache.getInstance().getAvailableTemplates().size();
        assertTrue(expected > 0);
        assertEquals(expected, list.getAdapter().getItemCount());
        assertTrue(PrefStore.getInstance().getLong("photo_template_first_enter_time", 0L) > 0L);

        screen.findViewById(R.id.title_bar_back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static void addPhoto(String dir, String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        image.fileName = name;
        image.size = 3;
        image.createTime = 1718000000000L;
        image.modifyTime = 1718000000000L;
        ImageManager.getInstance().addOrUpdateImage(image);
    }

    /** A template's photo picker (from 112) has a Confirm button and offers the camera photo, neither the GIF nor the screenshot. */
    @Test
    public void templatePhotoPickerOffersNoGifOrScreenshot() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AppManager.getInstance().application = RuntimeEnvironment.getApplication();
        ActivityStack.getInstance().init();
        addPhoto("DCIM/Camera", "face.jpg");
        addPhoto("DCIM/Camera", "dance.gif");
        addPhoto("Pictures/Screenshots", "shot.png");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoTemplateListActivity.start(caller, 113);
        PhotoTemplateListActivity screen = Robolectric.buildActivity(PhotoTemplateListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        screen.selectPhotoForTemplate(TemplateCache.getInstance().getAvailableTemplates().get(0), false);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectCloudPhotoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(112, SelectPhotoManager.getInstance().config.fromType);
        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class, pick).setup().get();
        assertEquals("Confirm", ((TextView) picker.findViewById(R.id.tv_bottom_wide)).getText().toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.editor_bottom_bar).getVisibility());

        SelectTimelineFragment photos = null;
        for (Fragment tabs : picker.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                if (page instanceof SelectTimelineFragment && photos == null) {
                    photos = (SelectTimelineFragment) page;
                }
            }
        }
        SelectPhotoGridAdapter adapter = (SelectPhotoGridAdapter) ((RecyclerView) photos.getView()
                .findViewById(R.id.rv_recycler_view)).getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < 100 && offered.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int n = 0; n < adapter.getItemCount(); n++) {
                if (adapter.getItemAt(n) != null && adapter.getItemAt(n).imageInfo != null) {
                    offered.add(new File(adapter.getItemAt(n).imageInfo.path).getName());
                }
            }
        }
        assertEquals(1, offered.size());
        assertEquals("face.jpg", offered.get(0));
    }

    /**
     * The list shows each template's art, fetched from the app's server ("gallery.server"); tapping the
     * first template's make-same button fetches its parts from there too, and the one-photo picker opens.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void templatesShowTheirArtAndMakeSameOpensThePicker() throws Exception {
        CloudServer server = CloudServer.start(0, 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        // The device's storage: mounted, with room for the parts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        try {
            AppContextHolder.init(RuntimeEnvironment.getApplication());
            AppManager.getInstance().application = RuntimeEnvironment.getApplication();
            ActivityStack.getInstance().init();
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            PhotoTemplateListActivity.start(caller, 113);
            PhotoTemplateListActivity screen = Robolectric.buildActivity(PhotoTemplateListActivity.class,
                    shadowOf(caller).getNextStartedActivity()).setup().get();
            RecyclerView list = screen.findViewById(R.id.template_list_view);
            ImageView preview = list.getChildAt(0).findViewById(R.id.template_preview_image);
            for (int i = 0; i < 250 && !(preview.getDrawable() instanceof BitmapDrawable); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The first template's placeholder preview is its colour (0xe57373) inside a white frame,
            // decoded as RGB_565 (the app's Glide default), which reads back as 0xe77173.
            Bitmap art = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            assertEquals(0xffe77173, art.getPixel(art.getWidth() / 2, art.getHeight() / 2));
            View decor = screen.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            new File("target/screens").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screens/photo-templates.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            list.getChildAt(0).findViewById(R.id.template_make_same_btn).performClick();
            Intent picker = null;
            for (int i = 0; i < 250 && picker == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                picker = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(20);
            }
            assertEquals(SelectCloudPhotoActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(112, SelectPhotoManager.getInstance().config.fromType);
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }
}
