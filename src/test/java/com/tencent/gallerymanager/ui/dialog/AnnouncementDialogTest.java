package com.tencent.gallerymanager.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnouncementDialogTest {

    /** Shows the configured announcement, its tutorial words open the download and "I knew" closes it. */
    @Test
    public void showsTheConfiguredAnnouncement() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        PrefStore.getInstance().putString("C_A_T", "Service notice");
        PrefStore.getInstance().putString("C_A_C", "Line one\\nRead 【详细下载教程】 now");
        PrefStore.getInstance().putString("C_A_H_K", "");
        PrefStore.getInstance().putString("C_A_D_U", "https://download.example/app");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AnnouncementDialog dialog = new AnnouncementDialog(activity);
        final int[] downloads = {0};
        dialog.setOnClickDownloadUrlListener(v -> downloads[0]++);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Service notice", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        TextView content = dialog.findViewById(R.id.tv_content);
        assertEquals("Line one\nRead 【详细下载教程】 now", content.getText().toString());
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);
        assertEquals(1, downloads[0]);

        dialog.findViewById(R.id.btn_i_knew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
