/*
 * Binds each StoryDbItem in a list fixed at construction to a StoryHolder row, and gives every
 * holder the same click listener.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.StoryHolder;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;

import java.util.List;

public class OurStoryAdapter extends RecyclerView.Adapter<StoryHolder> {

    private List<StoryDbItem> stories;
    private ViewClickCallback listener;

    public OurStoryAdapter(List<StoryDbItem> stories, ViewClickCallback listener) {
        // The list is kept by reference and must not be null, because getItemCount calls size on
        // it; changes to it show only after the adapter is notified.
        this.stories = stories;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public StoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_our_story_item, parent, false);

        return new StoryHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(StoryHolder holder, int position) {
        // There is no bounds check here; RecyclerView passes positions below getItemCount.
        holder.bindStory(stories.get(position));
    }


}
