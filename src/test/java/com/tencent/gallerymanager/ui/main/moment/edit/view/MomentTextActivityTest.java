package com.tencent.gallerymanager.ui.main.moment.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import common.foundation.platform.app.base.context.AppContextHolder;

/** The moment caption/location editor, opened as the moment editor opens it, and the result it returns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MomentTextActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private MomentTextActivity open(Intent intent) {
        return Robolectric.buildActivity(MomentTextActivity.class, intent).setup().get();
    }

    private Intent requestFrom(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(MomentTextActivity.REQUEST_CODE_EDIT_TEXT, started.requestCode);
        return started.intent;
    }

    @Test
    public void editingALocationShowsItCutToTenAndReturnsTheNewText() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MomentTextActivity.startEditForResult(caller, "en",
                new ArrayList<>(Arrays.asList("Shenzhen Futian District", "")), false, 101);
        MomentTextActivity screen = open(requestFrom(caller));

        assertEquals(screen.getString(R.string.add_location),
                ((TextView) screen.findViewById(R.id.tv_top_bar_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.icon_location).getVisibility());
        EditText text = screen.findViewById(R.id.edit_text1);
        assertEquals("Shenzhen F", text.getText().toString());
        assertFalse(screen.findViewById(R.id.edit_text_translation1).isEnabled());

        text.setText("Beijing");
        screen.findViewById(R.id.ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MomentTextActivity.RESULT_CODE_EDIT, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Arrays.asList("Beijing"), result.getStringArrayListExtra("text_with_trans"));
        assertEquals(101, result.getIntExtra("text_type", 0));
    }

    @Test
    public void addingASubtitleClosesQuietlyUntilTypedThenAsksToSave() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MomentTextActivity.startAddForResult(caller, "en", false, 100);
        Intent request = requestFrom(caller);

        MomentTextActivity untouched = open(request);
        assertEquals(untouched.getString(R.string.add_subtitle),
                ((TextView) untouched.findViewById(R.id.tv_top_bar_title)).getText().toString());
        assertEquals(View.GONE, untouched.findViewById(R.id.icon_location).getVisibility());
        untouched.findViewById(R.id.close).performClick();
        assertTrue(untouched.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());

        MomentTextActivity typed = open(request);
        ((EditText) typed.findViewById(R.id.edit_text1)).setText("Hello");
        typed.findViewById(R.id.close).performClick();
        assertFalse(typed.isFinishing());
        typed.findViewById(R.id.ok).performClick();
        assertEquals(MomentTextActivity.RESULT_CODE_NEW, shadowOf(typed).getResultCode());
        assertEquals(Arrays.asList("Hello"),
                shadowOf(typed).getResultIntent().getStringArrayListExtra("text_with_trans"));
    }
}
