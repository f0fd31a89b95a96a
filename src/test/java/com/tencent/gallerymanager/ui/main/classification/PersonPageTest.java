package com.tencent.gallerymanager.ui.main.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.PeopleTest;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.relations.RelationActivity;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;


/**
 * People on the Albums tab (faces as the app's engine leaves them, PeopleTest.faceOf): "See all" opens the
 * people page; the page of a person without a name or relation offers to name them (More -> Add name), and keeps the name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonPageTest {

    @Test
    public void unnamedPersonCanBeNamedAndSeeAllOpensPeople() throws Exception {
        com.tencent.gallerymanager.host.PhotoDevice.touchGraphics();
        Application app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES);
        // A person shows on the row from two photos on.
        PeopleTest.faceOf(DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_ANNA.jpg", 1710066600000L, 0xff3f7fbf, 1280, 960), 1);
        PeopleTest.faceOf(DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_ANNA2.jpg", 1710070200000L, 0xffe0a030, 1280, 960), 1);
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
        frame.findViewById(R.id.tv_frame_float_classify).performClick();
        View decor = frame.getWindow().getDecorView();
        SignInHost.waitFor(() -> decor.findViewById(R.id.head_portrait_iv) != null);
        SignInHost.picture(frame, "albums-people-row");
        View person = decor.findViewById(R.id.head_portrait_iv);
        while (!(person.getParent() instanceof RecyclerView)) {
            person = (View) person.getParent();
        }
        RecyclerView row = (RecyclerView) person.getParent();
        person.findViewById(R.id.head_portrait_iv).performClick();
        Intent opened = shadowOf(frame).getNextStartedActivity();

        // "See all", the row's last item.
        row.scrollToPosition(row.getAdapter().getItemCount() - 1);
        PhotoDevice.idle();
        decor.findViewById(R.id.relative_all_layout).performClick();
        Intent people = shadowOf(frame).getNextStartedActivity();
        assertEquals(RelationActivity.class.getName(), people.getComponent().getClassName());

        assertEquals(FaceClusterDetailActivity.class.getName(), opened.getComponent().getClassName());
        FaceClusterDetailActivity page = Robolectric.buildActivity(FaceClusterDetailActivity.class, opened).setup().get();
        PhotoDevice.idle();
        SignInHost.picture(page, "person-page");
        // More -> Add name: the naming dialog; the name given there is the person's.
        page.findViewById(R.id.main_title_more_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_name_tv).performClick();
        PhotoDevice.idle();
        DialogFragment naming = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(naming);
        View sheet = naming.getDialog().getWindow().getDecorView();
        // An unnamed person's box starts empty (not with a photo's path).
        assertEquals("", ((EditText) sheet.findViewById(R.id.name_et)).getText().toString());
        ((EditText) sheet.findViewById(R.id.name_et)).setText("Anna");
        Bitmap shot = Bitmap.createBitmap(Math.max(1, sheet.getWidth()), Math.max(1, sheet.getHeight()), Bitmap.Config.ARGB_8888);
        sheet.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screens/person-naming.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        naming.dismiss();
        PhotoDevice.idle();
        assertEquals("Anna", FaceClusterFacade.getInstance().getClusterItem(1).name);
        // The people page lists the person.
        RelationActivity everyone = Robolectric.buildActivity(RelationActivity.class, people).setup().get();
        RecyclerView list = everyone.findViewById(R.id.two_way_view);
        assertTrue(SignInHost.waitFor(() -> list.getAdapter().getItemCount() > 0));
        SignInHost.picture(everyone, "people");
    }
}
