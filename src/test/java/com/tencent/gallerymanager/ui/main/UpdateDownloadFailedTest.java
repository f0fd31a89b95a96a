package com.tencent.gallerymanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Environment;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.SignInHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class UpdateDownloadFailedTest extends MainScreenJobs {
    /** "Download" in the update dialog: the server's package fails the package checks, and the notification says the download failed. */
    @Test
    public void failedUpdateDownloadEndsTheDownloadingNotification() throws Exception {
        // The phone's storage is there: the update is downloaded in the app, not in the browser.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog update = null;
        for (int i = 0; i < 200 && update == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                StringBuilder out = new StringBuilder();
                texts(dialog.getWindow().getDecorView(), out);
                if (dialog.isShowing() && out.toString().contains("9.9.0")) {
                    update = dialog;
                }
            }
        }
        assertNotNull(update);
        picture(update.getWindow().getDecorView(), "update-download.png");
        SignInHost.withText(update.getWindow().getDecorView(), app.getString(R.string.str_update_download)).performClick();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String failed = app.getString(R.string.str_topbar_download_failed);
        SignInHost.waitFor(() -> {
            Notification n = shadowOf(manager).getNotification(2);
            return n != null && failed.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals(failed, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
