package com.tencent.gallerymanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.ui.adapter.LocalTimelineAdapter;
import com.tencent.gallerymanager.ui.main.timeline.PhotoThumbTimelineFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The main screen as the Photos tab's host: select mode's bars, their Delete, and the back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SelectModeTest {

    /** Long-press a photo: the bars show; Delete (confirmed) removes it from the timeline and its folder; back leaves select mode. */
    @Test
    public void longPressBarDeleteAndBack() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        FrameActivity frame = device.frame;
        PhotoThumbTimelineFragment2 timeline = (PhotoThumbTimelineFragment2) frame.getSupportFragmentManager().findFragmentByTag("f0");
        RecyclerView grid = frame.findViewById(R.id.rv_recycler_view);
        assertTrue(PhotoDevice.await(() -> cell(grid, device.photos[0]) != null));

        cell(grid, device.photos[0]).performLongClick();
        PhotoDevice.idle();
        View bar = frame.findViewById(R.id.include_editor_bottom_bar);
        View delete = frame.findViewById(R.id.bottom_bar_menu_id_5);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.main_bottom_tab).getVisibility());
        assertEquals("1 selected", ((TextView) frame.findViewById(R.id.tv_editor_title)).getText().toString());
        MainScreenJobs.picture(frame.getWindow().getDecorView(), "SelectMode-Photos.png");
        assertTrue(delete.getWidth() > 100 && delete.getHeight() > 50 && bar.getHeight() < 300);

        delete.performClick();
        PhotoDevice.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), frame.getString(R.string.confirm)).performClick();
        assertTrue(PhotoDevice.await(() -> !device.photos[0].exists() && cell(grid, device.photos[0]) == null
                && timeline.getAdapter().getPositionByPath(device.photos[0].getPath()) < 0));
        assertEquals(View.VISIBLE, frame.findViewById(R.id.main_bottom_tab).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.placeholder).getVisibility()); // no band left under the tool strip

        cell(grid, device.photos[1]).performLongClick();
        PhotoDevice.idle();
        assertTrue(timeline.getAdapter().isSelectMode());
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        PhotoDevice.idle();
        assertFalse(timeline.getAdapter().isSelectMode());
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(frame.isFinishing());
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The grid's cell showing the photo, or null. */
    public static View cell(RecyclerView grid, File photo) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            int position = grid.getChildAdapterPosition(grid.getChildAt(i));
            GalleryItem item = ((LocalTimelineAdapter) grid.getAdapter()).getItem(position);
            if (item != null && item.itemType == 1 && item.imageInfo != null && photo.getPath().equals(item.imageInfo.path)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
