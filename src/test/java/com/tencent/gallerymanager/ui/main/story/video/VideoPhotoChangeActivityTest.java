package com.tencent.gallerymanager.ui.main.story.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.story.video.object.StoryVideoPiece;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The change-photos screen, started as the story video screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPhotoChangeActivityTest {
    @Test
    public void removedPieceIsLeftOutOfTheResult() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<StoryVideoPiece> pieces = new ArrayList<>();
        for (String path : new String[] {"/a.jpg", "/b.jpg"}) {
            StoryVideoPiece piece = new StoryVideoPiece();
            piece.path = path;
            pieces.add(piece);
        }
        VideoPhotoChangeActivity.start(caller, 7, -5, pieces);
        ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1, forResult.requestCode);
        Intent started = forResult.intent;

        Activity activity = Robolectric.buildActivity(VideoPhotoChangeActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_content);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_ok).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<StoryVideoPiece> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("list");
        assertEquals(1, result.size());
        assertEquals("/b.jpg", result.get(0).path);
    }
}
