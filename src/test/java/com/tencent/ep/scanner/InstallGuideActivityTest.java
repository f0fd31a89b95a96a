package com.tencent.ep.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallGuideActivityTest {

    /** Opened from the scan page's "no PC client" help: copying puts the shown download link on the clipboard and says so. */
    @Test
    public void copiesTheLinkItShows() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InstallGuideActivity.Companion.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();

        InstallGuideActivity activity = Robolectric.buildActivity(InstallGuideActivity.class, intent).setup().get();
        String shown = ((TextView) activity.findViewById(R.id.tvUrl)).getText().toString();
        activity.findViewById(R.id.btnCopyLink).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.install_guide_copied), ShadowToast.getTextOfLatestToast());
    }
}
