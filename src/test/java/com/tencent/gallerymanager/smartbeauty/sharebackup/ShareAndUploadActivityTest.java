package com.tencent.gallerymanager.smartbeauty.sharebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.ui.UserGuideActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareAndUploadActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private Intent shareOf(String type) {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareAndUploadActivity.class);
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.setType(type);
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                Uri.parse("content://media/1"), Uri.parse("content://media/2"), Uri.parse("content://media/3"))));
        return share;
    }

    /** Photos shared from another app are listed, and the button counts them. */
    @Test
    public void sharedPhotosAreListedAndCounted() {
        VersionStateHelper.setWelcomeShown(false);
        ShareAndUploadActivity screen = Robolectric.buildActivity(ShareAndUploadActivity.class, shareOf("image/jpeg")).setup().get();
        assertEquals("Back up", ((TextView) screen.findViewById(R.id.tv_top_bar_title)).getText().toString());
        assertEquals("Share and back up 3 photos", ((TextView) screen.findViewById(R.id.tv_back_up)).getText().toString());
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rv_recycler_view)).getAdapter().getItemCount());
    }

    /** While the welcome guide is due, the share is handed on to it with a normalized type. */
    @Test
    public void shareGoesToGuideWhileWelcomeIsDue() {
        VersionStateHelper.setWelcomeShown(true);
        ShareAndUploadActivity screen = Robolectric.buildActivity(ShareAndUploadActivity.class, shareOf("Image/JPEG")).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("safe_backup_from_share", next.getStringExtra("extra_from"));
        assertEquals("image/jpeg", next.getType());
        assertEquals(3, next.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(screen.isFinishing());
    }
}
