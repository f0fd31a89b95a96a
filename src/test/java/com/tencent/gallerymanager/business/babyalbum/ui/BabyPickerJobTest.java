package com.tencent.gallerymanager.business.babyalbum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyPickerJobTest {

    /** A baby with no faces found: named "Mia", two photos picked and confirmed, the baby is created and its timeline opens. */
    @Test
    public void twoPickedPhotosMakeTheBabyAlbum() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        BabyAlbumInfoActivity.startWithType(device.frame, new ArrayList<BabyFaceDbItem>(), 1);
        BabyAlbumInfoActivity info = Robolectric.buildActivity(BabyAlbumInfoActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        ((EditText) info.findViewById(R.id.baby_info_name)).setText("Mia");
        info.findViewById(R.id.baby_info_birthday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_data_picker_ok).performClick();
        info.findViewById(R.id.baby_info_create_album).performClick();
        Intent pick = shadowOf(device.app).getNextStartedActivity();
        assertEquals(SelectCloudPhotoActivity.class.getName(), pick.getComponent().getClassName());

        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class, pick).setup().get();
        List<View> marks = new ArrayList<>();
        assertTrue(PhotoDevice.await(() -> {
            marks.clear();
            find(picker.findViewById(R.id.fragment_select_content), marks);
            return marks.size() >= 2;
        }));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.editor_bottom_bar).getVisibility());
        assertEquals("Confirm", ((TextView) picker.findViewById(R.id.tv_bottom_wide)).getText().toString());
        // The wide bar's word is the action; the backup bar's submit button goes with that bar.
        assertFalse(picker.findViewById(R.id.btn_backup_submit).isShown());
        marks.get(0).performClick();
        marks.get(1).performClick();
        PhotoDevice.idle();
        SignInHost.picture(picker, "baby_picker");
        picker.findViewById(R.id.bottom_editor_bar_wide_layout).performClick();

        assertTrue(PhotoDevice.await(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        Intent timeline = shadowOf(device.app).getNextStartedActivity();
        assertEquals(BabyAlbumMainTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals(1, BabyAlbumManager.getInstance().getAccountCount());
        SignInHost.picture(Robolectric.buildActivity(BabyAlbumMainTimelineActivity.class, timeline).setup().get(), "baby_timeline");
    }

    /** The picker's shown tick marks, in layout order. */
    static void find(View view, List<View> out) {
        if (view.getId() == R.id.photo_thumb_mark_iv && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
