package com.tencent.ep.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaqActivityTest {

    /** Opened from the scan page's FAQ entry: one row per question, each with its answer. */
    @Test
    public void listsTheQuestionsWithTheirAnswers() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaqActivity.Companion.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();

        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
        LinearLayout rows = activity.findViewById(R.id.llFaqContainer);

        assertEquals(2, rows.getChildCount());
        assertEquals(activity.getString(R.string.scanner_faq_q1),
                ((TextView) rows.getChildAt(0).findViewById(R.id.tvFaqQuestion)).getText().toString());
        assertEquals(activity.getString(R.string.scanner_faq_a2),
                ((TextView) rows.getChildAt(1).findViewById(R.id.tvFaqAnswer)).getText().toString());
    }
}
