package com.tencent.gallerymanager.ui.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The older permission list screen, started by class as PermissionListActivity is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ActivityStack.getInstance().init(); // as the app does at start
    }

    private ActivityController<PermissionsActivity> start() {
        ActivityController<PermissionsActivity> c =
                Robolectric.buildActivity(PermissionsActivity.class, new Intent(app, PermissionsActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static View row(PermissionsActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.permissions_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listsTheUnopenedPermissionsFirstAndCountsThemInTheHeader() {
        // Before the privacy consent no state is known (2): notifications and storage count as
        // unopened; the auto-start rows count as opened, auto start being unavailable.
        PermissionsActivity a = start().get();
        RecyclerView list = a.findViewById(R.id.permissions_recyclerview);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("2", ((TextView) a.findViewById(R.id.permissions_count)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.permissions_unit).getVisibility());
        assertEquals(a.getString(R.string.permissions_important_function_need_open),
                ((TextView) a.findViewById(R.id.permissions_desc)).getText().toString());

        assertEquals(a.getString(R.string.permissions_push_notice), title(row(a, 0)));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.open_btn).getVisibility());
        assertEquals(a.getString(R.string.permissions_help_manger_photo), title(row(a, 1)));
        assertEquals(a.getString(R.string.permissions_setting_auto_backup), title(row(a, 2)));
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.has_open).getVisibility());
        assertEquals(View.INVISIBLE, row(a, 2).findViewById(R.id.open_btn).getVisibility());
    }

    @Test
    public void openingNotificationsGoesToTheSystemPageAndTheRowIsRecheckedOnReturn() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<PermissionsActivity> c = start();
        PermissionsActivity a = c.get();

        row(a, 0).findViewById(R.id.open_btn).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(a.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        shadowOf(nm).setNotificationsEnabled(true);
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) a.findViewById(R.id.permissions_count)).getText().toString());
        assertEquals(a.getString(R.string.permissions_help_manger_photo), title(row(a, 0)));
        // The sort is stable: the opened rows keep their order behind the unopened one.
        assertEquals(a.getString(R.string.permissions_push_notice), title(row(a, 1)));
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.has_open).getVisibility());
    }
}
