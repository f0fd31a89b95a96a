/*
 * Hosts a horizontal nested RecyclerView of stories inside one row of an outer list. The
 * constructor sets up the layout manager once, and bindStories attaches the data.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.adapter.OurStoryAdapter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;

import java.util.List;

public class OurStoryHolder extends RecyclerView.ViewHolder
{
    private RecyclerView storyList;
    private ViewClickCallback clickListener;

    public OurStoryHolder(View root, ViewClickCallback clickListener)
    {
        super(root);
        this.clickListener = clickListener;
        storyList = (RecyclerView) root.findViewById(R.id.our_story_rv);
        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(storyList.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setModuleName("our_story");
        storyList.setLayoutManager(linearLayoutManager);
    }

    public void bindStories(List<StoryDbItem> stories)
    {
        // A new adapter is built on every bind and given the outer row's click callback, so taps
        // on a story reach the same listener.
        OurStoryAdapter storyAdapter = new OurStoryAdapter(stories, clickListener);
        storyList.setAdapter(storyAdapter);
    }
}
