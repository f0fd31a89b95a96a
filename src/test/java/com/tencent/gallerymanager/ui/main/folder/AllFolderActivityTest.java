package com.tencent.gallerymanager.ui.main.folder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;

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
public class AllFolderActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened from the classify tab with no scanned folder: titled "All categories", empty list and empty view shown. */
    @Test
    public void openedFromClassifyShowsTitleAndEmptyViewWithoutFolders() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AllFolderActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AllFolderActivity.class.getName(), intent.getComponent().getClassName());

        AllFolderActivity screen = Robolectric.buildActivity(AllFolderActivity.class, intent).setup().get();
        assertEquals("All categories", ((TextView) screen.findViewById(R.id.tv_top_bar_title)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.rv_recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_none_photo).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_editor_right).getVisibility());
    }
}
