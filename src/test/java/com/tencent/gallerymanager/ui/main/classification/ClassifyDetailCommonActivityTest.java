package com.tencent.gallerymanager.ui.main.classification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.FolderInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassifyDetailCommonActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private ClassifyDetailCommonActivity open(int itemType, int classifyId, String name, FolderInfo folder) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ClassifyDetailCommonActivity.start(caller, itemType, classifyId, name, folder);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(ClassifyDetailCommonActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ClassifyDetailCommonActivity.class, intent).setup().get();
    }

    /** A folder opened from All categories is titled by its name; the video list (type 13) hides the right action and more. */
    @Test
    public void folderIsTitledByNameAndVideoListHidesActions() {
        FolderInfo camera = new FolderInfo();
        camera.name = "Camera";
        camera.path = "/sdcard/DCIM/Camera";
        ClassifyDetailCommonActivity folder = open(1, -10003, "Camera", camera);
        assertEquals("Camera", ((TextView) folder.findViewById(R.id.tv_top_bar_title)).getText().toString());
        assertEquals("Remove from Camera", ((TextView) folder.findViewById(R.id.tv_bottom_wide)).getText().toString());
        assertEquals(View.INVISIBLE, folder.findViewById(R.id.iv_more).getVisibility());

        ClassifyDetailCommonActivity videos = open(13, 5, "Recent videos", null);
        assertEquals("Recent videos", ((TextView) videos.findViewById(R.id.tv_top_bar_title)).getText().toString());
        assertEquals(View.GONE, videos.findViewById(R.id.tv_right).getVisibility());
        assertEquals(View.GONE, videos.findViewById(R.id.iv_more).getVisibility());
    }
}
