package com.tencent.gallerymanager.emojicommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.emojicommunity.ui.AddIdolActivity;
import com.tencent.gallerymanager.emojicommunity.ui.MakeIdolEmojiActivity;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.selectphoto.PresetListPickerTest;
import com.tencent.gallerymanager.ui.main.splash.SplashActivity;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Idol memes from the app's links, signed in, with the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IdolMemeTest {

    /**
     * The link "uploadIdolMeme" opens Add idol: its picture area opens the picker on the user's GIFs, and just
     * them; one picked, named, is added (7112); WeChat's launch parameter "makeIdolMeme" for that idol opens
     * Make a meme, which lists it (7111).
     */
    @Test
    public void anAddedIdolMemeIsListedForItsIdol() throws Exception {
        CloudServer server = CloudServer.start(0, 64L << 20);
        System.setProperty("gallery.server", server.url());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        try {
            PhotoDevice device = new PhotoDevice().start();
            File wave = DeviceMediaStore.putPhoto(device.app, "Pictures/Memes", "wave.gif", 1725000000000L, 0xff8e44ad, 480, 480);
            File dance = DeviceMediaStore.putPhoto(device.app, "Pictures/Memes", "dance.gif", 1705000000000L, 0xffef6c00, 480, 360);
            ImageManager.getInstance().startLoad();
            assertTrue(PhotoDevice.await(() -> ImageManager.getInstance().getImageByPath(dance.getAbsolutePath()) != null));
            SignInHost.signInWithQq();
            shadowOf(device.app).clearNextStartedActivities();
            Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"uploadIdolMeme\",\"p\":{}}]}"))).setup();
            AddIdolActivity add = (AddIdolActivity) follow(device, AddIdolActivity.class);
            add.findViewById(R.id.iv_preview).performClick();
            PhotoDevice.idle();
            Intent pick = shadowOf(device.app).getNextStartedActivity();
            Activity picker = Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName())
                    .asSubclass(Activity.class), pick).setup().get();
            List<String> listed = new ArrayList<>();
            PhotoDevice.await(() -> {
                listed.clear();
                return PresetListPickerTest.listed(picker.getWindow().getDecorView(), listed).size() >= 2;
            });
            SignInHost.picture(picker, "idol-gif-picker");
            assertEquals(Arrays.asList(wave.getAbsolutePath(), dance.getAbsolutePath()), listed);
            List<View> marks = new ArrayList<>();
            assertTrue(PhotoDevice.await(() -> find(picker.getWindow().getDecorView(), R.id.photo_thumb_mark_iv, marks)));
            View mark = marks.get(0);
            while (!mark.hasOnClickListeners()) {
                mark = (View) mark.getParent();
            }
            mark.performClick();
            picker.findViewById(R.id.bottom_editor_bar_wide_layout).performClick();
            ((EditText) add.findViewById(R.id.et_name)).setText("Star");
            add.findViewById(R.id.tv_button).performClick();
            java.lang.reflect.Field popup = AddIdolActivity.class.getDeclaredField("popupWindow");
            popup.setAccessible(true);
            assertTrue(PhotoDevice.await(() -> {
                try {
                    return popup.get(add) != null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
            assertEquals(add.getString(R.string.account_add_success_tips),
                    ((TextView) ((PopupWindow) popup.get(add)).getContentView().findViewById(R.id.tv_main)).getText().toString());

            Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("launchParam",
                    "{\"flag\":\"makeIdolMeme\",\"idolId\":\"1\",\"idolUrl\":\"" + server.url() + "/assets/banners/everyday.png\"}")).setup();
            MakeIdolEmojiActivity memes = (MakeIdolEmojiActivity) follow(device, MakeIdolEmojiActivity.class);
            RecyclerView list = memes.findViewById(R.id.rv_recycler_view);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page request waits half a second
            // The idol's picture, the caption, and the added meme.
            assertTrue(PhotoDevice.await(() -> list.getAdapter().getItemCount() == 3 && list.getAdapter().getItemViewType(2) == 0));
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }

    /** Builds the screens the app starts until the wanted one. */
    static Activity follow(PhotoDevice device, Class<? extends Activity> wanted) throws Exception {
        for (int i = 0; i < 10; i++) {
            PhotoDevice.idle();
            Intent next = shadowOf(device.app).getNextStartedActivity();
            if (next != null) {
                Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                if (wanted.isInstance(a)) {
                    PhotoDevice.idle();
                    return a;
                }
            }
        }
        throw new AssertionError(wanted.getSimpleName() + " not opened");
    }

    private static boolean find(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown() && !out.contains(view)) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), id, out);
        }
        return !out.isEmpty();
    }
}
