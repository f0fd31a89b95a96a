package com.tencent.gallerymanager.ui.main.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.moment.imagecut.MomentTemplatePhotoSelectActivity;
import com.tencent.gallerymanager.ui.main.moment.layer.TimelineLayer;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity;
import com.tencent.gallerymanager.videoplay.OnlineVideoPlayActivity;
import com.tencent.tmf.shark.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A moment from the Moments tab, on the user's photos, with the server replacement's templates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentFromTemplateTest {

    /**
     * The tab lists the server's templates (7618); the first one's page fetches its package, three
     * of the user's photos are picked, and the editor gets a moment of them on that template.
     */
    @Test
    public void aTemplateFromTheTabMakesAMomentOfThePickedPhotos() throws Exception {
        CloudServer server = CloudServer.start(0, 64L << 20);
        System.setProperty("gallery.server", server.url());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        try {
            StoryMomentActivity editor = makeMoment(new PhotoDevice().start());
            MomentSession moment = editor.getContentModel();
            assertEquals(101, moment.getTemplateItem().templateId);
            assertEquals(3, moment.getImages().size());
            assertEquals(3, moment.getImages().stream().map(i -> i.path).distinct().count());
            assertTrue(new File(moment.getTemplateItem().localDir, "config").isFile());
            assertTrue(editor.findViewById(R.id.moment_video_player).getHeight() > 0);
            // The loading dialog shown while the moment loads is gone once its player is prepared.
            MomentVideoPlayer player = editor.findViewById(R.id.moment_video_player);
            assertTrue(PhotoDevice.await(() -> player.getDirector() != null));
            PhotoDevice.idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
            }
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }

    /**
     * Two photos on a template whose box (2 s) ends in a 330 ms transition: the two overlap by the
     * transition, and the last one, which nothing follows, plays its whole 2 s (61 + 61 - 10 frames).
     */
    @Test
    public void theLastPhotoOfATemplatePlaysItsWholeBox() throws Exception {
        ArrayList<ContentInfo> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ContentInfo photo = new ContentInfo();
            photo.imageInfo = new ImageInfo();
            photo.imageInfo.path = "/sdcard/DCIM/Camera/" + name;
            photos.add(photo);
        }
        JSONObject template = new JSONObject("{\"boxs\": [{\"duration\": 2000, \"transition\": {\"tId\": 501, \"duration\": 330}}]}");
        TimelineLayer timeline = new TimelineLayer();
        timeline.setClips(TimelineLayer.parseClipInfos(template, photos, 0));
        assertEquals(112, timeline.getDuration());
    }

    /** Moments tab -> the first template -> Make -> three photos picked -> Next: the moment's editor. */
    static StoryMomentActivity makeMoment(PhotoDevice device) throws Exception {
        device.frame.findViewById(R.id.tv_frame_float_moment).performClick();
        assertTrue(PhotoDevice.await(() -> {
            RecyclerView list = device.frame.findViewById(R.id.child_recycle_view);
            return list != null && list.getChildCount() > 0;
        }));
        ((RecyclerView) device.frame.findViewById(R.id.child_recycle_view)).getChildAt(0).performClick();
        PhotoDevice.idle();
        Activity page = next(device, OnlineVideoPlayActivity.class);
        page.findViewById(R.id.tv_make).performClick();
        assertTrue(PhotoDevice.await(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        Activity select = next(device, MomentTemplatePhotoSelectActivity.class);
        // Three photos tapped once each, scrolled to as a user would; one tap is one pick.
        List<View> grids = new ArrayList<>();
        find(select.findViewById(R.id.fragment_select_content), R.id.rv_recycler_view, grids);
        RecyclerView grid = (RecyclerView) grids.get(0);
        for (int p = 0, picked = 0; p < grid.getAdapter().getItemCount() && picked < 3; p++) {
            if (grid.getAdapter().getItemViewType(p) == 1) {
                grid.scrollToPosition(p);
                grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
                grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
                grid.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.photo_thumb_iv).performClick();
                PhotoDevice.idle();
                assertEquals("已选" + ++picked + "张", ((TextView) select.findViewById(R.id.titleTv)).getText().toString());
            }
        }
        SignInHost.picture(select, "moment_picked");
        select.findViewById(R.id.nextTv).performClick();
        assertTrue(PhotoDevice.await(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        return (StoryMomentActivity) next(device, StoryMomentActivity.class);
    }

    private static Activity next(PhotoDevice device, Class<? extends Activity> expected) {
        Intent intent = shadowOf(device.app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        PhotoDevice.idle();
        return activity;
    }

    private static void find(View view, int id, List<View> out) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
