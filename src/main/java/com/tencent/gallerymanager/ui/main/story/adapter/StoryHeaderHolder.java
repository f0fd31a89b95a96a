/*
 * Holder for the title row at the top of the story list; it finds the title TextView once when
 * built and sets its text on each bind.
 */
package com.tencent.gallerymanager.ui.main.story.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;

public class StoryHeaderHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public StoryHeaderHolder(@NonNull View itemView) {
        super(itemView);
        // With a null view the lookup is skipped and titleView stays null.
        if (itemView == null) return;
        titleView = itemView.findViewById(R.id.story_title_text);
    }

    public void bindTitle(String title) {
        titleView.setText(title);
    }
}
