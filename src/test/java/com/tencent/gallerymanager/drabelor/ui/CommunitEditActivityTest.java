package com.tencent.gallerymanager.drabelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.community.edit.CommunityEditViewModel;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.AddItem;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedImageBean;

import common.feed.list.FeedListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The community post editor, started by its own launcher. */
@RunWith(RobolectricTestRunner.class)
public class CommunitEditActivityTest {

    private final List<String> results = new ArrayList<>();

    private static int items(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rvContent)).getAdapter().getItemCount();
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file.getPath();
    }

    private ActivityController<CommunitEditActivity> launch(ArrayList<String> paths) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunitEditActivity.launch(caller, "t1", "#Sunsets", "hello", paths,
                (code, json) -> results.add(code + json));
        Intent started = shadowOf(caller).getNextStartedActivity();
        ActivityController<CommunitEditActivity> controller =
                Robolectric.buildActivity(CommunitEditActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Started with no extras, the editor is empty. */
    @Test
    public void emptyEditor() {
        Intent started = new Intent(RuntimeEnvironment.getApplication(), CommunitEditActivity.class);
        Activity editor = Robolectric.buildActivity(CommunitEditActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(editor.findViewById(R.id.tvSave).isEnabled());
        assertEquals(View.GONE, editor.findViewById(R.id.topic_desc).getVisibility());
        // the text header and the add tile
        assertEquals(2, items(editor));
        String agreement = ((TextView) editor.findViewById(R.id.textView3)).getText().toString();
        assertTrue(agreement.contains(editor.getString(R.string.community_convention)));
    }

    /** The post is not handled by any server command: it stays in the editor, and leaving reports (-1, "{}"). */
    @Test
    public void launchedPostShowsTopicAndStaysOpenOnSave() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("a.jpg"));
        ActivityController<CommunitEditActivity> controller = launch(paths);
        CommunitEditActivity editor = controller.get();

        TextView topic = editor.findViewById(R.id.topic_desc);
        assertEquals(View.VISIBLE, topic.getVisibility());
        assertEquals("#Sunsets", topic.getText().toString());
        assertTrue(editor.findViewById(R.id.tvSave).isEnabled());
        assertEquals(3, items(editor));

        editor.findViewById(R.id.tvSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertTrue(results.isEmpty());

        controller.pause().stop().destroy();
        assertEquals(1, results.size());
        assertEquals("-1{}", results.get(0));
    }

    /** A picture whose file vanished is dropped at save, and the post is not sent. */
    @Test
    public void vanishedPictureIsDroppedAtSave() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("b.jpg"));
        String gone = picture("c.jpg");
        paths.add(gone);
        CommunitEditActivity editor = launch(paths).get();
        assertEquals(4, items(editor));

        assertTrue(new File(gone).delete());
        editor.findViewById(R.id.tvSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, items(editor));
        assertFalse(editor.isFinishing());
    }

    /** Picture moves and removals count the header; the add tile goes at the most pictures. */
    @Test
    public void gridPositionsCountHeaderAndAddTileStopsAtMax() {
        CommunityEditViewModel model = new CommunityEditViewModel(RuntimeEnvironment.getApplication());
        ArrayList<AbsImageInfo> images = new ArrayList<>();
        for (int i = 0; i < model.getMaxImageCount(); i++) {
            ImageInfo info = new ImageInfo();
            info.path = "/p" + i + ".jpg";
            images.add(info);
        }
        model.setImages(images);
        List<FeedListItem> full = model.loadItems().getValue();
        assertEquals(model.getMaxImageCount() + 1, full.size());
        assertFalse(full.get(full.size() - 1) instanceof AddItem);

        model.moveItem(1, 3);
        assertEquals("/p1.jpg", model.getImages().get(0).path);
        assertEquals("/p0.jpg", model.getImages().get(2).path);
        model.removeItem(0);
        model.removeItem(1);
        assertEquals(model.getMaxImageCount() - 1, model.getImages().size());
        List<FeedListItem> after = model.loadItems().getValue();
        assertTrue(after.get(after.size() - 1) instanceof AddItem);
        assertEquals("/p2.jpg", ((FeedImageBean) after.get(1)).getImageInfo().path);
        assertEquals(3, model.getSpanSize(0));
        assertEquals(1, model.getSpanSize(1));
    }
}
