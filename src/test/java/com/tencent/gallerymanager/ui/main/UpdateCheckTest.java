package com.tencent.gallerymanager.ui.main;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class UpdateCheckTest extends MainScreenJobs {
    /** The update check asks the server, and the update dialog offers the server's newer version. */
    @Test
    public void updateDialogOffersTheServersNewerVersion() throws Exception {
        String shown = "";
        Dialog update = null;
        for (int i = 0; i < 200 && !shown.contains("9.9.0"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                StringBuilder out = new StringBuilder();
                texts(dialog.getWindow().getDecorView(), out);
                if (dialog.isShowing() && out.toString().contains("9.9.0")) {
                    shown = out.toString();
                    update = dialog;
                }
            }
        }
        assertTrue(shown, shown.contains("Version 9.9.0: faster backup and a new people album."));
        assertTrue(shown, shown.contains(app.getString(R.string.str_update_new_feature)));
        picture(update.getWindow().getDecorView(), "update-dialog.png");
    }
}
