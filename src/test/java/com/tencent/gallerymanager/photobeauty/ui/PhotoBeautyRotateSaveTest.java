package com.tencent.gallerymanager.photobeauty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.beauty.adapter.BeautyTabAdapter;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBeautyRotateSaveTest {

    /** A landscape photo opened in the editor, turned a quarter with Rotate and saved: the saved copy stands upright. */
    @Test
    public void rotateAndSaveWritesATurnedCopy() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        PhotoBeautyActivity.startEditWithImage(device.frame, -1, device.photos[0].getAbsolutePath(), 222);
        PhotoBeautyActivity editor = Robolectric.buildActivity(PhotoBeautyActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        PhotoDevice.idle();
        RecyclerView tools = findTools(editor.getWindow().getDecorView());
        tools.scrollToPosition(4);
        tools.measure(View.MeasureSpec.makeMeasureSpec(tools.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tools.getHeight(), View.MeasureSpec.EXACTLY));
        tools.layout(tools.getLeft(), tools.getTop(), tools.getRight(), tools.getBottom());
        tools.findViewHolderForAdapterPosition(4).itemView.performClick();

        ShadowActivity.IntentForResult rotate = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, rotate.requestCode);
        shadowOf(device.app).getNextStartedActivity();
        PhotoRotateActivity rotator = Robolectric.buildActivity(PhotoRotateActivity.class, rotate.intent).setup().get();
        rotator.findViewById(R.id.rotate_cw).performClick();
        rotator.findViewById(R.id.rotate_save).performClick();
        shadowOf(editor).receiveResult(rotate.intent, shadowOf(rotator).getResultCode(), shadowOf(rotator).getResultIntent());
        PhotoDevice.idle();

        java.util.List<File> before = java.util.Arrays.asList(new File(StoragePaths.getVideoDir()).listFiles());
        editor.findViewById(R.id.edit_save).performClick();
        assertTrue(PhotoDevice.await(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        assertEquals(PhotoShareAndProcessActivity.class.getName(),
                shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
        File saved = null;
        for (File f : new File(StoragePaths.getVideoDir()).listFiles()) {
            if (!before.contains(f)) {
                saved = f;
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAbsolutePath(), bounds);
        assertTrue(bounds.outWidth + "x" + bounds.outHeight, bounds.outHeight > bounds.outWidth);
    }

    private static RecyclerView findTools(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof BeautyTabAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findTools(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
