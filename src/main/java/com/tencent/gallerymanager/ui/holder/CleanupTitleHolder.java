/*
 * Holds a section-title row: bindTitle writes the entry's name into the title text, and a tap
 * anywhere on the row reports its layout position to the click callback given at construction.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.FileEntry;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

public class CleanupTitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView titleText;
    private ViewClickCallback listener;

    public CleanupTitleHolder(View itemView, ViewClickCallback clickCallback) {
        super(itemView);
        itemView.setOnClickListener(this);
        listener = clickCallback;
        titleText = (TextView) itemView.findViewById(R.id.tv_main_title);
    }

    public void bindTitle(FileEntry cleanupItem) {
        titleText.setText(cleanupItem.name);
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(v, getLayoutPosition());
    }
}
