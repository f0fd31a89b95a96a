package com.tencent.gallerymanager.ui.main.story.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A finished story with a title and photos becomes a story card row, which is the row type that gets bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryCardAdapterTest {
    @Test
    public void aStoryShowsAsAStoryCardRow() {
        StoryDbItem story = new StoryDbItem();
        story.storyId = 42;
        story.title = "Trip";
        story.images = new ArrayList<>();
        story.images.add(new ImageInfo());
        ArrayList<StoryDbItem> stories = new ArrayList<>();
        stories.add(story);

        StoryCardAdapter adapter = new StoryCardAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.onDataLoaded(adapter.loadData(stories, null, null), null);

        assertEquals(1, adapter.getItemViewType(0));
    }
}
