package com.tencent.gallerymanager.emojicommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.emojicommunity.ui.MakeIdolEmojiActivity;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.splash.SplashActivity;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The app's link that opens the meme maker for an idol, signed in, with the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IdolMakeLinkTest {

    /**
     * The app's link "makeIdolMeme" (JumpRouter, IdolMakeJumper) for an idol of the user's, one meme uploaded (7112),
     * opens Make a meme for that idol, which lists its meme (7111).
     */
    @Test
    public void theMakeLinkOpensTheMemesOfItsIdol() throws Exception {
        CloudServer server = CloudServer.start(0, 64L << 20);
        System.setProperty("gallery.server", server.url());
        try {
            PhotoDevice device = new PhotoDevice().start();
            SignInHost.signInWithQq();
            ImageInfo photo = new ImageInfo();
            photo.path = device.photos[0].getPath();
            ImageInfoUtils.loadMetadata(photo, false);
            assertEquals(0, IdolMemeManager.uploadMeme("me", "Star", photo).retCode);
            shadowOf(device.app).clearNextStartedActivities();
            Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"makeIdolMeme\",\"p\":{\"idolId\":1,\"idolUrl\":\""
                            + server.url() + "/assets/banners/everyday.png\"}}]}"))).setup();
            MakeIdolEmojiActivity memes = (MakeIdolEmojiActivity) IdolMemeTest.follow(device, MakeIdolEmojiActivity.class);
            RecyclerView list = memes.findViewById(R.id.rv_recycler_view);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page request waits half a second
            assertTrue(PhotoDevice.await(() -> list.getAdapter().getItemCount() == 3 && list.getAdapter().getItemViewType(2) == 0));
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }
}
