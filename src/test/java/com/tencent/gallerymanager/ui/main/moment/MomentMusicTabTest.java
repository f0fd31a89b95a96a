package com.tencent.gallerymanager.ui.main.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/** The moment editor's music tab, reached as in MomentFromTemplateTest, with a song on the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MomentMusicTabTest {

    /**
     * The editor's music tab (音乐) opens on its list, Local music first; there the phone's song is picked
     * and used, and the moment takes it as its own music, Local music marked chosen.
     */
    @Test
    public void theMusicTabTakesASongOfThePhone() throws Exception {
        CloudServer server = CloudServer.start(0, 64L << 20);
        System.setProperty("gallery.server", server.url());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        try {
            PhotoDevice device = new PhotoDevice().start();
            DeviceMediaStore.putSong(device.app, "Music", "Seaside.mp3");
            StoryMomentActivity editor = MomentFromTemplateTest.makeMoment(device);
            ((RecyclerView) editor.findViewById(R.id.rv_moment_edit_tab)).getChildAt(2).performClick();
            PhotoDevice.idle();
            RecyclerView musics = editor.findViewById(R.id.music_recycler_view);
            assertEquals("Local music", ((TextView) musics.getChildAt(0).findViewById(R.id.name)).getText().toString());
            musics.getChildAt(0).performClick();
            PhotoDevice.idle();
            DialogFragment sheet = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("localMusic");
            RecyclerView songs = sheet.getDialog().findViewById(R.id.rv_music_list);
            assertTrue(PhotoDevice.await(() -> songs.getChildCount() == 1));
            assertEquals("Seaside.mp3", ((TextView) songs.getChildAt(0).findViewById(R.id.tv_music_name)).getText().toString());
            songs.getChildAt(0).performClick();
            PhotoDevice.idle();
            songs.getChildAt(0).findViewById(R.id.btn_moment_music_item_use).performClick();
            PhotoDevice.idle();
            assertTrue(editor.getContentModel().hasCustomMusic());
            assertEquals(View.VISIBLE, musics.getChildAt(0).findViewById(R.id.status_layout).getVisibility());
            SignInHost.picture(editor, "moment_music");
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }
}
