/*
 * Placeholder holder that only wraps the given view; bindEmpty ignores its entry and changes
 * nothing.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.model.FileEntry;

public class EmptyHolder extends RecyclerView.ViewHolder {


    public EmptyHolder(View itemView) {
        super(itemView);
    }

    public void bindEmpty(FileEntry cleanupItem) {

    }
}
