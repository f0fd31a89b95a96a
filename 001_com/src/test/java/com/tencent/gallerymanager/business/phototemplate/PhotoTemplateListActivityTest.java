package com.tencent.gallerymanager.business.phototemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCache;
import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoTemplateListActivityTest {

    /** Opened from the senior-tools entry: lists the available templates, records the first entry, back closes it. */
    @Test
    public void openedFromToolsListsTemplates() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AppManager.getInstance().application = RuntimeEnvironment.getApplication();
        ActivityStack.getInstance().init();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoTemplateListActivity.start(caller, 113);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(113, intent.getIntExtra("key_from_source", 0));

        PhotoTemplateListActivity screen = Robolectric.buildActivity(PhotoTemplateListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.template_list_view);
        int expected = TemplateCache.getInstance().getAvailableTemplates().size();
        assertTrue(expected > 0);
        assertEquals(expected, list.getAdapter().getItemCount());
        assertTrue(PrefStore.getInstance().getLong("photo_template_first_enter_time", 0L) > 0L);

        screen.findViewById(R.id.title_bar_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
