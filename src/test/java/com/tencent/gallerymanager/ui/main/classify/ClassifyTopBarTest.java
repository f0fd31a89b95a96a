package com.tencent.gallerymanager.ui.main.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.main.localsearch.LocalSearchActivity;
import com.tencent.gallerymanager.ui.main.localsearch.LocalSearchEditText;
import com.tencent.gallerymanager.ui.main.timeline.PhotoThumbTimelineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The Albums tab's top bar from the start: its search box opens the search, which finds our photo of 2023 by "2023年". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ClassifyTopBarTest {

    @Test
    public void albumsTabSearchFindsPhotoByYear() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        device.frame.findViewById(R.id.tv_frame_float_classify).performClick();
        PhotoDevice.idle();
        View search = device.frame.findViewById(R.id.et_frame_titile_search);
        assertTrue(search != null && search.isShown());
        picture(device.frame, "AlbumsTab-TopBar.png");
        search.performClick();
        LocalSearchActivity screen = Robolectric.buildActivity(LocalSearchActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        EditText edit = ((LocalSearchEditText) screen.findViewById(R.id.lset_local_search_titile_search)).getEditText();
        edit.setText("2023年");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View loading = screen.findViewById(R.id.tll_local_search);
        assertTrue(PhotoDevice.await(() -> loading.getVisibility() != View.VISIBLE));
        List<String> names = new ArrayList<>();
        for (TimeLineItem item : ((PhotoThumbTimelineFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_photo)).getAdapter().getDataList()) {
            if (!item.isHeader() && item.imageInfo instanceof ImageInfo) {
                names.add(((ImageInfo) item.imageInfo).fileName);
            }
        }
        picture(screen, "LocalSearch-2023.png");
        assertEquals(List.of("beach.jpg"), names);
    }

    private static void picture(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target/screens", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
