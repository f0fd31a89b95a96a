/*
 * Binds a tab's title and icon and reports taps anywhere on the item, with the holder's layout
 * position, to the callback.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

public class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleView;
    private ImageView iconView;

    private ViewClickCallback clickListener;

    public TabViewHolder(View itemView, ViewClickCallback clickCallback) {
        super(itemView);
        clickListener = clickCallback;
        titleView = itemView.findViewById(R.id.tv_tab);
        iconView = itemView.findViewById(R.id.iv_tab_icon);
        // The listener sits on the whole item, so the view passed to onItemClick is itemView
        // itself.
        itemView.setOnClickListener(this);
    }

    /**
     * textColor and icon are resource ids; the colour is resolved through the title view's context
     * resources.
     */
    public void bind(String title, int textColor, int icon, boolean selected, Drawable iconDrawable) {
        titleView.setText(title);
        titleView.setTextColor(titleView.getContext().getResources().getColor(textColor));
        iconView.setImageResource(icon);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }
}
