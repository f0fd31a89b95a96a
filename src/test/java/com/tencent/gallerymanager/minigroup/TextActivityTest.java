package com.tencent.gallerymanager.minigroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The new-album name screen, started as the mini-group dialog starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextActivityTest {
    @Test
    public void showsTitleAndReturnsTrimmedText() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TextActivity.class)
                .putExtra(TextActivity.EXTRA_TITLE, "New album")
                .putExtra(TextActivity.EXTRA_TEXT, "");
        Activity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();

        assertEquals("New album", ((TextView) activity.findViewById(R.id.tv_text_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_text)).setText("  Trip  ");
        activity.findViewById(R.id.btn_text_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Trip", shadowOf(activity).getResultIntent().getStringExtra(TextActivity.EXTRA_TEXT));
    }
}
