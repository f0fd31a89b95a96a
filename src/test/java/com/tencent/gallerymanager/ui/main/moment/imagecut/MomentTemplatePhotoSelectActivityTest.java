package com.tencent.gallerymanager.ui.main.moment.imagecut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import common.foundation.platform.app.base.context.AppContextHolder;

/** The template photo picker, opened from a moment template: one slot per image duration and the matching hint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MomentTemplatePhotoSelectActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void templateWithThreePhotoSlotsAsksForThreePhotos() {
        TemplateConfigItem template = new TemplateConfigItem();
        template.templateId = 11;
        template.isFreeTrial = true;
        template.zipMd5 = "a1";
        template.localDir = RuntimeEnvironment.getApplication().getFilesDir() + "/moment/t11";
        template.accessType = TemplateConfigItem.ACCESS_TYPE_ONE;
        template.imageDurations = new ArrayList<>(Arrays.asList(2000, 3000, 1500));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MomentTemplatePhotoSelectActivity.start(caller, template, 10);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(10, intent.getIntExtra("EXTRA_KEY_SCENE_FROM", -1));

        MomentTemplatePhotoSelectActivity screen =
                Robolectric.buildActivity(MomentTemplatePhotoSelectActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals("请选择", ((TextView) screen.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("选择3张照片", ((TextView) screen.findViewById(R.id.selectMsgTv)).getText().toString());
        RecyclerView slots = screen.findViewById(R.id.selectedPhotoRv);
        assertEquals(3, slots.getAdapter().getItemCount());
    }

    @Test
    public void relaunchWithoutATemplateCloses() {
        MomentTemplatePhotoSelectActivity screen = Robolectric.buildActivity(MomentTemplatePhotoSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentTemplatePhotoSelectActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
    }
}
