package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.FlagEvent;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FolderListActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private ActivityController<FolderListActivity> create() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FolderListActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(FolderListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FolderListActivity.class, intent).create();
    }

    private FolderListActivity open() {
        return create().start().resume().visible().get();
    }

    private static String header(FolderListActivity screen) {
        return ((TextView) screen.findViewById(R.id.photo_selected_count_text)).getText().toString();
    }

    /** Before the folders are known the list loads with no edit button; FolderManager's update stops the loading. */
    @Test
    public void loadsUntilTheFoldersArrive() {
        // Created, before the sync that onResume asks of FolderManager has answered.
        ActivityController<FolderListActivity> controller = create();
        FolderListActivity screen = controller.get();
        CustomLoadingView loading = screen.findViewById(R.id.loading_layout);
        assertTrue(loading.isLoadingVisible());
        controller.start().resume().visible();
        assertEquals(screen.getString(R.string.folder),
                ((TextView) screen.findViewById(R.id.main_title_tv)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.main_title_more_btn).getVisibility());
        assertEquals(screen.getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), header(screen));

        EventBus.getDefault().post(new FlagEvent(1));
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isLoadingVisible());
    }

    /** With folders the edit button shows; in edit mode a tap selects a folder, delete asks first, and back leaves edit mode. */
    @Test
    public void editModeSelectsFoldersAndBackLeavesIt() {
        FolderListActivity screen = open();
        FolderInfo camera = new FolderInfo();
        camera.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera").getAbsolutePath();
        camera.name = "Camera";
        camera.imageCount = 2;
        ArrayList<FolderInfo> folders = new ArrayList<>();
        folders.add(camera);
        screen.adapter.setData(folders);
        screen.refreshHeader();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_title_more_btn).getVisibility());

        screen.findViewById(R.id.main_title_more_btn).performClick();
        assertTrue(screen.editMode);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_bar_edit).getVisibility());

        int position = 0;
        while (screen.adapter.getFolder(position) == null) {
            position++;
        }
        screen.adapter.onItemClick(null, position);
        assertEquals("1", header(screen));

        screen.findViewById(R.id.photo_editor_delete_button_thumb).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        screen.onBackPressed();
        assertFalse(screen.editMode);
        assertFalse(screen.isFinishing());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.top_bar_edit).getVisibility());
        assertEquals(screen.getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips), header(screen));

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
