package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTextAdapterTest {

    /** A saved text longer than the editor's cap is cut to the cap, with the cursor at its end. */
    @Test
    public void textLongerThanTheCapIsCutWithTheCursorAtItsEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedTextAdapter adapter = new FeedTextAdapter();
        adapter.setMaxLength(6);
        FeedTextAdapter.FeedTextViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);

        adapter.onBindViewHolder(row, new FeedTextBean("Summer holiday", 0));

        EditText edit = (EditText) row.itemView;
        assertEquals("Summer", edit.getText().toString());
        assertEquals(6, edit.getSelectionEnd());
    }
}
