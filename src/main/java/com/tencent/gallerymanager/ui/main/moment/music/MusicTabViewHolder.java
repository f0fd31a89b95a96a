/*
 * Binds one music tab, with its title, an end-side drawable and a mark shown only when selected;
 * taps on the title report the holder's layout position to the callback.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

public class MusicTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleView;
    private ImageView markView;

    private ViewClickCallback clickListener;

    public MusicTabViewHolder(View itemView, ViewClickCallback clickCallback) {
        super(itemView);
        clickListener = clickCallback;
        titleView = itemView.findViewById(R.id.tv_music_tab);
        // Only the title carries the listener, so taps elsewhere in the item are not reported and
        // the view passed on is the title.
        titleView.setOnClickListener(this);
        markView = itemView.findViewById(R.id.iv_music_tab_mark);
    }

    public void bind(String title, boolean selected, Drawable topDrawable) {
        titleView.setText(title);
        // Selected tabs use the black text colour, others the secondary font colour.
        titleView.setTextColor(titleView.getContext().getResources().getColor(selected ? R.color.standard_black : R.color.standard_font_sub_color));
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, topDrawable, null);
        // INVISIBLE keeps the mark's space, so the tab's size does not change with selection.
        markView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }
}
