/*
 * Row holder that shows a NameSortable's path as a city label and reports row taps, with the
 * layout position, to an optional callback.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.NameSortable;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

public class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView cityView;
    private ViewClickCallback itemListener;

    public CityHolder(View itemView, ViewClickCallback listener) {
        super(itemView);
        itemView.setOnClickListener(this);
        cityView = itemView.findViewById(R.id.tv_holder_city);
        this.itemListener = listener;
    }

    /**
     * item must not be null; path goes straight to setText.
     */
    public void bind(NameSortable item) {
        cityView.setText(item.path);
    }

    @Override
    public void onClick(View v) {
        if (this.itemListener != null) {
            this.itemListener.onItemClick(v, this.getLayoutPosition());
        }
    }
}
