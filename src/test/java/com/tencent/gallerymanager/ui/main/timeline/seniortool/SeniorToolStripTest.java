package com.tencent.gallerymanager.ui.main.timeline.seniortool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The Photos tab's tool strip from the start: it shows above the photos, and its entries open their screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SeniorToolStripTest {

    @Test
    public void stripShowsAndEntriesOpenTheirScreens() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        RecyclerView strip = device.frame.findViewById(R.id.rv_recycler_view_senior_enter);
        assertTrue(PhotoDevice.await(() -> strip.getChildCount() >= 3));
        View decor = device.frame.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/ToolStrip-Photos.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            strip.scrollToPosition(i);
            PhotoDevice.idle();
            View entry = strip.getLayoutManager().findViewByPosition(i);
            String name = ((TextView) entry.findViewById(R.id.senior_tool_name)).getText().toString();
            entry.performClick();
            PhotoDevice.idle();
            Intent next = shadowOf(device.app).getNextStartedActivity();
            opened.add(name + "=" + (next == null ? null : next.getComponent().getShortClassName()));
        }
        // Eight entries; signed out, the account ones open the sign-in page first.
        String all = opened.toString();
        assertTrue(all, opened.size() == 8 && !all.contains("=null") && all.contains("WeChat album=.business.wechatmedia.ui.view.WeChatMediaViewActivity")
                && all.contains("Best photos=.ui.main.timeline.BestChoiceActivity") && all.contains("AlbumCacheCleanActivity")
                && all.contains("Album lock=.monitor.albumlock.ui.AlbumLockMainActivity") && all.contains("Private space=.ui.main.account.LoginDialog"));
    }
}
