/*
 * Section header row that shows a NameSortable's displayName and reports row taps, with the layout
 * position, to an optional callback.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.NameSortable;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

public class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView sectionView;
    private ViewClickCallback itemListener;

    public SectionHolder(View itemView, ViewClickCallback listener) {
        super(itemView);
        itemView.setOnClickListener(this);
        sectionView = itemView.findViewById(R.id.tv_holder_city_section);
        this.itemListener = listener;
    }

    public void bind(NameSortable item) {
        // item must not be null; displayName goes straight to setText.
        sectionView.setText(item.displayName);
    }

    @Override
    public void onClick(View v) {
        if (this.itemListener != null) {
            this.itemListener.onItemClick(v, this.getLayoutPosition());
        }
    }
}
